/*
 * Writes a named double as BSON type 1, an 8-byte value sent through the buffer's writeDouble.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;

public class DoubleElement extends BsonElement {

	static String footprint = "$Revision$";
	
	private double doubleValue;
	private static final int ENCODED_OVERHEAD = 2;
	
	public DoubleElement(String name, double value){
		super(name);
		type = 1;
		doubleValue = value;
	}	
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		// For the name x the size is 2 (type byte and name terminator) + 1 + 8 = 11 bytes.
		length = ENCODED_OVERHEAD + nameBytes.length + Double.SIZE / Byte.SIZE;
		return length;		
	}

	@Override
	public void writeValue(OutputBuffer buf){
		buf.writeDouble(doubleValue);
	}
}
