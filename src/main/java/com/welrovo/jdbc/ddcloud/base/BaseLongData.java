/*
 * Holds a long value. readFromValue copies the null state through the base class first and
 * converts the source with getLong only when it is not null; getObject boxes the long or returns
 * null.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * A 64-bit integer value.
 */
public abstract class BaseLongData extends BaseDataValue
{
    public long longValue;

    protected BaseLongData(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    public long getLong()
    {
        return longValue;
    }

    @Override
    public Object getObject()
    {
        return isNull ? null : longValue;
    }

    @Override
    public void readFromValue(BaseDataValue value) throws java.sql.SQLException
    {
        super.readFromValue(value);
        if (!isNull)
            longValue = value.getLong(connection != null ? connection.getExceptions() : null);
    }
}
