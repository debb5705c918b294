/*
 * Keeps a double and refills it through the source value's getDouble, so a string 1.5 is parsed
 * and a boolean true becomes 1.0.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * A double-precision floating-point value.
 */
public abstract class BaseDoubleData extends BaseDataValue
{
    public double doubleValue;

    protected BaseDoubleData(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    public double getDouble()
    {
        return doubleValue;
    }

    @Override
    public Object getObject()
    {
        return isNull ? null : doubleValue;
    }

    @Override
    public void readFromValue(BaseDataValue value) throws java.sql.SQLException
    {
        super.readFromValue(value);
        if (!isNull)
            doubleValue = value.getDouble(connection != null ? connection.getExceptions() : null);
    }
}
