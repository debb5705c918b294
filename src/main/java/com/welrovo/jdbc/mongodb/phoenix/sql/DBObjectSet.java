package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog objects (tables) an adapter's native metadata reports as changed, for the catalog
 * to map again.
 */
public class DBObjectSet {

    private final List<TableMeta> tables = new ArrayList<TableMeta>();

    public void add(TableMeta table) {
        tables.add(table);
    }

    public List<TableMeta> getTables() {
        // The list itself, not a copy, so changes through it change the set; a table added twice
        // is kept twice.
        return tables;
    }

    public int size() {
        return tables.size();
    }
}
