/*
 * Holds one named catalog of TableMeta in the order they were added, tied to the MetaMap that owns
 * it.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** A schema of the SQL view: its tables. */
public class MetaContext {
    private final MetaMap metaMap;
    private final String name;
    private final List<TableMeta> tables = new ArrayList<>();

    public MetaContext(MetaMap metaMap, String name) {
        this.metaMap = metaMap;
        this.name = name;
    }

    public MetaMap getMetaMap() {
        return metaMap;
    }

    public String getName() {
        return name;
    }

    public int getTableCount() {
        return tables.size();
    }

    public TableMeta getTable(int i) {
        return tables.get(i);
    }

    public void addTable(TableMeta t) {
        tables.add(t);
    }

    public TableMeta findTable(String tableName) {
        // A linear scan that returns the first match, so among names that differ only in case the
        // earlier-added table wins; a null or unknown name gives null.
        for (TableMeta t : tables) {
            if (t.getName().equalsIgnoreCase(tableName)) {
                return t;
            }
        }
        return null;
    }
}
