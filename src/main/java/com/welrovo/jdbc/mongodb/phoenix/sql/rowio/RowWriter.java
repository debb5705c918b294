package com.welrovo.jdbc.mongodb.phoenix.sql.rowio;

import java.math.BigDecimal;

import org.hsqldb.rowio.RowOutputBinary;
import org.hsqldb.types.Type;

/**
 * Writes values in the engine's binary row format: big-endian ints, strings and byte arrays each
 * after their length, and typed values as the engine writes them. The buffer grows as needed;
 * getBuffer() gives the one written to. Subclasses may write DECIMAL values their own way by
 * overriding writeBigDecimal.
 */
public class RowWriter extends RowOutputBinary {

    public RowWriter(byte[] buffer) {
        super(buffer);
    }

    /**
     * @param initialSize the buffer size at first
     * @param scale       the size rows are rounded up to when stored
     */
    public RowWriter(int initialSize, int scale) {
        super(initialSize, scale);
    }

    /** a byte array after its length */
    public void writeBytes(byte[] data) {
        writeByteArray(data);
    }

    @Override
    protected void writeDecimal(BigDecimal value, Type type) {
        // The engine's writer calls writeDecimal for DECIMAL and NUMERIC values, so sending them
        // through writeBigDecimal lets a subclass override that one method.
        writeBigDecimal(value, type);
    }

    /** writes a DECIMAL or NUMERIC value; the engine's form unless overridden */
    protected void writeBigDecimal(BigDecimal value, Type type) {
        // This calls super, not writeDecimal. Calling the override here would loop straight back
        // to writeBigDecimal.
        super.writeDecimal(value, type);
    }
}
