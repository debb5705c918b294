/*
 * Registers the driver's configurable connection properties on a single template: the constructor
 * adds each property with its name, a short string, a number, a default, and for integer and
 * string entries a lower and upper bound, plus an optional validator or handler. The public
 * constants hold the property names, defaults, limits and allowed enum values used in those calls.
 * Option arrays not declared here, such as STRIP_OR_INCLUDE and SUFFIX_OPTIONS, come from the
 * PropertyTemplateProvider hierarchy. The private constructor runs once, when INSTANCE is
 * initialised.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyValidators;
import com.welrovo.jdbc.mongodb.phoenix.api.props.PropertyTemplateProvider;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyHandler;

public class MongoDBConfigTemplate extends PropertyTemplateProvider {

	/**
	 * Its property name, ArrayNormalizationThreshold, has no KEY_ constant and appears only as a
	 * literal in the constructor, with bounds 0 to Integer.MAX_VALUE.
	 */
	public static final int DEFAULT_ARRAY_NORMALIZATION_THRESHOLD = 12;

	public static final String KEY_COLUMN_DISCOVERY_ARRAY_LIMIT = "ColumnDiscoveryArrayLimit";
	/**
	 * The default equals the minimum, so -1 is both the starting value and the lowest one the
	 * property accepts.
	 */
	public static final int DEFAULT_COLUMN_DISCOVERY_ARRAY_LIMIT = -1;
	public static final int MIN_COLUMN_DISCOVERY_ARRAY_LIMIT = -1;

	/** Sample size to use when discovering fields. */
	public static final String KEY_COLUMN_DISCOVERY_SAMPLE_SIZE = "ColumnDiscoverySampleSize";
	public static final int DEFAULT_COLUMN_DISCOVERY_SAMPLE_SIZE = 1000;
	public static final int MIN_COLUMN_DISCOVERY_SAMPLE_SIZE = 0;

	public static final int DEFAULT_COMPRESS_MAP_SIZE = 10240;
	public static final int MIN_COMPRESS_MAP_SIZE = 0;
	/**
	 * 100 * 1024 * 1024 = 104857600 is the largest CompressMap value; the default of 10240 sits
	 * well inside 0..104857600.
	 */
	public static final int MAX_COMPRESS_MAP_SIZE = 100 * 1024 * 1024;

	public static final String VALUE_INCLUDE_PREFIX = "Include";

	public static final String VALUE_STRIP_SUFFIX = "Strip";

	public static final String KEY_DEFAULT_VARCHAR_SIZE = "DefaultVarcharSize";

	/**
	 * Text default of the DefaultVarcharSize string property, checked by
	 * MongoDBDefaultVarcharMultiplierValidator; it states the same 1.5 that
	 * DEFAULT_VARCHAR_SIZE_MULTIPLIER holds as a double, and nothing in this class ties the two
	 * together, so changing one leaves the other as it is.
	 */
	public static final String VALUE_DEFAULT_VARCHAR_SIZE_MULTIPLIER_TEXT = "1.5x"; //$NON-NLS-1$

	public static final String KEY_DEFAULT_VARCHAR_SIZE_DOUBLE = "DefaultVarcharSizeDouble";

	public static final double DEFAULT_VARCHAR_SIZE_MULTIPLIER = 1.5;

	public static final String KEY_DEFAULT_VARCHAR_SIZE_MULTIPLIER = "DefaultVarcharSizeMultiplier";

	public static final boolean DEFAULT_DEFAULT_VARCHAR_SIZE_MULTIPLIER_ENABLED = true;

	public static final String VALUE_EXCLUDE_DELETED_ROWS = "Exclude";

	public static final boolean DEFAULT_ENABLE_CATALOG_SUPPORT = false;

	/**
	 * With a minimum of 0 and a maximum of 1, FlattenArrayBase accepts only two values, and the
	 * default is the upper one.
	 */
	public static final int DEFAULT_FLATTEN_ARRAY_BASE = 1;
	public static final int MIN_FLATTEN_ARRAY_BASE = 0;
	public static final int MAX_FLATTEN_ARRAY_BASE = 1;

	public static final String VALUE_UPPER_IDENTIFIER_CASE = "Upper"; 

	public static final boolean DEFAULT_JSON_COLUMNS = false;

	public static final int MIN_KEYWORD_CONFLICT_SUFFIX = 0;
	/**
	 * Passed to KeywordConflictSuffix in the same bound slots that LeadingUnderscoreReplacement
	 * fills with its length limits; that property's default is null.
	 */
	public static final int MAX_KEYWORD_CONFLICT_SUFFIX = 5;

	public static final String KEY_LEADING_UNDERSCORE_REPLACEMENT = "LeadingUnderscoreReplacement"; 

	/**
	 * A single character, which fits the 1..128 length bounds given below.
	 */
	public static final String DEFAULT_LEADING_UNDERSCORE_REPLACEMENT = "_";

	/** The minimum length of the replacement for the _ character. */
	public static final int MIN_LEADING_UNDERSCORE_REPLACEMENT_LENGTH = 1;

	/** The maximum length of the replacement for the _ character. */
	public static final int MAX_LEADING_UNDERSCORE_REPLACEMENT_LENGTH = 128;

	public static final boolean DEFAULT_LEGACY_VIRTUAL_KEYS = false;

	public static final boolean DEFAULT_LOCAL_TABLES = false;

	public static final boolean DEFAULT_PERSIST_META_MAP = false;

	public static final String KEY_MAX_VARCHAR_SIZE = "MaxVarcharSize";
	/**
	 * MaxVarcharSize and MinVarcharSize are both registered with a lower bound of 1 and an upper
	 * bound of Integer.MAX_VALUE.
	 */
	public static final int DEFAULT_MAX_VARCHAR_SIZE = 16777203;
	public static final int MIN_MAX_VARCHAR_SIZE = 1;

	public static final String KEY_MIN_VARCHAR_SIZE = "MinVarcharSize";
	public static final int DEFAULT_MIN_VARCHAR_SIZE = 1;
	public static final int MIN_MIN_VARCHAR_SIZE = 1;

	public static final boolean DEFAULT_MAP_SYSTEM_COLUMN_NAMES = false;

	public static final String DEFAULT_POSITION_NAME = "position";

	/**
	 * Length bounds for PositionName; the default "position" has 8 characters, within 1..20.
	 */
	public static final int MIN_POSITION_NAME_LENGTH = 1;

	public static final int MAX_POSITION_NAME_LENGTH = 20;

	public static final String DEFAULT_QUALIFY_NORMALIZED_NAMES = "Table";

	public static final int DEFAULT_SCHEMA_DEPTH = 100;
	public static final int MIN_SCHEMA_DEPTH = 0;
	/**
	 * The default depth equals the maximum, 100.
	 */
	public static final int MAX_SCHEMA_DEPTH = 100;

	public static final String KEY_SCHEMA_FILTER = "SchemaFilter";
	public static final String DEFAULT_SCHEMA_FILTER = "";

	/**
	 * Passed whole to addEnumProperty for SchemaFormat; DEFAULT_SCHEMA_FORMAT matches its third
	 * entry.
	 */
	public static final String[] SCHEMA_FORMAT_OPTIONS = { "NormalizeAll", "Flatten", "Mixed", null, null };
	public static final String DEFAULT_SCHEMA_FORMAT = "Mixed";

	public static final boolean DEFAULT_SHOW_INTERNAL_TABLES = true;

	public static final String VALUE_INCLUDE_SPECIAL_CHARS = "Include"; 

	public static final int MIN_SUBTRACT_TABLES = 0;
	public static final int MAX_SUBTRACT_TABLES = 10240;

	/** How timestamps are represented. */
	public static final String KEY_TIMESTAMP_FORMAT = "TimestampFormat";

	public static final String VALUE_FORMAT_HEX = "hex"; //$NON-NLS-1$
	public static final String VALUE_FORMAT_BIGINT = "bigint"; //$NON-NLS-1$
	public static final String VALUE_FORMAT_BSON = "bson"; //$NON-NLS-1$
	public static final String VALUE_FORMAT_JSON = "json"; //$NON-NLS-1$
	public static final String VALUE_FORMAT_TEXT = "text"; //$NON-NLS-1$

	/**
	 * Each index is the position of the matching value in TIMESTAMP_FORMAT_OPTIONS, so reordering
	 * that array means renumbering these.
	 */
	public static final int INDEX_FORMAT_HEX = 0;
	public static final int INDEX_FORMAT_BIGINT = 1;
	public static final int INDEX_FORMAT_BSON = 2;
	public static final int INDEX_FORMAT_JSON = 3;
	public static final int INDEX_FORMAT_TEXT = 4;

	public static final String[] TIMESTAMP_FORMAT_OPTIONS = { VALUE_FORMAT_HEX, VALUE_FORMAT_BIGINT, VALUE_FORMAT_BSON, VALUE_FORMAT_JSON,
			VALUE_FORMAT_TEXT };

	/**
	 * bigint sits at INDEX_FORMAT_BIGINT, position 1, in TIMESTAMP_FORMAT_OPTIONS.
	 */
	public static final String DEFAULT_TIMESTAMP_FORMAT = VALUE_FORMAT_BIGINT;

	public static final boolean DEFAULT_UPPERCASE_IDENTIFIERS = true;

	public static final boolean DEFAULT_USE_INTEGRATION_NAMES = false;

	public static final String KEY_VARCHAR_THRESHOLD = "VarcharThreshold";

	public static final int DEFAULT_VARCHAR_THRESHOLD = 4000;

	/**
	 * The array fields above are not compile-time constants and are assigned in textual order, so
	 * INSTANCE must stay declared after SCHEMA_FORMAT_OPTIONS and TIMESTAMP_FORMAT_OPTIONS;
	 * declared earlier, the constructor would read them as null.
	 */
	public static final MongoDBConfigTemplate INSTANCE = new MongoDBConfigTemplate();

	private MongoDBConfigTemplate() {
		super("com.welrovo.jdbc.mongodb.MongoDBLocal");
		
		// The registrations below are listed in alphabetical order of property name.
		getTemplate().addIntegerProperty("ArrayNormalizationThreshold", "art", 102, DEFAULT_ARRAY_NORMALIZATION_THRESHOLD, 0,
				Integer.MAX_VALUE, null); //$NON-NLS-1$
		getTemplate().addIntegerProperty(KEY_COLUMN_DISCOVERY_ARRAY_LIMIT, "cdal", 78, DEFAULT_COLUMN_DISCOVERY_ARRAY_LIMIT, MIN_COLUMN_DISCOVERY_ARRAY_LIMIT,
				Integer.MAX_VALUE, null); //$NON-NLS-1$
		getTemplate().addIntegerProperty(KEY_COLUMN_DISCOVERY_SAMPLE_SIZE, "cdss", 98, DEFAULT_COLUMN_DISCOVERY_SAMPLE_SIZE,
				MIN_COLUMN_DISCOVERY_SAMPLE_SIZE, Integer.MAX_VALUE, null); //$NON-NLS-1$
		getTemplate().addIntegerProperty("CompressMap", "csm", 74, DEFAULT_COMPRESS_MAP_SIZE, MIN_COMPRESS_MAP_SIZE, MAX_COMPRESS_MAP_SIZE, null); //$NON-NLS-1$
		// Only the default is set here; the allowed values come from the inherited
		// STRIP_OR_INCLUDE array.
		getTemplate().addEnumProperty("CustomPrefix", "cpx", 73, VALUE_INCLUDE_PREFIX, STRIP_OR_INCLUDE, null); //$NON-NLS-1$
		
		// The default is null, which is passed as Object so the call matches the intended
		// addRangeProperty overload. The null PropertyHandler is cast for the same reason.
		getTemplate().addStringProperty("CustomPrefixName", "cpxn", 75, (Object) null, 0,Integer.MAX_VALUE, (PropertyHandler) null); //$NON-NLS-1$
		
		// Of all the enum entries, only this one passes a validator,
		// PropertyValidators.SUFFIX_VALIDATOR.
		getTemplate().addEnumProperty("CustomSuffix", "csx", 73, VALUE_STRIP_SUFFIX, SUFFIX_OPTIONS, PropertyValidators.SUFFIX_VALIDATOR); //$NON-NLS-1$
		getTemplate().addStringProperty(KEY_DEFAULT_VARCHAR_SIZE, "dfvs", 74, //$NON-NLS-1$
				VALUE_DEFAULT_VARCHAR_SIZE_MULTIPLIER_TEXT,0,Integer.MAX_VALUE, MongoDBDefaultVarcharMultiplierValidator.INSTANCE);
		// This double entry and the boolean one after it are the only registrations that pass null
		// as their short string.
		getTemplate().addDoubleProperty(KEY_DEFAULT_VARCHAR_SIZE_DOUBLE, null, 72, DEFAULT_VARCHAR_SIZE_MULTIPLIER, null);
		getTemplate().addBooleanProperty(KEY_DEFAULT_VARCHAR_SIZE_MULTIPLIER, null, 72,
				DEFAULT_DEFAULT_VARCHAR_SIZE_MULTIPLIER_ENABLED, null);

		getTemplate().addEnumProperty("DeletedRowsBehavior", "drb", 73, VALUE_EXCLUDE_DELETED_ROWS, DELETED_ROWS_OPTIONS, null); //$NON-NLS-1$
		getTemplate().addBooleanProperty("EnableCatalogSupport", "ecs", 73, DEFAULT_ENABLE_CATALOG_SUPPORT, null); //$NON-NLS-1$
		getTemplate().addIntegerProperty("FlattenArrayBase", "fab", 103, //$NON-NLS-1$
				DEFAULT_FLATTEN_ARRAY_BASE,MIN_FLATTEN_ARRAY_BASE,MAX_FLATTEN_ARRAY_BASE,null);
		getTemplate().addEnumProperty("IdentifierCase", "idc", 79,VALUE_UPPER_IDENTIFIER_CASE, IDENTIFIER_CASE_OPTIONS, null);
		getTemplate().addBooleanProperty("JSONColumns", "jcs", 103, DEFAULT_JSON_COLUMNS, null); //$NON-NLS-1$
		getTemplate().addStringProperty("KeywordConflictSuffix", "kcs", 103,(Object) null, MIN_KEYWORD_CONFLICT_SUFFIX,
				MAX_KEYWORD_CONFLICT_SUFFIX, (PropertyHandler) null); //$NON-NLS-1$
		getTemplate().addStringProperty(KEY_LEADING_UNDERSCORE_REPLACEMENT, "lusr", 102, DEFAULT_LEADING_UNDERSCORE_REPLACEMENT,
				MIN_LEADING_UNDERSCORE_REPLACEMENT_LENGTH, MAX_LEADING_UNDERSCORE_REPLACEMENT_LENGTH, null);
		getTemplate().addBooleanProperty("LegacyVirtualKeys", "lvk", 102, DEFAULT_LEGACY_VIRTUAL_KEYS, null); //$NON-NLS-1$
		getTemplate().addBooleanProperty("LocalTables", "ltb", 73, DEFAULT_LOCAL_TABLES, null); //$NON-NLS-1$
		getTemplate().addBooleanProperty("MapSystemColumnNames", "mscn", 79, DEFAULT_MAP_SYSTEM_COLUMN_NAMES, null); //$NON-NLS-1$
		getTemplate().addIntegerProperty(KEY_MAX_VARCHAR_SIZE, "mxvs", 74, DEFAULT_MAX_VARCHAR_SIZE, MIN_MAX_VARCHAR_SIZE,
				Integer.MAX_VALUE, null); //$NON-NLS-1$
		getTemplate().addIntegerProperty(KEY_MIN_VARCHAR_SIZE, "mnvs", 98, DEFAULT_MIN_VARCHAR_SIZE, MIN_MIN_VARCHAR_SIZE,
				Integer.MAX_VALUE, null); //$NON-NLS-1$
		getTemplate().addBooleanProperty("PersistMetaMap", "pmap", 73, DEFAULT_PERSIST_META_MAP, null); //$NON-NLS-1$
		getTemplate().addStringProperty("PositionName", "posn", 79, DEFAULT_POSITION_NAME, MIN_POSITION_NAME_LENGTH,
				MAX_POSITION_NAME_LENGTH, null); //$NON-NLS-1$
		getTemplate().addEnumProperty("QualifyNormalizedNames", "qnn", 102, DEFAULT_QUALIFY_NORMALIZED_NAMES, QUALIFY_OPTIONS, null);
		getTemplate().addIntegerProperty("SchemaDepth", "snd", 78, DEFAULT_SCHEMA_DEPTH, MIN_SCHEMA_DEPTH, MAX_SCHEMA_DEPTH, null); //$NON-NLS-1$
		getTemplate().addStringProperty(KEY_SCHEMA_FILTER, "sf", 102, DEFAULT_SCHEMA_FILTER, 0, Integer.MAX_VALUE, null); //$NON-NLS-1$
		getTemplate().addEnumProperty("SchemaFormat", "sfmt", 103, DEFAULT_SCHEMA_FORMAT, SCHEMA_FORMAT_OPTIONS, null); //$NON-NLS-1$
		getTemplate().addBooleanProperty("ShowInternalTables", "sit", 79, DEFAULT_SHOW_INTERNAL_TABLES, null); //$NON-NLS-1$
		getTemplate().addEnumProperty("SpecialCharBehavior", "scb", 99, VALUE_INCLUDE_SPECIAL_CHARS, SPECIAL_CHAR_OPTIONS, null); //$NON-NLS-1$
		// The table-list validator is cast to PropertyHandler to select this overload. The
		// numeric bounds of 0 to 10240 are passed as well.
		getTemplate().addStringProperty("SubtractTables", "subt", 75, (Object) null,MIN_SUBTRACT_TABLES, MAX_SUBTRACT_TABLES,
				(PropertyHandler) PropertyTemplateProvider.TemplateNormalizer.INSTANCE);
		// Offers the five TIMESTAMP_FORMAT_OPTIONS values, starting from bigint.
		getTemplate().addEnumProperty(KEY_TIMESTAMP_FORMAT, "tsf", 99, DEFAULT_TIMESTAMP_FORMAT, TIMESTAMP_FORMAT_OPTIONS, null); //$NON-NLS-1$
		getTemplate().addBooleanProperty("UppercaseIdentifiers", "uci", 103,DEFAULT_UPPERCASE_IDENTIFIERS, null); //$NON-NLS-1$
		getTemplate().addBooleanProperty("UseIntegrationNames", "uin", 79, DEFAULT_USE_INTEGRATION_NAMES, null); //$NON-NLS-1$
		// Accepts 0 to Integer.MAX_VALUE, starting from 4000.
		getTemplate().addIntegerProperty(KEY_VARCHAR_THRESHOLD, "vth", 98, DEFAULT_VARCHAR_THRESHOLD, 0,Integer.MAX_VALUE, null); //$NON-NLS-1$
	}

}
