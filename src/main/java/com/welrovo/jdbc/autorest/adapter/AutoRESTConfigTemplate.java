/*
 * Declares AutoREST's connection properties. Each has a long name, a short alias, a default, then
 * a numeric range, a fixed option list or neither, and an optional validator. The public constants
 * hold the names, defaults and bounds, and many are copies of one another, so changing a root
 * constant moves every property built on it. The single instance is created during class
 * initialization and handed to registration by AutoRESTDriver.
 */
package com.welrovo.jdbc.autorest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.props.PhoenixConfigTemplate;
import com.welrovo.jdbc.autorest.phoenix.api.props.StandardValidators;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyValidator;
import com.welrovo.jdbc.autorest.pxrest.adapter.SizeValidators;

import java.net.URI;

public class AutoRESTConfigTemplate extends PhoenixConfigTemplate {
	/**
	 * Used only as the default of ArrayNormalizationThreshold.
	 */
	public static final int DEFAULT_DECIMAL_PRECISION = 12;
	public static final int DEFAULT_COMPRESS_MAP_SIZE = 10240;
	/**
	 * Lower bound for ArrayNormalizationThreshold, CompressMap, CustomPrefixName,
	 * DefaultBinarySize, DefaultVarcharSize, FlattenArrayBase, JSONRoot and Table.
	 */
	public static final int MIN_ARRAY_DEPTH = 0;
	/**
	 * Upper bound for CompressMap, whose default is 10240.
	 */
	public static final int MAX_COMPRESS_MAP_SIZE = 104857600;
	public static final String CONFIG_PROPERTY_NAME = "Config";
	public static final String INCLUDE_VALUE = "Include";
	public static final String STRIP_VALUE = "Strip";
	public static final String DEFAULT_BINARY_SIZE_PROPERTY = "DefaultBinarySize";
	/**
	 * The text "1.5x" is the default of DefaultBinarySize and, through
	 * DEFAULT_VARCHAR_SIZE_MULTIPLIER, of DefaultVarcharSize; SizeValidators.SIZE_VALIDATOR checks
	 * both.
	 */
	public static final String DEFAULT_SIZE_MULTIPLIER = "1.5x";
	public static final String DEFAULT_VARCHAR_SIZE_PROPERTY = "DefaultVarcharSize";
	public static final String DEFAULT_VARCHAR_SIZE_MULTIPLIER = DEFAULT_SIZE_MULTIPLIER;
	public static final String EXCLUDE_VALUE = "Exclude";
	public static final String DETECT_BINARY_PROPERTY = "DetectBinary";
	/**
	 * DEFAULT_TRUE_FLAG and DEFAULT_FALSE_FLAG head two chains. Each numbered DEFAULT_TRUE_FLAG
	 * and DEFAULT_FALSE_FLAG constant copies its root, either directly or through the _2 constant,
	 * so flipping a root flips every Boolean default built from its chain.
	 */
	public static final boolean DEFAULT_TRUE_FLAG = true;
	public static final boolean DEFAULT_FALSE_FLAG = false;
	/**
	 * Copied into MIN_ONE, both maximum-size minimums, both minimum-size minimums,
	 * MIN_BINARY_SIZE_DEFAULT and POSITION_MIN, and used as FlattenArrayBase's default.
	 */
	public static final int DEFAULT_ONE = 1;
	public static final int DEFAULT_ZERO = 0;
	public static final int MIN_ONE = DEFAULT_ONE;
	public static final String UPPER_VALUE = "Upper";
	public static final boolean DEFAULT_FALSE_FLAG_2 = DEFAULT_FALSE_FLAG;
	public static final String JSON_ROOT_PROPERTY = "JSONRoot";
	public static final String JSON_TYPE_PROPERTY = "JSONType";
	public static final String JSON_VALUE = "JSON";
	public static final String LONG_VARCHAR_VALUE = "LongVarchar";
	public static final String VARCHAR_VALUE = "Varchar";
	/**
	 * These are the positions of each name in JSON_TYPE_OPTIONS; reordering that array without
	 * renumbering them makes them name a different type.
	 */
	public static final int TYPE_INDEX_JSON = 0;
	public static final int TYPE_INDEX_LONG_VARCHAR = 1;
	public static final int TYPE_INDEX_VARCHAR = 2;
	/**
	 * Array fields are not compile-time constants, so they receive their values in textual order,
	 * before DEFAULT_INSTANCE below reads them.
	 */
	public static final String[] JSON_TYPE_OPTIONS = {JSON_VALUE, LONG_VARCHAR_VALUE, VARCHAR_VALUE};
	public static final String DEFAULT_JSON_TYPE = JSON_VALUE;
	public static final String UNDERSCORE_VALUE = "_";
	/**
	 * Bounds for KeywordConflictSuffix, whose default is the single character "_".
	 */
	public static final int KEYWORD_CONFLICT_SUFFIX_MIN = 0;
	public static final int KEYWORD_CONFLICT_SUFFIX_MAX = 5;
	public static final boolean DEFAULT_FALSE_FLAG_3 = DEFAULT_FALSE_FLAG_2;
	public static final boolean DEFAULT_FALSE_FLAG_4 = DEFAULT_FALSE_FLAG_2;
	public static final boolean DEFAULT_FALSE_FLAG_5 = DEFAULT_FALSE_FLAG_2;
	public static final String MAX_BINARY_SIZE_PROPERTY = "MaxBinarySize";
	public static final int DEFAULT_MAX_BINARY_SIZE = 4000;
	public static final int MAX_BINARY_SIZE_MIN = DEFAULT_ONE;
	public static final String MAX_VARCHAR_SIZE_PROPERTY = "MaxVarcharSize";
	/**
	 * Follows DEFAULT_MAX_BINARY_SIZE, so both maximum sizes default to 4000.
	 */
	public static final int DEFAULT_MAX_VARCHAR_SIZE = DEFAULT_MAX_BINARY_SIZE;
	public static final int MAX_VARCHAR_SIZE_MIN = DEFAULT_ONE;
	public static final String MIN_BINARY_SIZE_PROPERTY = "MinBinarySize";
	public static final int MIN_BINARY_SIZE_MIN = DEFAULT_ONE;
	public static final int MIN_BINARY_SIZE_DEFAULT = DEFAULT_ONE;
	public static final String MIN_VARCHAR_SIZE_PROPERTY = "MinVarcharSize";
	/**
	 * With these defaults the minimum sizes stay below the maximum: 1 for binary and 64 for
	 * varchar, against 4000 for both.
	 */
	public static final int MIN_VARCHAR_SIZE_DEFAULT = 64;
	public static final int MIN_VARCHAR_SIZE_MIN = DEFAULT_ONE;
	public static final boolean DEFAULT_FALSE_FLAG_6 = DEFAULT_FALSE_FLAG_2;
	public static final String POSITION_VALUE = "position";
	public static final int POSITION_MIN = DEFAULT_ONE;
	/**
	 * Bounds for PositionName, whose default is "position".
	 */
	public static final int POSITION_MAX = 20;
	public static final String PRETTY_PRINT_PROPERTY = "PrettyPrint";
	public static final boolean DEFAULT_TRUE_FLAG_2 = DEFAULT_TRUE_FLAG;
	public static final String NO_VALUE = "No";
	public static final String REST_CONFIG_FILE_PROPERTY = "RESTConfigFile";
	public static final String REST_SAMPLE_PATH_PROPERTY = "RESTSamplePath";
	public static final String SAMPLE_PROPERTY = "Sample";
	/**
	 * SchemaDepth defaults to its upper bound: 100 within the range 0 to 100.
	 */
	public static final int SCHEMA_DEPTH_DEFAULT = 100;
	public static final int SCHEMA_DEPTH_MIN = 0;
	public static final int SCHEMA_DEPTH_MAX = 100;
	/**
	 * The default, "Mixed", is the third entry.
	 */
	public static final String[] SCHEMA_FORMAT_OPTIONS = {"NormalizeAll", "Flatten", "Mixed", null, null};
	public static final String DEFAULT_SCHEMA_FORMAT = "Mixed";
	public static final boolean DEFAULT_TRUE_FLAG_3 = DEFAULT_TRUE_FLAG_2;
	public static final String STRIP_VALUE_2 = STRIP_VALUE;
	/**
	 * Bounds for SubtractTables, which defaults to null and is checked by TABLE_LIST_VALIDATOR.
	 */
	public static final int SUBTRACT_TABLES_MIN = 0;
	public static final int SUBTRACT_TABLES_MAX = 10240;
	public static final String TABLE_VALUE = "Table";
	public static final String THRESHOLD_PROPERTY = "Threshold";
	public static final double THRESHOLD_MIN = 0.0;
	/**
	 * Threshold defaults to its lower bound, 0.0.
	 */
	public static final double DEFAULT_THRESHOLD = THRESHOLD_MIN;
	public static final double THRESHOLD_MAX = 100.0;
	public static final boolean DEFAULT_TRUE_FLAG_4 = DEFAULT_TRUE_FLAG_2;
	public static final boolean DEFAULT_TRUE_FLAG_5 = DEFAULT_TRUE_FLAG_2;
	public static final String USE_TZ_TYPES_PROPERTY = "UseTZTypes";
	public static final boolean DEFAULT_FALSE_FLAG_7 = DEFAULT_FALSE_FLAG_2;
	/**
	 * Declared after every constant the constructor reads; if it were moved above
	 * JSON_TYPE_OPTIONS or SCHEMA_FORMAT_OPTIONS, it would be built while those arrays are still
	 * null.
	 */
	public static final AutoRESTConfigTemplate DEFAULT_INSTANCE = new AutoRESTConfigTemplate();

