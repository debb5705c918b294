/*
 * Writes a named int as BSON type 16, a 4-byte int32 sent through writeInt.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;

public class IntegerElement extends BsonElement{
	
	static String footprint = "$Revision$";

	private int intValue;
	private static final int ENCODED_OVERHEAD = 2;
	
	public IntegerElement(String name, int value){
		super(name);
		type = 16;
		intValue = value;
	}	
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		// For the name n the size is 2 (type byte and name terminator) + 1 + 4 = 7 bytes.
		length = ENCODED_OVERHEAD + nameBytes.length + Integer.SIZE / Byte.SIZE;
		return length;		
	}

	@Override
	public void writeValue(OutputBuffer buf){
		buf.writeInt(intValue);
	}
}
