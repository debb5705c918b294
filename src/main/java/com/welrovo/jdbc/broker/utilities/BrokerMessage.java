/*
 * Builds and parses length-prefixed binary messages sent over a socket, using one growable byte
 * array for both directions. Each message starts with a 6-byte header: a protocol byte, a type
 * byte and a big-endian 4-byte total length that includes the header itself. A sender calls
 * startMessage, appends fields with the write methods, then calls sendMessage, which fills in the
 * length and writes the bytes. A receiver calls receiveMessage, then reads fields in the order
 * they were written, with position and limit bounding each read.
 */
package com.welrovo.jdbc.broker.utilities;

import com.ellefen.portal.api.LoggerAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;

public class BrokerMessage {
	private final LoggerAPI logger;
	/**
	 * Shared by sending and receiving, so an instance holds either a message being built or one
	 * just received. It only ever grows, either by growBuffer or to fit a larger incoming message.
	 */
	byte [] buffer = new byte [1024];
	/**
	 * End of valid received data. receiveMessage sets it to the received length, and reads throw
	 * once position would pass it.
	 */
	int limit = 0;
	int position = 0;
	
	public BrokerMessage(LoggerAPI _logger) {
		logger = _logger;
	}

	public void startMessage(int protocol, int type) {
		position = 0;
		limit = 0;
		writeByte(protocol);
		writeByte(type);
		// Placeholder for the total length. sendMessage overwrites bytes 2 to 5 once the final
		// size is known.
		writeInt(0);	// initial length
	}
	
	public void writeByte(int value) {

		if (position + 1 > buffer.length)
			growBuffer();

		buffer[position ++] = (byte) (value & 0xff);
	}
	
	public void writeLong(long value) {

		// Big-endian, most significant byte first. One growth step is enough here because the
		// array is never smaller than 1024 bytes and grows by half its size.
		if (position + 8 > buffer.length)
			growBuffer();

		buffer[position ++] = (byte) (value >>> 56);
		buffer[position ++] = (byte) ((value >> 48) & 0xff);
		buffer[position ++] = (byte) ((value >> 40) & 0xff);
		buffer[position ++] = (byte) ((value >> 32) & 0xff);
		buffer[position ++] = (byte) ((value >> 24) & 0xff);
		buffer[position ++] = (byte) ((value >> 16) & 0xff);
		buffer[position ++] = (byte) ((value >> 8) & 0xff);
		buffer[position ++] = (byte) (value & 0xff);
	}

	public void writeInt(int value) {

		if (position + 4 > buffer.length)
			growBuffer();

		buffer[position ++] = (byte) (value >>> 24);
		buffer[position ++] = (byte) ((value >> 16) & 0xff);
		buffer[position ++] = (byte) ((value >> 8) & 0xff);
		buffer[position ++] = (byte) (value & 0xff);
	}
	
	public void writeShort(int value) {

		if (position + 2 > buffer.length)
			growBuffer();

		buffer[position ++] = (byte) ((value >> 8) & 0xff);
		buffer[position ++] = (byte) (value & 0xff);
	}
	
	public void writeBytes(byte [] outBytes, int offset, int length) {

		// The length travels as a 2-byte unsigned prefix, so 65535 is the largest field it can
		// encode.
		if (length > 0xffff)
			throw new IllegalArgumentException("Broker message protocol error - field longer than 65535 bytes");

		writeShort(length);

		// A loop, because one 1.5x growth may not fit a large field; for example, position 10 plus
		// 3000 bytes grows 1024 to 1536, then 2304, then 3456.
		while (position + length > buffer.length)
			growBuffer();

		System.arraycopy(outBytes, offset, buffer, position, length);

		position += length;
	}
	
	public void writeString(String s) {
		// The prefix counts UTF-8 bytes, not characters: "é" is written as length 2 followed by
		// two bytes.
		byte [] stringBytes = s.getBytes(StandardCharsets.UTF_8);
		writeBytes(stringBytes, 0, stringBytes.length);
	}

	public void sendMessage(Socket socket) throws IOException {
		boolean success = false;
		IOException logException = null;
		try {
			
			// The length covers the whole message including the header; for example, startMessage
			// followed by writeString("ab") gives position 10, stored as 00 00 00 0A.
			setMessageLength(position);
			
			OutputStream os = socket.getOutputStream();
			os.write(buffer, 0, position);
			os.flush();
			
			success = true;
			
		} catch (IOException e) {
			logException = e;
			throw e;
			
		} finally {
			
			if (logger.isFinestLoggable()) {
				logger.startLogMessage();
				logMessage(socket, success, position, logException);
				logger.log(Level.FINEST, "BrokerMessage.sendMessage");
			}
			
			// Runs after logging, which still needs the sent length, and also runs on failure, so
			// the next message starts from an empty buffer.
			position = 0;
			limit = 0;
		}
	}

	/**
	 * Logs only the header fields that the given length covers, then the payload after byte 6,
	 * escaped byte by byte. For a failed receive, the length is what had arrived.
	 */
	private void logMessage(Socket socket, boolean success, int length, Exception logException) {
		logger.addLogPair("local", Integer.valueOf(socket.getLocalPort())).addLogPair("remote", Integer.valueOf(socket.getPort()));
		if (length > 0) {
			logger.addLogPair("protocol", Integer.valueOf(buffer[0]));
		}
		if (length > 1) {
			logger.addLogPair("type", Integer.valueOf(buffer[1]));
		}
		if (length > 5) {
			logger.addLogPair("length", Integer.valueOf(getMessageLength()));
		}
		if (length > 6) {
			StringBuilder sb = new StringBuilder();
			for (int i = 6; i < length; i ++) {
				BrokerLogger.appendEscaped(sb, buffer[i]);
			}
			logger.addLogPair("message", sb.toString());
		}
		logger.addLogPair("success", success);
		if (logException != null) {
			logger.addLogPair("e", logException.getMessage());
		}
	}
	
