package com.welrovo.jdbc.db2.base;

/**
 * A value of one SQL type, as the connection's createData makes it for a column or parameter:
 * the JDBC type it holds and the value itself.
 */
public class BaseTypeData extends TrackedValue
{
    /** The java.sql.Types type of the value. */
    public int sqlType;

    public BaseTypeData()
    {
    }

    public BaseTypeData(int sqlType)
    {
        this.sqlType = sqlType;
    }

    /** Makes the value ready for use: empty (SQL NULL). */
    public void initialize()
    {
        value = null;
    }
}
