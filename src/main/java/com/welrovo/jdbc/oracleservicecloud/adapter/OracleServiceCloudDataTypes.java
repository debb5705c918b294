/*
 * Native type codes are plain ints from 0 to TYPE_COUNT - 1, and the two fixed-point decimal types
 * sit past the list types at 25 and 26. Static tables are built once when the class loads.
 * NATIVE_NAMES gives a name per code, NATIVE_NAME_TO_TYPE maps names back to codes, and
 * PRIMITIVE_TYPES holds the scalar codes. The mapping methods convert between an AttributeType
 * with an optional custom type, a native code, a JDBC type code and a name. LONGTEXT comes from a
 * custom type marker rather than an ordinal, so mapToNativeType, mapToDataType and
 * mapToSqlType(int) each single it out. The remaining helpers sort codes and names into primitive,
 * list and named-ID groups.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.soap.ClassField;
import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.AttributeType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the driver's native type codes to the names, the AttributeType enum values and the
 * java.sql.Types codes used for columns.
 */
public class OracleServiceCloudDataTypes {
    /**
     * Private, because only the static members are meant to be used.
     */
    private OracleServiceCloudDataTypes() {}

    /**
     * Codes 0 to 24 are read as AttributeType ordinals by mapToNativeType and mapToDataType, so their
     * order must follow the AttributeType enum.
     */
    public static final int TYPE_BASE_64_BINARY = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_DATETIME = 3;
    public static final int TYPE_DECIMAL = 4;
    public static final int TYPE_ID = 5;
    public static final int TYPE_INTEGER = 6;
    public static final int TYPE_LONG = 7;
    public static final int TYPE_STRING = 8;
    public static final int TYPE_LONGTEXT = 9;

    public static final int TYPE_BOOLEAN_LIST = 10;
    public static final int TYPE_DATE_LIST = 11;
    public static final int TYPE_DATETIME_LIST = 12;
    public static final int TYPE_DECIMAL_LIST = 13;
    public static final int TYPE_ID_LIST = 14;
    public static final int TYPE_INTEGER_LIST = 15;
    public static final int TYPE_LONG_LIST = 16;
    public static final int TYPE_NAMED_ID = 17;
    public static final int TYPE_NAMED_ID_DELTA_LIST = 18;
    public static final int TYPE_NAMED_ID_LIST = 19;
    public static final int TYPE_NAMED_ID_HIERARCHY = 20;
    public static final int TYPE_NAMED_ID_HIERARCHY_LIST = 21;
    public static final int TYPE_OBJECT = 22;
    public static final int TYPE_OBJECT_LIST = 23;
    public static final int TYPE_STRING_LIST = 24;

    public static final int TYPE_FIXEDPOINT_DECIMAL = 25;
    public static final int TYPE_FIXEDPOINT_DECIMAL_LIST = 26;

    public static final int TYPE_COUNT = 27;

    /**
     * Sized TYPE_COUNT. Only the eleven codes set below are non-zero: ID is 2 and the other ten
     * are 1. Every list, named-ID and fixed-point code therefore reads 0, while OBJECT reads 1.
     */
    protected static final int[] TYPE_ARITY;
    static {
        TYPE_ARITY = new int[TYPE_COUNT];
        TYPE_ARITY[TYPE_BASE_64_BINARY] = 1;
        TYPE_ARITY[TYPE_BOOLEAN] = 1;
        TYPE_ARITY[TYPE_DATE] = 1;
        TYPE_ARITY[TYPE_DATETIME] = 1;
        TYPE_ARITY[TYPE_DECIMAL] = 1;
        TYPE_ARITY[TYPE_ID] = 2;
        TYPE_ARITY[TYPE_INTEGER] = 1;
        TYPE_ARITY[TYPE_LONG] = 1;
        TYPE_ARITY[TYPE_OBJECT] = 1;
        TYPE_ARITY[TYPE_STRING] = 1;
        TYPE_ARITY[TYPE_LONGTEXT] = 1;
    }

