package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.TypeInfo;

/** The types the REST tables use, by name (ignoring case) and by JDBC type. */
public class TypeFactory {
    public static final TypeFactory INSTANCE = new TypeFactory();

    /**
     * Order matters. The first entry is the fallback for unknown names, and the first match wins.
     * 'integer' maps to BIGINT and Long.
     */
    private final List<NativeTypeInfo<?>> types = Arrays.asList(
            new NativeTypeInfo<>("varchar", Types.VARCHAR, "VARCHAR", String.class, "string"),
            new NativeTypeInfo<>("integer", Types.BIGINT, "BIGINT", Long.class, "integer"),
            new NativeTypeInfo<>("double", Types.DOUBLE, "DOUBLE", Double.class, "number"),
            new NativeTypeInfo<>("boolean", Types.BOOLEAN, "BOOLEAN", Boolean.class, "boolean"));

    /** The type of that JDBC type id; null where none. */
    public TypeInfo<?> getTypeInfo(int typeId) {
        for (NativeTypeInfo<?> t : types)
            if (t.getJdbcType() == typeId)
                return t;
        return null;
    }

    /** The type of that name, ignoring case; varchar where the name is unknown. */
    public NativeTypeInfo<?> getTypeInfo(String name) {
        for (NativeTypeInfo<?> t : types)
            if (t.getName().equalsIgnoreCase(name))
                return t;
        // An unknown or null name falls back to varchar and never returns null.
        return types.get(0);
    }
}
