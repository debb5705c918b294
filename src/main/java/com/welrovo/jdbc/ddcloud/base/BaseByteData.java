/*
 * Holds an 8-bit value; getObject gives null for SQL NULL and getByte gives 0 for it, without
 * using the exceptions argument.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * An 8-bit integer value.
 */
public abstract class BaseByteData extends BaseDataValue
{
    public byte byteValue;

    protected BaseByteData(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    @Override
    public Object getObject()
    {
        return isNull ? null : byteValue;
    }

    @Override
    public byte getByte(BaseExceptions exceptions)
    {
        return isNull ? 0 : byteValue;
    }
}