	public static final String NAME_BASE_64_BINARY = "BASE_64_BINARY";
	public static final String NAME_BOOLEAN = "BOOLEAN";
	public static final String NAME_DATE = "DATE";
	public static final String NAME_DATETIME = "DATETIME";
	public static final String NAME_DECIMAL = "DECIMAL";
	public static final String NAME_INTEGER = "INTEGER";
	public static final String NAME_ID = "ID";
	public static final String NAME_LONG = "LONG";
	public static final String NAME_STRING = "STRING";
	public static final String NAME_LONGTEXT = "LONGTEXT";

	public static final String NAME_BOOLEAN_LIST = "BOOLEAN_LIST";
	public static final String NAME_DATE_LIST = "DATE_LIST";
	public static final String NAME_DATETIME_LIST = "DATETIME_LIST";
	public static final String NAME_DECIMAL_LIST = "DECIMAL_LIST";
	public static final String NAME_ID_LIST = "ID_LIST";
	public static final String NAME_INTEGER_LIST = "INTEGER_LIST";
	public static final String NAME_LONG_LIST = "LONG_LIST";
	public static final String NAME_NAMED_ID = "NAMED_ID";
	public static final String NAME_NAMED_ID_DELTA_LIST = "NAMED_ID_DELTA_LIST";
	public static final String NAME_NAMED_ID_LIST = "NAMED_ID_LIST";
	public static final String NAME_NAMED_ID_HIERARCHY = "NAMED_ID_HIERARCHY";
	public static final String NAME_NAMED_ID_HIERARCHY_LIST = "NAMED_ID_HIERARCHY_LIST";
	public static final String NAME_OBJECT = "OBJECT";
	public static final String NAME_OBJECT_LIST = "OBJECT_LIST";
	public static final String NAME_STRING_LIST = "STRING_LIST";

    public static final String NAME_FIXEDPOINT_DECIMAL = "FIXEDPOINT_DECIMAL";
    public static final String NAME_FIXEDPOINT_DECIMAL_LIST = "FIXEDPOINT_DECIMAL_LIST";

	/**
	 * Cached copy of AttributeType.values(), indexed by ordinal in mapToDataType. Caching matters
	 * because values() allocates a new array on each call.
	 */
	private static final AttributeType[] ALL_DATA_TYPES = AttributeType.values();
    /**
     * Every slot from 0 to TYPE_COUNT - 1 is filled in the block below, not in code order, so a
     * new code needs its own assignment there.
     */
    private static final String[] NATIVE_NAMES = new String[TYPE_COUNT];
    private static final Map<String, Integer> NATIVE_NAME_TO_TYPE;
    private static final List<Integer> PRIMITIVE_TYPES;

