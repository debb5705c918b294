package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** An object of the native metadata, as tables of the SQL layer see it. */
public abstract class MetaObject extends MetaTable {
    /**
     * MetaMapBuilder.build turns only objects of this type into tables.
     */
    protected MetaObject(MetaPackage metaPackage) {
        super(metaPackage);
    }
}
