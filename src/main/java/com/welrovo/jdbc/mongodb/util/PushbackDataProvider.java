package com.welrovo.jdbc.mongodb.util;

/**
 * A class supporting multiple-byte push back on top of another data provider. The push back storage grows as needed.
 */
public class PushbackDataProvider implements UtilDataProvider {

	static String footprint = "$Revision$";

	/**
	 * The size is used only when transferPending creates the buffer.
	 */
	int bufferSize;
	UtilDataProvider source;
	CircularBuffer buffer;
	private byte[] singleByte = new byte[1];
	private byte[] pushbackBytes;
	private int pushbackCount;
	static final int CHUNK_SIZE = 10;

	public PushbackDataProvider(UtilDataProvider provider, int size) {
		bufferSize = size;
		source = provider;
		buffer = null;
		pushbackBytes = null;
	}

	// push back a single byte; the push back storage is grown
	// in chunks when it is full. Bytes are read back in reverse order.
	public void pushBack(byte b) throws BufferException {
		// Storage is created on the first push and grows by CHUNK_SIZE when full; for example, the
		// 11th push grows it from 10 to 20.
		if (pushbackBytes == null) {
			pushbackBytes = new byte[CHUNK_SIZE];
			pushbackCount = 0;
		} else if (pushbackCount == pushbackBytes.length) {
			byte[] newBuffer = new byte[pushbackCount + CHUNK_SIZE];
			System.arraycopy(pushbackBytes, 0, newBuffer, 0, pushbackCount);
			pushbackBytes = newBuffer;
		}
		pushbackBytes[pushbackCount++] = b;
	}

	// only once the source reports EOF are its remaining bytes moved into the local buffer
	public boolean transferPending() throws BufferException {
		boolean result;
		// Returns true without buffering while the source is not at EOF. After that, the result is
		// whatever fillFrom reports.
		if (!isEof())
			return true;
		if (buffer == null) {
			buffer = new CircularBuffer(bufferSize);
		}
		result = buffer.fillFrom(source);
		return result;
	}

	@Override
	public byte readByte() throws BufferException {
		// Read order is pushed-back bytes, then the local buffer, then the source.
		if (pushbackCount > 0)
			return pushbackBytes[--pushbackCount];
		if (buffer != null && buffer.available() > 0) {
			buffer.read(singleByte, 0, 1);
			return singleByte[0];
		} else {
			return source.readByte();
		}
	}

	@Override
	public int readBytes(byte[] b, int off, int len) throws BufferException {
		if (len <= 0)
			return 0;
		int result = 0;
		int pushbackRead = 0;
		if (pushbackCount > 0) {
			pushbackRead = Math.min(len, pushbackCount);

			for (int i = 0; i < pushbackRead; i++) {
				// Pushed-back bytes come out in reverse order of pushing.
				b[off + i] = pushbackBytes[--pushbackCount];
			}
			len -= pushbackRead;
			off += pushbackRead;
		}
		if (len > 0 && buffer != null && buffer.available() > 0) {
			int bufferRead = buffer.read(b, off, len);
			result += bufferRead;
			len -= bufferRead;
		}
		if (len > 0) {
			int read = 0;
			try {
				// off is already past the pushed-back bytes, and result counts buffer bytes, so
				// source data lands after both.
				read = source.readBytes(b, off + result, len);
			}
			// want to allow short reads
			catch (BufferException se) {
				// With code 1001 and some bytes already delivered, the exception becomes a short
				// read. With nothing delivered, or any other code, it propagates.
				if (se.errorCode() == 1001 && result + pushbackRead > 0) {
					read = 0;
				}
				else
					throw se;
			}
				result += read;
		}
		return result + pushbackRead;
	}

	@Override
	public void open() throws BufferException {
		// Reopening discards both buffered and pushed-back bytes before the source opens.
		if (buffer != null)
			buffer.clear();
		pushbackCount = 0;
		source.open();
	}

	@Override
	public void close() throws BufferException {
		// Pushed-back and buffered bytes survive close; only open clears them.
		source.close();
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isEof() {
		return source.isEof();
	}
}