	private void setMessageLength(int sizeValue) {
		buffer[2] = (byte) (sizeValue >>> 24);
		buffer[3] = (byte) ((sizeValue >> 16) & 0xff);
		buffer[4] = (byte) ((sizeValue >> 8) & 0xff);
		buffer[5] = (byte) (sizeValue & 0xff);
	}
	
	public void receiveMessage(Socket socket) throws IOException {
		
		int length = 0;
		
		// until the header is read, read only the header bytes
		int lengthRequired = 6;
		boolean needLength = true;

		boolean success = false;
		IOException logException = null;
		position = 0;
		limit = 0;
		
		try {
			InputStream is = socket.getInputStream();
			
			for (;;) {
				
				// Asks only for the bytes still missing, so it never reads past the current
				// message into the next one on the stream.
				int result = is.read(buffer, length, lengthRequired - length);
				
				// End of stream partway through a message is a protocol error; at a message
				// boundary it means the peer closed the connection.
				if (result == -1) {
					if (length > 0) {
						throw new RuntimeException("Broker message protocol error - message shorter than length indicates");
					} else {
						throw new RuntimeException("Connection closed");
					}
				}
				
				length += result;
				
				if (length >= 6 && needLength) {
					// The header value is the total size, so anything below 6 cannot even cover
					// the header; a value of 10 means 4 more payload bytes.
					lengthRequired = getMessageLength();
					needLength = false;
					
					if (lengthRequired < 6) {
						throw new RuntimeException("Broker message protocol error - invalid message length");
					}
					
					if (lengthRequired > buffer.length) {
						// Grows to exactly the announced size and keeps the header bytes already
						// read.
						buffer = Arrays.copyOf(buffer, lengthRequired);
					}
				}
				
				if (length >= lengthRequired) {
					break;
				}
			}
			
			success = true;
			
		} catch (IOException e ) {
			logException = e;
			throw e;
			
		} finally {
			// Reads start just after the header and stop at the received length. This also runs
			// when receiving fails.
			limit = length;
			position = 6;
			
			if (logger.isFinestLoggable()) {
				logger.startLogMessage();
				logMessage(socket, success, length, logException);
				logger.log(Level.FINEST, "BrokerMessage.getMessageBytes");
			}
		}
	}
	
	public int getProtocol() {
		// Returned as a signed byte, so values above 127 come back negative.
		return buffer[0];
	}
	
	private int getMessageLength() {
		// Decodes header bytes 2 to 5 big-endian. The masks stop sign extension of the lower three
		// bytes.
		return	(buffer[2] << 24) |
				((buffer[3] << 16) & 0xff0000) |
				((buffer[4] << 8) & 0xff00) |
				(buffer[5] & 0xff);
	}
	
	public int getType() {
		return buffer[1];
	}
	
	public String readString() throws RuntimeException {
		String s = null;
		// Reads the 2-byte unsigned prefix written by writeBytes, then checks that the whole
		// string fits before limit.
		int length = readShort();
		
		if (position + length > limit)
			throw new RuntimeException("Broker message protocol error - reading past end of message");
		
		s = new String(buffer, position, length, StandardCharsets.UTF_8);
		
		position += length;
		
		return s;
	}
	
	public long readLong() throws RuntimeException {

		if (position + 8 > limit)
			throw new RuntimeException("Broker message protocol error - reading past end of message");

		return	((long) (buffer[position ++] & 0xff)) << 56 |
				((long) (buffer[position ++] & 0xff)) << 48 |
				((long) (buffer[position ++] & 0xff)) << 40 |
				((long) (buffer[position ++] & 0xff)) << 32 |
				((long) (buffer[position ++] & 0xff)) << 24 |
				((long) (buffer[position ++] & 0xff)) << 16 |
				((long) (buffer[position ++] & 0xff)) <<  8 |
				((long)  buffer[position ++] & 0xff);
	}

	public int readInt() throws RuntimeException {

		if (position + 4 > limit)
			throw new RuntimeException("Broker message protocol error - reading past end of message");

		return	(buffer[position ++] << 24 ) |
				((buffer[position ++] << 16) & 0xff0000) |
				((buffer[position ++] << 8) & 0xff00) |
				(buffer[position ++] & 0xff);
	}
	

	public int readShort() throws RuntimeException {

		if (position + 2 > limit)
			throw new RuntimeException("Broker message protocol error - reading past end of message");

		// Unsigned result from 0 to 65535, matching the field length prefix.
		return	((buffer[position ++] << 8) & 0xff00) |
				(buffer[position ++] & 0xff);
	}
	

	public int readByte() throws RuntimeException {

		if (position + 1 > limit)
			throw new RuntimeException("Broker message protocol error - reading past end of message");

		// Sign-extended, unlike readShort: a byte of 0xff reads as -1.
		return buffer[position ++];
	}

	private void growBuffer() {
		// Copies only up to position, since bytes beyond it have not been written yet.
		byte[] extended = new byte[buffer.length + (buffer.length / 2)];
		System.arraycopy(buffer, 0, extended, 0, position);
		buffer = extended;
	}
}
