package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.UtilDebug;

import java.sql.SQLException;

/**
 * A BlobValue implementation, wraps around another Blob, caching the data read from it in a local cache
 */
public class CachedBlob extends ChainedBlob {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** Starting position of the underlying data stored in the cache array */
	private int cacheStart = -1;

	/** Ending position (inclusive) of the underlying data stored in the cache array */
	private int cacheEnd = -1;

	/** Local cache of the BLOB's data */
	private byte cache[] = null;

	/**
	 * The wrapped BLOB's length is not read until the first read, when the cache array is
	 * allocated.
	 */
	public CachedBlob( BlobValue wrapped, BaseExceptions exceptions ) {
		super( wrapped, exceptions );
	}

	/**
	 * Read bytes from the BLOB and store them in the given byte array. The BLOB is cached for later reads to improve
	 * read performance.
	 */
	@Override
	public int readBytes( byte[] dest, int offset, long srcOffset, int bytesToCopy ) throws SQLException {
		// Ensure that we have a cache and that it contains the bytes we need returning
		loadRange( srcOffset, bytesToCopy );

		// Range is loaded, simply copy bytes from the local cache
		System.arraycopy( cache, (int)srcOffset, dest, offset, bytesToCopy );
		// The full request is reported as copied because loadRange has already made the whole
		// range available.
		return bytesToCopy;
	}

	/**
	 * Write bytes through to the underlying BLOB, resetting the start of the cached range.
	 */
	@Override
	public int writeBytes( long blobOffset, byte[] src, int srcOffset, int numBytesToWrite ) throws SQLException {
		// Just write the bytes back to the underlying BLOB representation
		cacheStart = -1;
		cacheEnd = -1;
		cache = null;
		// Discarding the cache forces the next loadRange to reallocate it at the current length and
		// reload from the target, so stale bytes are not served after a write.
		return target.writeBytes( blobOffset, src, srcOffset, numBytesToWrite );
	}

	/**
	 * Access the internal cache
	 * 
	 * @return The cache
	 */
	protected byte[] getCache() {
		return cache;
	}

	/**
	 * Ensure that the range is in the cache
	 * 
	 * @param blobOffset
	 *            The first byte to read (inclusive)
	 * @param numBytesToRead
	 *            The number of bytes to read
	 * @throws SQLException
	 *             If the data cannot be loaded for any reason
	 */
	protected void loadRange( long blobOffset, int numBytesToRead ) throws SQLException {
		// SQL Offsets always start at 1
		UtilDebug.assertCondition( "blobOffset must be positive", blobOffset > 0 );
		UtilDebug.assertCondition( "numBytesToRead must be non-negative", numBytesToRead >= 0 );

		// Ensure we have a cache..
		ensureCache();

		// Ranges beyond the int range cannot be cached
		if( blobOffset + numBytesToRead > Integer.MAX_VALUE ) throw exceptions
				.createException( 6066 );

		// Narrow the offsets to int
		int start = (int)blobOffset;
		int end = (int)( blobOffset + numBytesToRead );

		if( cacheStart == -1 || cacheEnd == -1 ) {
			UtilDebug.assertCondition( "Invalid Cache State", cacheStart == -1 && cacheEnd == -1 );
			// Nothing is cached yet, so load exactly the requested range and record it as the
			// cached span.
			int bytesToRead = end - start;
			if( bytesToRead > 0 ) {
				target.readBytes( cache, start, start, bytesToRead );
				cacheStart = start;
				// cacheEnd is inclusive; reading offset 5 for 3 bytes gives end 8 and cacheEnd 7.
				cacheEnd = end - 1;
			}
		} else {
			// Check if we need to fetch any more data from before the currently cached data
			if( start < cacheStart ) {
				// Only the gap before the current span is fetched, so the cached span stays
				// contiguous from the new start.
				int bytesToRead = cacheStart - start;
				if( bytesToRead > 0 ) {
					target.readBytes( cache, start, start, bytesToRead );
					cacheStart = start;
				}
			}

			// Check if we need to fetch any more data
			if( end > cacheEnd ) {
				// Resume right after the last cached byte so bytes already held are not fetched
				// again.
				start = cacheEnd + 1;
				int bytesToRead = end - start;
				if( bytesToRead > 0 ) {
					target.readBytes( cache, start, start, bytesToRead );
					cacheEnd = end - 1;
				}
			}
		}
	}

	/**
	 * Allocates the cache array, sized to hold the whole BLOB, the first time that it is needed
	 * 
	 * @throws SQLException
	 *             If the length of the BLOB cannot be determined
	 */
	private void ensureCache() throws SQLException {
		if( cache == null ) {
			int length;
			try {
				length = (int)target.getLength();
			} catch( Exception e ) {
				throw exceptions.createException( 6066 );
			}
			// The cache is indexed by 1-based SQL offset, so slot 0 is unused and one extra slot
			// is allocated; a 10-byte BLOB gets an 11-byte array.
			cache = new byte[length + 1];
		}
	}
}
