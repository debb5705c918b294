/*
 * Builds the single set of connection property definitions for this driver and publishes it as
 * INSTANCE, which the driver hands to register. The private constructor passes a name to
 * ConfigTemplateBase. It then adds each property to getTemplate() with its long name, a short
 * alias, a numeric code and a default. Each also gets either min and max bounds or an
 * allowed-value list, plus an optional property type. The public constants repeat many of those
 * names and defaults for other code to read.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.PropertyDefaults;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.ConfigTemplateBase;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.SizePropertyTypes;

import java.net.URI;

public class GoogleAnalytics4ConfigTemplate extends ConfigTemplateBase {
    /**
     * The constructor uses literals rather than these constants. Changing a default here, such as
     * ARRAY_NORMALIZATION_THRESHOLD, does not change what is registered unless the matching
     * addProperty call is edited too.
     */
    public static final String ADD_TABLES_NAME = "AddTables";
    public static final int ARRAY_NORMALIZATION_THRESHOLD = 12;
    public static final int COMPRESS_MAP_SIZE = 10240;
    public static final int COMPRESS_MAP_MIN_SIZE = 0;
    public static final int COMPRESS_MAP_MAX_SIZE = 104857600;
    public static final String CONFIG_NAME = "Config";
    public static final String INCLUDE_VALUE = "Include";
    public static final String STRIP_VALUE = "Strip";
    public static final String DEFAULT_BINARY_SIZE_NAME = "DefaultBinarySize";
    public static final String DEFAULT_SIZE_MULTIPLIER = "1.5x";
    public static final String DEFAULT_VARCHAR_SIZE_NAME = "DefaultVarcharSize";
    public static final String DEFAULT_VARCHAR_MULTIPLIER = "1.5x";
    public static final String EXCLUDE_VALUE = "Exclude";
    public static final String DETECT_BINARY_NAME = "DetectBinary";
    public static final boolean DETECT_BINARY_DEFAULT = true;

    public static final boolean ENABLE_CATALOG_SUPPORT_DEFAULT = false;
    public static final int FLATTEN_ARRAY_BASE_DEFAULT = 1;
    public static final int FLATTEN_ARRAY_BASE_MIN = 0;
    public static final int FLATTEN_ARRAY_BASE_MAX = 1;
    public static final String IDENTIFIER_CASE_UPPER = "Upper";
    public static final boolean IDENTIFIER_UPPER_FLAG = false;
    public static final String JSON_ROOT_NAME = "JSONRoot";
    public static final String JSON_TYPE_NAME = "JSONType";
    public static final String JSON_TYPE_JSON = "JSON";
    public static final String LONG_VARCHAR_VALUE = "LongVarchar";
    public static final String VARCHAR_VALUE = "Varchar";
    /**
     * Each index is the position of that value in JSON_TYPE_VALUES: 0 is JSON, 1 is LongVarchar, 2
     * is Varchar, so reordering the array breaks these.
     */
    public static final int JSON_TYPE_INDEX_JSON = 0;
    public static final int JSON_TYPE_INDEX_LONG_VARCHAR = 1;
    public static final int JSON_TYPE_INDEX_VARCHAR = 2;
    public static final String[] JSON_TYPE_VALUES = new String[]{
            JSON_TYPE_JSON, LONG_VARCHAR_VALUE, VARCHAR_VALUE
    };
    public static final String DEFAULT_JSON_TYPE = "JSON";
    public static final String KEYWORD_CONFLICT_SUFFIX = "_";
    public static final int KEYWORD_CONFLICT_MIN = 0;
    public static final int KEYWORD_CONFLICT_MAX = 5;

    public static final boolean LEGACY_VIRTUAL_KEYS_DEFAULT = false;
    public static final boolean LOCAL_TABLES_DEFAULT = false;
    public static final boolean MAP_SYSTEM_COLUMN_NAMES_DEFAULT = false;
    public static final String MAX_BINARY_SIZE_NAME = "MaxBinarySize";
    public static final int MAX_BINARY_SIZE_DEFAULT = 4000;
    public static final int MAX_BINARY_SIZE_MIN = 1;
    public static final String MAX_VARCHAR_SIZE_NAME = "MaxVarcharSize";
    public static final int MAX_VARCHAR_SIZE_DEFAULT = 4000;
    public static final int MAX_VARCHAR_SIZE_MIN = 1;
    public static final String MIN_BINARY_SIZE_NAME = "MinBinarySize";
    public static final int MIN_BINARY_SIZE_DEFAULT = 1;
    public static final int MIN_BINARY_SIZE_MIN = 1;
    public static final String MIN_VARCHAR_SIZE_NAME = "MinVarcharSize";
    public static final int MIN_VARCHAR_SIZE_DEFAULT = 64;
    public static final int MIN_VARCHAR_SIZE_MIN = 1;
    public static final boolean PERSIST_META_MAP_DEFAULT = false;
    public static final String POSITION_NAME_DEFAULT = "position";
    public static final int POSITION_NAME_MIN = 1;
    public static final int POSITION_NAME_MAX = 20;
    public static final String PRETTY_PRINT_NAME = "PrettyPrint";
    public static final boolean PRETTY_PRINT_DEFAULT = true;
    public static final String QUALIFY_NORMALIZED_NO = "No";
    public static final String SAMPLE_NAME = "Sample";
    public static final int SCHEMA_DEPTH_DEFAULT = 100;
    public static final int SCHEMA_DEPTH_MIN = 0;
    public static final int SCHEMA_DEPTH_MAX = 100;
    public static final String[] SCHEMA_FORMAT_VALUES = new String[]{
            "NormalizeAll", "Flatten", "Mixed", null, null
    };
    public static final String SCHEMA_FORMAT_DEFAULT = "Mixed";
    public static final boolean SHOW_INTERNAL_DEFAULT = false;
    public static final String SPECIAL_CHAR_INCLUDE = "Include";
    public static final int SUBTRACT_TABLES_MIN = 0;
    public static final int SUBTRACT_TABLES_MAX = 10240;
    public static final String TABLE_NAME = "Table";
    public static final String THRESHOLD_NAME = "Threshold";
    public static final double THRESHOLD_MIN = 0.0D;
    public static final double THRESHOLD_DEFAULT = 0.0D;
    public static final double THRESHOLD_MAX = 100.0D;
    public static final boolean UPPERCASE_IDENTIFIERS_DEFAULT = true;
    public static final boolean USE_INTEGRATION_NAMES_DEFAULT = true;
    public static final String USE_TZ_TYPES_NAME = "UseTZTypes";
    public static final boolean USE_TZ_TYPES_DEFAULT = false;
    /**
     * Declared after JSON_TYPE_VALUES and SCHEMA_FORMAT_VALUES because static fields initialize in
     * textual order and the constructor reads both arrays. Placed earlier, it would register those
     * properties with null value lists.
     */
    public static final GoogleAnalytics4ConfigTemplate INSTANCE = new GoogleAnalytics4ConfigTemplate();

    /**
     * Private so INSTANCE is the only template; it runs once, during class initialization.
     */
    private GoogleAnalytics4ConfigTemplate() {
        super("com.welrovo.jdbc.googleanalytics4.GoogleAnalytics4Local");
        // AddTables alone uses addListProperty; SubtractTables instead goes through addProperty
        // with TableListType and bounds 0 to 10240.
        getTemplate().addListProperty("AddTables", "addt", 99, null);
        // 2147483647 is Integer.MAX_VALUE, so this range runs from 0 to the int maximum, with
        // default 12.
        getTemplate().addProperty("ArrayNormalizationThreshold", "art", 72, 12, 0, 2147483647, null);
        // Default 10240 within 0 to 104857600, the same numbers as COMPRESS_MAP_SIZE,
        // COMPRESS_MAP_MIN_SIZE and COMPRESS_MAP_MAX_SIZE.
        getTemplate().addProperty("CompressMap", "csm", 74, 10240, 0, 104857600, null);
        // The casts choose which addProperty overload receives the null default, here a URI-valued
        // one; Sample uses the same form.
        getTemplate().addProperty("Config", "cfg", 79, (URI) null, (PropertyTypeBase) null);
        getTemplate().addProperty("CustomPrefix", "cpx", 75, "Include", CUSTOM_PREFIX_VALUES, null);
        // Casting null to Object selects the overload that takes a default plus min and max
        // bounds; CustomPrefixName, JSONRoot, SubtractTables and Table all have a null default
        // this way.
        getTemplate().addProperty("CustomPrefixName", "cpxn", 75, (Object) null, 0, 2147483647, (PropertyTypeBase) null);
        getTemplate().addProperty("CustomSuffix", "csx", 75, "Strip", CUSTOM_SUFFIX_VALUES, PropertyDefaults.SUFFIX_TYPE);
        // Both size defaults are strings like 1.5x, not ints, and carry
        // SizePropertyTypes.MULTIPLIER_SIZE as their type, while the bounds stay 0 to
        // Integer.MAX_VALUE.
        getTemplate().addProperty("DefaultBinarySize", "dfbs", 74, "1.5x", 0, 2147483647, SizePropertyTypes.MULTIPLIER_SIZE);
        getTemplate().addProperty("DefaultVarcharSize", "dfvs", 74, "1.5x", 0, 2147483647, SizePropertyTypes.MULTIPLIER_SIZE);
        getTemplate().addProperty("DeletedRowsBehavior", "drb", 75, "Exclude", DELETED_ROWS_BEHAVIOR_VALUES, null);
        getTemplate().addProperty("DetectBinary", "dbin", 75, true, null);
        getTemplate().addProperty("EnableCatalogSupport", "ecs", 75, false, null);
        // Default 1 in a 0 to 1 range, so only two values fit.
        getTemplate().addProperty("FlattenArrayBase", "fab", 79, 1, 0, 1, null);
        getTemplate().addProperty("IdentifierCase", "idc", 75, "Upper", IDENTIFIER_CASE_VALUES, null);
        getTemplate().addProperty("JSONColumns", "jcs", 79, false, null);
        getTemplate().addProperty("JSONRoot", "jr", 72, (Object) null, 0, 2147483647, (PropertyTypeBase) null);
        // JSON_TYPE_VALUES supplies the allowed values, and the default JSON is entry 0 of that
        // array.
        getTemplate().addProperty("JSONType", "jt", 75, "JSON", JSON_TYPE_VALUES, null);
        // For this string default the bounds are 0 and 5, the same as KEYWORD_CONFLICT_MIN and
        // KEYWORD_CONFLICT_MAX.
        getTemplate().addProperty("KeywordConflictSuffix", "kcs", 99, "_", 0, 5, null);
        getTemplate().addProperty("LegacyVirtualKeys", "lvk", 78, false, null);
        getTemplate().addProperty("LocalTables", "ltb", 75, false, null);
        getTemplate().addProperty("MapSystemColumnNames", "mscn", 75, false, null);
        // Both maximum sizes default to 4000, and all four size properties here have a lower bound
        // of 1; MinVarcharSize defaults to 64.
        getTemplate().addProperty("MaxBinarySize", "mxbs", 74, 4000, 1, 2147483647, null);
        getTemplate().addProperty("MaxVarcharSize", "mxvs", 74, 4000, 1, 2147483647, null);
        getTemplate().addProperty("MinBinarySize", "mnbs", 74, 1, 1, 2147483647, null);
        getTemplate().addProperty("MinVarcharSize", "mnvs", 74, 64, 1, 2147483647, null);
        getTemplate().addProperty("PersistMetaMap", "pmap", 75, false, null);
        // A string default with bounds 1 to 20, mirrored by POSITION_NAME_MIN and
        // POSITION_NAME_MAX.
        getTemplate().addProperty("PositionName", "posn", 75, "position", 1, 20, null);
        getTemplate().addProperty("PrettyPrint", "pp", 74, true, null);
        getTemplate().addProperty("QualifyNormalizedNames", "qnn", 74, "No", QUALIFY_NORMALIZED_NAMES_VALUES, null);
        getTemplate().addProperty("Sample", "su", 72, (URI) null, (PropertyTypeBase) null);
        // The default of 100 is also the maximum, in a range from 0.
        getTemplate().addProperty("SchemaDepth", "snd", 74, 100, 0, 100, null);
        getTemplate().addProperty("SchemaFormat", "sfmt", 74, "Mixed", SCHEMA_FORMAT_VALUES, null);
        getTemplate().addProperty("ShowInternalTables", "sit", 67, false, null);
        getTemplate().addProperty("SpecialCharBehavior", "scb", 75, "Include", SPECIAL_CHAR_BEHAVIOR_VALUES, null);
        getTemplate().addProperty("SubtractTables", "subt", 75, (Object) null, 0, 10240, (PropertyTypeBase) ConfigTemplateBase.TableListType.INSTANCE);
        getTemplate().addProperty("Table", "tbl", 72, (Object) null, 0, 2147483647, (PropertyTypeBase) null);
        // Threshold takes a double default, 0.0, and no bounds arguments in this call.
        getTemplate().addProperty("Threshold", "tth", 74, 0.0D, null);
        getTemplate().addProperty("UppercaseIdentifiers", "uci", 75, true, null);
        getTemplate().addProperty("UseIntegrationNames", "uin", 75, true, null);
        getTemplate().addProperty("UseTZTypes", "extz", 74, false, null);
    }
}
