/*
 * Writes a named 12-byte BSON ObjectId, type 7, from hex text and decodes the text only when it is
 * written.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.type.HexEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ObjectIdElement extends BsonElement {
	
	static String footprint = "$Revision$";

	private String hexString;
	private static final int ENCODED_OVERHEAD = 2;
	
	
	public ObjectIdElement(String name, String oid){
		super(name);
		type = 7;
		hexString = oid;
	}
	
	@Override
	protected int computeLength(){
		try {
			nameBytes = fieldName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignored) {}
		length = ENCODED_OVERHEAD + nameBytes.length + 12;
		return length;
	}
	
	@Override
	public void writeValue(OutputBuffer buf){
		try {
			byte[] bytes = HexEncoder.hexToBytes(hexString);
			if (bytes.length != 12){
				// An IOException from decoding, including the one thrown here for a wrong length,
				// is swallowed and 12 zero bytes are written, so the output still matches the 12
				// counted in computeLength.
				throw new IOException("fieldValue decoded to incorrect length. ");
			}
			buf.writeBytes(bytes, 12);
		} catch (IOException ignored) {
			buf.writeBytes(new byte[12], 12);
		}
	}	
}
