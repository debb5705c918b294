/*
 * Holds one parameter's description as plain fields with unchecked setters, which writeMetadata
 * sends in a fixed order.
 */
package com.welrovo.cloud.message;

import java.io.IOException;

/**
 * Description of one statement parameter as it is sent before the values: its SQL type,
 * precision, scale, signedness and mode (1 in, 2 in/out, 4 out, as in
 * java.sql.ParameterMetaData).
 */
public abstract class BaseParameter
{
    public static final int MODE_IN = 1;
    public static final int MODE_INOUT = 2;
    public static final int MODE_OUT = 4;

    private int sqlType;
    private int precision;
    private int scale;
    private boolean signed;
    /**
     * A new parameter counts as input-only until setMode is called.
     */
    private int mode = MODE_IN;

    public int getSqlType()
    {
        return sqlType;
    }

    public void setSqlType(int sqlType)
    {
        this.sqlType = sqlType;
    }

    public int getPrecision()
    {
        return precision;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public boolean isSigned()
    {
        return signed;
    }

    public void setSigned(boolean signed)
    {
        this.signed = signed;
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * Any int is accepted; only 1, 2 and 4 are named above.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Five fields in this order: three four-byte ints, the signed flag as one byte (1 or 0), then
     * the mode as four bytes, 17 bytes per parameter in all.
     */
    public void writeMetadata(MessageWriter writer) throws IOException
    {
        writer.writeInt(sqlType);
        writer.writeInt(precision);
        writer.writeInt(scale);
        writer.writeByte(signed ? 1 : 0);
        writer.writeInt(mode);
    }
}