    static {
        // Initialize native type names.
        NATIVE_NAMES[TYPE_BASE_64_BINARY] = NAME_BASE_64_BINARY;
        NATIVE_NAMES[TYPE_BOOLEAN] = NAME_BOOLEAN;
        NATIVE_NAMES[TYPE_BOOLEAN_LIST] =  NAME_BOOLEAN_LIST;
        NATIVE_NAMES[TYPE_DATE] = NAME_DATE;
        NATIVE_NAMES[TYPE_DATE_LIST] = NAME_DATE_LIST;
        NATIVE_NAMES[TYPE_DATETIME] = NAME_DATETIME;
        NATIVE_NAMES[TYPE_DATETIME_LIST] =  NAME_DATETIME_LIST;
        NATIVE_NAMES[TYPE_DECIMAL] = NAME_DECIMAL;
        NATIVE_NAMES[TYPE_DECIMAL_LIST] =  NAME_DECIMAL_LIST;
        NATIVE_NAMES[TYPE_ID] = NAME_ID;
        NATIVE_NAMES[TYPE_ID_LIST] =  NAME_ID_LIST;
        NATIVE_NAMES[TYPE_INTEGER] = NAME_INTEGER;
        NATIVE_NAMES[TYPE_INTEGER_LIST] =  NAME_INTEGER_LIST;        
        NATIVE_NAMES[TYPE_LONG] =  NAME_LONG;
        NATIVE_NAMES[TYPE_LONG_LIST] = NAME_LONG_LIST;
        NATIVE_NAMES[TYPE_NAMED_ID] = NAME_NAMED_ID;
        NATIVE_NAMES[TYPE_NAMED_ID_DELTA_LIST] = NAME_NAMED_ID_DELTA_LIST;
        NATIVE_NAMES[TYPE_NAMED_ID_LIST] = NAME_NAMED_ID_LIST;
        NATIVE_NAMES[TYPE_NAMED_ID_HIERARCHY] = NAME_NAMED_ID_HIERARCHY;
        NATIVE_NAMES[TYPE_NAMED_ID_HIERARCHY_LIST] = NAME_NAMED_ID_HIERARCHY_LIST;
        NATIVE_NAMES[TYPE_OBJECT] = NAME_OBJECT;
        NATIVE_NAMES[TYPE_OBJECT_LIST] = NAME_OBJECT_LIST;
        NATIVE_NAMES[TYPE_STRING] =  NAME_STRING;
        NATIVE_NAMES[TYPE_STRING_LIST] =  NAME_STRING_LIST;
        NATIVE_NAMES[TYPE_FIXEDPOINT_DECIMAL] = NAME_FIXEDPOINT_DECIMAL;
        NATIVE_NAMES[TYPE_FIXEDPOINT_DECIMAL_LIST] = NAME_FIXEDPOINT_DECIMAL_LIST;
        NATIVE_NAMES[TYPE_LONGTEXT] = NAME_LONGTEXT;

        // Reverse of NATIVE_NAMES. The names are all distinct, so each name maps back to its own
        // code; for example "DATE_LIST" maps to 11.
        NATIVE_NAME_TO_TYPE = new HashMap<String, Integer>();
        for (int i = 0; i < NATIVE_NAMES.length; i++) {
            NATIVE_NAME_TO_TYPE.put(NATIVE_NAMES[i], i);
        }

        // Filled in ascending code order with the ten codes isPrimitiveType accepts. It can call
        // that static method here because the method only reads compile-time constants.
        PRIMITIVE_TYPES = new ArrayList<Integer>(TYPE_COUNT);
        for (int i = 0; i < TYPE_COUNT; i++) {
            if (isPrimitiveType(i)) {
                PRIMITIVE_TYPES.add(Integer.valueOf(i));
            }
        }
    }

	/**
	 * Plain array lookup, so a code outside 0 to 26 throws ArrayIndexOutOfBoundsException.
	 */
	public static String mapNativeTypeToNativeName(int type) {
		return NATIVE_NAMES[type];
	}

	/**
	 * A matching custom type wins over the AttributeType, whatever that type is, and gives
	 * TYPE_LONGTEXT (9). Otherwise the result is the ordinal, and type.ordinal() throws
	 * NullPointerException when type is null.
	 */
	public static int mapToNativeType(AttributeType type, Long customType) {
        // This custom type marks a LONGTEXT field
        if (customType != null && customType.intValue() == 349525) {
            return TYPE_LONGTEXT;
        } else {
            return type.ordinal();
        }
	}
	
