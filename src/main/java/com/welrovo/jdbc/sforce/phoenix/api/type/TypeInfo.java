/*
 * An immutable record of one native type's id, names, SQL code, accessor, collation, precision and
 * scale, plus an opaque extra object. The with methods derive modified copies for
 * TypeFactoryBase.copyType.
 */
package com.welrovo.jdbc.sforce.phoenix.api.type;

import com.welrovo.jdbc.sforce.phoenix.sql.types.Collation;

/** The description a type factory builds a type from. */
public class TypeInfo {
    public final int nativeTypeId;
    public final String internalName;
    public final String externalName;
    public final int sqlType;
    public final ValueAccessor<?, ?, ?> accessor;
    public final Collation collation;
    public final long precision;
    public final int scale;
    public final Object extra;

    public TypeInfo(int nativeTypeId, String internalName, String externalName, int sqlType,
                    ValueAccessor<?, ?, ?> accessor, Collation collation, long precision, int scale, Object extra) {
        this.nativeTypeId = nativeTypeId;
        this.internalName = internalName;
        this.externalName = externalName;
        this.sqlType = sqlType;
        this.accessor = accessor;
        this.collation = collation;
        this.precision = precision;
        this.scale = scale;
        this.extra = extra;
    }

    public TypeInfo withLength(int newId, Long length, Collation newCollation) {
        return new TypeInfo(newId, internalName, externalName, sqlType, accessor,
                newCollation != null ? newCollation : collation, length != null ? length : precision, scale, extra);
    }

    public TypeInfo withPrecision(int newPrecision, int newScale) {
        // Unlike withLength, this keeps the native id and the collation unchanged.
        return new TypeInfo(nativeTypeId, internalName, externalName, sqlType, accessor, collation, newPrecision,
                newScale, extra);
    }
}
