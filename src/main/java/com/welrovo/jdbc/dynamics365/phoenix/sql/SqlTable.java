package com.welrovo.jdbc.dynamics365.phoenix.sql;

import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;

/** A table of the SQL engine and the table of the map it holds. */
public class SqlTable {
    private final String schema;
    private final MetaTable table;

    public SqlTable(String schema, MetaTable table) {
        this.schema = schema;
        this.table = table;
    }

    public String getSchema() {
        return schema;
    }

    public MetaTable getMetaTable() {
        return table;
    }

    /** The quoted, schema-qualified name in the engine. */
    public String getQualifiedName() {
        return quote(schema) + "." + quote(table.getName());
    }

    public static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