	/**
	 * AttributeType values not listed here, such as STRING_LIST, fall back to VARCHAR.
	 */
	public static int mapToSqlType(AttributeType type) {
		// Switches on the ordinal against the native code constants, which only works while the
		// two numberings coincide. For example, ordinal 6 hits TYPE_INTEGER and returns
		// Types.INTEGER.
		switch (type.ordinal()) {
            case TYPE_BASE_64_BINARY: return Types.LONGVARBINARY;
            case TYPE_BOOLEAN: return Types.BOOLEAN;
            case TYPE_DATE: return Types.DATE;
            case TYPE_DATETIME: return Types.TIMESTAMP;
            case TYPE_DECIMAL:
            case TYPE_FIXEDPOINT_DECIMAL:
                return Types.DOUBLE;
            case TYPE_ID:
            case TYPE_LONG:
                return 25; // HSQLDB BIGINT
            case TYPE_INTEGER: return Types.INTEGER;
            case TYPE_BOOLEAN_LIST:
            case TYPE_DATETIME_LIST:
            case TYPE_DATE_LIST:
            case TYPE_DECIMAL_LIST:
            case TYPE_FIXEDPOINT_DECIMAL_LIST:
            case TYPE_ID_LIST:
            case TYPE_INTEGER_LIST:
            case TYPE_LONG_LIST:
            case TYPE_NAMED_ID_DELTA_LIST:
            case TYPE_NAMED_ID_LIST:
            case TYPE_NAMED_ID_HIERARCHY_LIST:
            case TYPE_OBJECT_LIST:
                return 50; // HSQLDB ARRAY
            case TYPE_NAMED_ID:
            case TYPE_NAMED_ID_HIERARCHY:
            case TYPE_OBJECT:
                return Types.OTHER;
            case TYPE_STRING: return Types.VARCHAR;
		}
		return Types.VARCHAR;
	}

	/**
	 * Exact native names such as "NAMED_ID" are tried first, then the spellings "NamedID" and
	 * "NamedIDHierarchy". Any other name, known or not, becomes TYPE_OBJECT. A null name fails
	 * containsKey and then throws NullPointerException at equals.
	 */
	public static int mapNativeNameToNativeType(String nativeName) {
        if (NATIVE_NAME_TO_TYPE.containsKey(nativeName)) {
    		return NATIVE_NAME_TO_TYPE.get(nativeName);
        } else if (nativeName.equals("NamedID")) {
            return TYPE_NAMED_ID;
        } else if (nativeName.equals("NamedIDHierarchy")) {
            return TYPE_NAMED_ID_HIERARCHY;
        } else {
            return TYPE_OBJECT;
        }
	}

    /**
     * Scalar codes only. OBJECT, the named-ID codes, FIXEDPOINT_DECIMAL and every list code return
     * false.
     */
    public static boolean isPrimitiveType(int type) {
        switch (type) {
            case TYPE_BOOLEAN:
            case TYPE_DATE:
            case TYPE_DATETIME:
            case TYPE_DECIMAL:
            case TYPE_ID:
            case TYPE_INTEGER:
            case TYPE_LONG:
            case TYPE_STRING:
            case TYPE_BASE_64_BINARY:
            case TYPE_LONGTEXT:
                return true;
            default:
                return false;
        }
    }

	/**
	 * A field whose code is OBJECT is judged by the suffix of its data type name, because that
	 * code alone does not show whether it is a list. Other fields are judged by their code, and
	 * the custom type can still turn that code into LONGTEXT, which is not a list.
	 */
	public static boolean isListField(ClassField classField) {
        int type = mapToNativeType(classField.getDataType(), classField.getCustomType());
        if (type == TYPE_OBJECT) {
            return isListType(classField.getDataTypeName());
        } else {
            return isListType(type);
        }
	}

    /**
     * Accepts all thirteen list codes: 10 to 16, 18, 19, 21, 23, 24 and 26.
     */
    public static boolean isListType(int type) {
        switch (type) {
            case TYPE_BOOLEAN_LIST:
            case TYPE_DATETIME_LIST:
            case TYPE_DATE_LIST:
            case TYPE_DECIMAL_LIST:
            case TYPE_ID_LIST:
            case TYPE_INTEGER_LIST:
            case TYPE_LONG_LIST:
            case TYPE_NAMED_ID_DELTA_LIST:
            case TYPE_NAMED_ID_LIST:
            case TYPE_NAMED_ID_HIERARCHY_LIST:
            case TYPE_OBJECT_LIST:
            case TYPE_STRING_LIST:
            case TYPE_FIXEDPOINT_DECIMAL_LIST:
                return true;
            default:
                return false;
        }
    }

