package com.welrovo.jdbc.db2.base;

/**
 * How the rows of a query are fetched: rows per block, maximum rows, and whether the cursor is
 * scrollable and holds over commit.
 */
public class QueryOptions
{
    public int fetchSize;
    public int maxRows;
    public int blockSize;
    public boolean scrollable;
    public boolean holdable;
}
