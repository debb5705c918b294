/*
 * Writes a named millisecond count as a BSON UTC datetime, type 9, sent as one 8-byte long.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;

class DateTimeElement  extends BsonElement {

	static String footprint = "$Revision$";

	private long millis;
	private static final int ENCODED_OVERHEAD = 2;
	
	DateTimeElement(String name, long millis){
		super(name);
		type = 9;
		this.millis = millis;
	}	
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		// For the name t the size is 2 (type byte and name terminator) + 1 + 8 = 11 bytes.
		length = ENCODED_OVERHEAD + nameBytes.length + Long.SIZE / Byte.SIZE;
		return length;		
	}
	
	@Override
	public void writeValue(OutputBuffer buf){
		buf.writeLong(millis);
	}
}
