package com.welrovo.jdbc.sforce.phoenix.api.io;

/** The kind of data store behind an org (D2CDatastoreID), which decides the object prefixes shown. */
public enum DataStoreType {
    /**
     * forId matches ids 1 to 4; 0 matches none.
     */
    SALESFORCE(1), SERVICEMAX(2), VEEVACRM(3), FINANCIALFORCE(4);

    private final int id;

    DataStoreType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The data store of an id; null (none known) for 0 or an unknown id. */
    public static DataStoreType forId(int id) {
        // Returns null for an unknown id and never throws, so callers must check for null.
        for (DataStoreType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }
}
