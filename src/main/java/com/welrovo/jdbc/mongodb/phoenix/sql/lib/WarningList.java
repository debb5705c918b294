package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * The recent warnings of an execution, oldest first.
 */
public class WarningList extends LinkedObjectList {

    /**
     * Adds nothing to LinkedObjectList; only the name differs.
     */
    public WarningList() {
    }
}
