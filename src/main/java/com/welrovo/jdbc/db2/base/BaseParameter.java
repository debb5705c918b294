package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * One parameter value with the JDBC type it was set as (and the scale of a decimal).
 */
public class BaseParameter extends BaseData
{
    public int sqlType;
    /**
     * Scale of a decimal value. The constructor leaves it 0, and setValue keeps whatever scale was
     * set before.
     */
    public int scale;

    public BaseParameter(int sqlType, Object value)
    {
        super(value);
        this.sqlType = sqlType;
    }

    public Object getValue() throws SQLException
    {
        return getObject();
    }

    public void setValue(int sqlType, Object value)
    {
        this.sqlType = sqlType;
        setObject(value);
    }
}
