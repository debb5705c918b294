/*
 * Base for one named BSON element: writeTo emits the type byte, the name bytes and a zero, then
 * lets the subclass write the value; getLength caches whatever the subclass computes.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

public abstract class BsonElement
{
	static String footprint =  "$Revision$";

	protected byte type;
	protected String fieldName;
	protected byte[] nameBytes = null;

	int length = -1;

	BsonElement( String fieldName )
	{
		this.fieldName = fieldName;
	}

	public byte getType()
	{
		return type;
	}

	public String getName()
	{
		return fieldName;
	}

	public int getLength()
	{
		if ( 0 <= length )
			return length;
		return computeLength();
	}
	
	protected abstract int computeLength();

	void writeTo( OutputBuffer ob )
	{
		ob.writeByte( type );
		// nameBytes is filled by computeLength, so the length must be computed before the element
		// is written.
		ob.writeBytes( nameBytes, nameBytes.length );
		ob.writeByte( ( byte )0 ); // end of name marker

		writeValue( ob );
	}

	public abstract void writeValue( OutputBuffer ob );
}
