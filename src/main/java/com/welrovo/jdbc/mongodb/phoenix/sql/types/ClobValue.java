package com.welrovo.jdbc.mongodb.phoenix.sql.types;

/**
 * A CLOB value held by the session's large object store, known by its id: the engine's ClobDataID.
 */
public class ClobValue extends org.hsqldb.types.ClobDataID {

    public ClobValue(long lobId) {
        super(lobId);
    }
}
