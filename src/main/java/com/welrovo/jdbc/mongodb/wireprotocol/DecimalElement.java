/*
 * Writes a named BigDecimal as a 16-byte BSON Decimal128, type 19, and converts the number only
 * when it is written.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBDecimal128;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public class DecimalElement extends  BsonElement {
	
	static String footprint = "$Revision: #1 $";

	BigDecimal decimal;
	public static final int ENCODED_OVERHEAD = 2;
	
	public DecimalElement(String name, BigDecimal decimal){
		super(name);
		type = 19;
		this.decimal = decimal;
	}	
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		// 16 is the fixed Decimal128 width, made of the two 8-byte halves that writeValue writes.
		length = ENCODED_OVERHEAD + nameBytes.length + 16;
		return length;		
	}
	
	@Override
	public void writeValue(OutputBuffer buf){
		// The conversion runs again on every write, and the low half is written before the high
		// half.
		MongoDBDecimal128 decimal128 = new MongoDBDecimal128(decimal);
		buf.writeLong(decimal128.getLow());
		buf.writeLong(decimal128.getHigh());
	}
}
