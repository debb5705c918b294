/*
 * Writes a named BSON null, type 10, which has no value bytes, so its size is only the type byte,
 * the name and the name terminator.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;

public class NullElement extends BsonElement {
	
	static String footprint = "$Revision$";

	private static final int ENCODED_OVERHEAD = 2;
	
	public NullElement(String name){
		super(name);
		type = 10;

	}	
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		length = ENCODED_OVERHEAD + nameBytes.length;
		return length;		
	}

	/**
	 * No value bytes are written, which matches the zero value bytes counted in computeLength.
	 */
	@Override
	public void writeValue(OutputBuffer buf){
	}		
}
