package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.BinaryType;
import org.hsqldb.types.Type;

/**
 * A binary or bit type of a length in bytes.
 */
public class FixedLengthType extends Collator {

    public FixedLengthType(int sqlType, long length, int nativeTypeId) {
        this(BinaryType.getBinaryType(engineCode(sqlType), length), nativeTypeId);
    }

    /**
     * Lets a subclass pass a ready engine type instead of the binary type looked up from sqlType.
     */
    protected FixedLengthType(Type engineType, int nativeTypeId) {
        super(engineType, nativeTypeId);
    }
}
