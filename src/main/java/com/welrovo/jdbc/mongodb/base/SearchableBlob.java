package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.DefaultSearchStrategy;
import com.welrovo.jdbc.mongodb.util.SingleByteSearchStrategy;
import com.welrovo.jdbc.mongodb.util.UtilSearchStrategy;

import java.sql.SQLException;

/**
 * A BlobValue implementation that adds searching to the CachedBlob implementation
 */
public class SearchableBlob extends CachedBlob {
	/** Revision marker */
	private static String footprint = "$Revision$";

	/** Strategy for scanning through the cache to find any matches */
	private UtilSearchStrategy strategy;

	public SearchableBlob( BlobValue wrapped, BaseExceptions exceptions ) {
		super( wrapped, exceptions );
		this.strategy = new DefaultSearchStrategy();
	}

	/**
	 * @return True
	 */
	@Override
	public boolean isSearchable() {
		return true;
	}

	/**
	 * Searches through the underlying stream for the specified pattern and return the position if found or -1 if not
	 * found.
	 */
	@Override
	public long position( byte[] pattern, long offset ) throws SQLException {
		// Build right strategy class
		UtilSearchStrategy strategy = this.strategy;
		// A single-byte pattern uses a dedicated strategy in place of the default one.
		if( pattern.length == 1 ) strategy = new SingleByteSearchStrategy();

		// Offsets beyond the int range cannot be searched
		if( offset > Integer.MAX_VALUE ) throw exceptions.createException( 6068 );

		// Ensure that everything from the offset to the end of the blob is in the cache
		loadRange( offset, (int)( getLength() - ( offset - 1 ) ) );

		// Start searching for the pattern
		try {
			// The cache uses 1-based indexes, so the SQL offset is passed through unchanged.
			return strategy.search( getCache(), pattern, (int)offset );
		} catch( com.welrovo.jdbc.mongodb.util.BufferException be ) {
			throw exceptions.wrapException( be );
		}
	}
}
