package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * The <code>BlobInputStream</code> class defines an input stream for reading data
 * from the binary data in a supplied Blob object.  This class is for data access in
 * a serial form only; streaming is not supported.  This class buffers no data.
 * for buffering data read from the blob, place the stream in a <code>BufferedInputStream</code>.
 *
 * @see java.io.InputStream
 */
public class BlobInputStream extends InputStream {
	private static String footprint = "$Revision$";
	// These must be unsigned integers (longs), but Java does not natively support unsigned
	// data types, so we represent a maximum size long instead
	private long position,
		markPosition,
		length;
	private BlobValue blobData;
	// Saved to support stream location information.
	private BaseBlob blob;
	/**  The exception generator used for creating, logging and formatting exceptions.
	 */
	BaseExceptions exceptions;
	/*  Determine if the Blob object should also be closed when this stream
	 *  is closed.
	 */
	public boolean closeBlobOnClose;
	/**
	 * Create an input stream for a ReadableBlob.
	 *
	 * @param blob The blob to stream data from.
	 *
	 * @exception SQLException Thrown if the blob length could not be obtained.
	 */
	public BlobInputStream(
			BaseBlob blob,
			BlobValue blobData,
			BaseExceptions exceptions)
			throws SQLException {
		UtilDebug.assertTrue(
			"Must supplay a BaseImplBlob derivative",
			blobData != null);
		UtilDebug.assertTrue(
			"Must supply an exception generator",
			exceptions != null);
		// Positions are one based, so the first byte is 1 and the end of data is position >
		// length.
		position = 1;
		markPosition = 0;
		this.blob = blob;
		this.blobData = blobData;
		length = blobData.getLength();
		this.exceptions = exceptions;
	}
	/**
	 * Performs a blocking read operation, reading in a single byte from the stream.<br>
	 *
	 * @return byte value between 0 and 255 which represents the byte read in.
	 *
	 * @throws java.io.IOException If an I/O error occurs.<br>
	 */
	public int read() throws java.io.IOException {
		byte[] oneByte = new byte[1];
		if (position > length)
			return -1;
		try {
			// A read of zero bytes means no data at this position, so it is reported as end of
			// stream.
			if (blobData.readBytes(oneByte, 0, position, 1) == 0) {
				return -1;
			}
			position++;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
		// Unsign the byte
		return (oneByte[0] & 0xFF);
	}
	/**
	 * Performs a blocking read operation, reading in up to the bytes specified.<br>
	 *
	 * @return int value indicating the number of bytes read in.
	 *
	 * @throws java.io.IOException If an I/O error occurs.<br>
	 */
	public int read(byte[] buffer) throws java.io.IOException {
		return read(buffer,0,buffer.length);
	}
	/**
	 * Performs a blocking read operation, reading in up to the bytes specified,
	 * beginning at the offset argument, and returning the nuber of bytes read in.<br>
	 *
	 * @return int value indicating the number of bytes read in.
	 *
	 * @throws java.io.IOException If an I/O error occurs.<br>
	 */
	public int read(byte[] buffer,int offset,int count) throws java.io.IOException {
		if (position > length)
			return -1;
		// Bytes left from the one based position. For example, length 10 at position 4 gives 7.
		long blobBytesAvailable = length - (position - 1);
		// Only a remaining count that fits in an int can clip the request; larger blobs keep the
		// count as given.
		if (blobBytesAvailable < Integer.MAX_VALUE) {
			// Since integers are signed this works up to MaxIxt - 1
			int availableBytes = (int)blobBytesAvailable;
			count = (count > availableBytes) ? availableBytes : count;
		}
		try {
			int result = blobData.readBytes(buffer, offset, position, count);
			// No bytes read means the end of the data
			if (result == 0) {
				return -1;
			}
			// Update the current stream position to account for bytes read in.
			position += result;
			return result;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
	/**
	 * Closes the stream and frees all streams and resources associated
	 * with the stream.<br>
	 *
	 * @throws java.io.IOException If an I/O error occurs.<br>
	 */
	public void close() throws java.io.IOException {
		try {
			// If this method was called on a temporary blob, the blob should be closed as well.
			if (closeBlobOnClose)
				blobData.close();
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
	/**
	 * Identifies whether the stream supports the mark and reset
	 * methods.<br>
	 *
	 * @return booleange value true if the stream supports the mark and
	 * reset methods and false otherwise.<br>
	 */
	public boolean markSupported() {
		// Always support mark
		return true;
	}
	/**
	 * Marks the current position in the stream.
	 * The readlimit arguement is ignored because it has no bearing on
	 * the behavior of a blobs stream.<br>
	 *
	 * @param readlimit ignored.
	 */
	public void mark(int readlimit) {
		markPosition = position;
	}
	/**
	 * Returns the position in the stream back to position at which
	 * it was marked.
	 *
	 * @exception <code>java.io.IOException</code> if the mark position is -1.<br>
	 */
	public void reset() throws java.io.IOException {
		// markPosition is set to 0 at start and only ever set from position after that, so this
		// check never fails. Reset without a mark moves the position to 0, not 1.
		if (-1 == markPosition)
			throw new IOException();
		position = markPosition;
	}
} // BlobInputStream
