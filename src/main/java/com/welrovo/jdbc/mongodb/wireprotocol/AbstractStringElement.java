/*
 * Writes a named string as a BSON string element. computeLength caches the UTF-8 name and value
 * bytes and the total size, and writeValue writes the value from that cache.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.nio.charset.StandardCharsets;

public abstract class AbstractStringElement  extends BsonElement {
	
	String stringValue;
	private byte[] valueBytes;


	/**
	 * 7 counts the type byte, the name's terminating zero, the 4-byte length prefix and the
	 * value's terminating zero.
	 */
	private static final int ENCODED_OVERHEAD = 7;
	
	public AbstractStringElement(String name, String value){
		super(name);
		this.stringValue = value;
	}

	@Override
	protected int computeLength(){
		nameBytes = fieldName.getBytes(StandardCharsets.UTF_8);
		valueBytes = stringValue.getBytes(StandardCharsets.UTF_8);
		length = ENCODED_OVERHEAD + nameBytes.length + valueBytes.length;
		return length;
	}
	
	@Override
	public void writeValue(OutputBuffer buf){
		if (0 > length){
			computeLength();
		}
		
		// The prefix includes the terminating zero, so the value ab writes 3.
		buf.writeInt(valueBytes.length+1);
		buf.writeBytes(valueBytes, valueBytes.length);
		buf.writeByte((byte)0);
	}
}
