/*
 * Finds a pattern by loading the clob from the search offset to its end into the inherited cache,
 * then running a search strategy over that cache.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.BufferException;
import com.welrovo.jdbc.mongodb.util.CharSearch;
import com.welrovo.jdbc.mongodb.util.PatternSearch;
import com.welrovo.jdbc.mongodb.util.UtilSearchStrategy;

import java.sql.SQLException;

public class SearchableClob extends CachedClob {
	private static String footprint = "$Revision$";
	private UtilSearchStrategy searchStrategy = new PatternSearch();

	public SearchableClob(AbstractClob source, BaseExceptions exceptions) {
		super(source, exceptions);
	}
	public long position(String pattern, long offset) throws SQLException {
		UtilSearchStrategy strategy = searchStrategy;
		// Single character patterns use their own search
		if (pattern.length() == 1) {
			// The CharSearch is local to this call; the PatternSearch field is left unchanged.
			strategy = new CharSearch();
		}

		// The maximum length of block is integer, all operations are indexed by integers hence;
		if(offset > Integer.MAX_VALUE)
		  throw exceptions.createException(6068);

		// The count runs from the offset through the last character inclusive: length 10 and
		// offset 4 give (10 - 4) + 1 = 7.
		loadRange(offset, (int)((getLength() - offset) + 1));

		int idx = (int)offset;
		char[] searchChars = pattern.toCharArray();

		try {
			return strategy.search(getCache(), searchChars, idx);
		} catch (BufferException e) {
			// Search buffer failures leave this method wrapped by the exception generator.
			throw exceptions.wrapException(e);
		}
	}
	public boolean isSearchable(){ return true; }
  
}
