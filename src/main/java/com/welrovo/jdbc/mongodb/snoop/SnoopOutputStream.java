package com.welrovo.jdbc.mongodb.snoop;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that traces the bytes sent to the underlying stream.
 */
class SnoopOutputStream extends OutputStream {
	private static String footprint = "$Revision$";

	private TraceChecker monitor;
	private byte singleByte[] = new byte[1];

	SnoopOutputStream(TraceChecker tc) {
		monitor = tc;
	}

	@Override
	public void write(int c) throws java.io.IOException {
		singleByte[0] = (byte) c;
		// Tracing happens before the write, so bytes show in the trace even if the write then
		// throws. Unlike input, no checkRunning call is made here.
		monitor.trace(1, singleByte, 0, singleByte.length);
		// The original int is passed on. OutputStream writes its low 8 bits, which is the same
		// byte that was traced.
		monitor.output.write(c);
	}

	/**
	 * Write bytes
	 * 
	 * @param cbuf
	 *            Array of bytes to be written
	 * @param off
	 *            Offset from which to start reading bytes
	 * @param len
	 *            Number of bytes to be written
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public void write(byte[] cbuf, int off, int len)
			throws java.io.IOException {
		monitor.trace(1, cbuf, off, len);
		monitor.output.write(cbuf, off, len);
	}

	/**
	 * Write the bytes
	 * 
	 * @param cbuf
	 *            Array of bytes to be written
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	@Override
	public void write(byte[] cbuf) throws java.io.IOException {
		// Delegates so each byte is traced once.
		write(cbuf, 0, cbuf.length);
	}

	@Override
	public void flush() throws java.io.IOException {
		monitor.output.flush();
	}

	@Override
	public void close() throws java.io.IOException {
		monitor.output.close();
	}
}
