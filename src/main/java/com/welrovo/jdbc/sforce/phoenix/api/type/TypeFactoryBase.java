/*
 * Keeps a list of native types in registration order. Subclasses call the protected newX helpers;
 * each builds a TypeInfo with a fixed SQL type code, and for booleans, doubles, dates, times and
 * timestamps a fixed precision, then hands it to createType and appends the result. Lookups by
 * native id or name scan the list and return the first match or null. copyType builds further
 * types from a registered one through createType without adding them to the list.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import com.welrovo.jdbc.sforce.phoenix.sql.types.Collation;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and holds the native types of a service. The newX methods describe one type each
 * (native id, describe name, DDL name, accessor, and length or precision) and register it.
 */
public abstract class TypeFactoryBase<T extends BaseType> {
    /**
     * The order of registration is kept and duplicates are not rejected, so lookups find the
     * earlier entry.
     */
    private final List<T> types = new ArrayList<>();

    public abstract T createType(TypeInfo typeInfo);

    protected T register(TypeInfo info) {
        // createType is the subclass's hook; whatever it returns is stored as is.
        T t = createType(info);
        types.add(t);
        return t;
    }

    public List<T> getTypes() {
        // The live list is returned, so changes made by callers change the factory's types.
        return types;
    }

    public int getCount() {
        return types.size();
    }

    public int getTypeCount() {
        return types.size();
    }

    /** The type with a native id. */
    public T getType(int nativeTypeId) {
        for (T t : types) {
            if (t.getNativeTypeId() == nativeTypeId) {
                return t;
            }
        }
        return null;
    }

    public T getTypeByExternalNativeName(String name) {
        for (T t : types) {
            // Names compare ignoring case, so "Text" and "TEXT" find the same type.
            if (t.getExternalNativeName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    public T getTypeByInternalNativeName(String name) {
        for (T t : types) {
            if (t.getInternalNativeName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    /** A copy of a registered type with another id, length or collation (not registered). */
    public T copyType(int nativeTypeId, int newNativeTypeId, Long length, Collation collation, Object extra) {
        // An id that is not registered makes getType return null, and the next line then fails
        // with NullPointerException.
        T base = getType(nativeTypeId);
        // A null length or collation keeps the base type's value; the new id replaces the old one.
        return createType(base.getTypeInfo().withLength(newNativeTypeId, length, collation));
    }

    public T copyType(T base, int precision, int scale) {
        // Keeps the base's native id and names, and sets only the precision and scale.
        return createType(base.getTypeInfo().withPrecision(precision, scale));
    }

    protected T newBoolean(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor, Object extra) {
        // Booleans get precision 1 and scale 0.
        return register(new TypeInfo(id, name, externalName, Types.BOOLEAN, accessor, null, 1, 0, extra));
    }

    protected T newVarChar(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor,
                           Collation collation, long length, Object extra) {
        return register(new TypeInfo(id, name, externalName, Types.VARCHAR, accessor, collation, length, 0, extra));
    }

    protected T newLongVarChar(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor,
                               Collation collation, long length, Object extra) {
        return register(new TypeInfo(id, name, externalName, Types.LONGVARCHAR, accessor, collation, length, 0, extra));
    }

    protected T newInteger(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor, long precision,
                           Object extra) {
        return register(new TypeInfo(id, name, externalName, Types.INTEGER, accessor, null, precision, 0, extra));
    }

    protected T newDouble(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor, Object extra) {
        // Doubles get a fixed precision of 15 digits.
        return register(new TypeInfo(id, name, externalName, Types.DOUBLE, accessor, null, 15, 0, extra));
    }

    protected T newDecimal(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor, long precision,
                           int scale, Object extra) {
        return register(new TypeInfo(id, name, externalName, Types.DECIMAL, accessor, null, precision, scale, extra));
    }

    protected T newDate(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor, Object extra) {
        // The date, time and timestamp helpers fix precision at 10, 8 and 19 characters, matching
        // yyyy-MM-dd, HH:mm:ss and the two joined by a space; only time and timestamp take a
        // scale.
        return register(new TypeInfo(id, name, externalName, Types.DATE, accessor, null, 10, 0, extra));
    }

    protected T newTime(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor, int scale,
                        Object extra) {
        return register(new TypeInfo(id, name, externalName, Types.TIME, accessor, null, 8, scale, extra));
    }

    protected T newTimestamp(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor, int scale,
                             Object extra) {
        return register(new TypeInfo(id, name, externalName, Types.TIMESTAMP, accessor, null, 19, scale, extra));
    }

    protected T newLongVarBinary(int id, String name, String externalName, ValueAccessor<?, ?, ?> accessor,
                                 long length, Object extra) {
        return register(new TypeInfo(id, name, externalName, Types.LONGVARBINARY, accessor, null, length, 0, extra));
    }
}
