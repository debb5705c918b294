/*
 * Defines the fixed set of native column types for the MongoDB adapter and how the type system
 * picks among them. A single INSTANCE builds each static type through the inherited factory
 * methods, giving it a numeric native definition, a name, an accessor for converting values, and
 * size limits. Session-level defaults and complex-type names are answered from these constants,
 * and newDecimal is overridden to adjust the decimal template.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ColumnDef;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeAccessor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.IntegerType;

public class MongoDBTypeFactory extends TypeFactory<MongoDBNativeType>
{
    /**
     * Must stay the first static field: static initializers run in textual order, and every type
     * constant below calls a method on INSTANCE, which would still be null if this moved down.
     */
    public static final MongoDBTypeFactory      INSTANCE      = new MongoDBTypeFactory();

    // char, varchar, text
    public static final MongoDBNativeType CHAR_TYPE = // 255
    INSTANCE.newChar(0, "CHAR", "CHAR",
            MongoDBAccessorToString.stringAccessor,
            MongoDBMetaData.defaultBinaryType, 255, null);
    /**
     * Used as the default string type, limited to 4000 characters.
     */
    public static final MongoDBNativeType STRING_TYPE = // 4000
    INSTANCE.newVarChar(1, "STRING", "STRING",
            MongoDBAccessorToString.stringAccessor,
            MongoDBMetaData.defaultTextType, 4000, null);
    /**
     * Sized at 24 characters, the length of an ObjectId in hexadecimal text form.
     */
    public static final MongoDBNativeType OBJECTID_TYPE = INSTANCE.newVarChar(2, "OBJECTID", "OBJECTID",
            MongoDBAccessorToString.stringAccessor, MongoDBMetaData.defaultTextType, 24, null);
    public static final MongoDBNativeType LONGVARCHAR_TYPE =
            INSTANCE.newLongVarChar(3, "LONGVARCHAR", "LONGVARCHAR", MongoDBAccessorToString.stringAccessor,
                    MongoDBMetaData.defaultTextType, 16777204, null);

    /**
     * Objects and arrays are surfaced as long text through the string accessor, sharing the
     * LONGVARCHAR size limit.
     */
    public static final MongoDBNativeType OBJECT_TYPE =
            INSTANCE.newLongVarChar(4, "OBJECT", "OBJECT", MongoDBAccessorToString.stringAccessor,
                    MongoDBMetaData.defaultTextType, 16777204, null);

    public static final MongoDBNativeType ARRAY_TYPE =
            INSTANCE.newLongVarChar(5, "ARRAY", "ARRAY", MongoDBAccessorToString.stringAccessor,
                    MongoDBMetaData.defaultTextType, 16777204, null);
    // number
    public static final MongoDBNativeType INTEGER_TYPE = INSTANCE.newInteger(6, "INTEGER", "INTEGER",
            MongoDBAccessorToInteger.integerAccessor, null);
    public static final MongoDBNativeType BIGINT_TYPE =
            INSTANCE.newBigInt(7, "BIGINT", "BIGINT", MongoDBAccessorToLong.longAccessor, null);
    public static final MongoDBNativeType DOUBLE_TYPE = INSTANCE.newDouble(8, "DOUBLE", "DOUBLE",
            MongoDBAccessorToDouble.doubleAccessor, null);
    // binary
    public static final MongoDBNativeType BINDATA_TYPE =
            INSTANCE.newVarBinary(9, "BINDATA", "BINDATA", MongoDBAccessorToBlob.INSTANCE, 16777204, null);
    // boolean
    public static final MongoDBNativeType BOOLEAN_TYPE = INSTANCE.newBoolean(10, "BOOLEAN", "BOOLEAN",
            MongoDBAccessorToBoolean.booleanAccessor, null);
    /**
     * Created through the overridden newDecimal below, with maximum character length 68 and 34
     * digits.
     */
    public static final MongoDBNativeType DECIMAL128_TYPE =
            INSTANCE.newDecimal(12, "DECIMAL128", "DECIMAL128", MongoDBAccessorToBigDecimal.INSTANCE, 68, 34, null);

    /**
     * @api
     * bongodb 独有数据类型 字符
     */
    public static final MongoDBNativeType JAVASCRIPT_TYPE = //
            INSTANCE.newVarChar(13, "JAVASCRIPT", "JAVASCRIPT", MongoDBAccessorToString.stringAccessor,
                    MongoDBMetaData.defaultTextType, 16777204, null);

    /**
     * @api
     * bongodb 独有数据类型 字符
     */
    public static final MongoDBNativeType REGEX_TYPE = //
            INSTANCE.newVarChar(14, "REGEX", "REGEX", MongoDBAccessorToString.stringAccessor,
                    MongoDBMetaData.defaultTextType, 16777204, null);

    /**
     * Definition numbers run 0 to 14 but are not in declaration order: DATE takes 11, after 12 to
     * 14 above.
     */
    public static final MongoDBNativeType DATE_TYPE = // 3
            INSTANCE.newTimestamp(11, "DATE", "DATE", MongoDBAccessorToTimestamp.INSTANCE, 3, null);

    /**
     * TypeFactory methods
     */

    @Override
    public MongoDBNativeType newDecimal(int nativeDefinition, String nativeName, String nativeStorage,
            TypeAccessor<?, ?, ?> accessor, long maxCharLength, int maxDigit, String comment)
    {
        // The base factory builds the type first; its template must be an IntegerType or the casts
        // below throw. The template is then made case-insensitive and given the default collator.
        final MongoDBNativeType type =
                super.newDecimal(nativeDefinition, nativeName, nativeStorage, accessor, maxCharLength, maxDigit, comment);
        ((IntegerType) type.getTypeTemplate()).setCaseSensitive(false);
        ((IntegerType) type.getTypeTemplate()).setCollator(Collator.getDefault());
        return type;
    }

    @Override
    public MongoDBNativeType createType(ColumnDef px)
    {
        // Every column definition is wrapped in a MongoDBNativeType tied to this factory.
        return new MongoDBNativeType(this, px);
    }

    @Override
    public String getComplexTypeName(ComplexKind ck)
    {
        // Lists map to ARRAY and user-defined types to DOCUMENT; any other kind falls back to the
        // base naming.
        switch (ck)
        {
        case LIST:
            return "ARRAY";

        case UDT:
            return "DOCUMENT";

        default:
            return super.getComplexTypeName(ck);
        }
    }

    // these methods give the built in types for a Session.

    @Override
    public MongoDBNativeType getDefaultString(AbstractPhoenixSession session)
    {
        // Each default below ignores the session argument and always returns the same constant.
        return MongoDBTypeFactory.STRING_TYPE;
    }

    @Override
    public MongoDBNativeType getDefaultInteger(AbstractPhoenixSession session)
    {
        return MongoDBTypeFactory.INTEGER_TYPE;
    }

    @Override
    public MongoDBNativeType getDefaultJSON(AbstractPhoenixSession session)
    {
        // JSON values default to LONGVARCHAR, the long text type.
        return MongoDBTypeFactory.LONGVARCHAR_TYPE;
    }

    @Override
    public MongoDBNativeType getDefaultRaw(AbstractPhoenixSession session)
    {
        // Raw binary defaults to BINDATA.
        return MongoDBTypeFactory.BINDATA_TYPE;
    }
}
