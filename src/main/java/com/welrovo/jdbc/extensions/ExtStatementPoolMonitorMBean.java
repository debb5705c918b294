package com.welrovo.jdbc.extensions;

import java.sql.SQLException;
import java.util.ArrayList;

public interface ExtStatementPoolMonitorMBean
{
	String footprint = "$Revision$";

	String getName();

	/**
	 Gets the current pool size
	 @return	current pool size.
	 */
	int getCurrentSize();

	/**
	 Gets the number of cache hits
	 @return	number of cache hits.
	 */
	long getHitCount();

	/**
	 Gets the number of cache misses
	 @return	number of cache misses.
	 */
	long getMissCount();

	/**
	 Gets the current maximum size 
	 @return	maximum pool size.
	 */
	int getMaxSize();

	/**
	 Sets the current maximum size  
	 @param size	maximum pool size.
	 */
	void setMaxSize(int size);

	/**
	 Empties the pool.  
	 */
	void emptyPool();

	/**
	 Resets hit and miss counts.  
	 */
	void resetCounts();

	/**
	 * A raw ArrayList whose element type is not declared, so callers must cast each entry.
	 */
	ArrayList poolEntries(int startPos, int entryCount, int sqlLength)
		throws SQLException;

	void exportStatements(String fileName)
		throws SQLException;

	void importStatements(String fileName)
		throws SQLException;

	/**
	 * isFrozen and setFrozen read and change the frozen state while the pool is in use.
	 */
	boolean isFrozen();

	void setFrozen(boolean value);
}
