package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * A BlobValue implementation, wraps around another Blob, splitting reads and writes into chunks of at most the
 * specified number of bytes
 */
public class ChunkedBlob extends ChainedBlob {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** The maximum number of bytes that we will read or write at a single time */
	private int chunkSize;

	public ChunkedBlob( int chunkSize, BlobValue wrapped, BaseExceptions exceptions ) {
		super( wrapped, exceptions );
		this.chunkSize = chunkSize;
	}

	/**
	 * Read bytes from the BLOB into the given byte array, one chunk at a time.
	 */
	@Override
	public int readBytes( byte[] dest, int offset, long srcOffset, int bytesToCopy ) throws SQLException {
		int bytesLeftToCopy = bytesToCopy;

		// Loop while we have more bytes to copy
		while( bytesLeftToCopy > 0 ) {
			// Work out the number of bytes to copy, there may be less than a full chunk left to copy
			int bytesToRead = chunkSize;
			// The last pass may be shorter than a chunk; a 10-byte request with chunk size 4 reads
			// 4, 4, then 2.
			if( bytesLeftToCopy < chunkSize ) bytesToRead = bytesLeftToCopy;

			// Read in the chunk contents and record how many bytes were actually read in
			int bytesRead = target.readBytes( dest, offset, srcOffset, bytesToRead );

			// Adjust the offsets
			bytesLeftToCopy -= bytesRead;
			// Advancing by the count actually returned lets the target return a short read; the
			// loop keeps going until everything is copied.
			offset += bytesRead;
			srcOffset += bytesRead;
		}

		// Return how many bytes have been copied, this should equal the bytes requested
		return bytesToCopy;
	}

	/**
	 * Write bytes to the underlying BLOB, one chunk at a time.
	 */
	@Override
	public int writeBytes( long destOffset, byte[] srcBytes, int srcOffset, int bytesToCopy ) throws SQLException {
		int bytesLeftToCopy = bytesToCopy;

		// Loop while we have more bytes to copy
		while( bytesLeftToCopy > 0 ) {
			// Work out the number of bytes to copy, there may be less than a full chunk left to copy
			int bytesToWrite = chunkSize;
			if( bytesLeftToCopy < chunkSize ) bytesToWrite = bytesLeftToCopy;

			// Write the chunk contents and record how many bytes were actually written
			int bytesWritten = target.writeBytes( destOffset, srcBytes, srcOffset, bytesToWrite );

			// Adjust the offsets
			bytesLeftToCopy -= bytesWritten;
			srcOffset += bytesWritten;
			// Both offsets move together so each chunk is written right after the previous one in
			// source and destination.
			destOffset += bytesWritten;
		}

		// Return how many bytes have been copied, this should equal the bytes requested
		return bytesToCopy;
	}

	/**
	 * @return Always 0
	 */
	@Override
	public long getOffset() {
		// Always 0 here, even when the wrapped BLOB reports a nonzero offset.
		return 0;
	}
}
