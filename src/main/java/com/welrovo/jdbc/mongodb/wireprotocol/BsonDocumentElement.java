/*
 * Encodes an element whose value is a nested list of child elements, tagged with the array type
 * code. Its cached length adds up the children's sizes, and adding a child clears that cached
 * length.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BsonDocumentElement extends BsonElement
{
	/**
	 * One type byte, one name terminator, the four-byte embedded size and the closing zero.
	 */
	private static final int HEADER_OVERHEAD = 7;

	private ArrayList<BsonElement> children;

	public BsonDocumentElement( String s )
	{
		super( s );
		type = BsonTypes.TYPE_ARRAY;
	}

	public void addChild( BsonElement bsonElement )
	{
		if ( null == children )
			children = new ArrayList<BsonElement>();
		children.add( bsonElement );
		length = -1;
	}

	@Override
	protected int computeLength()
	{
		try
		{
			nameBytes = this.fieldName.getBytes( "UTF-8" );
		}
		catch( UnsupportedEncodingException uee )
		{
			;
		}

		length = HEADER_OVERHEAD + nameBytes.length;

		if ( null != children )
			for ( int i = 0; i < children.size(); i++ )
				length += children.get( i ).getLength();

		return length;
	}

	@Override
	public void writeValue( OutputBuffer ob )
	{
		if ( 0 > length )
			computeLength();

		// For the name "a" and no children, length is 7 + 1 = 8, so 8 - 1 - 2 = 5 is written,
		// which is the size of the embedded document alone.
		ob.writeInt( length - nameBytes.length - 2 ); // excludes the type byte and the end of name marker

		if ( null != children )
			for ( int i = 0; i < children.size(); i++ )
				children.get( i ).writeTo( ob );

		ob.writeByte( ( byte )0 ); // end of array marker
	}

}
