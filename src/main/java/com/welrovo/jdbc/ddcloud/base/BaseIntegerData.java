/*
 * Holds an int value. readFromValue copies the null state through the base class first and
 * converts the source with getInt only when it is not null; getObject boxes the int or returns
 * null.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * A 32-bit integer value.
 */
public abstract class BaseIntegerData extends BaseDataValue
{
    public int intValue;

    protected BaseIntegerData(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    public int getInt()
    {
        return intValue;
    }

    @Override
    public Object getObject()
    {
        return isNull ? null : intValue;
    }

    @Override
    public void readFromValue(BaseDataValue value) throws java.sql.SQLException
    {
        super.readFromValue(value);
        if (!isNull)
            intValue = value.getInt(connection != null ? connection.getExceptions() : null);
    }
}
