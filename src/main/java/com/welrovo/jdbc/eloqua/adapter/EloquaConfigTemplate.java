/*
 * Sets up the connection-property template for this adapter as a single shared instance. The
 * private constructor registers each property on the inherited template. Each property gets a long
 * name, a short alias, a numeric argument, a default, and either a min/max range, a list of
 * choices or a plain value, plus an optional validator. The defaults and bounds are declared as
 * static final constants after the constructor. Because they are compile-time constants they are
 * inlined, so the constructor sees their real values even though INSTANCE is created first.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.props.StandardValidators;
import com.welrovo.jdbc.eloqua.phoenix.api.props.ConfigTemplate;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;

public class EloquaConfigTemplate extends ConfigTemplate
{
	/**
	 * These two names are public constants so that other code can read the properties under the
	 * same names used for registration.
	 */
	public static final String PROP_CHECKBOX_AS_TEXT = "CheckboxAsText";
	public static final String PROP_FETCH_OPTION_LISTS = "FetchOptionLists";

	/**
	 * The constructor is private, so this is the only instance.
	 */
	public final static EloquaConfigTemplate INSTANCE = new EloquaConfigTemplate();

	private EloquaConfigTemplate()
	{
		super("com.welrovo.jdbc.eloqua.EloquaLocal");
		// The upper bound of 2147483647 is Integer.MAX_VALUE, so only negative values fall outside
		// the range.
		getTemplate().addRangeProperty("ArrayNormalizationThreshold", "art", 72, DEFAULT_ARRAY_NORMALIZATION_THRESHOLD, 0, 2147483647, null);
		getTemplate().addProperty(PROP_CHECKBOX_AS_TEXT, "cbat", 75, DEFAULT_CHECKBOX_AS_TEXT, null);
		getTemplate().addRangeProperty("CompressMap", "csm", 74, DEFAULT_COMPRESS_MAP, COMPRESS_MAP_MIN, COMPRESS_MAP_MAX, null);
		getTemplate().addChoiceProperty("CustomPrefix", "cpx", 75, DEFAULT_CUSTOM_PREFIX, CUSTOM_PREFIX_VALUES, null);
		// CustomObjectNameValidator normalizes this value into letters and digits before it is
		// stored.
		getTemplate().addRangeProperty("CustomPrefixName", "cpxn", 75, DEFAULT_CUSTOM_PREFIX_NAME, 0, 2147483647, CustomObjectNameValidator.INSTANCE);
		// This property is checked by the shared suffix validator as well as by its list of
		// choices.
		getTemplate().addChoiceProperty("CustomSuffix", "csx", 75, DEFAULT_CUSTOM_SUFFIX, CUSTOM_SUFFIX_VALUES, StandardValidators.SUFFIX);
		getTemplate().addChoiceProperty("DeletedRowsBehavior", "drb", 75, DEFAULT_DELETED_ROWS_BEHAVIOR, DELETED_ROWS_BEHAVIOR_VALUES, null);
		getTemplate().addProperty("EnableCatalogSupport", "ecs", 75, DEFAULT_ENABLE_CATALOG_SUPPORT, null);

		getTemplate().addProperty(PROP_FETCH_OPTION_LISTS, "fol", 75, DEFAULT_FETCH_OPTION_LISTS, null);
		getTemplate().addRangeProperty("FlattenArrayBase", "fab", 79, DEFAULT_FLATTEN_ARRAY_BASE, FLATTEN_ARRAY_BASE_MIN, FLATTEN_ARRAY_BASE_MAX, null);
		getTemplate().addChoiceProperty("IdentifierCase", "idc", 75, DEFAULT_IDENTIFIER_CASE, IDENTIFIER_CASE_VALUES, null);
		getTemplate().addProperty("JSONColumns", "jcs", 79, DEFAULT_JSON_COLUMNS, null);
		// The casts on the null arguments choose between overloads of addRangeProperty, because a
		// bare null would match more than one of them.
		getTemplate().addRangeProperty("KeywordConflictSuffix", "kcs", 75, (Object)null, KEYWORD_CONFLICT_SUFFIX_MIN, KEYWORD_CONFLICT_SUFFIX_MAX, (PropertyValidator)null);
		getTemplate().addProperty("LegacyVirtualKeys", "lvk", 78, DEFAULT_LEGACY_VIRTUAL_KEYS, null);
		getTemplate().addProperty("LocalTables", "ltb", 75, DEFAULT_LOCAL_TABLES, null);

		getTemplate().addProperty("MapSystemColumnNames", "mscn", 75, DEFAULT_MAP_SYSTEM_COLUMN_NAMES, null);
		getTemplate().addProperty("PersistMetaMap", "pmap", 75, DEFAULT_PERSIST_META_MAP, null);
		getTemplate().addRangeProperty("PositionName", "posn", 75, DEFAULT_POSITION_NAME, POSITION_NAME_MIN, POSITION_NAME_MAX, null);
		getTemplate().addChoiceProperty("QualifyNormalizedNames", "qnn", 74, DEFAULT_QUALIFY_NORMALIZED_NAMES, QUALIFY_NORMALIZED_NAMES_VALUES, null);

		getTemplate().addRangeProperty("SchemaDepth", "snd", 74, DEFAULT_SCHEMA_DEPTH, SCHEMA_DEPTH_MIN, SCHEMA_DEPTH_MAX, null);
		getTemplate().addChoiceProperty("SchemaFormat", "sfmt", 74, DEFAULT_SCHEMA_FORMAT, SCHEMA_FORMAT_VALUES, null);
		getTemplate().addProperty("ShowInternalTables", "sit", 75, DEFAULT_SHOW_INTERNAL_TABLES, null);
		getTemplate().addChoiceProperty("SpecialCharBehavior", "scb", 75, DEFAULT_SPECIAL_CHAR_BEHAVIOR, SPECIAL_CHAR_BEHAVIOR_VALUES, null);
		// This property has no default, and its value is checked by the table-list validator.
		getTemplate().addRangeProperty("SubtractTables", "subt", 75, (Object)null, SUBTRACT_TABLES_MIN, SUBTRACT_TABLES_MAX, ConfigTemplate.Validators.TABLE_LIST);
		getTemplate().addProperty("UppercaseIdentifiers", "uci", 75, DEFAULT_UPPERCASE_IDENTIFIERS, null);
		getTemplate().addProperty("UseIntegrationNames", "uin", 75, DEFAULT_USE_INTEGRATION_NAMES, null);
	}

	public static final int DEFAULT_ARRAY_NORMALIZATION_THRESHOLD = 12;

	public static final boolean DEFAULT_CHECKBOX_AS_TEXT = false;

	/**
	 * The compress-map default lies inside its range of COMPRESS_MAP_MIN to COMPRESS_MAP_MAX.
	 */
	public static final int DEFAULT_COMPRESS_MAP = 10240;
	public static final int COMPRESS_MAP_MIN = 0;
	public static final int COMPRESS_MAP_MAX = 104857600;
	public static final String DEFAULT_CUSTOM_PREFIX = "Include";
	public static final String DEFAULT_CUSTOM_PREFIX_NAME = "";
	public static final String DEFAULT_CUSTOM_SUFFIX = "Strip";
	public static final String DEFAULT_DELETED_ROWS_BEHAVIOR = "Exclude";
	public static final boolean DEFAULT_ENABLE_CATALOG_SUPPORT = false;
	public static final boolean  DEFAULT_FETCH_OPTION_LISTS = false;
	/**
	 * FlattenArrayBase accepts only 0 or 1, and its default is 1.
	 */
	public static final int DEFAULT_FLATTEN_ARRAY_BASE = 1;
	public static final int FLATTEN_ARRAY_BASE_MIN = 0;
	public static final int FLATTEN_ARRAY_BASE_MAX = 1;

	public static final String DEFAULT_IDENTIFIER_CASE = "Upper";
	public static final boolean DEFAULT_JSON_COLUMNS = false;
	/**
	 * KeywordConflictSuffix has no default, so only these bounds are defined for it.
	 */
	public static final int KEYWORD_CONFLICT_SUFFIX_MIN = 0;
	public static final int KEYWORD_CONFLICT_SUFFIX_MAX = 5;
	public static final boolean DEFAULT_LEGACY_VIRTUAL_KEYS = false;
	public static final boolean DEFAULT_LOCAL_TABLES = false;

	public static final boolean DEFAULT_MAP_SYSTEM_COLUMN_NAMES = false;
	public static final boolean DEFAULT_PERSIST_META_MAP = false;
	public static final String DEFAULT_POSITION_NAME = "position";
	/**
	 * These bounds apply to PositionName, whose default value is the string "position".
	 */
	public static final int POSITION_NAME_MIN = 1;
	public static final int POSITION_NAME_MAX = 20;
	public static final String DEFAULT_QUALIFY_NORMALIZED_NAMES = "No";
	/**
	 * The schema-depth default sits at the top of its range.
	 */
	public static final int DEFAULT_SCHEMA_DEPTH = 100;
	public static final int SCHEMA_DEPTH_MIN = 0;
	public static final int SCHEMA_DEPTH_MAX = 100;
	public static final String DEFAULT_SCHEMA_FORMAT = "Mixed";
	public static final boolean DEFAULT_SHOW_INTERNAL_TABLES = false;
	public static final String DEFAULT_SPECIAL_CHAR_BEHAVIOR = "Include";
	public static final int SUBTRACT_TABLES_MIN = 0;
	/**
	 * These are the bounds for SubtractTables, the property registered with a null default and the
	 * table-list validator.
	 */
	public static final int SUBTRACT_TABLES_MAX = 10240;
	/**
	 * UppercaseIdentifiers is the only boolean flag here that defaults to true.
	 */
	public static final boolean DEFAULT_UPPERCASE_IDENTIFIERS = true;
	public static final boolean DEFAULT_USE_INTEGRATION_NAMES = false;
}
