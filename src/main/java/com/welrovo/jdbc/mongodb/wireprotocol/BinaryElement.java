/*
 * Writes a named byte array as a BSON binary element with subtype 0, and treats a null array as
 * empty. When the element is marked sensitive, the bytes go through the buffer's logged write with
 * a placeholder text instead of the plain write.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.io.UnsupportedEncodingException;

class BinaryElement extends BsonElement {

	static String footprint = "$Revision$";

	private byte[] binaryData;
	private boolean sensitive;
	/**
	 * 7 counts the type byte, the name's terminating zero, the 4-byte data length and the subtype
	 * byte.
	 */
	private static final int SIZE_OVERHEAD = 7;
	
	private static final String SENSITIVE_PLACEHOLDER = "(Sensitive Info Omitted Here)";
	
	BinaryElement(String name, byte[] blobData){
		super(name);
		type = 5;
		binaryData = blobData;
		sensitive = false;
	}

	BinaryElement(String name, byte[] blobData, boolean isHashedPwd){
		this(name, blobData);
		sensitive = isHashedPwd;
	}
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		length = SIZE_OVERHEAD + nameBytes.length + 
		(null == binaryData ? 0 : binaryData.length);
		return length; 
	}
	
	@Override
	public void writeValue(OutputBuffer buf){
		// A null array is written as length 0 and subtype 0 with no data, which matches the 0
		// counted in computeLength.
		if (null == binaryData){
			buf.writeInt(0);
			buf.writeByte((byte) 0);
		} else {
			buf.writeInt(binaryData.length);
			buf.writeByte((byte) 0);
			if (sensitive){
				buf.writeBytesLogged(binaryData, binaryData.length, SENSITIVE_PLACEHOLDER);
			} else {
				buf.writeBytes(binaryData, binaryData.length);	
			}			
		}
	}
}
