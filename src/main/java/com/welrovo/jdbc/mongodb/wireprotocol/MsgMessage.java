package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Corresponds to MongoDB's OP_MSG wire protocol message.
 */
public class MsgMessage extends WireMessage {
	
	public static final int FLAG_CHECKSUM_PRESENT = 1;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_MORE_TO_COME = 1 << 1;
	public static final int SECTION_KIND_BODY = 0;
	public static final int FLAG_EXHAUST_ALLOWED = 1 << 16;
	public static final int OPTION_NONE = 0;
	
	private byte[] sequenceName;
	private BsonDocument body;
	private List<BsonDocument> documentSequences;
	private int sequenceSize; // Within documentSequence, SUM total of all document sizes
	private static int headerSize = 4; // overhead bytes, not including body, etc.
	MongoDBSession session;
	
	MsgMessage(MongoDBSession session) {
		this.opCode = BsonTypes.OP_MSG;
		this.session = session;
	}
		
	public void setSequenceName(String sequenceName) {
		if(null != sequenceName) {
			this.sequenceName = sequenceName.getBytes(StandardCharsets.UTF_8);
		}
	}
	
	/**
	 * Appends $readPreference to the caller's own document unless the session's read preference is
	 * "none".
	 */
	public void setBody(BsonDocument body) {
		// Add a read preference only when it is not "none"
		if(!"none".equals(session.getReadPreferenceString())) {
			DocumentElement readPreferenceDocument = new DocumentElement("$readPreference");
			readPreferenceDocument.addChild(new StringElement("mode", session.getReadPreferenceString()));
			body.addElement(readPreferenceDocument);
		}
		this.body = body;
	}
	
	public void setDocumentSequences(List<BsonDocument> sequenceArray) {
		this.documentSequences = sequenceArray;
	}
	
	@Override
	int computeLength() {
		// headerSize covers the flag bits only; the opcode is not counted.
		length = headerSize; // 4 plus other space up front
		if(null != body) {
			++length; // Addtional byte for "kind" tag
			length += body.getLength();
		}
		sequenceSize = 0;
		if(null != documentSequences) {
			// Section kind 1 has a marker byte, then a size field. The size counts itself, the
			// optional NUL-terminated name and all documents, but not the marker. For example, the
			// name "documents" plus two 20-byte documents gives 4 + 10 + 40 = 54.
			++length; 	// To hold the kind=1 marker
			sequenceSize += 4; // For the "size" field.
			if(null!=sequenceName) {
				sequenceSize += sequenceName.length+1; // Sequence name and trailing NUL
			}
			for(BsonDocument doc : documentSequences) {
				int docSize = doc.getLength();
				sequenceSize += docSize;
			}
			length += sequenceSize;
		}
		return length;
	}

	@Override
	public void writeTo(OutputBuffer buffer) {
		buffer.writeInt(opCode);
		// Flags are always written as none, so the checksum and moreToCome bits are never set.
		buffer.writeLongAsInt(FLAG_NONE);
		if(null != body) {
			// The kind-0 body section is written before any kind-1 sequence section.
			buffer.writeByte((byte)0);
			body.writeTo(buffer);
		}
		if(null != documentSequences) {
			buffer.writeByte((byte)1);
			buffer.writeInt(sequenceSize);
			if(null!=sequenceName) {
				buffer.writeBytes(sequenceName, sequenceName.length);
				buffer.writeByte((byte)0);
			}
			for(BsonDocument doc : documentSequences) {
				doc.writeTo(buffer);
			}
		}
	}

}
