package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.convert.Converter;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one database type as the driver sees it: native id and names, canonical DataType,
 * template, accessor and formatting. Each instance also takes a rank among the types of the same
 * JDBC type built by its factory.
 */
public class BaseType {

	public static final int MAX_BYTE_VALUE = 255; // from 0 to 0xFF
	public static final int MAX_13_BIT_VALUE = 8191; // from 0 to 0x1FFF
	public static final int MAX_24_BIT_VALUE = 16777215;

	public static final Object ISO_FORMAT = "ISO";
	public static final Object EPOCH_FORMAT = "EPOCH";
	public static final Object WWW_FORMAT = "WWW";
	public static final Object ODATA2_FORMAT = "ODATA2";
	public static final Object ODATA4_FORMAT = "ODATA4";
	public static final Object ELOQUA_FORMAT = "ELOQUA";

	/*
	 * Formatting names compared by identity against getFormatting(); setFormatting interns known
	 * names to these instances.
	 */
	public static final String DEFAULT_FORMAT = "DEFAULT";
	public static final String MILLIS_FORMAT = "MILLIS";
	public static final String QUOTED_FORMAT = "QUOTED";
	public static final String QUOTED_TYPED_FORMAT = "QUOTEDTYPED";
	public static final String EMPTY_FOR_NULL_FORMAT = "EMPTYFORNULL";
	public static final String FORMAT_CODE = "CODE";
	public static final String FORMAT_EMPTY = "EMPTY";
	public static final String FORMAT_EPOCH = (String) EPOCH_FORMAT;
	public static final String FORMAT_HTTP = "HTTP";
	public static final String FORMAT_ISO = (String) ISO_FORMAT;
	public static final String FORMAT_SQL = "SQL";
	public static final String FORMAT_SQL_LITERAL = "SQLLITERAL";
	public static final String JSON = "JSON";
	public static final String SHELL = "SHELL";
	public static final String TEXT = "TEXT";
	public static final String QUOTED_LITERAL = "QUOTEDLITERAL";
	public static final String SUFFIXED_LITERAL = "SUFFIXEDLITERAL";
	public static final String HEX_LITERAL = "HEXLITERAL";
	public static final String BASE64_LITERAL = "BASE64LITERAL";

	/**
	 * Maps known format names to the constant instances, so a stored format can be one of the
	 * shared constants above.
	 */
	private static final Map<String, String> INTERNED_FORMATS;
	static {
		INTERNED_FORMATS = new HashMap<String, String>();
		INTERNED_FORMATS.put((String) ISO_FORMAT, (String) ISO_FORMAT);
		INTERNED_FORMATS.put((String) EPOCH_FORMAT, (String) EPOCH_FORMAT);
		INTERNED_FORMATS.put((String) WWW_FORMAT, (String) WWW_FORMAT);
		INTERNED_FORMATS.put((String) ODATA2_FORMAT, (String) ODATA2_FORMAT);
		INTERNED_FORMATS.put((String) ODATA4_FORMAT, (String) ODATA4_FORMAT);
		INTERNED_FORMATS.put((String) ELOQUA_FORMAT, (String) ELOQUA_FORMAT);
		for (String f : new String[] { DEFAULT_FORMAT, MILLIS_FORMAT, QUOTED_FORMAT, QUOTED_TYPED_FORMAT,
				EMPTY_FOR_NULL_FORMAT, FORMAT_CODE, FORMAT_EMPTY, FORMAT_HTTP, FORMAT_SQL, FORMAT_SQL_LITERAL,
				JSON, SHELL, TEXT, QUOTED_LITERAL, SUFFIXED_LITERAL, HEX_LITERAL, BASE64_LITERAL })
			INTERNED_FORMATS.put(f, f);
	}

	/**
	 * Returns the shared constant for a known name, otherwise the argument itself. Null stays
	 * null.
	 */
	public static final String internFormat(String format) {
		String got = INTERNED_FORMATS.get(format);
		return got == null ? format : got;
	}

	/***************************************************************************
	 * The <code>Collator</code> is the template for this type, giving its
	 * precision, scale and collation
	 */
	final Collator template;

	/***************************************************************************
	 * The <code>TypeAccessor</code> controls the conversion of values to and
	 * from Java objects.
	 */
	private final TypeAccessor<?, ?, ?> accessor;

	/***************************************************************************
	 * The <code>DataType</code> is the canonical type for this database type.
	 * Several <code>BaseType</code> objects can share a single
	 * <code>DataType</code>.
	 */
	private final DataType pxSqlType;

