/*
 * Immutable description of one sort key, given either by column metadata or by a plain name, with
 * nullable and unique flags. Keys built from a name are never unique, and keys built from a column
 * have a null name. copy and clone return a new instance with the same field values.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

public class SortedQuery
{
    private final ColumnMetadata column;
    private final String name;
    private final boolean nullable;
    private final boolean unique;

    public SortedQuery(ColumnMetadata column, boolean nullable, boolean unique)
    {
        this(column, null, nullable, unique);
    }

    public SortedQuery(String name, boolean nullable)
    {
        this(null, name, nullable, false);
    }

    private SortedQuery(ColumnMetadata column, String name, boolean nullable, boolean unique)
    {
        this.column = column;
        this.nullable = nullable;
        this.name = name;
        this.unique = unique;
    }

    public SortedQuery copy()
    {
        return new SortedQuery(column, name, nullable, unique);
    }

    /**
     * Defaults to neither nullable nor unique.
     */
    public SortedQuery(ColumnMetadata column)
    {
        this(column, null, false, false);
    }

    public ColumnMetadata getColumn()
    {
        return column;
    }

    public String getName()
    {
        return name;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public boolean isUnique()
    {
        return unique;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }
}
