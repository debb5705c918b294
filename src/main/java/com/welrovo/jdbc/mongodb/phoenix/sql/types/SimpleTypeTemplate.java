package com.welrovo.jdbc.mongodb.phoenix.sql.types;

/**
 * A binary type of a length, as a field's type template: a FixedLengthType.
 */
public class SimpleTypeTemplate extends FixedLengthType {

    /**
     * Builds the same engine type as FixedLengthType with these arguments.
     */
    public SimpleTypeTemplate(int sqlType, long length, int nativeTypeId) {
        super(sqlType, length, nativeTypeId);
    }
}