	/***************************************************************************
	 * The index of the type in the target database.
	 */
	private final int nativeTypeId;

	/***************************************************************************
	 * The internal name assigned to the type. This name is known to the
	 * database backend.
	 */
	private final String internalNativeName;

	/***************************************************************************
	 * The external name assigned to the type, commonly known as the JDBC name.
	 */
	private final String externalNativeName;

	/***************************************************************************
	 * The rank assigned to the type among the types created by the same
	 * factory with the same JDBC type, counted from 1 in order of creation.
	 */
	private final int rank;

	/***************************************************************************
	 * The formatting string for the values of this type
	 */
	private String formatting;

	/***************************************************************************
	 * The literals for true and false, derived from the formatting
	 */
	private String[] booleanLiterals;

	/***************************************************************************
	 * Construct an instance. The precision, scale and collation are provided
	 * by the template of the <code>ColumnDef</code> argument.
	 * 
	 * @param factory
	 *            the factory keeping the ranks of the types
	 * @param template
	 *            the column definition to use for type information
	 */
	protected BaseType(TypeFactory<?> factory, ColumnDef template) {
		nativeTypeId = template.nativeTypeId;
		internalNativeName = template.internalNativeName;
		externalNativeName = template.externalNativeName;
		accessor = template.accessor;
		pxSqlType = template.pxSqlType;
		this.template = template.template;
		// Reads and bumps the factory's counter for this JDBC type. The first type gets rank 1,
		// the next rank 2, so changing the order of construction changes the ranks.
		Integer got = factory.ranks().get(pxSqlType.getVendorType());
		Integer rank = got == null ? 1 : got + 1;
		factory.ranks().put(pxSqlType.getVendorType(), rank);
		this.rank = rank;
		// Numeric types report signed (false). All other types report null, meaning the attribute
		// does not apply.
		switch (pxSqlType) {
		case BigInt:
		case Integer:
		case TinyInt:
		case SmallInt:
		case Decimal:
		case Numeric:
		case Double:
		case Float:
		case Real:
			unsignedAttributes = false;
			break;
		default:
			unsignedAttributes = null;
		}
	}

	/***
	 * Return the native type ID
	 * 
	 * @return the index of the type in the database
	 */
	public final int getNativeTypeId() {
		return nativeTypeId;
	}

	/**
	 * Returns the rank of the type among the types with the same JDBC type
	 * 
	 * @return the type's rank, starting at 1
	 */
	public final int getRank() {
		return rank;
	}

	/***
	 * Return the accessor converting values of this type
	 * 
	 * @return the type accessor
	 */
	public final TypeAccessor<?, ?, ?> getAccessor() {
		return accessor;
	}

	/***
	 * Return the internal name for this declared type
	 * 
	 * @return the backend native type name
	 */
	public final String getInternalNativeName() {
		return internalNativeName;
	}

	/***
	 * Return the external (more standard) name for this declared type
	 * 
	 * @return the external (global) name for the type
	 */
	public final String getExternalNativeName() {
		return externalNativeName;
	}

	/***
	 * Return the canonical PhoenixSQL type
	 * 
	 * @return the memory type closest to the declared database type
	 */
	public final DataType getPxSqlType() {
		return pxSqlType;
	}

	/***
	 * Return the SQL type of the canonical memory class
	 * 
	 * @return the SQL type for the memory type closest to the declared database
	 *         type
	 */
	public final int getSqlType() {
		return pxSqlType.getSqlType();
	}

	/**
	 * Return the ordinal value of the canonical Phoenix SQL type
	 * 
	 * @return the index of the type in the PhoenixSQL enum
	 */
	public final int getPxSqlTypeOrdinal() {
		return pxSqlType.ordinal();
	}

	/***
	 * Return the Phoenix SQL value convertor, used to populate data in the type
	 * 
	 * @return the value convertor for the SQL data type
	 */
	public final Converter<?> getConvertor() {
		return pxSqlType.getConverter();
	}

	/***
	 * Return the JDBC type for this field
	 * 
	 * @return the JDBC type defined by JDBC standard
	 */
	public final int getJDBCType() {
		return pxSqlType.getVendorType();
	}

	/***
	 * Return the Java type code for this field
	 * 
	 * @return the Java type code of the canonical type
	 */
	public final int getJavaType() {
		return pxSqlType.getRadix();
	}