	/**
	 * Private, so other classes cannot construct one and must use DEFAULT_INSTANCE.
	 */
	private AutoRESTConfigTemplate()
	{
		super("com.welrovo.jdbc.autorest.AutoRESTLocal");

		// Each call gives the long name, the short alias, a number and the default, then bounds or
		// an option list where that form takes them, and finally a validator or null.
		getTemplate().addProperty("ArrayNormalizationThreshold", "art", 78, Integer.valueOf(DEFAULT_DECIMAL_PRECISION), MIN_ARRAY_DEPTH, Integer.MAX_VALUE, null);
		getTemplate().addProperty("CompressMap", "csm", 74, Integer.valueOf(DEFAULT_COMPRESS_MAP_SIZE), MIN_ARRAY_DEPTH, MAX_COMPRESS_MAP_SIZE, null);
		// Config and RESTConfigFile share ConfigOptionValidator and default to a null URI; their
		// aliases cfg and rcf also appear in AutoRESTDriver's config name table.
		getTemplate().addProperty(CONFIG_PROPERTY_NAME, "cfg", 103, (URI)null, (PropertyValidator)ConfigOptionValidator.INSTANCE);
		// Option lists not declared in this class, such as CUSTOM_PREFIX_OPTIONS, are inherited.
		getTemplate().addProperty("CustomPrefix", "cpx", 75, INCLUDE_VALUE, CUSTOM_PREFIX_OPTIONS, null);
		getTemplate().addProperty("CustomPrefixName", "cpxn", 75, (Object)null, MIN_ARRAY_DEPTH, Integer.MAX_VALUE, (PropertyValidator)null);
		getTemplate().addProperty("CustomSuffix", "csx", 75, STRIP_VALUE, CUSTOM_SUFFIX_OPTIONS, StandardValidators.SUFFIX_VALIDATOR);
		getTemplate().addProperty(DEFAULT_BINARY_SIZE_PROPERTY, "dfbs", 66, DEFAULT_SIZE_MULTIPLIER, MIN_ARRAY_DEPTH, Integer.MAX_VALUE, SizeValidators.SIZE_VALIDATOR);
		getTemplate().addProperty(DEFAULT_VARCHAR_SIZE_PROPERTY, "dfvs", 66, DEFAULT_VARCHAR_SIZE_MULTIPLIER, MIN_ARRAY_DEPTH, Integer.MAX_VALUE, SizeValidators.SIZE_VALIDATOR);
		getTemplate().addProperty("DeletedRowsBehavior", "drb", 75, EXCLUDE_VALUE, DELETED_ROWS_BEHAVIOR_OPTIONS, null);
		getTemplate().addProperty(DETECT_BINARY_PROPERTY, "dbin", 67, Boolean.valueOf(DEFAULT_TRUE_FLAG), null);
		getTemplate().addProperty("EnableCatalogSupport", "ecs", 75, Boolean.valueOf(DEFAULT_FALSE_FLAG), null);
		// Bounds of 0 and 1, with the default of 1 at the top.
		getTemplate().addProperty("FlattenArrayBase", "fab", 79, Integer.valueOf(DEFAULT_ONE), MIN_ARRAY_DEPTH, MIN_ONE, null);
		getTemplate().addProperty("IdentifierCase", "idc", 75, UPPER_VALUE, IDENTIFIER_CASE_OPTIONS, null);
		getTemplate().addProperty("JSONColumns", "jcs", 79, Boolean.valueOf(DEFAULT_FALSE_FLAG_2), null);
		// JSONRoot and Table take a null default, bounds from 0 to Integer.MAX_VALUE, and no
		// validator.
		getTemplate().addProperty(JSON_ROOT_PROPERTY, "jr", 98, (Object)null, MIN_ARRAY_DEPTH, Integer.MAX_VALUE, (PropertyValidator)null);
		getTemplate().addProperty(JSON_TYPE_PROPERTY, "jt", 67, DEFAULT_JSON_TYPE, JSON_TYPE_OPTIONS, null);
		getTemplate().addProperty("KeywordConflictSuffix", "kcs", 67, UNDERSCORE_VALUE, KEYWORD_CONFLICT_SUFFIX_MIN, KEYWORD_CONFLICT_SUFFIX_MAX, null);
		getTemplate().addProperty("LegacyVirtualKeys", "lvk", 78, Boolean.valueOf(DEFAULT_FALSE_FLAG_3), null);
		getTemplate().addProperty("LocalTables", "ltb", 75, Boolean.valueOf(DEFAULT_FALSE_FLAG_4), null);
		getTemplate().addProperty("MapSystemColumnNames", "mscn", 75, Boolean.valueOf(DEFAULT_FALSE_FLAG_5), null);
		getTemplate().addProperty(MAX_BINARY_SIZE_PROPERTY, "mxbs", 66, Integer.valueOf(DEFAULT_MAX_BINARY_SIZE), MAX_BINARY_SIZE_MIN, Integer.MAX_VALUE, null);
		getTemplate().addProperty(MAX_VARCHAR_SIZE_PROPERTY, "mxvs", 66, Integer.valueOf(DEFAULT_MAX_VARCHAR_SIZE), MAX_VARCHAR_SIZE_MIN, Integer.MAX_VALUE, null);
		getTemplate().addProperty(MIN_BINARY_SIZE_PROPERTY, "mnbs", 66, Integer.valueOf(MIN_BINARY_SIZE_DEFAULT), MIN_BINARY_SIZE_MIN, Integer.MAX_VALUE, null);
		getTemplate().addProperty(MIN_VARCHAR_SIZE_PROPERTY, "mnvs", 66, Integer.valueOf(MIN_VARCHAR_SIZE_DEFAULT), MIN_VARCHAR_SIZE_MIN, Integer.MAX_VALUE, null);
		getTemplate().addProperty("PersistMetaMap", "pmap", 75, Boolean.valueOf(DEFAULT_FALSE_FLAG_6), null);
		getTemplate().addProperty("PositionName", "posn", 67, POSITION_VALUE, POSITION_MIN, POSITION_MAX, null);
		getTemplate().addProperty(PRETTY_PRINT_PROPERTY, "pp", 74, Boolean.valueOf(DEFAULT_TRUE_FLAG_2), null);
		getTemplate().addProperty("QualifyNormalizedNames", "qnn", 98, NO_VALUE, QUALIFY_NORMALIZED_NAMES_OPTIONS, null);
		getTemplate().addProperty(REST_CONFIG_FILE_PROPERTY, "rcf", 72, (URI)null, (PropertyValidator)ConfigOptionValidator.INSTANCE);
		// RESTSamplePath and Sample share SampleURIValidator and default to a null URI.
		getTemplate().addProperty(REST_SAMPLE_PATH_PROPERTY, "rsp", 72, (URI)null, (PropertyValidator)SampleURIValidator.INSTANCE);
		getTemplate().addProperty(SAMPLE_PROPERTY, "su", 103, (URI)null, (PropertyValidator)SampleURIValidator.INSTANCE);
		getTemplate().addProperty("SchemaDepth", "snd", 74, Integer.valueOf(SCHEMA_DEPTH_DEFAULT), SCHEMA_DEPTH_MIN, SCHEMA_DEPTH_MAX, null);
		getTemplate().addProperty("SchemaFormat", "sfmt", 74, DEFAULT_SCHEMA_FORMAT, SCHEMA_FORMAT_OPTIONS, null);
		getTemplate().addProperty("ShowInternalTables", "sit", 64, Boolean.valueOf(DEFAULT_TRUE_FLAG_3), null);
		getTemplate().addProperty("SpecialCharBehavior", "scb", 67, STRIP_VALUE_2, SPECIAL_CHAR_BEHAVIOR_OPTIONS, null);
		getTemplate().addProperty("SubtractTables", "subt", 75, (Object)null, SUBTRACT_TABLES_MIN, SUBTRACT_TABLES_MAX, PhoenixConfigTemplate.Validators.TABLE_LIST_VALIDATOR);
		getTemplate().addProperty(TABLE_VALUE, "tbl", 98, (Object)null, MIN_ARRAY_DEPTH, Integer.MAX_VALUE, (PropertyValidator)null);
		// Passed without bounds or options, with only a Double default.
		getTemplate().addProperty(THRESHOLD_PROPERTY, "tth", 66, Double.valueOf(DEFAULT_THRESHOLD), null);
		getTemplate().addProperty("UppercaseIdentifiers", "uci", 67, Boolean.valueOf(DEFAULT_TRUE_FLAG_4), null);
		getTemplate().addProperty("UseIntegrationNames", "uin", 75, Boolean.valueOf(DEFAULT_TRUE_FLAG_5), null);
		getTemplate().addProperty(USE_TZ_TYPES_PROPERTY, "extz", 74, Boolean.valueOf(DEFAULT_FALSE_FLAG_7), null);
	}
}
