package com.welrovo.jdbc.mongodb.phoenix.sql.rowio;

import java.io.IOException;
import java.math.BigDecimal;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntPair;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LongIntPair;

import org.hsqldb.types.TimeData;
import org.hsqldb.types.TimestampData;
import org.hsqldb.types.Type;

/**
 * Reads rows of typed values in the engine's binary format. Subclasses may read DATE, TIME,
 * TIMESTAMP and DECIMAL values their own way by overriding readDate, readTime, readTimestamp and
 * readBigDecimal; the values come back as the driver's own classes.
 */
public class RowInputStream extends RowReader {

    public RowInputStream(byte[] data, int offset, int length) {
        super(data, offset, length);
    }

    /** reads what a writer has written so far */
    public RowInputStream(RowWriter written) {
        // Only the first size() bytes are read, because the writer's buffer may be longer than
        // what was written.
        super(written.getBuffer(), 0, written.size());
    }

    /** a row of values of the given types */
    public Object[] readData(Collator[] types) throws IOException {
        Type[] engineTypes = new Type[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each Collator is unwrapped to its engine type, so the engine's reader decodes the
            // row.
            engineTypes[i] = types[i].getEngineType();
        }
        return readData(engineTypes);
    }

    @Override
    protected TimeData readTime(Type type) throws IOException {
        // The engine's reader calls these while reading a row. Each one wraps the type in a
        // Collator, so a subclass that overrides the Collator form is used.
        return readTime(new Collator(type));
    }

    @Override
    protected TimestampData readDate(Type type) throws IOException {
        return readDate(new Collator(type));
    }

    @Override
    protected TimestampData readTimestamp(Type type) throws IOException {
        return readTimestamp(new Collator(type));
    }

    @Override
    protected BigDecimal readDecimal(Type type) throws IOException {
        return readBigDecimal(new Collator(type));
    }

    protected IntPair readTime(Collator type) throws IOException {
        // The cast holds because adopt turns any engine TimeData that is not already an IntPair
        // into one.
        return (IntPair) Collator.adopt(super.readTime(type.getEngineType()));
    }

    protected LongIntPair readDate(Collator type) throws IOException {
        // The cast holds because adopt turns any engine TimestampData that is not already a
        // LongIntPair into one.
        return (LongIntPair) Collator.adopt(super.readDate(type.getEngineType()));
    }

    protected LongIntPair readTimestamp(Collator type) throws IOException {
        return (LongIntPair) Collator.adopt(super.readTimestamp(type.getEngineType()));
    }

    protected BigDecimal readBigDecimal(Collator type) throws IOException {
        return super.readDecimal(type.getEngineType());
    }
}
