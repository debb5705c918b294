package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * Provides underlying handling for reading and writing CLOB objects
 */
public abstract class AbstractClob {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** Holder for generating exceptions */
	protected BaseExceptions exceptions;

	public AbstractClob( BaseExceptions exceptions ) {
		// Subclasses report errors through this generator without checking it for null.
		UtilDebug.assertCondition( "Must supply an exception generator", exceptions != null );
		this.exceptions = exceptions;
	}

	/**
	 * @return Does the underlying implementation support searching
	 */
	public boolean isSearchable() {
		// Defaults to false; subclasses that override position must also return true here.
		return false;
	}

	/**
	 * Search the backing CLOB if it supports this behavior.
	 * 
	 * @see java.sql.Clob#position(java.lang.String, long)
	 */
	public long position( String pattern, long offset ) throws SQLException {
		// The default has no search, so callers should check isSearchable first.
		throw exceptions.createException( 6003 );
	}

	/**
	 * Return the offset for this CLOB
	 * 
	 * @return The offset relative to the start of the stream
	 */
	public long getOffset() {
		// Subclasses override this when their content is offset within a larger stream.
		return 0;
	}

	/**
	 * Read the underlying chars from the data stored in the CLOB
	 * 
	 * @param dest
	 *            The destination array, where to write the chars to
	 * @param dstOffset
	 *            Where in DEST array to start writing the data to
	 * @param clobPosition
	 *            The position in the backing stream
	 * @param lengthInChars
	 *            The number of characters to read into the char array
	 * @return Number of chars read into the dest buffer
	 * @throws SQLException
	 *             If the data could not be read
	 */
	public abstract int readChars( char[] dest, int dstOffset, long clobPosition, int lengthInChars )
			throws SQLException;

	/**
	 * Write the specified characters to the underlying stream
	 * 
	 * @param dstOffset
	 *            The position within the stream where writing should start
	 * @param srcBytes
	 *            Source of the chars
	 * @param srcOffset
	 *            The offset within the source array from where the writing should start
	 * @param bytesToCopy
	 *            The number of chars to write
	 * @return The number of chars written to the target stream
	 * @throws SQLException
	 *             If a problem occurred writing to the underlying location
	 */
	public abstract int writeChars( long dstOffset, char[] srcBytes, int srcOffset, int bytesToCopy )
			throws SQLException;

	/**
	 * Truncate the underlying stream to the specified length
	 * 
	 * @param newLength
	 *            The new length of the underlying stream
	 * @throws SQLException
	 *             If there was a problem truncating the stream data
	 */
	public abstract void truncate( long newLength ) throws SQLException;

	/**
	 * Length in chars of the underlying stream
	 * 
	 * @return The length in chars of the stream
	 * @throws SQLException
	 *             If there is a problem determining the length
	 */
	public abstract long getLength() throws SQLException;

	/**
	 * Close the underlying stream.
	 * 
	 * @throws SQLException
	 *             If the close fails
	 */
	public abstract void close() throws SQLException;

	/**
	 * Can we seek or position ourselves to a specific location in the stream
	 * 
	 * @return True
	 */
	public boolean isSeekable() {
		// Defaults to true; override for sources that can only be read in order.
		return true;
	}
}
