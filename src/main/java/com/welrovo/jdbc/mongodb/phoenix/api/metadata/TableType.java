package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/**
 * The type codes are fixed numeric values exposed through getType.
 * SCHEMA, COMPLEX and SIMPLE are the other kinds of metadata node, as returned by getMetaType.
 */
public enum TableType {
    SCHEMA(0),
    TABLE(4),
    COMPLEX(0),
    SIMPLE(0),
    VIEW(8);

    private final int typeCode;
    private static final TableType defaultType = TABLE;

    TableType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getType() {
        return this.typeCode;
    }

    public boolean isDefault() {
        return this == defaultType;
    }

    /**
     * Null, empty or unrecognised text yields TABLE instead of an error. Matching ignores case and
     * surrounding whitespace.
     */
    public static TableType parse(String typeAsString) {
        try {
            if (typeAsString == null || typeAsString.isEmpty()) {
                return defaultType;
            }
            return TableType.valueOf(typeAsString.trim().toUpperCase());
        }
        catch (IllegalArgumentException e) {
            return defaultType;
        }
    }
}
