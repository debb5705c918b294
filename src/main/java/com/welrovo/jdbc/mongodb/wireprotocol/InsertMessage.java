/*
 * Builds an OP_INSERT message from a bulk batch: the constructor turns each row into a
 * BsonDocument, computeLength encodes the collection name and sums the sizes, and writeTo emits
 * opcode, flags, the NUL-terminated name and the documents. nameBytes must be filled, as
 * computeLength does, before writeTo reads it.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaObject;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

import java.io.UnsupportedEncodingException;

/**
 * Insert multiple rows into a table
 */
class InsertMessage extends WireMessage {

	static String footprint = "$Revision$";

	private final static int VALID_FLAG_MASK = 0x01;
	
	// Explicitly convert the documents inside the class
	private BsonDocument documents[];
	
	public InsertMessage() {
		opCode = BsonTypes.OP_INSERT;
	}

	InsertMessage(MongoDBSession session, BulkBatch batch) throws ConversionException {
		this();
		encodeDocuments(session, batch);
	}

	public void setFlags(int flagBits) throws ConversionException {
		// Only bit 0 may be set; for example 0x01 is accepted, while 0x03 leaves 0x02 outside the
		// mask and raises error 10204.
		if((flagBits & ~VALID_FLAG_MASK) == 0) {
			flags = flagBits;
		} else {
			throw ErrorFactory2.newException(10204,
				new Object[] { Integer.toHexString(flagBits), Integer.toHexString(VALID_FLAG_MASK)} );
		}
	}

	private void encodeDocuments(MongoDBSession session, BulkBatch batch)
		throws ConversionException {
		qualifiedName = ((MongoDBMetaObject)batch.table.getMetaObject()). getQualifiedNativeName();
		ColumnMetadata columns[] = batch.columns;
		int fieldCount = columns.length;
		// One document per row; an empty batch yields a message with no documents.
		documents = new BsonDocument[batch.rows.length];
		for(int rowNr=0; rowNr<batch.rows.length; ++rowNr) {
			documents[rowNr] = new BsonDocument();
			Object[] rowData = batch.rows[rowNr];
			for(int fieldNr=0; fieldNr<fieldCount; ++fieldNr) {
				// Skip null _id values
				if(null == rowData[fieldNr] && columns[fieldNr].getColumnDef().getName().contentEquals("_id"))
					continue;
				
				// Each value is converted by its column's SQL type through toElement, which takes
				// the field name from the column definition.
				documents[rowNr].addElement(toElement(session, (MongoDBMetaField)columns[fieldNr].getColumnDef(),
						columns[fieldNr].getPxSqlType2().getSqlType(), rowData[fieldNr]));
			}
		}
	}

	// Fixed field bytes, not counting the opcode
	private static int headerSize = 4;
	
	@Override
	int computeLength() {
		try {
			nameBytes = qualifiedName.getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			// Should never happen. UTF-8 is a valid encoding.
		}
		// For example, the name "db.c" (4 bytes) gives 4 + 4 + 1 = 9 bytes before the document
		// lengths are added.
		length = headerSize + nameBytes.length + 1; // 1 for trailing NUL.
		// Add buffer space for any fields needed
		for(BsonDocument doc : documents) {
			length += doc.getLength();
		}
		return length;
	}

	@Override
	public void writeTo(OutputBuffer buffer) {
		// Field order matches what computeLength counted: flags, then the name and its NUL, then
		// the documents in row order.
		buffer.writeInt(opCode);
		buffer.writeInt(flags);
		buffer.writeBytes(nameBytes, nameBytes.length);
		buffer.writeByte((byte)0); // Trailing NUL on names
		for(BsonDocument doc : documents) {
			doc.writeTo(buffer);
		}
	}
}
