/*
 * Defines MongoDB column types on top of BaseType. It provides integer ids for BSON-specific and
 * driver-only types, shared limits, JSON forms for the min and max keys, and per-type overrides
 * for precision source and scale bounds. fromValue resolves a native type name through the shared
 * MongoDBTypeFactory and falls back to its string type for any name it does not know.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ColumnDef;

public class MongoDBNativeType extends BaseType
{
    public static final int TYPE_OBJECT_ID = 0;
    public static final int TYPE_REGEX = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_CODE_W_SCOPE = 3;
    public static final int TYPE_TIMESTAMP = 4;
    public static final int TYPE_BINARY = 5;
    public static final int TYPE_DB_REF = 6;
    public static final int TYPE_MIN_KEY = 7;
    public static final int TYPE_MAX_KEY = 8;
    public static final int TYPE_ARRAY = 9;

    // Non-native types
    public static final int TYPE_LONG = 10;
    public static final int TYPE_DECIMAL = 11;
    public static final int TYPE_DATE_AS_LONG = 12;

    public static final int TYPE_BIG_DECIMAL = 13;
    public static final int TYPE_STRUCTURED = 14;

    public static final int MAX_UNSIGNED_BYTE = 255;
    public static final int MAX_SIGNED_BYTE = 127;
    public static final String MIN_KEY_JSON = "{$minKey:1}";
    public static final String MAX_KEY_JSON = "{$maxKey:1}";
    public static final int MAX_TYPE_ID = 13;
    
    public static final int MILLION = 1_000_000;

    public static final int MAX_PRECISION_LIMIT = 16777204;
    
    protected MongoDBNativeType(MongoDBTypeFactory typeFactory,
            ColumnDef colDef)
    {
        super(typeFactory, colDef);
    }

    @Override
    public int getPrecisionSource()
    {
        // Only the five ids listed return 2; every other id, including the driver-only ones, falls
        // through to 3.
        switch (getNativeTypeId())
        {
            case TYPE_OBJECT_ID:
            case TYPE_REGEX:
            case TYPE_DATE:
            case TYPE_CODE_W_SCOPE:
            case TYPE_ARRAY:
                return 2;
        }
        return 3;
    }

    public int getLengthOrPrecision()
    {
        return getJDBCPrecision();
    }

    public static MongoDBNativeType fromValue(String nativeTypeName) {
        MongoDBNativeType nativeType = MongoDBTypeFactory.INSTANCE
                .getTypeByExternalNativeName(nativeTypeName);
        // Never returns null, so the metadata builders can create fields from any type name
        // without checking for null.
        return nativeType == null ? MongoDBTypeFactory.STRING_TYPE : nativeType;
    }

    @Override
    public Integer getMinScale()
    {
        // Decimal fixes its minimum scale to its JDBC scale. Date-as-long keeps the inherited
        // minimum and fixes only its maximum in getMaxScale.
        switch (getNativeTypeId())
        {
            case TYPE_DECIMAL:
                return getJDBCScale();
        }
        return super.getMinScale();
    }

    @Override
    public Integer getMaxScale()
    {
        switch (getNativeTypeId())
        {
            case TYPE_DECIMAL:
            // For these two types the maximum scale is their JDBC scale, so decimal ends up with
            // equal minimum and maximum scale.
            case TYPE_DATE_AS_LONG:
                return getJDBCScale();
        }
        return super.getMaxScale();

    }

}