	/*
	 * Returns the template for this type object
	 */
	public final AggregateSpec getTypeTemplate() {
		return template;
	}

	/***
	 * Returns the precision of this type
	 * 
	 * @return the JDBC precision of the template
	 */
	public int getJDBCPrecision() {
		return template.getJDBCPrecision();
	}

	/***
	 * Return the scale of this type
	 * 
	 * @return the JDBC scale of the template
	 */
	public int getJDBCScale() {
		return template.getJDBCScale();
	}

	/***
	 * Return the profile string for an object
	 * 
	 * @return the profile string, null by default
	 * 
	 */
	public String getProfileString() {
		return null;
	}

	/***
	 * Return whether this is a string type
	 * 
	 * @return if the template is for a text
	 */
	public boolean isString() {
		return template.isTextType();
	}

	/***
	 * If this is a string, return any collation declared
	 * 
	 * @return the collation declared, or null
	 */
	public Collation getCollation() {
		return template.collation();
	}

	/***
	 * If this is a string, indicate whether the string case is significant in
	 * collation
	 * 
	 * @return true if case is significant; false for no collation
	 */
	public Boolean isCaseSensitive() {
		Collation collation = template.collation();
		// A type with no collation is reported as not case sensitive.
		return (collation == null) ? false : collation.isCaseSensitive();
	}

