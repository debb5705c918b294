package com.welrovo.jdbc.db2.base;

/**
 * A value the driver binds for itself (a procedure name, a descriptor area), with its JDBC type
 * and length.
 */
public class BaseColumn extends BaseParameter
{
    public int length;

    public BaseColumn(int sqlType, int length, Object value, BaseConnection connection)
    {
        // The length is kept here, but the connection argument is not stored.
        super(sqlType, value);
        this.length = length;
    }
}
