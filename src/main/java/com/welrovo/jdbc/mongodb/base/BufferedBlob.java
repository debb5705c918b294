package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;
import com.welrovo.jdbc.mongodb.util.UtilTempBuffer;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Access to an underlying UtilTempBuffer, providing a BLOB interface for usage by the protocol
 */
public class BufferedBlob extends BlobValue {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** The temporary buffer holding the BLOB's data */
	private UtilTempBuffer buffer;

	public BufferedBlob( BaseExceptions exceptions, UtilTempBuffer buffer ) throws SQLException {
		super( exceptions );
		this.buffer = buffer;
	}

	public BufferedBlob( BaseExceptions exceptions, InputStream source ) throws SQLException {
		super( exceptions );

		try {
			// Create the paged buffer
			this.buffer = new PagedBuffer( 2048 );

			// Load the content of the BLOB into a temporary local buffer
			byte data[] = new byte[1024];
			long dataOffset = 0;
			int bytesRead = source.read( data );
			while( bytesRead != -1 ) {
				buffer.write( dataOffset, data, 0, bytesRead );
				// Each chunk is written at the running offset, so reads that return fewer bytes
				// than requested are appended with no gaps.
				dataOffset += bytesRead;
				bytesRead = source.read( data );
			}
		} catch( Exception e ) {
			throw exceptions.wrapException( e );
		}
	}

	/**
	 * @return True
	 */
	@Override
	public boolean isSearchable() {
		return true;
	}

	/**
	 * Search for the specified pattern and return the position within the BLOB, or -1 if not found
	 */
	@Override
	public long position( byte[] pattern, long offset ) throws SQLException {
		// Track the bytes that we are trying to match
		long length = getLength();
		// SQL positions are 1-based while the buffer is 0-based, so the scan begins one byte
		// lower.
		long index = offset - 1;
		long startIndex = index;

		try {
			// Loop while we are still finding matches
			boolean found = true;
			for( int patternIndex = 0; found && patternIndex < pattern.length; ) {
				// Reaching the end of the data in the middle of a match means no match can start
				// at or after startIndex.
				if( index == length ) return -1;
				else if( pattern[patternIndex++] != buffer.readByte( index++ ) ) {
					// Reset our searches
					found = false;
					patternIndex = 0;
					byte patternByte = pattern[patternIndex++];
					// After a mismatch the search restarts one byte after the previous candidate
					// start, so overlapping matches are still found.
					startIndex = startIndex + 1;
					index = startIndex;

					// Scan the underlying source to find the next valid position
					while( !found ) {
						if( index == length ) return -1;

						// Track where we received a match
						if( patternByte == buffer.readByte( index++ ) ) {
							found = true;
							// The next candidate start is where the first pattern byte matched;
							// the outer loop then checks the remaining bytes from there.
							startIndex = index - 1;
						}
					}
				}
			}

		} catch( Exception e ) {
			throw exceptions.wrapException( e );
		}

		// Make sure we return the correct position
		return startIndex + 1;
	}

	/**
	 * Write the data from the buffer into the byte array
	 */
	@Override
	public int readBytes( byte[] dest, int dstOffset, long srcOffset, int bytesToCopy ) throws SQLException {
		try {
			// Simply delegate to the under-lying buffer
			return buffer.read( srcOffset - 1, dest, dstOffset, bytesToCopy );
		} catch( BufferException be ) {
			throw exceptions.wrapException( be );
		}
	}

	/**
	 * Write the bytes to the underlying buffer
	 */
	@Override
	public int writeBytes( long destOffset, byte[] srcBytes, int srcOffset, int bytesToCopy ) throws SQLException {
		try {
			// Simply delegate to the underlying buffer
			return buffer.write( destOffset - 1, srcBytes, srcOffset, bytesToCopy );
		} catch( BufferException be ) {
			throw exceptions.wrapException( be );
		}
	}

	/**
	 * Truncate the underlying buffer
	 */
	@Override
	public void truncate( long bufferLength ) throws SQLException {
		try {
			buffer.truncate( bufferLength );
		} catch( BufferException be ) {
			throw exceptions.wrapException( be );
		}
	}

	/**
	 * @return The length of the underlying buffer
	 */
	@Override
	public long getLength() throws SQLException {
		return buffer.getSize();
	}

	/**
	 * Release the underlying buffer
	 */
	@Override
	public void close() throws SQLException {
		try {
			buffer.dispose( 1 );
		} catch( BufferException be ) {
			throw exceptions.wrapException( be );
		}
	}
}
