/*
 * Holds a boolean value; getObject gives null for SQL NULL, while toBoolean returns the stored
 * field whatever isNull is.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * A boolean value.
 */
public abstract class BaseBooleanData extends BaseDataValue
{
    public boolean booleanValue;

    protected BaseBooleanData(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    public boolean toBoolean()
    {
        return booleanValue;
    }

    @Override
    public Object getObject()
    {
        return isNull ? null : booleanValue;
    }
}
