package com.welrovo.jdbc.mongodb.phoenix.sql.types;

/**
 * A BLOB value held by the session's large object store, known by its id: the engine's BlobDataID.
 */
public class BlobValue extends org.hsqldb.types.BlobDataID {

    /**
     * Only the id is held here; the bytes stay in the session's store.
     */
    public BlobValue(long lobId) {
        super(lobId);
    }
}
