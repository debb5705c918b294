package com.welrovo.jdbc.mongodb.snoop;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that traces the bytes received from the underlying stream.
 */
class SnoopInputStream extends InputStream {
	private static String footprint = "$Revision$";

	private TraceChecker monitor;
	private int position = 0;
	private byte singleByte[] = new byte[1];

	SnoopInputStream(TraceChecker tc) {
		monitor = tc;
	}

	@Override
	public int read() throws java.io.IOException {
		// checkRunning is called before every read, so it gates the traffic before any bytes are
		// taken from monitor.input.
		monitor.checkRunning();
		int read = monitor.input.read();
		if (read == -1) {
			return -1; // eof
		}
		// One shared buffer is used for the single-byte trace. Concurrent reads on the same
		// instance would overwrite it.
		singleByte[0] = (byte) read;
		monitor.trace(2, singleByte, 0, 1);
		return read;
	}

	/**
	 * Read bytes into a portion of an array. This method will block until
	 * some input is available, an I/O error occurs, or the end of the stream is
	 * reached.
	 * 
	 * @param cbuf
	 *            Destination buffer.
	 * @param off
	 *            Offset at which to start storing bytes.
	 * @param len
	 *            Maximum number of bytes to read.
	 * @return The number of bytes read, or -1 if the end of the stream has
	 *         been reached
	 * @exception IOException
	 *                If an I/O error occurs.
	 */
	@Override
	public int read(byte[] cbuf, int off, int len) throws java.io.IOException {
		monitor.checkRunning();
		int read = monitor.input.read(cbuf, off, len);

		// End of stream is not traced.
		if (read == -1) {
			return -1; // eof
		}
		// Only the bytes actually read are traced, not len. Direction code 2 marks input, and the
		// output stream uses 1.
		monitor.trace(2, cbuf, off, read);

		return read;
	}

	/**
	 * Read bytes into an array. This method will block until some input is
	 * available, an I/O error occurs, or the end of the stream is reached.
	 * 
	 * @param cbuf
	 *            Destination buffer.
	 * @return The number of bytes read, or -1 if the end of the stream has
	 *         been reached
	 * @exception IOException
	 *                If an I/O error occurs.
	 */
	@Override
	public int read(byte[] cbuf) throws java.io.IOException {
		// Delegates so each byte is traced once.
		return read(cbuf, 0, cbuf.length);
	}

	/**
	 * Return the number of bytes that can be read without blocking.
	 * 
	 * @return The number of bytes that can be read without blocking.
	 * @exception IOException
	 *                If an I/O error occurs.
	 */
	@Override
	public int available() throws java.io.IOException {
		return monitor.input.available();
	}

	/**
	 * Mark the present position in the underlying stream.
	 * 
	 * @param readAheadLimit
	 *            Limit on the number of bytes that may be read while still
	 *            preserving the mark.
	 */
	@Override
	public void mark(int readAheadLimit) {
		monitor.input.mark(readAheadLimit);
	}

	/**
	 * Tells whether the underlying stream supports mark().
	 * 
	 * @return true if mark() is supported.
	 */
	@Override
	public boolean markSupported() {
		return monitor.input.markSupported();
	}

	/**
	 * Reset the underlying stream to the most recent mark.
	 * 
	 * @exception IOException
	 *                If the stream has not been marked or the mark is invalid.
	 */
	@Override
	public void reset() throws java.io.IOException {
		monitor.input.reset();
	}

	/**
	 * Skip bytes.
	 * 
	 * @param n
	 *            The number of bytes to skip
	 * @return The number of bytes actually skipped
	 * @exception IOException
	 *                If an I/O error occurs.
	 */
	@Override
	public long skip(long n) throws java.io.IOException {
		// Skipped bytes bypass the trace and never show up in it. The same holds for mark,
		// available and close.
		return monitor.input.skip(n);
	}

	/**
	 * Close the stream.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public void close() throws java.io.IOException {
		monitor.input.close();
	}
}
