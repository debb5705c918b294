package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.DateTimeType;

/**
 * A DATE, TIME or TIMESTAMP type with its fractional seconds precision. The driver's data type
 * (its java.sql.Types code) is kept beside the engine's type.
 */
public class DateTimeTypeInfo extends Collator {

    /**
     * The driver's java.sql.Types code, kept apart because it can differ from the sqlType used to
     * build the engine type.
     */
    private final int dataSqlType;

    /**
     * fractionPrecision is the count of fraction-of-second digits, e.g. 3 for milliseconds.
     */
    public DateTimeTypeInfo(int sqlType, int dataSqlType, int fractionPrecision, int nativeTypeId) {
        super(DateTimeType.getDateTimeType(engineCode(sqlType), fractionPrecision), nativeTypeId);
        this.dataSqlType = dataSqlType;
    }

    public int getDataSqlType() {
        return dataSqlType;
    }
}
