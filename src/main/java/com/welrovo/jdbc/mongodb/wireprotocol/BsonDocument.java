/*
 * Builds a BSON document from an ordered list of elements, writing it as an int32 total size, the
 * elements in order and a zero byte. The size is cached, and adding an element clears it so the
 * next getLength or writeTo recomputes it.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.util.ArrayList;

class BsonDocument
{
	static String footprint =  "$Revision$";
	
	private int length = -1;
	/**
	 * The int32 size prefix plus the trailing zero, so an empty document encodes in 5 bytes.
	 */
	private static final int HEADER_SIZE = 4 + 1;
	private ArrayList<BsonElement> elements;

	public ArrayList<BsonElement> getElements()
	{
		return elements;
	}

	public int getLength()
	{
		if  ( 0 <= length )
			return length;
		return computeLength();
	}

	private int computeLength()
	{
		length = HEADER_SIZE;
		if ( null != elements )
			for ( int i = 0; i < elements.size(); i++ )
				length += elements.get( i ).getLength();
		return length;
	}

	void writeTo( OutputBuffer ob )
	{
		// Recomputing here also calls every element's getLength, so their sizes are known before
		// any of them is written.
		if ( 0 > length )
			computeLength();
		ob.writeInt( length );
		if ( null != elements )
			for ( int i = 0; i < elements.size(); i++ )
				elements.get( i ).writeTo( ob );
		ob.writeByte( ( byte )0 );
	}

	void addElement( BsonElement element )
	{
		if ( null == elements )
			elements = new ArrayList<BsonElement>();
		elements.add( element );
		length = -1;
	}

	BsonElement findElement( String name )
	{
		if ( null != elements )
			for ( BsonElement element: elements )
				if ( element.fieldName.equals( name ))
					return element;
		return null;
	}
	
	@Override
	public String toString()
	{
		if ( elements == null )
			return "{fieldList has not been initialized}";

		StringBuilder sb = new StringBuilder();

		for ( BsonElement element: elements )
			sb.append( element.getName() ).append( ", ");

		// Drops the final separator; an empty list gives an empty string.
		return sb.toString().replaceFirst( ", $", "" );
	}
}
