/*
 * Writes a named one-byte boolean as BSON type 8 and passes the stored byte through unchanged as
 * the value.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;

class BooleanElement extends BsonElement {

	static String footprint = "$Revision$";

	private byte booleanValue; 
	private static final int ENCODED_OVERHEAD = 2;
	
	BooleanElement(String name, byte value){
		super(name);
		type = 8;
		booleanValue = value;
	}	
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		// 2 covers the type byte and the name's terminating zero, and the trailing 1 is the single
		// value byte.
		length = ENCODED_OVERHEAD + nameBytes.length + 1;
		return length;
	}
	
	@Override
	public void writeValue(OutputBuffer buf){
		buf.writeByte(booleanValue);
	}
}
