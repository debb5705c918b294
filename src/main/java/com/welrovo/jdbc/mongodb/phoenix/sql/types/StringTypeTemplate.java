package com.welrovo.jdbc.mongodb.phoenix.sql.types;

/**
 * A character type of a length and collation, as a field's type template: a CaseSensitiveType.
 */
public class StringTypeTemplate extends CaseSensitiveType {

    /**
     * The collation is passed on unchanged with the length and type codes.
     */
    public StringTypeTemplate(SqlCollation collation, int sqlType, long length, int nativeTypeId) {
        super(collation, sqlType, length, nativeTypeId);
    }
}