	/***
	 * Return whether this is a boolean type
	 * 
	 * @return if the template is for a boolean
	 */
	public boolean isBoolean() {
		// The java.sql.Types code of the template decides this and the other type tests below.
		switch (template.sqlType) {
		case Types.BOOLEAN:
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether this is a date (no time, no zone) type
	 * 
	 * @return if the template is for a date
	 */
	public boolean isDate() {
		switch (template.sqlType) {
		case Types.DATE:
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether this is a time type (no date)
	 * 
	 * @return if the template is for a time value
	 */
	public boolean isTime() {
		switch (template.sqlType) {
		case Types.TIME:
		case 94: // time with zone
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether this is a timestamp type
	 * 
	 * @return if the value is a timestamp value
	 */
	public boolean isTimestamp() {
		switch (template.sqlType) {
		case Types.TIMESTAMP:
		case 95: // timestamp with zone
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether this type has dates
	 * 
	 * @return if the type is a date or timestamp type
	 */
	public boolean hasDate() {
		switch (template.sqlType) {
		case Types.DATE:
		case Types.TIMESTAMP:
		case 95: // timestamp with zone
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether this type has a time
	 * 
	 * @return if the type is a time or timestamp type
	 */
	public boolean hasTime() {
		switch (template.sqlType) {
		case Types.TIME:
		case Types.TIMESTAMP:
		case 94: // time with zone
		case 95: // timestamp with zone
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether this type has a timezone
	 * 
	 * @return true if the type is a date and/or time type with a time zone
	 */
	public boolean hasZone() {
		switch (template.sqlType) {
		case 94: // time with zone
		case 95: // timestamp with zone
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether this is a floating point type
	 * 
	 * @return true if the type is a float or double
	 */
	public boolean isFloatingPoint() {
		switch (template.sqlType) {
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return whether the values of this type are numeric
	 * 
	 * @return true if the type is a numeric type
	 */
	public boolean isNumeric() {
		switch (template.sqlType) {
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case 25:
			return true;
		default:
			return false;
		}
	}

	/***
	 * Return the precision source for the underlying type
	 * 
	 * @return the precision source of the canonical type
	 */
	public int getPrecisionSource() {
		return pxSqlType.getSearchable();
	}

	/***
	 * Returns true if the type accepts a scale
	 * 
	 * @return true if the type has a scale (not just a precision)
	 */
	public boolean acceptsScale() {
		return template.acceptsScale();
	}

	/***
	 * Return the minimum scale for the type
	 * 
	 * @return the minimum scale for the type
	 */
	public Integer getMinScale() {
		// Scale bounds are capped at the precision, so a bound of 30 with precision 10 reports 10.
		// Null when the template gives no bound.
		Integer max = template.getMinScale();
		return max == null ? null : Math.min(max.intValue(), template.getJDBCPrecision());
	}

	/***
	 * Return the declared scale for this type
	 * 
	 * @return the scale of the type
	 */
	public int getScale() {
		return getJDBCScale();
	}

	/***
	 * Return the maximum scale for the type
	 * 
	 * @return the maximum scale for the type
	 */
	public Integer getMaxScale() {
		Integer max = template.getMaxScale();
		return max == null ? null : Math.min(max.intValue(), template.getJDBCPrecision());
	}

	/***
	 * Return the precision radix, for numeric types
	 * 
	 * @return 10, 2 or null
	 */
	public Integer getPrecisionRadix() {
		// Exact numeric types count digits in base 10 and floating types count bits. Any other
		// type gives null.
		switch (template.sqlType) {
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case 25:
			return Integer.valueOf(10);
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return Integer.valueOf(2);
		default:
			return null;
		}
	}

	/**
	 * Whether values for this type are nullable
	 */
	protected boolean nullable = true;

	/***
	 * Return whether values are nullable
	 */
	public boolean isNullable() {
		return nullable;
	}

	/**
	 * Unsigned attribute: false for numeric types, null otherwise
	 */
	protected Boolean unsignedAttributes;

	/**
	 * Return unsigned attributes for this type
	 * 
	 * @return the unsigned attribute, or null if not numeric
	 */
	public Boolean getUnsignedAttributes() {
		return unsignedAttributes;
	}

	/**
	 * Whether this type is auto-incremental
	 */
	protected Boolean autoIncrement = false;

	/**
	 * Return whether the column is auto-incremented
	 * 
	 * @return for numeric values, whether values are bound when inserted
	 */
	public Boolean isAutoIncrement() {
		return autoIncrement;
	}

	/***
	 * Return whether errors can be ignored when processing
	 * 
	 * @return if errors during processing should be ignored
	 */
	public boolean isErrorIgnorable() {
		return false;
	}

	/***
	 * Return whether the object is an array type
	 * 
	 * @return true if the type is an array
	 */
	public boolean isArray() {
		return false;
	}

	/***
	 * Whether the object is to be hash searched
	 * 
	 * @return true if the type is a hash
	 */
	public boolean isHash() {
		return false;
	}

	/***
	 * Whether the data items are or can be coerced as JSON strings
	 */
	protected boolean json = false;

	/***
	 * Set whether the type is JSON
	 * 
	 * @param json
	 *            the new <code>json</code> attribute
	 */
	public void setJSON(boolean json) {
		this.json = json;
	}

	/***
	 * Return whether the data items are or can be coerced as JSON strings
	 * 
	 * @return the <code>json</code> attribute
	 */
	public boolean isJSON() {
		return json;
	}

	/***
	 * Return whether this is a binary type
	 */
	public boolean isBinary() {
		return template.isBinaryType();
	}

	/***
	 * Returns whether the binary column holds long data
	 * 
	 * @return true if the column holds long data
	 */
	public boolean isLongData() {
		return false;
	}

	/***
	 * Return the formatting string for the values of this type
	 * 
	 */
	public String getFormatting() {
		return formatting;
	}

	/***
	 * Set the formatting string for the type
	 * 
	 * @param formatting
	 *            the formatting string
	 */
	public void setFormatting(String formatting) {
		// Known names are stored as the shared constants. Boolean literals already derived from an
		// earlier formatting are kept.
		this.formatting = internFormat(formatting);
	}

	/***
	 * Return the boolean literal signalling true
	 * 
	 * @return the string signalling TRUE in a literal
	 */
	public String getTrue() {
		initializeBooleans();
		return booleanLiterals[0];
	}

	/***
	 * Return the boolean literal signalling false
	 * 
	 * @return the string signalling FALSE in a literal
	 */
	public String getFalse() {
		initializeBooleans();
		return booleanLiterals[1];
	}

	/**
	 * Initialize the boolean literals from a formatting of the form
	 * "true/false"; OData formats use the defaults
	 */
	private void initializeBooleans() {
		// Literals are derived once, on first use, and then cached.
		if (booleanLiterals != null)
			return;
		// The text splits at the first slash and each side is trimmed, so "Y / N" gives "Y" and
		// "N", and "a/b/c" gives "a" and "b/c". Null, slash-free and OData formats give "true" and
		// "false".
		int index = formatting == null ? -1 : formatting.indexOf('/');
		if (index == -1 || ODATA2_FORMAT.equals(formatting)
				|| ODATA4_FORMAT.equals(formatting)) {
			booleanLiterals = new String[] { "true", "false" };
		} else {
			booleanLiterals = new String[] {
					formatting.substring(0, index).trim(),
					formatting.substring(index + 1).trim() };
		}
	}
}
