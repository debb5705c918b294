package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.network.InputBuffer;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

import java.io.IOException;

/**
 * A message having compressed contents.
 */
public class CompressedMessage extends WireMessage {

	public static final byte COMPRESSOR_UNKNOWN = -1;
	public static final byte COMPRESSOR_NONE = 0;
	public static final byte COMPRESSOR_SNAPPY = 1;
	public static final byte COMPRESSOR_ZLIB = 2;
	public static final byte COMPRESSOR_ZSTD = 3;
	
	int compressorId = 0; // None
	Compressor compressor;
	int uncompressedSize;
	byte[] buffer;
	OutputBuffer output;
	int compressedSize;
	WireMessage wrappedMessage; // Message to be compressed.
	
	public CompressedMessage() {
		opCode = BsonTypes.OP_COMPRESSED;
		buffer = new byte[1024]; // will grow as needed.
	}
	
	/**
	 * Matching ignores case. Only "zlib" and "none" are recognised; any other name gives
	 * COMPRESSOR_UNKNOWN. A null name throws NullPointerException.
	 */
	public static byte compressorByName(String compressorName) {
		switch(compressorName.toLowerCase()) {
		case "zlib":
			return COMPRESSOR_ZLIB;
		case "none":
			return COMPRESSOR_NONE;
		default:
			return COMPRESSOR_UNKNOWN;
		}
	}
	
	/**
	 * A new compressor object is built only when the id actually changes to ZLIB. Setting the same
	 * id again keeps the existing compressor.
	 */
	public void setCompressorId(byte id) {
		if(compressorId != id) {
			compressorId = id;
			switch(compressorId) {
			case COMPRESSOR_ZLIB:
				compressor = new ZlibCompressor();
				break;
			default:
				break;
			}
		}
	}

	/** Set the message wrapped inside this compressed message, and the buffer
	 * used to build its uncompressed form.
	 * 
	 * @param compressorId The compressor to use.
	 * @param wireMessage The message to be wrapped in this message. This object will
	 * 	be called to construct the final, uncompressed form of the data.
	 * @param buffer Buffer that receives the uncompressed data.
	 */
	public void prepare(byte compressorId, WireMessage wireMessage, OutputBuffer buffer) {
		setCompressorId(compressorId);
		wrappedMessage = wireMessage;
		output = buffer;
		length = -1; // Need to recompute, since contents might have changed.
	}
	
	/** Compute the length of the compressed data, which in turn requires generating the
	 * uncompressed data which we will feed into compression. Our final output goes into
	 * this.buffer.
	 */
	@Override
	int computeLength() {
		// This must run before writeTo, because it produces the compressed bytes, compressedSize
		// and uncompressedSize that writeTo sends.
		uncompressedSize = wrappedMessage.computeLength();
		// Worst-case size of the compressed output, with slack. For example, 16384 input bytes
		// give 16384 + 4 + 1 + 0 + 50 = 16439.
		int maxCompressedSize = uncompressedSize + (uncompressedSize >> 12) + (uncompressedSize >> 14)
				+ (uncompressedSize >> 25) + 50;
		if(buffer.length < maxCompressedSize) {
			buffer = new byte[maxCompressedSize];
		}
		output.ensureCapacity(uncompressedSize);
		wrappedMessage.writeTo(output);
		if(null != output.connection.traceSocket) {
			output.connection.traceProtocol("DATA PRIOR TO COMPRESSION: ", 2,
				output.getBuffer(), 0, output.size());
		}
		// Skips the wrapped message's leading 4-byte opcode, which goes into the header instead.
		// uncompressedSize likewise excludes it.
		compressedSize = compressor.compress(output.getBuffer(), 4, output.size()-4, buffer, 0);
		// headerSize 9 is wrapped opcode (4) + uncompressed size (4) + compressor id (1). As in
		// the other messages, this message's own opcode is not counted.
		length = headerSize + compressedSize;
		return length;
	}

