package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaOwner;

/** A native field of a part (its type, attributes and how it is written to the metadata file). */
public abstract class MetaField extends FieldMeta {
    /**
     * Creates a field of the given native type for owner.
     */
    protected MetaField(MetaOwner owner, String nativeTypeName) {
        super(owner, nativeTypeName);
    }

    /**
     * Builds a field for owner from source; FieldMeta decides what is taken over.
     */
    protected MetaField(MetaObject owner, MetaField source) {
        super(owner, source);
    }
}
