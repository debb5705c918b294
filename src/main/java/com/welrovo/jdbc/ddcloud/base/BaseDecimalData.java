/*
 * Keeps an exact number as encoded bytes and decodes them through the subclass's decodeBigDecimal
 * on each getObject or getBigDecimal call, keeping no decoded copy. Scale and display size are
 * fixed when the value is built, and getScaled rounds the decoded number.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * An exact numeric value kept in its encoded bytes until it is read; the subclass decodes them.
 */
public abstract class BaseDecimalData extends BaseDataValue
{
    public byte[] bytes;
    public int byteLength;
    private final int scale;
    private final int displaySize;

    protected BaseDecimalData(BaseConnection connection, int type, int precision, int scale, int byteSize)
    {
        super(connection, type);
        this.scale = scale;
        this.displaySize = byteSize;
        // displaySize keeps byteSize as given, while the buffer gets at least three bytes: a
        // byteSize of 1 still allocates 3.
        this.bytes = new byte[Math.max(byteSize, 3)];
    }

    public int getScale()
    {
        return scale;
    }

    public int getDisplaySize()
    {
        return displaySize;
    }

    protected abstract BigDecimal decodeBigDecimal() throws SQLException;

    @Override
    public Object getObject() throws SQLException
    {
        return isNull ? null : decodeBigDecimal();
    }

    @Override
    public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException
    {
        return isNull ? null : decodeBigDecimal();
    }

    /** The value rounded half-up to the given scale. */
    public BigDecimal getScaled(int scale, BaseExceptions exceptions) throws SQLException
    {
        BigDecimal value = getBigDecimal(exceptions);
        // HALF_UP rounds ties away from zero: 2.345 at scale 2 gives 2.35 and -2.345 gives -2.35.
        // A larger scale pads, so 2.5 at scale 3 gives 2.500, and a null value stays null.
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }
}
