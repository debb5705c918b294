/*
 * Builds a cursor fetch request that carries a cursor id, a batch size and a zero-terminated name.
 * writeTo sends these in the fixed field order of the OP_GET_MORE layout.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.OutputBuffer;

class GetMoreMessage extends WireMessage {
	
	static String footprint = "$Revision$";
	
	private int numberToReturn;
	private long cursorId;
	
	GetMoreMessage(byte[] name, long cursorId, int numberToReturn){
		opCode = BsonTypes.OP_GET_MORE;
		
		this.numberToReturn = numberToReturn;
		// The name array is stored by reference, so it must stay unchanged until the message is
		// written.
		nameBytes = name;
		this.cursorId = cursorId;
	}
	
	private static int FIXED_HEADER_SIZE = 16;
	
	@Override
	int computeLength(){
		length = FIXED_HEADER_SIZE + nameBytes.length + 1;
		return length;
	}
	
	@Override
	public void writeTo(OutputBuffer buf){
		buf.writeInt(opCode);
		buf.writeInt(0);
		buf.writeBytes(nameBytes, nameBytes.length);
		buf.writeByte((byte)0);
		buf.writeInt(numberToReturn);
		buf.writeLong(cursorId); 
	}
}
