package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * A ClobWrapper implementation, wraps around another Clob, splitting reads and writes into chunks of at most the
 * specified number of chars
 */
public class ChunkedClob extends ClobWrapper {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** The maximum number of chars that we will read or write at a single time */
	private int chunkSize;

	/**
	 * Create a chunked Clob, any read or write requests are broken up into chunks no greater than chunkSize and
	 * delegated to the wrapped clob
	 * 
	 * @param chunkSize
	 *            Maximum read/write chunk
	 * @param wrapped
	 *            Wrapped clob
	 * @param exceptions
	 *            Exception generator
	 */
	public ChunkedClob( int chunkSize, AbstractClob wrapped, BaseExceptions exceptions ) {
		super( wrapped, exceptions );
		this.chunkSize = chunkSize;
	}

	/**
	 * Read chars from the CLOB into the given char array, one chunk at a time.
	 * 
	 * @return The number of chars read into the destination char array
	 */
	@Override
	public int readChars( char[] dest, int dstOffset, long srcOffset, int lengthInChars ) throws SQLException {
		int charsLeftToCopy = lengthInChars;

		// Loop while we have more chars to copy
		while( charsLeftToCopy > 0 ) {
			// Work out the number of chars to copy, there may be less than a full chunk left to copy
			int charsToRead = chunkSize;
			// The last pass may be shorter than a chunk; 10 chars with chunk size 4 reads 4, 4, 2.
			if( charsLeftToCopy < chunkSize ) charsToRead = charsLeftToCopy;

			// Read in the chunk contents and record how many chars were actually read in
			int bytesRead = wrapped.readChars( dest, dstOffset, srcOffset, charsToRead );

			// Adjust the offsets
			charsLeftToCopy -= bytesRead;
			// Advancing by the count actually returned lets the wrapped CLOB return short reads.
			dstOffset += bytesRead;
			srcOffset += bytesRead;
		}

		// Return how many chars have been copied, this should equal the chars requested
		return lengthInChars;
	}

	/**
	 * Write chars to the underlying CLOB, one chunk at a time.
	 * 
	 * @return The number of characters written to the stream
	 */
	@Override
	public int writeChars( long destOffset, char[] srcChars, int srcOffset, int lengthInChars ) throws SQLException {
		int bytesLeftToCopy = lengthInChars;
		// The names say bytes, but every count here is in chars.
		int maxChunk = chunkSize;

		// Loop while we have more chars to copy
		while( bytesLeftToCopy > 0 ) {
			// Work out the number of chars to copy, there may be less than a full chunk left to copy
			int bytesToWrite = maxChunk;
			// The last pass may be shorter than a chunk; 10 chars with chunk size 4 writes 4, 4,
			// 2.
			if( bytesLeftToCopy < maxChunk ) bytesToWrite = bytesLeftToCopy;

			// Write the chunk contents and record how many chars were actually written
			int bytesWritten = wrapped.writeChars( destOffset, srcChars, srcOffset, bytesToWrite );

			// Adjust the offsets
			bytesLeftToCopy -= bytesWritten;
			srcOffset += bytesWritten;
			// Both offsets move together so each chunk is written right after the previous one.
			destOffset += bytesWritten;
		}

		// Return how many chars have been copied, this should equal the chars requested
		return lengthInChars;
	}

	/**
	 * @return Always 0
	 */
	@Override
	public long getOffset() {
		// Always 0 here, even when the wrapped CLOB reports a nonzero offset.
		return 0;
	}
}
