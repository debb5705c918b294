package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import org.hsqldb.types.BlobType;

/**
 * A binary large object type of a maximum length in bytes.
 */
public class LobTypeInfo extends FixedLengthType {

    public LobTypeInfo(int sqlType, long length, int nativeTypeId) {
        // Hands a ready BLOB type to FixedLengthType, so no binary type is looked up here.
        super(new BlobType(length), nativeTypeId);
    }
}
