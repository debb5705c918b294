/*
 * Turns connection properties into column type definitions. Each property key that starts with
 * "*type." gives a type id (the rest of the key, uppercased), and its value is a comma-separated
 * spec: native name, TypeKind constant, size or size.scale, flag letters, and an optional fifth
 * field. buildType derives size, scale and collation from the spec and passes them, with the
 * kind's converter, to the matching TypeFactory method. It also records the first types flagged z,
 * y or j as the default string, integer and JSON types. createType wraps a ColumnDef in a
 * ZephyrType, which reparses the same spec for its own flags.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ConnectionProperties;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.Collation;
import com.welrovo.jdbc.mongodb.phoenix.api.type.CollationMarkers;
import com.welrovo.jdbc.mongodb.phoenix.api.type.ColumnDef;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.AbstractTypeConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.AlphaType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.BetaType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.BigDecimalConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.BinaryType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.BitType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.BooleanConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.BooleanType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.ByteType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.DateConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.DateConverter2;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.DateHandler;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.DateParser;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.DecimalType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.DoubleConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.DoubleConverter2;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.FloatConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.FungibleDateConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.GammaType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.IntegerType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.LongConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.LongType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.PhpTimeConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.ShortConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.ShortType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.StringConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.StringConverter2;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.StringType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimeConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.TimestampHandler;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.UnsignedByteType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.UnsignedIntType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.UnsignedShortType;
import com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type.UuidConverter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.DateTimeTypeInfo;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.util.Map;

public class ZephyrTypeFactory extends TypeFactory
{

    static
    {
        // makes sure the date/time type info is loaded
        DateTimeTypeInfo dateTimeInfo = Collator.dateTimeInfo;
    }
    

    public ZephyrTypeFactory(ConnectionProperties props)
    {
        // The "*casesensitive" property sets the collation default for every type, and a single
        // spec's 'i' or 'I' flag can override it.
        boolean casesensitive = DigitWriter.isTrue((CharSequence) props.get("*casesensitive"));
        // Keys and values are cast to String, so a non-String key or a matching non-String value
        // throws ClassCastException; "*type.myint" yields the type id "MYINT".
        for (Map.Entry e: props.entrySet())
            if (((String) e.getKey()).startsWith("*type."))
                buildType(casesensitive, ((String) e.getKey()).substring(6).toUpperCase(), (String) e.getValue());
    }
    
    
    
    @Override
    public BaseType createType(ColumnDef meta)
    {
        return createColumnType(meta);
    }

    /**
     * Each call creates a new ZephyrType, which parses its flags from meta's type spec.
     */
    public ZephyrType createColumnType(ColumnDef meta)
    {
        return new ZephyrType(this, meta);
    }

    /**
     * Spec field 1 must name one of these constants exactly (after trimming), otherwise valueOf
     * throws IllegalArgumentException. Each constant's converter is handed to the TypeFactory
     * method, and ZephyrType checks two of them: StringConverter2 (ENUM) turns on the enum list
     * and FloatConverter (JSON) turns on JSON. REAL and FLOAT32 share a converter, and so do
     * DATETIME and TIMESTAMP.
     */
    private enum TypeKind
    {
        BCD(DecimalType.INSTANCE),
        BINARY(BinaryType.BINARY_INSTANCE),
        BIT(BitType.BIT_INSTANCE),
        BOOLEAN(BooleanType.BOOLEAN_INSTANCE),
        CHAR(StringType.STRING_INSTANCE),
        DATE(DateHandler.INSTANCE),
        DATETIME(TimestampHandler.INSTANCE),
        DECIMAL(BigDecimalConverter.INSTANCE),
        ELOQUADATETIME(DateConverter.INSTANCE),
        ENUM(StringConverter2.INSTANCE),
        FLOAT32(DoubleConverter.INSTANCE),
        FLOAT64(DoubleConverter2.INSTANCE),
        FUNGIBLEDATE(FungibleDateConverter.INSTANCE),
        GUID(UuidConverter.INSTANCE),
        JSON(FloatConverter.INSTANCE),
        LONGSTRING(BooleanConverter.INSTANCE),
        LONGVARBINARY(LongConverter.INSTANCE),
        LONGVARCHAR(ShortConverter.INSTANCE),
        PHPDATE(DateConverter2.INSTANCE2),
        PHPDATETIME(DateParser.INSTANCE),
        PHPTIME(PhpTimeConverter.INSTANCE),
        REAL(DoubleConverter.INSTANCE),
        SIGNED8(ByteType.INSTANCE),
        SIGNED16(ShortType.INSTANCE),
        SIGNED32(IntegerType.INSTANCE),
        SIGNED64(LongType.INSTANCE),
        STRING(StringConverter.STRING_INSTANCE),
        TIME(TimeConverter.TIME_INSTANCE),
        TIMESTAMP(TimestampHandler.INSTANCE),
        UNSIGNED8(UnsignedByteType.INSTANCE),
        UNSIGNED16(UnsignedShortType.INSTANCE),
        UNSIGNED32(UnsignedIntType.INSTANCE),
        VARBINARY(AlphaType.INSTANCE),
        VARCHAR(BetaType.INSTANCE),
        VARCHAR_IGNORECASE(GammaType.INSTANCE);

        private final AbstractTypeConverter<?> descriptor;

        TypeKind(AbstractTypeConverter<?> descriptor)
        {
            this.descriptor = descriptor;
        }


        public AbstractTypeConverter<?> getDescriptor()
        {
            return descriptor;
        }
    }

    
    private ZephyrType buildType(boolean casesensitive, String TYPEID, String desc)
    {
        // The same split as ZephyrType's constructor, so both read the flags and the fifth field
        // from the same positions.
        String x[] = desc.trim().replace("\t", "").split(",", 8);
        
        String nativeName = x[0].trim().toUpperCase();
        TypeKind typeKind = TypeKind.valueOf(x[1].trim());
        Integer size = null;
        Integer scale = null;
        
        // -2 marks a spec with no size field, -1 a size without a dot, and anything else the dot
        // position in "size.scale".
        int dotIndex = x.length > 2? x[2].indexOf('.'): -2;
        boolean p = casesensitive;
        String sx = x.length > 3? x[3]: "";
        // Lowercase 'i' is tested first, so a flag field holding both 'i' and 'I' gives
        // case-insensitive collation.
        if (sx.contains("i"))
            p = false; 
        else if (sx.contains("I"))
            p = true;

        // The 'l' flag raises the default size of a type with no size from 255 to 16777215;
        // ZephyrType reads the same flag as long data.
        boolean l = sx.contains("l");

        if (dotIndex == -2 || x[2].trim().length() == 0)
            size = l? 16777215: 255;
        else if (dotIndex == -1)
        {
            // For time kinds the number counts fractional-second digits: TIME with 3 gives scale 3
            // and size 12 (8 for hh:mm:ss, plus the dot and 3 digits), and TIMESTAMP with 6 gives
            // scale 6 and size 26 (19+1+6); with 0 the sizes are 8 and 19. Other kinds use the
            // number as the size and keep scale null.
            size = x[2].trim().equalsIgnoreCase("MAX")? 16777215: Integer.parseInt(x[2].trim());
            switch (typeKind)
            {
                case PHPTIME: 
                case TIME:
                    scale = size;
                    size = size == 0? 8: 9 + size;
                    break;
                case ELOQUADATETIME: 
                case PHPDATETIME: 
                case TIMESTAMP: 
                case DATETIME: 
                    scale = size;
                    size = size == 0? 19: 20 + size;
                    break;
            }
        }
        else
        {
            // "10.2" gives size 10, and gives scale 2 only for DECIMAL and BCD; other kinds drop
            // the fraction, so a time kind written this way falls back to the default scale of 3
            // below.
            size = Integer.parseInt(x[2].substring(0, dotIndex).trim());
            if (typeKind == TypeKind.DECIMAL || typeKind == TypeKind.BCD)
                scale = Integer.parseInt(x[2].substring(dotIndex + 1).trim());
        }
        
        AbstractTypeConverter<?> encoder = typeKind.getDescriptor();
        ZephyrType t = null;
        // Computed once for all kinds, but only the character kinds pass it on, and JSON always
        // uses case-sensitive collation.
        Collation collation = p? CollationMarkers.caseSensitive(): CollationMarkers.caseInsensitive();
        int count = getCount();

        // Every TypeKind constant has a case here. Date and time kinds get scale 3 when none was
        // parsed, and DATETIME alone becomes a timestamp with time zone. GUID is binary with a
        // fixed length of 16. The unsigned kinds map to the next wider signed type (UNSIGNED8 to
        // smallint, UNSIGNED16 to integer, UNSIGNED32 to bigint) so their full range fits.
        // Numeric, date and boolean kinds ignore the parsed size.
        switch (typeKind)
        {
            case DATETIME:
                t = (ZephyrType) newTimestampWithTimeZone(count, TYPEID, nativeName, encoder, scale == null? 3: scale, desc);
                break;
            case ELOQUADATETIME:
                t = (ZephyrType) newTimestamp(count, TYPEID, nativeName, encoder, scale == null? 3: scale, desc);
                break;
            case PHPDATETIME:
                t = (ZephyrType) newTimestamp(count, TYPEID, nativeName, encoder, scale == null? 3: scale, desc);
                break;
            case TIMESTAMP:
                t = (ZephyrType) newTimestamp(count, TYPEID, nativeName, encoder, scale == null? 3: scale, desc);
                break;
            case PHPTIME:
                t = (ZephyrType) newTime(count, TYPEID, nativeName, encoder, scale == null? 3: scale, desc);
                break;
            case TIME:
                t = (ZephyrType) newTime(count, TYPEID, nativeName, encoder, scale == null? 3: scale, desc);
                break;
            case BCD:
                t = (ZephyrType) newDecimal(count, TYPEID, nativeName, encoder, size, scale, desc);
                break;
            case DECIMAL:
                t = (ZephyrType) newDecimal(count, TYPEID, nativeName, encoder, size, scale, desc);
                break;
            case BINARY:
                t = (ZephyrType) newBinary(count, TYPEID, nativeName, encoder, size, desc);
                break;
            case LONGVARBINARY: 
                t = (ZephyrType) newBinary(count, TYPEID, nativeName, encoder, size, desc);
                break;
            case VARBINARY:
                t = (ZephyrType) newVarBinary(count, TYPEID, nativeName, encoder, size, desc);
                break;
            case BIT:
                t = (ZephyrType) newBit(count, TYPEID, nativeName, encoder, desc);
                break;
            case BOOLEAN:
                t = (ZephyrType) newBoolean(count, TYPEID, nativeName, encoder, desc);
                break;
            case CHAR:
                t = (ZephyrType) newChar(count, TYPEID, nativeName, encoder, collation, size, desc);
                break;
            case DATE:
                t = (ZephyrType) newDate(count, TYPEID, nativeName, encoder, desc);
                break;
            case FUNGIBLEDATE:
                t = (ZephyrType) newDate(count, TYPEID, nativeName, encoder, desc);
                break;
            case PHPDATE:
                t = (ZephyrType) newDate(count, TYPEID, nativeName, encoder, desc);
                break;
            case ENUM:
                t = (ZephyrType) newVarChar(count, TYPEID, nativeName, encoder, collation, size, desc);
                break;
            case JSON:
                t = (ZephyrType) newVarChar(count, TYPEID, nativeName, encoder, CollationMarkers.caseSensitive(), size, desc);
                break;
            case LONGSTRING:
                t = (ZephyrType) newVarChar(count, TYPEID, nativeName, encoder, collation, size, desc);
                break;
                
            case LONGVARCHAR:
                t = (ZephyrType) newLongVarChar(count, TYPEID, nativeName, encoder, collation, size, desc);
                break;
            case STRING:
                t = (ZephyrType) newVarChar(count, TYPEID, nativeName, encoder, collation, size, desc);
                break;
            case VARCHAR:
                t = (ZephyrType) newVarChar(count, TYPEID, nativeName, encoder, collation, size, desc);
                break;
            case REAL:
                t = (ZephyrType) newReal(count, TYPEID, nativeName, encoder, desc);
                break;
            case FLOAT32:
                t = (ZephyrType) newDouble(count, TYPEID, nativeName, encoder, desc);
                break;
            case FLOAT64:
                t = (ZephyrType) newDouble(count, TYPEID, nativeName, encoder, desc);
                break;
            case GUID:
                t = (ZephyrType) newBinary(count, TYPEID, nativeName, encoder, 16L, desc);
                break;
            case SIGNED8:
                t = (ZephyrType) newTinyInt(count, TYPEID, nativeName, encoder, desc);
                break;
            case SIGNED16:
                t = (ZephyrType) newSmallInt(count, TYPEID, nativeName, encoder, desc);
                break;
            case UNSIGNED8:
                t = (ZephyrType) newSmallInt(count, TYPEID, nativeName, encoder, desc);
                break;
            case SIGNED32:
                t = (ZephyrType) newInteger(count, TYPEID, nativeName, encoder, desc);
                break;
            case UNSIGNED16:
                t = (ZephyrType) newInteger(count, TYPEID, nativeName, encoder, desc);
                break;
            case SIGNED64:
                t = (ZephyrType) newBigInt(count, TYPEID, nativeName, encoder, desc);
                break;
            case UNSIGNED32:
                t = (ZephyrType) newBigInt(count, TYPEID, nativeName, encoder, desc);
                break;
            case VARCHAR_IGNORECASE:
                t = (ZephyrType) newVarCharIgnoreCase(count, TYPEID, nativeName, encoder, size, desc);
                break;
        }
        // Only the first type flagged 'z', 'y' or 'j' becomes the default, because later ones find
        // the field already set. A 'j' here also makes ZephyrType report the type as JSON, since
        // both read the same flag field.
        if (defaultStringType == null && sx.contains("z"))
            defaultStringType = t;
        if (defaultIntegerType == null && sx.contains("y"))
            defaultIntegerType = t;
        if (defaultJsonType == null && sx.contains("j"))
            defaultJsonType = t;
        return t;
    }
    

}
