/*
 * Keeps a registry of column data types for a driver session, building each type once and handing
 * back the cached instance when the same parameters come again. The new* methods fix a DataType
 * and default precision, then call one of the synchronized getOrCreate* methods. Those methods
 * build a TypeKey string, check the typesByKey cache, and on a miss create the type through
 * createType and register it with put. put also indexes the first type seen for each non-negative
 * native id by id, lowercased internal name and uppercased external name. Lookups, copyType and
 * the lazily cached default-type getters all read those indexes.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BooleanTypeInfo;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.CaseSensitiveType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.DateTimeTypeInfo;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.FixedLengthType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntegerType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntervalTypeInfo;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.LobTypeInfo;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.NullTypeInfo;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.SqlCollation;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TypeFactory<T extends BaseType> {
    /**
     * The three lookup indexes hold only the first type put for each non-negative native id. Later
     * variants that share that id, with another length, scale or collation, live only in
     * typesByKey.
     */
    private final HashMap<Integer, T> typesByNativeId;
    private final HashMap<String, T> typesByInternalName;
    private final HashMap<String, T> typesByExternalName;

    /**
     * Ranks by native id. Nothing in this class writes to the map; ranks() hands package code the
     * live map itself, so entries made there are seen here.
     */
    private final HashMap<Integer, Integer> rankByNativeId;

    // Properties for Float and Double data types:
    public static final int DOUBLE_PRECISION = 53;
    /**
     * These equal the literal precisions 53 and 24 that newDouble, newFloat and newReal pass in.
     */
    public static final int FLOAT_PRECISION = 24;

    //
    // Special Property for ordering numeric data types.
    //
    public static final int TYPE_RANK_0 = 0;
    public static final int TYPE_RANK_1 = 1;
    public static final int TYPE_RANK_2 = 2;
    public static final int TYPE_RANK_3 = 3;
    public static final int TYPE_RANK_4 = 4;
    public static final int TYPE_RANK_5 = 5;
    public static final int TYPE_RANK_6 = 6;
    public static final int TYPE_RANK_7 = 7;
    public static final int TYPE_RANK_8 = 8;
    public static final int TYPE_RANK_9 = 9;
    public static final int TYPE_RANK_10 = 10;
    public static final int TYPE_RANK_11 = 11;


    /**
     * Every map starts empty. Types appear only through the new*, copyType and copyStringType
     * methods, which all end in put.
     */
    public TypeFactory() {
        this.typesByNativeId = new HashMap<>();
        this.typesByInternalName = new HashMap<>();
        this.typesByExternalName = new HashMap<>();
        this.rankByNativeId = new HashMap<>();
    }

    /**
     * Returns the field itself, not a copy, so callers in the package read and change the
     * factory's own rank table.
     */
    Map<Integer, Integer> ranks() {
        return this.rankByNativeId;
    }

    /**
     * Every getOrCreate* method builds its type through this single hook. Because it is public and
     * not final, a subclass can override it to return its own BaseType subtype for the given
     * ColumnDef.
     */
    public T createType(ColumnDef column) {
        return (T) new BaseType(this, column);
    }

    //****************************************************************************
    //	Lookup of the registered native data types
    //****************************************************************************
    public T getTypeByInternalNativeName(String nativeTypeName) {
        // put stores internal names in lower case, so folding the query the same way makes the
        // lookup case-insensitive. A null name throws NullPointerException from toLowerCase.
        return typesByInternalName.get(nativeTypeName.toLowerCase());
    }

    public T getTypeByExternalNativeName(String nativeTypeName) {
        // External names are stored in upper case by put, so this lookup is case-insensitive too.
        // It returns null when no indexed type has that name.
        return typesByExternalName.get(nativeTypeName.toUpperCase());
    }

    /**
     * Returns only the type that first claimed this native id, or null. Negative ids are never
     * indexed, so they always give null.
     */
    public T getType(int nativeType) {
        return typesByNativeId.get(nativeType);
    }

    /**
     * Counts only the types indexed by native id, not every entry in the key cache.
     */
    public int getCount() {
        return typesByNativeId.size();
    }

    /**
     * Scans every indexed type and returns a new list, empty when none match. The order follows
     * HashMap iteration, which is unspecified.
     */
    public List<T> getBySqlType(int sqlType) {
        List<T> result = new LinkedList<>();

        for (T type : typesByNativeId.values()) {
            if (type.getSqlType() == sqlType)
                result.add(type);
        }

        return result;
    }

    // Returns a new Native Type by copying the properties of the old one.
    // If Max Column Length is omitted then the Default Column Length will
    // be used.

    public T copyType(
            int oldNativeType,
            int newNativeType,
            Long maxColumnLength,
            Integer scale,
            String collatedComment) {

        // Passing a null collation makes a character copy fall back to the old type's template
        // default collation.
        return copyType(oldNativeType, newNativeType, maxColumnLength, scale, collatedComment, null);
    }

    public T copyType(
            int oldNativeType,
            int newNativeType,
            Long maxColumnLength,
            Integer scale,
            String collatedComment,
            SqlCollation requestedCollation) {

        // oldNativeType must already be indexed. The new type is then cached under newNativeType,
        // and it is indexed only if no type holds that id yet.
        BaseType oldType = typesByNativeId.get(oldNativeType);

        // A null argument takes the template default. For example, a null length on a template
        // whose defaultLength is 255 yields 255, while an explicit 100 overrides it.
        Long  actualMaxColumnLength = (maxColumnLength == null) ? oldType.template.defaultLength : maxColumnLength.longValue();
        Integer actualScale = (scale == null) ? oldType.template.defaultScale : scale.intValue();

        // The branches are tried in this order, and each one passes only the values its kind uses.
        // Boolean copies drop length and scale, date-time copies keep only the scale, binary
        // copies keep only the length, and interval copies use the length as leading precision and
        // the scale as subsecond precision.
        if (oldType.template.isNumber())
            return getOrCreateNumberType(
                    newNativeType,
                    oldType.getInternalNativeName(),
                    oldType.getExternalNativeName(),
                    oldType.getAccessor(),
                    oldType.getPxSqlType(),
                    actualMaxColumnLength,
                    actualScale,
                    collatedComment);
        else if (oldType.template.isCharacter()) {
            // Only the character branch honours requestedCollation. For every other kind it is
            // ignored.
            SqlCollation collation = (requestedCollation == null) ? oldType.template.defaultCollation()
                    : requestedCollation;
            return getOrCreateCharacterType(
                    newNativeType,
                    oldType.getInternalNativeName(),
                    oldType.getExternalNativeName(),
                    oldType.getAccessor(),
                    oldType.getPxSqlType(),
                    collation,
                    actualMaxColumnLength,
                    collatedComment);
        } else if (oldType.template.isDateTime())
            return getOrCreateDateTimeType(
                    newNativeType,
                    oldType.getInternalNativeName(),
                    oldType.getExternalNativeName(),
                    oldType.getAccessor(),
                    oldType.getPxSqlType(),
                    actualScale,
                    collatedComment);
        else if (oldType.template.isBoolean())
            return getOrCreateBooleanType(
                    newNativeType,
                    oldType.getInternalNativeName(),
                    oldType.getExternalNativeName(),
                    oldType.getAccessor(),
                    collatedComment);
        else if (oldType.template.isBinary())
            return getOrCreateBinaryType(
                    newNativeType,
                    oldType.getInternalNativeName(),
                    oldType.getExternalNativeName(),
                    oldType.getAccessor(),
                    oldType.getPxSqlType(),
                    actualMaxColumnLength,
                    collatedComment);
        else if (oldType.template.isInterval())
            return getOrCreateIntervalType(
                    newNativeType,
                    oldType.getInternalNativeName(),
                    oldType.getExternalNativeName(),
                    oldType.getAccessor(),
                    oldType.getPxSqlType(),
                    actualMaxColumnLength,
                    actualScale,
                    collatedComment);
        else
            throw ErrorFactory.runtimeError(201, "TypeInfo.copyType no base type " + oldNativeType);
    }

    /**
     * The copy keeps the old native id, so it differs from the original only by length and
     * collation in its cache key. Since put finds that id already indexed, the copy is reachable
     * only through this return value and the key cache, never through getType or the name lookups.
     * A null length falls back to the template default, as in copyType.
     */
    public T copyStringType(int oldNativeType, Long maxColumnLength, SqlCollation collation) {
        BaseType oldType = typesByNativeId.get(oldNativeType);
        Long actualMaxColumnLength = (maxColumnLength == null) ? oldType.template.defaultLength : maxColumnLength.longValue();
        return getOrCreateCharacterType(oldNativeType, oldType.getInternalNativeName(), oldType.getExternalNativeName(), oldType.getAccessor(), oldType.getPxSqlType(), collation, actualMaxColumnLength, null);
    }

    //****************************************************************************
    // Support for non-type specific names
    //****************************************************************************

    protected T defaultStringType = null;
    /**
     * These defaults start null and are resolved on the first getter call, then kept. Types
     * registered afterwards are never considered, and the getters are not synchronized.
     */
    protected T defaultIntegerType = null;
    protected T defaultJsonType = null;
    protected T defaultRawType = null;
    /**
     * Lets getDefaultRaw remember a null result, so a factory with no binary-like type is scanned
     * only once.
     */
    protected boolean defaultRawResolved = false;

    /**
     * Rescans on every call while the result is still null. The session argument is not read here.
     */
    public T getDefaultString(AbstractPhoenixSession db) {
        if (this.defaultStringType == null) {
            //
            // Prefer the largest VARCHAR-like type, else the largest
            // CHAR-like type.
            //
            BaseType maxVarchar = null;
            BaseType maxChar = null;

            // Only SQL types -9 and 12 count as VARCHAR-like and only -8 and 1 as CHAR-like. Types
            // with other codes never compete.
            for (BaseType type : typesByNativeId.values()) {
                switch (type.getSqlType()) {
                    case -9:
                    case 12:
                        // The test is strictly greater, so among types with equal JDBC precision
                        // the first one met wins, and HashMap iteration decides which that is. For
                        // example, precisions 4000 then 8000 leave the 8000 type.
                        if ((maxVarchar == null) ||
                                (type.getJDBCPrecision() > maxVarchar.getJDBCPrecision())) {
                            maxVarchar = type;
                        }
                        break;
                    case -8:
                    case 1:
                        if ((maxChar == null) ||
                                (type.getJDBCPrecision() > maxChar.getJDBCPrecision())) {
                            maxChar = type;
                        }
                        break;
                }
            }

            // Any VARCHAR-like type beats every CHAR-like type, even a CHAR-like type with a
            // larger precision.
            if (maxVarchar != null)
                this.defaultStringType = (T) maxVarchar;
            else
                this.defaultStringType = (T) maxChar;
        }

        // The assertion runs only with assertions enabled. Without them, a factory with neither
        // kind returns null.
        assert this.defaultStringType != null :
                "PxTypeFactory: No default STRING type is available";
        return this.defaultStringType;
    }

    /**
     * Takes the first SQL type 4 met and stops the scan there. Failing that, it takes the first
     * SQL type 25 met. Precision plays no part.
     */
    public T getDefaultInteger(AbstractPhoenixSession db) {
        if (this.defaultIntegerType == null) {
            BaseType secondType = null;

            // With several type-4 entries, HashMap iteration order decides which one becomes the
            // default.
            for (BaseType type : typesByNativeId.values()) {
                if (type.getSqlType() == 4) {
                    this.defaultIntegerType = (T) type;
                    break;
                } else if (type.getSqlType() == 25 && secondType == null) {
                    secondType = type;
                }
            }

            // If neither code was seen, secondType is still null, the field stays null, and the
            // next call scans again.
            if (this.defaultIntegerType == null)
                this.defaultIntegerType = (T) secondType;
        }

        assert this.defaultIntegerType != null : "PxTypeFactory: No default INT64/INT32 type is available";
        return this.defaultIntegerType;
    }

    /**
     * A type flagged by isJSON wins at once and ends the loop. The string fallbacks matter only
     * when no such type exists.
     */
    public T getDefaultJSON(AbstractPhoenixSession db) {
        if (this.defaultJsonType == null) {
            // Prefer a native JSON type, then the first LONGVARCHAR-like type,
            // then the largest VARCHAR-like type, then the largest CHAR-like type.

            BaseType maxLongVarchar = null;
            BaseType maxVarchar = null;
            BaseType maxChar = null;

            for (BaseType type : typesByNativeId.values()) {
                // Since the loop breaks here, any fallback candidates gathered before the JSON
                // type are discarded.
                if (type.isJSON()) {
                    this.defaultJsonType = (T) type;
                    break;
                } else {
                    switch (type.getSqlType()) {
                        case -10:
                        case -1:
                            // For SQL types -10 and -1 the first one met is kept, not the largest.
                            // The other two groups compare JDBC precision.
                            if (maxLongVarchar == null) {
                                maxLongVarchar = type;
                            }
                            break;
                        case -9:
                        case 12:
                            if ((maxVarchar == null) ||
                                    (type.getJDBCPrecision() > maxVarchar.getJDBCPrecision())) {
                                maxVarchar = type;
                            }
                            break;

                        case -8:
                        case 1:
                            if ((maxChar == null) ||
                                    (type.getJDBCPrecision() > maxChar.getJDBCPrecision())) {
                                maxChar = type;
                            }
                            break;
                    }
                }
            }

            // When no string-like type exists either, the field stays null and the assertion below
            // trips if assertions are enabled.
            if (this.defaultJsonType == null) {
                if (maxLongVarchar != null)
                    this.defaultJsonType = (T) maxLongVarchar;
                else if (maxVarchar != null)
                    this.defaultJsonType = (T) maxVarchar;
                else if (maxChar != null)
                    this.defaultJsonType = (T) maxChar;
            }
        }

        assert this.defaultJsonType != null :
                "PxTypeFactory: No default JSON type is available";
        return this.defaultJsonType;
    }

    /**
     * Unlike the other default getters, this one caches even a null result and never asserts, so
     * callers must handle null.
     */
    public T getDefaultRaw(AbstractPhoenixSession db) {
        // The preference is the first SQL type -4 met, then the largest 61, then the largest 60.
        // Largest means strictly greater JDBC precision, so ties go to the first met.
        if (this.defaultRawResolved == false) {
            // Prefer the first type of SQL type -4, then the largest of 61,
            // then the largest of 60.

            BaseType maxBinary = null;
            BaseType maxVarBinary = null;
            BaseType maxLongVarBinary = null;

            for (BaseType type : typesByNativeId.values()) {
                switch (type.getSqlType()) {
                    case -4:
                        if (maxBinary == null) {
                            maxBinary = type;
                        }
                        break;
                    case 60:
                        if ((maxLongVarBinary == null) ||
                                (type.getJDBCPrecision() > maxLongVarBinary.getJDBCPrecision())) {
                            maxLongVarBinary = type;
                        }
                        break;
                    case 61:
                        if ((maxVarBinary == null) ||
                                (type.getJDBCPrecision() > maxVarBinary.getJDBCPrecision())) {
                            maxVarBinary = type;
                        }
                        break;
                }
            }

            // A -4 type wins whatever its precision. The 61 group is used only when no -4 type
            // exists.
            if (maxBinary != null)
                this.defaultRawType = (T) maxBinary;
            else if (maxVarBinary != null)
                this.defaultRawType = (T) maxVarBinary;
            else if (maxLongVarBinary != null)
                this.defaultRawType = (T) maxLongVarBinary;

            // Set after the selection whatever its result, so later calls return the stored value
            // without rescanning, even when new binary types have been put since.
            this.defaultRawResolved = true;
        }

        return this.defaultRawType;
    }

    // ------------------------------------------
    // | Public Complex Type Name Constructors  |
    // ------------------------------------------


    public String getComplexTypeName(ComplexKind kind) {
        // The name is just the kind's toString text. The factory adds nothing.
        return kind.toString();
    }

    // --------------------------------------
    // | Public Base Type Named Constructors  |
    // --------------------------------------
    public T newBigInt(
            int nativeType,
            String nativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            String collatedComment) {

        // Each named constructor fixes the DataType and, where none is passed, a default precision
        // and scale, then delegates to the matching getOrCreate method. BigInt uses precision 19,
        // scale 0.
        return getOrCreateNumberType(nativeType, nativeName, externalName, accessor, DataType.BigInt, 19, 0, collatedComment);
    }

    public T newBinary(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long maxByteLength,
            String collatedComment) {

        return getOrCreateBinaryType( nativeType, internalNativeName, externalName, accessor, DataType.Binary, maxByteLength, collatedComment);
    }

    public T newBit(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        // This overload fixes the byte length at 1. A call with the same native id and length 1
        // through the other overload gets the same cached instance.
        return getOrCreateBinaryType(nativeType, internalNativeName, externalName, accessor,  DataType.Bit,1, collatedComment);
    }

    public T newBit(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long maxByteLength,
            String collatedComment) {

        return getOrCreateBinaryType( nativeType, internalNativeName, externalName, accessor, DataType.Bit, maxByteLength, collatedComment);
    }

    public T newBoolean(
            int nativeType,
            String nativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            String collatedComment) {

        return getOrCreateBooleanType(nativeType, nativeName, externalName, accessor, collatedComment);
    }

    public T newChar(
            int nativeType,
            String nativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            Collation collation,
            long maxCharLength,
            String collatedComment) {

        // The Collation is cast to SqlCollation inside getOrCreateCharacterType, so callers pass
        // an SqlCollation or null. A null collation gives the key suffix NL.
        return getOrCreateCharacterType(nativeType, nativeName, externalName, accessor, DataType.Char, collation, maxCharLength, collatedComment);
    }

    public T newDate(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        // The scale 0 passed here would be forced to 0 anyway, because getOrCreateDateTimeType
        // zeroes the fraction for SQL type 91.
        return getOrCreateDateTimeType(nativeType, internalNativeName, externalName, accessor, DataType.Date, 0, collatedComment);
    }

    public T newDecimal(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long precision,
            int scale,
            String collatedComment) {
        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.Decimal, precision, scale, collatedComment);
    }

    public T newDouble(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        // Uses precision 53 and scale 0, the same value as DOUBLE_PRECISION.
        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.Double, 53, 0, collatedComment);
    }

    public T newFloat(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.Float, 24, 0, collatedComment);
    }

    public T newGUID(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        // Stored as a character type with SqlCollation.DEFAULT and a fixed length of 36. That
        // collation is not one of the three special-cased in TypeKey, so its toString text goes
        // into the key.
        return getOrCreateCharacterType(nativeType, internalNativeName, externalName, accessor, DataType.GUID, SqlCollation.DEFAULT, 36, collatedComment);
    }

    public T newInteger(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        // The short form uses precision 10. The overload below lets the caller set the precision,
        // and the scale is 0 in both.
        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.Integer, 10, 0, collatedComment);
    }

    public T newInteger(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long precision,
            String collatedComment) {

        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.Integer, precision, 0, collatedComment);
    }

    public T newLongVarBinary(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long maxByteLength,
            String collatedComment) {

        return getOrCreateBinaryType(nativeType, internalNativeName, externalName, accessor, DataType.LongVarBinary, maxByteLength, collatedComment);
    }

    public T newLongVarChar(
            int nativeType,
            String nativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            Collation collation,
            long maxCharLength,
            String collatedComment) {

        return getOrCreateCharacterType(nativeType, nativeName, externalName, accessor, DataType.LongVarChar, collation, maxCharLength, collatedComment);
    }

    public T newNVarChar(
            int nativeType,
            String nativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            Collation collation,
            long maxCharLength,
            String collatedComment) {

        return getOrCreateCharacterType(nativeType, nativeName, externalName, accessor, DataType.NVarChar, collation, maxCharLength, collatedComment);
    }

    public T newNumeric(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long precision,
            int scale,
            String collatedComment) {

        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.Numeric, precision, scale, collatedComment);
    }



    public T newReal(int nativeType, String nativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        // Real and Float both use precision 24 but different DataTypes, so with the same native id
        // their keys differ only by SQL type.
        return getOrCreateNumberType(nativeType, nativeName, externalName, accessor, DataType.Real, 24, 0, collatedComment);
    }

    public T newSmallInt(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.SmallInt, 5, 0, collatedComment);
    }

    public T newTime(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, int scale, String collatedComment) {
        return getOrCreateDateTimeType(nativeType, internalNativeName, externalName, accessor, DataType.Time, scale, collatedComment);
    }

    public T newTimeWithTimeZone(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, int scale, String collatedComment) {
        return getOrCreateDateTimeType(nativeType, internalNativeName, externalName, accessor, DataType.TimeWithTimeZone, scale, collatedComment);
    }

    public T newTimestamp(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, int scale, String collatedComment) {
        return getOrCreateDateTimeType(nativeType, internalNativeName, externalName, accessor, DataType.Timestamp, scale, collatedComment);
    }

    public T newTimestampWithTimeZone(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, int scale, String collatedComment) {
        return getOrCreateDateTimeType(nativeType, internalNativeName, externalName, accessor, DataType.TimestampWithTimeZone, scale, collatedComment);
    }

    public T newTinyInt(int nativeType, String internalNativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        return getOrCreateNumberType(nativeType, internalNativeName, externalName, accessor, DataType.TinyInt, 3, 0, collatedComment);
    }

    public T newVarBinary(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long maxByteLength,
            String collatedComment) {

        return getOrCreateBinaryType(nativeType, internalNativeName, externalName, accessor,  DataType.VarBinary, maxByteLength, collatedComment);
    }

    public T newVarChar(
            int nativeType,
            String nativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            Collation collation,
            long maxCharLength,
            String collatedComment) {

        return getOrCreateCharacterType(nativeType, nativeName, externalName, accessor, DataType.VarChar, collation, maxCharLength, collatedComment);
    }

    public T newVarCharIgnoreCase(
            int nativeType,
            String nativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            long maxCharLength,
            String collatedComment) {

        // Uses the same collation instance that TypeKey turns into IC, so these keys end in $IC.
        return getOrCreateCharacterType(nativeType, nativeName, externalName, accessor, DataType.VarCharIgnoreCase, Collations.defaultIcode(), maxCharLength, collatedComment);
    }

    public T newNull(int nativeType, String nativeName, String externalName, TypeAccessor<?, ?, ?> accessor, String collatedComment) {
        // Null types are keyed by native id and SQL type alone, so repeated calls with the same id
        // return one instance whatever the names.
        return getNullType(nativeType, nativeName, externalName, accessor,  collatedComment);
    }


    /**
     * Builds the text key for typesByKey. The native id and SQL type come first, and the
     * separators ':' for precision or length, '.' for scale and '$' for collation keep keys of
     * different shapes apart. For example, id 5 with SQL type 12, length 255 and a null collation
     * gives 5/12:255$NL.
     */
    private static class TypeKey {
        final String keyText;

        TypeKey(int nativeType, DataType dataType) {
            this.keyText =
                    Integer.toString(nativeType)
                            + '/' + Integer.toString(dataType.getSqlType());
        }

        /**
         * The long and int overloads differ only in separator. Java chooses by the static argument
         * type, so getOrCreateBinaryType's long length lands here and getOrCreateDateTimeType's
         * int secondPart lands in the scale form. Length 3 gives n/s:3 and scale 3 gives n/s.3, so
         * they never collide.
         */
        TypeKey(int nativeType, DataType dataType, long precision) {
            this.keyText =
                    Integer.toString(nativeType)
                            + '/' + Integer.toString(dataType.getSqlType())
                            + ':' + Long.toString(precision);
        }

        TypeKey(int nativeType, DataType dataType, int scale) {
            this.keyText =
                    Integer.toString(nativeType)
                            + '/' + Integer.toString(dataType.getSqlType())
                            + '.' + Integer.toString(scale);
        }

        /**
         * Example: id 3 with SQL type 2, precision 10 and scale 2 gives 3/2:10.2. The interval
         * path uses this same form with leading and subsecond precision.
         */
        TypeKey(int nativeType, DataType dataType, long precision, int scale) {
            this.keyText =
                    Integer.toString(nativeType)
                            + '/' + Integer.toString(dataType.getSqlType())
                            + ':' + Long.toString(precision)
                            + '.' + Integer.toString(scale);
        }

        TypeKey(int nativeType, DataType dataType, long length, Collation collation) {
            String cln;
            // The three known collations are matched by identity (==), not equals. Any other
            // collation contributes its toString text, so two distinct collations with the same
            // text share one cache entry.
            if (collation == null)
                cln = "NL";
            else if (collation == Collations.defaultIcode())
                cln = "IC";
            else if (collation == Collations.defaultUcode())
                cln = "UN";
            else if (collation == Collations.marker())
                cln = "DF";
            else
                cln = collation.toString();

            this.keyText =
                    Integer.toString(nativeType)
                            + '/' + Integer.toString(dataType.getSqlType())
                            + ':' + Long.toString(length)
                            + '$' + cln;
        }

        @Override
        public String toString() {
            return this.keyText;
        }
    }

    // Cache of the created types, keyed by their TypeKey text.
    private HashMap<String, T> typesByKey = new HashMap<String, T>();

    private synchronized T getOrCreateBinaryType
            (
                    int nativeType,
                    String internalNativeName,
                    String externalName,
                    TypeAccessor<?, ?, ?> accessor,
                    DataType dataType,
                    long maxByteLength,
                    String collatedComment) {
        TypeKey tKey = new TypeKey(nativeType, dataType,maxByteLength);

        // On a hit the cached type is returned unchanged, even if the names, accessor or comment
        // passed now differ. The first registration for a key wins.
        BaseType t = typesByKey.get(tKey.toString());
        if (t != null)
            return (T) t;

        FixedLengthType bti;
        // SQL type 14 gets a LobTypeInfo and every other binary code a FixedLengthType. Both
        // receive the same length and native id.
        switch (dataType.getSqlType()) {

            case 14:
                bti = new LobTypeInfo(dataType.getSqlType(), maxByteLength, nativeType);
                break;
            default:
                bti = new FixedLengthType(dataType.getSqlType(), maxByteLength, nativeType);
        }

        // A null external name falls back to the internal one, so put always has a name to
        // upper-case for its index.
        String eName = (externalName == null) ? internalNativeName : externalName;
        t = createType(new ColumnDef(nativeType, internalNativeName, eName, accessor, dataType, bti, collatedComment));
        // put runs after createType, so a type is cached only once it has been built. If
        // createType throws, nothing is stored.
        this.put(tKey, (T) t);
        return (T) t;
    }

    private synchronized T getOrCreateBooleanType
            (
                    int nativeType,
                    String internalNativeName,
                    String externalName,
                    TypeAccessor<?, ?, ?> accessor,
                    String collationalComment) {
        // The key holds only the native id and the Boolean SQL type, so a second newBoolean with
        // that id returns the first instance.
        TypeKey tKey = new TypeKey(nativeType, DataType.Boolean);
        BaseType t = typesByKey.get(tKey.toString());
        if (t != null)
            return (T) t;
        BooleanTypeInfo bti = new BooleanTypeInfo(nativeType);
        String eName = (externalName == null) ? internalNativeName : externalName;
        t = createType(new ColumnDef(nativeType, internalNativeName, eName, accessor, DataType.Boolean, bti, collationalComment));
        this.put(tKey, (T) t);
        return (T) t;
    }

    private synchronized T getOrCreateIntervalType
            (
                    int nativeType,
                    String internalNativeName,
                    String externalName,
                    TypeAccessor<?, ?, ?> accessor,
                    DataType dataType,
                    long leadingPrecision,
                    int subsecondPrecision,
                    String collationalComment) {


        // Both precisions are part of the key, so an interval with leading precision 2 and
        // subsecond precision 6 is cached apart from one with 2 and 3.
        TypeKey tKey = new TypeKey(nativeType, dataType, leadingPrecision, subsecondPrecision);
        BaseType t = typesByKey.get(tKey.toString());
        if (t != null)
            return (T) t;

        IntervalTypeInfo bti = IntervalTypeInfo.create(dataType.getSqlType(), leadingPrecision, subsecondPrecision, nativeType);
        String eName = externalName == null ? internalNativeName : externalName;
        t = createType(new ColumnDef(nativeType, internalNativeName, eName, accessor, dataType, bti, collationalComment));
        this.put(tKey, (T) t);
        return (T) t;
    }


    private synchronized T getOrCreateNumberType
            (
                    int nativeType,
                    String internalNativeName,
                    String externalName,
                    TypeAccessor<?, ?, ?> accessor,
                    DataType dataType,
                    long precision,
                    int scale,
                    String collationalComment) {

        // Precision and scale are both in the key. newDecimal(…, 10, 2, …) and newDecimal(…, 12,
        // 2, …) with the same id give two types, but only the first is indexed by id and names.
        TypeKey tKey = new TypeKey(nativeType, dataType, precision, scale);
        BaseType t = typesByKey.get(tKey.toString());
        if (t != null)
            return (T) t;

        // The IntegerType info class holds precision and scale for every numeric DataType here,
        // including Double, Decimal and Real.
        IntegerType nti = new IntegerType(dataType.getSqlType(), precision, scale, nativeType);
        String eName = externalName == null ? internalNativeName : externalName;
        t = createType(new ColumnDef(nativeType, internalNativeName, eName, accessor, dataType, nti, collationalComment));
        this.put(tKey, (T) t);
        return (T) t;
    }

    private synchronized T getOrCreateCharacterType
            (
                    int nativeType,
                    String internalNativeName,
                    String externalName,
                    TypeAccessor<?, ?, ?> accessor,
                    DataType dataType,
                    Collation collation,
                    long maxCharLength,
                    String collationalComment) {
        // Length and collation both separate cache entries. The same VARCHAR id at lengths 255 and
        // 4000 yields two types.
        TypeKey tKey = new TypeKey(nativeType, dataType, maxCharLength, collation);
        BaseType t = typesByKey.get(tKey.toString());
        if (t != null)
            return (T) t;

        // A collation that is not an SqlCollation makes this cast throw ClassCastException before
        // anything is cached.
        CaseSensitiveType csti = new CaseSensitiveType((SqlCollation) collation, dataType.getSqlType(), maxCharLength, nativeType);
        String eName = externalName == null ? internalNativeName : externalName;
        t = createType(new ColumnDef(nativeType, internalNativeName, eName, accessor, dataType, csti, collationalComment));
        this.put(tKey, (T) t);
        return (T) t;
    }

    /**
     * The SQL type 91 branch must zero secondPart before the key is built. Otherwise newDate and a
     * copy with a nonzero scale would produce separate cache entries for one date type.
     */
    private synchronized T getOrCreateDateTimeType(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            DataType dataType,
            int secondPart,
            String collationalComment) {

        // Dates carry no fractional seconds, so always set that to 0.
        if (dataType.getSqlType() == 91)
            secondPart = 0;


        // With the fraction already zeroed, every request for SQL type 91 under one native id
        // shares the key n/91.0.
        TypeKey tKey = new TypeKey(nativeType, dataType, secondPart);
        BaseType t = typesByKey.get(tKey.toString());
        if (t != null)
            return (T) t;

        int sqlType;
        // Maps the DataType's SQL code to the one given to DateTimeTypeInfo: 91 and 95 go to 93,
        // and 94 goes to 92, while 92 and 93 stay as they are. Any other code throws
        // IllegalArgumentException before anything is cached.
        switch (dataType.getSqlType()) {
            case 91:
                sqlType = 93;
                break;
            case 92:
            case 94:
                sqlType = 92;
                break;
            case 93:
            case 95:
                sqlType = 93;
                break;
            default:
                throw new IllegalArgumentException("Unknown DateTimeType with SQL Type = " + dataType.getSqlType());
        }
        // Receives both the mapped and the original code. For example, SQL type 94 with scale 3 is
        // built with 92 and 94 and cached under n/94.3.
        DateTimeTypeInfo dti = new DateTimeTypeInfo(sqlType, dataType.getSqlType(), secondPart, nativeType);
        String eName = externalName == null ? internalNativeName : externalName;
        t = createType(new ColumnDef(nativeType, internalNativeName, eName, accessor, dataType, dti, collationalComment));
        this.put(tKey, (T) t);
        return (T) t;
    }

    private synchronized T getNullType(
            int nativeType,
            String internalNativeName,
            String externalName,
            TypeAccessor<?, ?, ?> accessor,
            String collationalComment) {

        // Keyed like the boolean path, by native id and the Null SQL type only.
        TypeKey tKey = new TypeKey(nativeType, DataType.Null);
        BaseType t = typesByKey.get(tKey.toString());
        if (t != null)
            return (T) t;

        String eName = externalName == null ? internalNativeName : externalName;
        t = createType(new ColumnDef(nativeType, internalNativeName, eName, accessor, DataType.Null, NullTypeInfo.create(), collationalComment));
        this.put(tKey, (T) t);
        return (T) t;
    }

    /**
     * Always adds the entry to the key cache. It indexes by id and names only when the id is
     * non-negative and no type holds that id yet, so it never replaces an existing lookup entry.
     */
    private void put(TypeKey key, T nt) {
        this.typesByKey.put(key.toString(), nt);

        // Negative native ids stay only in the key cache, so getType, the name lookups, getCount
        // and the default-type scans never see them.
        if (nt.getNativeTypeId() >= 0 && !this.typesByNativeId.containsKey(nt.getNativeTypeId())) {
            typesByNativeId.put(nt.getNativeTypeId(), nt);
            // The internal name goes in lower case and the external name in upper case, matching
            // the folding done by the two name lookups.
            typesByInternalName.put(nt.getInternalNativeName().toLowerCase(), nt);
            typesByExternalName.put(nt.getExternalNativeName().toUpperCase(), nt);
        }
    }
}
