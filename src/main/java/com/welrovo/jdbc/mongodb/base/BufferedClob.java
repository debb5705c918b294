package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.PagedBuffer;
import com.welrovo.jdbc.mongodb.util.StreamUtils;
import com.welrovo.jdbc.mongodb.util.UtilTempBuffer;

import java.io.Reader;
import java.sql.SQLException;

/**
 * Provides CLOB access to chars held as two big-endian bytes each in a UtilTempBuffer
 */
public class BufferedClob extends AbstractClob {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** The temporary buffer holding the char contents */
	private UtilTempBuffer buffer;

	/**
	 * Create a buffered CLOB utilising the temporary buffer to hold the CLOB data
	 * 
	 * @param exceptions
	 *            Generator for dynamic exceptions
	 * @param buffer
	 *            Buffer containing the complete data for the stream, assumes that all data is loaded
	 * @throws SQLException
	 *             If a data access error occurs
	 */
	public BufferedClob( BaseExceptions exceptions, UtilTempBuffer buffer ) throws SQLException {
		super( exceptions );
		this.buffer = buffer;
	}

	/**
	 * Create a buffered Clob, loading all the content of the reader into a paged buffer
	 * 
	 * @param exceptions
	 *            Generator for dynamic exceptions
	 * @param content
	 *            The source of the CLOB data
	 * @throws SQLException
	 *             If the content cannot be read
	 */
	public BufferedClob( BaseExceptions exceptions, Reader content ) throws SQLException {
		super( exceptions );

		try {
			// Create the paged buffer
			this.buffer = new PagedBuffer( 2, 16 );

			// Load the content of the CLOB into a temporary local buffer
			char data[] = new char[1024];
			// Each char takes two bytes, so the byte array is twice the size of the char array.
			byte buffer[] = new byte[data.length * 2];
			long dataOffset = 0;
			int bytesRead = content.read( data );
			while( bytesRead != -1 ) {
				int bufferOffset = 0;
				for( int i = 0; i < bytesRead; i++ ) {
					// Write the content to the buffer
					buffer[bufferOffset++] = (byte)( ( data[i] >>> 8 ) & 0xFF );
					buffer[bufferOffset++] = (byte)( ( data[i] >>> 0 ) & 0xFF );
				}

				// Append the encoded chars to the paged buffer
				this.buffer.write( dataOffset, buffer, 0, bufferOffset );
				// dataOffset counts bytes, so it grows by twice the number of chars read.
				dataOffset += bufferOffset;
				bytesRead = content.read( data );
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
	 * Search the backing CLOB for the pattern.
	 * 
	 * @param pattern
	 *            Pattern that we are looking for
	 * @param offset
	 *            Where within the CLOB we should start looking
	 * @return The position within the stream or -1 if not found
	 * @throws SQLException
	 *             If there was any problem reading the underlying buffer
	 */
	@Override
	public long position( String pattern, long offset ) throws SQLException {
		// Track the bytes that we are trying to match
		long length = getLength() * 2;
		// 1-based char offset 3 becomes byte index 4.
		long index = ( offset - 1 ) * 2;
		long startIndex = index;
		long patternLength = pattern.length();

		byte data[] = new byte[2];
		try {
			// Loop while we are still finding matches
			boolean found = true;
			for( long patternIndex = 0; found && patternIndex < patternLength; ) {
				if( index == length ) return -1;
				else {
					char ch = pattern.charAt( (int)patternIndex++ );
					buffer.read( index, data, 0, data.length );
					index += 2;
					// Rebuild the char from its big-endian pair and compare it with the pattern
					// char.
					if( ch != (char)( ( ( (int)data[0] & 0xFF ) << 8 ) + ( ( ( (int)data[1] & 0xFF ) << 0 ) ) ) ) {
						// Reset our searches
						found = false;
						patternIndex = 0;
						ch = pattern.charAt( (int)patternIndex++ );
						// After a mismatch the search restarts one char, two bytes, after the
						// previous candidate, so overlapping matches are found.
						startIndex = startIndex + 2;
						index = startIndex;

						// Scan the underlying source to find the next valid position
						while( !found ) {
							// Uses >= rather than == because index moves in steps of two.
							if( index >= length ) return -1;

							// Track where we received a match
							buffer.read( index, data, 0, data.length );
							index += 2;
							if( ch == (char)( ( ( (int)data[0] & 0xFF ) << 8 ) + ( ( ( (int)data[1] & 0xFF ) << 0 ) ) ) ) {
								found = true;
								// The next candidate starts at the char that matched the first
								// pattern char.
								startIndex = index - 2;
							}
						}
					}
				}
			}

		} catch( Exception e ) {
			throw exceptions.wrapException( e );
		}

		// Make sure we return the correct position
		return startIndex / 2 + 1;
	}

	/**
	 * Read chars from the buffer, decoding each from two big-endian bytes.
	 * 
	 * @param dest
	 *            The destination array, where to write the chars to
	 * @param dstOffset
	 *            Where in DEST array to start writing the data to
	 * @param srcOffset
	 *            The 1-based position in the CLOB
	 * @param charsToCopy
	 *            The number of characters to read into the char array
	 * @return The number of characters read
	 * @throws SQLException
	 *             If the buffer cannot be read
	 */
	@Override
	public int readChars( char[] dest, int dstOffset, long srcOffset, int charsToCopy ) throws SQLException {
		try {
			// Load stream into buffer
			byte buffer[] = new byte[charsToCopy * 2];
			// 1-based char offset n starts at byte (n - 1) * 2.
			int bytesRead = this.buffer.read( ( srcOffset - 1 ) * 2, buffer, 0, charsToCopy * 2 );

			// Create the chars we've loaded
			for( int i = 0; i < bytesRead; i += 2 ) {
				// The high byte comes first, matching how the Reader constructor encodes chars.
				int high = ( (int)buffer[i] & 0xFF ) << 8;
				int low = ( (int)buffer[i + 1] & 0xFF );
				dest[dstOffset++] = (char)( high | low );
			}

			// Return the actual number of characters read from the stream
			return bytesRead / 2;
		} catch( Exception e ) {
			throw exceptions.wrapException( e );
		}
	}

	/**
	 * Write the specified characters to the underlying buffer
	 * 
	 * @param destOffset
	 *            The 1-based position in the CLOB where writing starts
	 * @param srcBytes
	 *            The data to write out
	 * @param srcOffset
	 *            Offset into the array from where we should write chars
	 * @param charsToCopy
	 *            The number of chars to write
	 * @return The number of characters written to the stream
	 * @throws SQLException
	 *             If a problem occurred writing to the destination
	 */
	@Override
	public int writeChars( long destOffset, char[] srcBytes, int srcOffset, int charsToCopy ) throws SQLException {
		try {
			// Convert the character data into a small byte buffer
			byte buffer[] = StreamUtils.toBytes( srcBytes, srcOffset, charsToCopy );
			// The byte count returned by the buffer is halved to give chars.
			return this.buffer.write( ( destOffset - 1 ) * 2, buffer, 0, buffer.length ) / 2;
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
			// The new length is given in chars, so it is doubled to bytes.
			buffer.truncate( bufferLength * 2 );
		} catch( BufferException be ) {
			throw exceptions.wrapException( be );
		}
	}

	/**
	 * @return The length in chars of the underlying buffer
	 */
	@Override
	public long getLength() throws SQLException {
		// The size is in bytes and each char takes two, so an odd size drops the trailing byte.
		return buffer.getSize() / 2;
	}

	/**
	 * Close the underlying buffer
	 */
	@Override
	public void close() throws SQLException {
		try {
			buffer.close( true );
		} catch( BufferException be ) {
			throw exceptions.wrapException( be );
		}
	}
}
