package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.FieldMeta;

/** A field of a REST table: its type, kind, default, and where it is in a response element. */
public class RestField extends FieldMeta {
    private final RestMetaObject owner;
    private String path;

    public RestField(RestMetaObject owner, String type) {
        super(type);
        this.owner = owner;
    }

    /** A field of another table under a new name, with that field's type, kind, default and path. */
    public RestField(RestMetaObject owner, String name, RestField copy) {
        // The raw path is copied rather than getPath(), so a field without its own path follows
        // its new name.
        super(copy.getTypeName());
        this.owner = owner;
        setName(name);
        setKind(copy.getKind());
        setDefaultValue(copy.getDefaultValue());
        this.path = copy.path;
    }

    public RestMetaObject getOwner() {
        return owner;
    }

    /** The dotted path of the value in a response element; the name where none is set. */
    public String getPath() {
        // A field named "city" with no path set is read from the member "city".
        return path == null ? getName() : path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
