package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * A ClobWrapper implementation, wraps around another Clob, caching the data read from it in a local cache
 */
public class CachedClob extends ClobWrapper {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** Starting position of the underlying data stored in the cache array */
	private int cacheStart = -1;

	/** Ending position (inclusive) of the underlying data stored in the cache array */
	private int cacheEnd = -1;

	/** Local cache of the clob's data */
	private char[] cache = null;

	public CachedClob( AbstractClob wrappedClob, BaseExceptions exceptions ) {
		super( wrappedClob, exceptions );
	}

	/**
	 * Read chars from the Clob and store them in the given char array. The Clob is cached for later reads to improve
	 * read performance.
	 */
	@Override
	public int readChars( char[] dest, int offset, long srcOffset, int charsToCopy ) throws SQLException {
		// Ensure that we have a cache and that it contains the chars we need returning
		loadRange( srcOffset, charsToCopy );

		// Range is loaded, simply copy chars from the local cache
		System.arraycopy( cache, (int)srcOffset, dest, offset, charsToCopy );
		// The full request is reported as copied because loadRange has already made the whole
		// range available.
		return charsToCopy;
	}

	/**
	 * Write chars through to the underlying clob, discarding the cached range.
	 */
	@Override
	public int writeChars( long blobOffset, char[] src, int srcOffset, int numBytesToWrite ) throws SQLException {
		// Just write the chars back to the underlying clob representation
		cacheStart = -1;
		cacheEnd = -1;
		cache = null;
		// Discarding the cache makes the next loadRange reallocate and reload from the wrapped CLOB,
		// so stale chars are not served after a write.
		return wrapped.writeChars( blobOffset, src, srcOffset, numBytesToWrite );
	}

	/**
	 * Access the internal cache
	 * 
	 * @return The cache
	 */
	protected char[] getCache() {
		return cache;
	}

	/**
	 * Ensure that the range is in the cache
	 * 
	 * @param clobOffset
	 *            The first char to read (inclusive), JDBC offset, i.e. start at 1
	 * @param numCharsToRead
	 *            The number of chars to read
	 * @throws SQLException
	 *             If the data cannot be loaded for any reason
	 */
	protected void loadRange( long clobOffset, int numCharsToRead ) throws SQLException {
		// SQL Offsets always start at 1
		UtilDebug.assertCondition( "clobOffset must be positive", clobOffset > 0 );
		UtilDebug.assertCondition( "numCharsToRead must be non-negative", numCharsToRead >= 0 );

		// Ensure we have a cache..
		ensureCache();

		// Ranges beyond half the int range cannot be cached
		if( clobOffset + numCharsToRead > Integer.MAX_VALUE / 2 ) throw exceptions
				.createException( 6066 );

		// Narrow the offsets to int
		int start = (int)clobOffset;
		int end = (int)( clobOffset + numCharsToRead );

		// Nothing is cached yet, so load exactly the requested range.
		if( cacheStart == -1 || cacheEnd == -1 ) {
			UtilDebug.assertCondition( "Invalid Cache State", cacheStart == -1 && cacheEnd == -1 );
			int charsToRead = end - start;
			if( charsToRead > 0 ) {
				wrapped.readChars( cache, start, start, charsToRead );
				cacheStart = start;
				// cacheEnd is inclusive; offset 5 for 3 chars gives cacheEnd 7.
				cacheEnd = end - 1;
			}
		} else {
			// Check if we need to fetch any more data from before the currently cached data
			if( start < cacheStart ) {
				// Only the gap before the current span is fetched, so the cached span stays
				// contiguous.
				int bytesToRead = cacheStart - start;
				if( bytesToRead > 0 ) {
					wrapped.readChars( cache, start, start, bytesToRead );
					cacheStart = start;
				}
			}

			// Check if we need to fetch any more data
			if( end > cacheEnd ) {
				// Resume right after the last cached char so chars already held are not fetched
				// again.
				start = cacheEnd + 1;
				int bytesToRead = end - start;
				if( bytesToRead > 0 ) {
					wrapped.readChars( cache, start, start, bytesToRead );
					cacheEnd = end - 1;
				}
			}
		}
	}

	/**
	 * Allocates the cache array, sized to hold the whole CLOB, the first time that it is needed
	 * 
	 * @throws SQLException
	 *             If the length of the CLOB cannot be determined
	 */
	private void ensureCache() throws SQLException {
		if( cache == null ) {
			int length;
			try {
				// This calls this object's own getLength, not the wrapped CLOB's directly.
				length = (int)getLength();
			} catch( Exception e ) {
				throw exceptions.createException( 6066 );
			}
			// Slot 0 is unused because indexes are 1-based CLOB positions; a 10-char CLOB gets 11
			// slots.
			cache = new char[length + 1];
		}
	}
}
