package com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.FieldInfo;

/** A field of a table: name, type name, kind (such as dimension or metric) and default value. */
public class FieldMeta implements FieldInfo, ColumnField {
    /** The kind of a field, as its value. */
    public static final class Category {
        private final String value;

        /**
         * Package-private, so categories are only made in this package.
         */
        Category(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String name;
    private String typeName;
    private String kind;
    private String defaultValue;

    /**
     * The name, kind and default value stay null until they are set.
     */
    public FieldMeta(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Category getCategory() {
        // Each call wraps kind in a new Category, so categories are compared by getValue, never by
        // identity. The value may be null.
        return new Category(kind);
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