	@Override
	public void writeTo(OutputBuffer out) throws ConversionException {
		// Field order: own opcode, wrapped opcode, uncompressed size, compressor id, then the
		// compressed block.
		out.writeInt(opCode);
		out.writeInt(wrappedMessage.opCode);
		out.writeInt(uncompressedSize);
		out.writeByte(COMPRESSOR_ZLIB); // Write the compressor ID.
		try {
			// Buffered header bytes are flushed first, so they precede the block that is written
			// straight to the stream.
			out.flush();
			out.outputStream.write(buffer, 0, compressedSize);
		} catch (IOException ioe) {
			// This should never happen...
			throw ErrorFactory2.newException(1018,
					new Object[] { ioe });
		}
	}

	/** When we get a reply with opcode OP_COMPRESSED, we've more reading to do
	 * to figure out the content of the reply. The overall buffer may look
	 * like:
	 * 
	 * offset  0: length
	 * offset  4: requestId
	 * offset  8: OP_COMPRESSED
	 * offset 12: OP_COMPRESSED
	 * offset 16: opcode of the wrapped message
	 * offset 20: uncompressed message size
	 * offset 24: id of compressor used
	 * offset 25: Beginning of compressed block
	 * 
	 * This method is called with the read position at offset 16. It reads the
	 * remaining header fields and decompresses the compressed block. Afterwards
	 * the reply's buffer holds the decompressed data, readPos is 0 and writeEnd
	 * is the number of decompressed bytes.
	 * 
	 * @param reply
	 * @return the opcode of the wrapped message, which the caller parses next.
	 */
	int decompressReply(InputBuffer reply) {
		int responseTo = reply.readInt();  // offset 16: wrapped opcode
		uncompressedSize = reply.readInt(); // offset 20
		byte compressorIdByte = reply.readByte(); // offset 24
		// The compressed block runs from here to messageLength. Negative sizes are rejected before
		// anything is allocated.
		int remainingBytes = reply.messageLength - reply.readPos;
		if(uncompressedSize < 0 || remainingBytes < 0) {
			throw ErrorFactory2.newException(10233,
					new Object[] { "The compressed message header contains an invalid size."});
		}
		// If the block will not fit, the unread bytes move to the start of a new buffer sized for
		// the block.
		if(reply.buffer.length < remainingBytes) {
			byte[] oldBuffer = reply.buffer;
			reply.buffer = new byte[remainingBytes];
			int bytesLeft = reply.writeEnd - reply.readPos;
			System.arraycopy(oldBuffer, reply.readPos, reply.buffer, 0, bytesLeft);
			reply.readPos = 0;
			reply.writeEnd = bytesLeft;
		}
		// Reads the rest of the block from the connection so it is all in memory before
		// decompression.
		if(remainingBytes > (reply.writeEnd - reply.readPos)) {
			reply.ensureBytes(remainingBytes);
		}
		setCompressorId(compressorIdByte);
		/* Grow this.buffer, if needed, big enough for the uncompressed data */
		if(buffer.length < uncompressedSize) {
			buffer = new byte[uncompressedSize]; // will grow as needed.
		}
		int offset = 0;
		int decompressedSize = compressor.decompress(reply.buffer, reply.readPos, remainingBytes,
							this.buffer, offset);
		if(null != reply.connection.traceSocket) {
			reply.connection.traceProtocol("DATA AFTER DECOMPRESSION: ", 2,
				buffer, 0, decompressedSize);
		}
		// The buffers are swapped, not copied. The reply now reads decompressed data from position
		// 0, and this object keeps the old reply buffer for reuse.
		byte[] oldBuffer = buffer;
		buffer = reply.buffer;
		reply.buffer = oldBuffer;
		reply.readPos = offset; // offset is zero at this point.
		reply.writeEnd = decompressedSize;
		// This check runs after the swap, so the reply already holds the decompressed bytes even
		// when it throws.
		if(decompressedSize != uncompressedSize) {
			throw ErrorFactory2.newException(10233,
					new Object[] { "The number of decompressed bytes is unexpected."});
		}
		return responseTo;
	}
	
	private static int headerSize = 9; // pass-thru fields and compressor ID.
}
