package com.welrovo.jdbc.db2.drda;

/**
 * The columns of a result, kept to read the result's rows again.
 */
public class ResultDescriptor
{
    public final DrdaColumn[] columns;

    public ResultDescriptor(DrdaColumn[] columns)
    {
        // The array is kept as given, not copied, so later changes to its elements show here.
        this.columns = columns;
    }
}
