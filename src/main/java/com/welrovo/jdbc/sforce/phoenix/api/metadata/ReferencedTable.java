package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** The table a DDL statement names: its SQL name, native name and the native metadata it is in. */
public class ReferencedTable {
    private final String name;
    private final String nativeName;
    private final MetaSchema metaNative;

    /**
     * name is the SQL-view name and nativeName the object's name in metaNative; they are kept
     * apart and may differ.
     */
    public ReferencedTable(String name, String nativeName, MetaSchema metaNative) {
        this.name = name;
        this.nativeName = nativeName;
        this.metaNative = metaNative;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public MetaSchema getMetaNative() {
        return metaNative;
    }
}
