package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.io.UnsupportedEncodingException;

/**
 * Represents the MongoDB uplink message OP_QUERY, used to query for data
 * from a table, database server-wide collection, or a function defined in
 * the .system namespace.
 */
class QueryMessage extends WireMessage {

	static String footprint = "$Revision$";

	private static final int
		FLAG_TAILABLE_CURSOR = 1 << 1,
  	    FLAG_SLAVE_OK = 1 << 2,
	    FLAG_NO_CURSOR_TIMEOUT = 1 << 4,
	    FLAG_AWAIT_DATA = 1 << 5,
	    FLAG_EXHAUST = 1 << 6,
	    FLAG_PARTIAL = 1 << 7;
	  
	private int limit = -1, numberToSkip;
	BsonDocument query;
	private BsonDocument projection;
	MongoDBSession session;
	
	QueryMessage(MongoDBSession session) {
		this.session = session;
		opCode = BsonTypes.OP_QUERY;
		// Default flags are no cursor timeout plus slave-ok. setFlags replaces them entirely.
		flags = FLAG_NO_CURSOR_TIMEOUT | FLAG_SLAVE_OK;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}
	
	public void setQuery(BsonDocument query) {
		this.query = query;
	}

	public void setProjection(BsonDocument projection) {
		this.projection = projection;
	}

	/**
	 * Any bit outside the six known flags is rejected with error 10204.
	 */
	public void setFlags(int flagBits) throws ConversionException {
		if((flagBits & ~(FLAG_TAILABLE_CURSOR | FLAG_SLAVE_OK | FLAG_NO_CURSOR_TIMEOUT |
				FLAG_AWAIT_DATA | FLAG_EXHAUST | FLAG_PARTIAL)) == 0) {
			flags = flagBits;
		} else {
			// One or more invalid bits were set; throw an error.
			throw ErrorFactory2.newException(10204,
				new Object[] { Integer.toHexString(flagBits), Integer.toHexString(FLAG_TAILABLE_CURSOR | FLAG_SLAVE_OK |
						FLAG_NO_CURSOR_TIMEOUT | FLAG_AWAIT_DATA | FLAG_EXHAUST | FLAG_PARTIAL)});
		}
	}

	/**
	 * In OP_QUERY a numberToReturn of 1 acts like -1: one batch, then the cursor closes. Sending 2
	 * keeps the cursor open.
	 */
	int getNativeFetchSize() {
		int fetchSize = session.getNativeFetchSize();
		// A fetch size of 1 is sent as 2.
		return fetchSize == 1 ? 2 : fetchSize;
	}
	
	public void setLimit(int limit) {
		this.limit = limit;
	}

	// Fixed field bytes, not counting the opcode
	private static int headerSize = 12;
	
	@Override
	int computeLength() {
		try {
			nameBytes = qualifiedName.getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			// This should never occur; "UTF-8" is always a valid encoding.
		}
		// 12 is flags + numberToSkip + numberToReturn. For example, the name "db.c" gives 12 + 4 +
		// 1 = 17, plus the query and projection.
		length = headerSize + nameBytes.length + 1; // 1 for trailing NUL.
		// Add buffer space for any fields needed
		if(null != query) length += query.getLength();
		if(null != projection) length += projection.getLength();
		return length;
	}

	@Override
	public void writeTo(OutputBuffer buffer) {
		buffer.writeInt(opCode);
		buffer.writeInt(flags);
		buffer.writeBytes(nameBytes, nameBytes.length);
		buffer.writeByte((byte)0); // Trailing NUL on name
		buffer.writeInt(numberToSkip);
		// A limit of -1 means no limit was set, so the session fetch size is sent as the batch
		// size. A set limit is sent negated, which asks for a single batch and closes the cursor.
		// A limit of 0 is sent as 0.
		if(limit != -1) {
			buffer.writeInt((limit == 0) ? 0 : -limit);
		} else {
			int fetchSize = getNativeFetchSize();
			buffer.writeInt(fetchSize);
		}
		if(null != query) query.writeTo(buffer);
		if(null != projection) projection.writeTo(buffer);
	}
}