	/**
	 * Case-sensitive suffix test: "NamedIDList" counts as a list, "NamedIDLIST" does not, and a
	 * null name throws NullPointerException.
	 */
	public static boolean isListType(String dataTypeName) {
		return dataTypeName.endsWith("List");
	}

    /**
     * The same set as isListType(int) minus NAMED_ID_DELTA_LIST and NAMED_ID_HIERARCHY_LIST,
     * leaving eleven codes; NAMED_ID_LIST and OBJECT_LIST still count.
     */
    public static boolean isPrimitiveListType(int type) {
        switch (type) {
            case TYPE_BOOLEAN_LIST:
            case TYPE_DATE_LIST:
            case TYPE_DATETIME_LIST:
            case TYPE_DECIMAL_LIST:
            case TYPE_ID_LIST:
            case TYPE_INTEGER_LIST:
            case TYPE_LONG_LIST:
            case TYPE_NAMED_ID_LIST:
            case TYPE_OBJECT_LIST:
            case TYPE_STRING_LIST:
            case TYPE_FIXEDPOINT_DECIMAL_LIST:
                return true;
            default:
                return false;
        }
    }

    /**
     * Matches the referenced class name against three exact names, one of which,
     * "NamedReadOnlyID", has no List suffix.
     */
    public static boolean isNamedIDList(ClassReference classOrRef) {
        String name = classOrRef.getReferencedClass().getName();
        return name.equals("NamedIDList")
                || name.equals("NamedReadOnlyIDList")
                || name.equals("NamedReadOnlyID");
    }

	/**
	 * Size of the list collected at class load, which is 10 with the current isPrimitiveType.
	 */
	public static int getTypeIdCount() {
	    return PRIMITIVE_TYPES.size();
	}

    /**
     * True only for 17 and 20; the named-ID list codes return false.
     */
    public static boolean isNamedIDType(int type) {
        return type == TYPE_NAMED_ID || type == TYPE_NAMED_ID_HIERARCHY;
    }

    /**
     * This string overload accepts "NamedID" and "NamedIDDelta", a different pair from the int
     * overload, which takes the hierarchy type instead of a delta type.
     */
    public static boolean isNamedIDType(String ds) {
        return ds.equals("NamedID") || ds.equals("NamedIDDelta");
    }

    /**
     * Indexes the cached enum array by code, so any code at or past the number of AttributeType
     * values throws ArrayIndexOutOfBoundsException.
     */
    public static AttributeType mapToDataType(int nativeType) {
    	// LONGTEXT is handled as STRING
    	if (nativeType == TYPE_LONGTEXT) {
    		// LONGTEXT has no AttributeType of its own, so the STRING value is returned in its place.
    		return ALL_DATA_TYPES[TYPE_STRING];
    	} else {
    		return ALL_DATA_TYPES[nativeType];
    	}
    }

	/**
	 * Example: code 9 gives Types.LONGVARCHAR here, while code 8 goes through mapToDataType to
	 * STRING and comes out as VARCHAR.
	 */
	public static int mapToSqlType(int nativeType) {
        if (nativeType == TYPE_LONGTEXT) {
            // Checked before the AttributeType mapping, because after that mapping LONGTEXT would
            // become STRING and come out as VARCHAR.
            return Types.LONGVARCHAR;
        }
		return mapToSqlType(mapToDataType(nativeType));
	}

    /**
     * True only for the native codes 8 (STRING) and 9 (LONGTEXT). The argument is compared with
     * native type codes, not java.sql.Types values.
     */
    static boolean sqlTypeHasCase(int sqlType) {
        return sqlType == TYPE_STRING || sqlType == TYPE_LONGTEXT;
    }
}
