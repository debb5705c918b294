/*
 * Holds the description of one result or parameter column as plain mutable state: the catalog,
 * schema and table names are set only by the constructor, the name, type and flags can also be set
 * later. The getters turn an unset name into an empty string, so callers never see null for a
 * name, while the type stays null until setType is called.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * Describes a column of a result or a parameter: where it comes from (catalog, schema, table,
 * name), its type and what may be done with it.
 */
public class ValueWriter {

    /** java.sql.ResultSetMetaData nullability codes */
    public static final int NO_NULLS = 0;
    public static final int NULLABLE = 1;
    public static final int NULLABLE_UNKNOWN = 2;

    private String catalogName;
    private String schemaName;
    private String tableName;
    private String name;
    private Collator type;
    /**
     * Starts as "unknown" rather than nullable or not, until setNullability or setNullable decides
     * it.
     */
    private int nullability = NULLABLE_UNKNOWN;
    /**
     * Columns start read-only and searchable; setWriteable stores the inverse, so
     * setWriteable(true) makes isReadOnly() false.
     */
    private boolean readOnly = true;
    private boolean autoIncrement;
    private boolean searchable = true;

    public ValueWriter() {
    }

    public ValueWriter(String catalogName, String schemaName, String tableName, String name) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.name = name;
    }

    public String getCatalogName() {
        // Each name getter maps null to an empty string, so a column built with the no-argument
        // constructor reports empty names instead of null.
        return catalogName == null ? "" : catalogName;
    }

    public String getSchemaName() {
        return schemaName == null ? "" : schemaName;
    }

    public String getTableName() {
        return tableName == null ? "" : tableName;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collator getType() {
        return type;
    }

    public void setType(Collator type) {
        this.type = type;
    }

    public int getNullability() {
        return nullability;
    }

    public void setNullability(int nullability) {
        this.nullability = nullability;
    }

    /**
     * Only the two known answers can come from here: true gives NULLABLE (1), false gives NO_NULLS
     * (0), never NULLABLE_UNKNOWN.
     */
    public void setNullable(boolean nullable) {
        this.nullability = nullable ? NULLABLE : NO_NULLS;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setWriteable(boolean writeable) {
        this.readOnly = !writeable;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }
}
