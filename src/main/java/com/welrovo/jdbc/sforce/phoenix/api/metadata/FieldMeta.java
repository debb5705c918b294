package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** A field as the SQL layer sees it (a column's field). */
public abstract class FieldMeta extends MetaColumn {
    protected FieldMeta(MetaOwner owner, String nativeTypeName) {
        super(owner, nativeTypeName);
    }

    /**
     * Builds a copy of source whose parent object and owner are the table given here.
     */
    protected FieldMeta(MetaTable owner, MetaColumn source) {
        super(owner, source);
    }
}
