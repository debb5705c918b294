/*
 * Keeps a 16-bit integer and refills it from another value through that value's range-checked
 * getShort, so a source of 40000 raises error 6024.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * A 16-bit integer value (also an unsigned byte).
 */
public abstract class BaseDataShort extends BaseDataValue
{
    public short shortValue;

    protected BaseDataShort(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    public short getShort()
    {
        return shortValue;
    }

    @Override
    public Object getObject()
    {
        return isNull ? null : shortValue;
    }

    @Override
    public void readFromValue(BaseDataValue value) throws java.sql.SQLException
    {
        super.readFromValue(value);
        // With no connection, null is passed and the source value uses its own exceptions.
        if (!isNull)
            shortValue = value.getShort(connection != null ? connection.getExceptions() : null);
    }
}
