/*
 * Holds a float column or parameter value. readFromValue lets the base class take the null state
 * from the source first and converts the source to float only when it is not null, so a null
 * source leaves floatValue unchanged.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * A single-precision floating-point value.
 */
public abstract class BaseFloatData extends BaseDataValue
{
    public float floatValue;

    protected BaseFloatData(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    public float getFloat()
    {
        return floatValue;
    }

    @Override
    public Object getObject()
    {
        return isNull ? null : floatValue;
    }

    @Override
    public void readFromValue(BaseDataValue value) throws java.sql.SQLException
    {
        super.readFromValue(value);
        if (!isNull)
            floatValue = value.getFloat(connection != null ? connection.getExceptions() : null);
    }
}
