/*
 * Writes a named long as BSON type 18, an 8-byte int64 sent through writeLong.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;

class LongElement extends BsonElement{
	
	static String footprint = "$Revision$";

	private long longValue;
	private static final int ENCODED_OVERHEAD = 2;
	
	LongElement(String name, long value){
		super(name);
		type = 18;
		longValue = value;
	}
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		// For the name n the size is 2 (type byte and name terminator) + 1 + 8 = 11 bytes.
		length = ENCODED_OVERHEAD + nameBytes.length + Long.SIZE / Byte.SIZE;
		return length;		
	}
	
	@Override
	public void writeValue(OutputBuffer buf){
		buf.writeLong(longValue);
	}		
}
