package com.welrovo.jdbc.db2.base;

/**
 * The state of one catalog function call while its query is built: the result columns it is to be
 * sorted by (none means the query's own order), and whether its arguments are still there to be
 * read (a query builder releases them once it has read them).
 */
public class MetaDataSession
{
    private int[] sortColumns;
    protected boolean released;

    public MetaDataSession(int[] sortColumns)
    {
        this.sortColumns = sortColumns == null ? new int[0] : sortColumns;
    }

    /** Starts building the query: the requested sort order is dropped. */
    public void reset()
    {
        sortColumns = new int[0];
    }

    /** Same as reset. */
    public void begin()
    {
        reset();
    }

    /** A query is built only while the arguments are there. */
    public void checkOpen()
    {
        if (released)
            throw new IllegalStateException("The arguments of the catalog function have been released.");
    }

    public int getSortCount()
    {
        return sortColumns.length;
    }

    public int getSortColumnCount()
    {
        return sortColumns.length;
    }

    public int getOrderColumnCount()
    {
        return sortColumns.length;
    }

    /** The result column (1-based) the rows are sorted by in place i; 0 or less: none. */
    public int getSortColumn(int i)
    {
        return sortColumns[i];
    }

    public int getOrderColumn(int i)
    {
        return sortColumns[i];
    }
}
