package com.welrovo.jdbc.mongodb.phoenix.sql.navigator;

/**
 * The rows of a result kept for positioned updates: each row carries its row key at keyColumn,
 * by which it is found again.
 */
public class CachedNavigator extends RowStore {

    private final int keyColumn;

    public CachedNavigator(int keyColumn) {
        super(8);
        this.keyColumn = keyColumn;
    }

    /** the row whose key is key, null when there is none */
    public Object[] findByKey(Long key) {
        for (int i = 0; i < getSize(); i++) {
            Object[] row = getRow(i);
            // Rows too short to hold a key column are skipped. key must not be null, since equals
            // is called on it; a Long never equals an Integer of the same value.
            if (row != null && row.length > keyColumn && key.equals(row[keyColumn])) {
                return row;
            }
        }
        return null;
    }
}
