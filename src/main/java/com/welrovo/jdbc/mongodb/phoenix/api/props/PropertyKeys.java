/*
 * Holds the option names used as keys in connection settings. For each enumerated option it also
 * holds an array of allowed values, with index constants pointing into it. Each *_INDEX constant
 * is the position of its value in the array declared just above it. Reordering an array without
 * updating its constants silently changes what they select.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.props;

public interface PropertyKeys {
    String ARRAY_NORMALIZATION_THRESHOLD = "ArrayNormalizationThreshold";
    String COMPRESS_MAP = "CompressMap";
    String CUSTOM_PREFIX = "CustomPrefix";
    String STRIP = "Strip";
    String INCLUDE = "Include";
    /**
     * STRIP_INDEX 0 and INCLUDE_INDEX 1 follow this order, so STRIP_OR_INCLUDE[INCLUDE_INDEX] is
     * "Include".
     */
    String[] STRIP_OR_INCLUDE = new String[]{STRIP, INCLUDE};

    int STRIP_INDEX = 0;
    int INCLUDE_INDEX = 1;

    String CUSTOM_PREFIX_NAME = "CustomPrefixName";
    String CUSTOM_SUFFIX = "CustomSuffix";
    /**
     * These hold the same text as STRIP and INCLUDE, so a chosen string alone does not show which
     * option it belongs to.
     */
    String SUFFIX_STRIP = "Strip";
    String SUFFIX_INCLUDE = "Include";
    String[] SUFFIX_OPTIONS = new String[]{SUFFIX_STRIP, SUFFIX_INCLUDE};

    int SUFFIX_STRIP_INDEX = 0;
    int SUFFIX_INCLUDE_INDEX = 1;

    String DELETED_ROWS_BEHAVIOR = "DeletedRowsBehavior";
    String DELETED_ROWS_INCLUDE = "Include";
    String DELETED_ROWS_EXCLUDE = "Exclude";
    String[] DELETED_ROWS_OPTIONS = new String[]{DELETED_ROWS_INCLUDE, DELETED_ROWS_EXCLUDE};

    /**
     * Here Include sits at index 0 and Exclude at 1, while in the Strip/Include arrays Include
     * sits at index 1.
     */
    int DELETED_ROWS_INCLUDE_INDEX = 0;
    int DELETED_ROWS_EXCLUDE_INDEX = 1;
    String ENABLE_CATALOG_SUPPORT = "EnableCatalogSupport";
    String FLATTEN_ARRAY_BASE = "FlattenArrayBase";
    String IDENTIFIER_CASE = "IdentifierCase";
    String IDENTIFIER_CASE_UPPER = "Upper";
    String IDENTIFIER_CASE_LOWER = "Lower";
    String[] IDENTIFIER_CASE_OPTIONS = new String[]{IDENTIFIER_CASE_UPPER, IDENTIFIER_CASE_LOWER};

    int IDENTIFIER_CASE_UPPER_INDEX = 0;
    int IDENTIFIER_CASE_LOWER_INDEX = 1;

    String JSON_COLUMNS = "JSONColumns";
    String KEYWORD_CONFLICT_SUFFIX = "KeywordConflictSuffix";
    String LEGACY_VIRTUAL_KEYS = "LegacyVirtualKeys";
    String LOCAL_TABLES = "LocalTables";
    String MAP_SYSTEM_COLUMN_NAMES = "MapSystemColumnNames";
    String PERSIST_META_MAP = "PersistMetaMap";
    String POSITION_NAME = "PositionName";
    String QUALIFY_NORMALIZED_NAMES = "QualifyNormalizedNames";
    String QUALIFY_NO = "No";
    String QUALIFY_TABLE = "Table";
    String QUALIFY_FULL_PATH = "FullPath";
    /**
     * There are three choices, indexed 0 to 2 below; for example,
     * QUALIFY_OPTIONS[QUALIFY_FULL_PATH_INDEX] is "FullPath".
     */
    String[] QUALIFY_OPTIONS = new String[]{QUALIFY_NO, QUALIFY_TABLE, QUALIFY_FULL_PATH};

    int QUALIFY_NO_INDEX = 0;
    int QUALIFY_TABLE_INDEX = 1;
    int QUALIFY_FULL_PATH_INDEX = 2;

    String SCHEMA_DEPTH = "SchemaDepth";
    String SCHEMA_FORMAT = "SchemaFormat";
    String NORMALIZE_ALL = "NormalizeAll";
    String FLATTEN = "Flatten";
    String MIXED = "Mixed";
    String NORMALIZE_NON_FROZEN = "NormalizeNonFrozen";
    String NORMALIZE_NONE = "NormalizeNone";
    /**
     * There are five modes, and the indexes below run 0 to 4 in exactly this order, so MIXED_INDEX
     * 2 selects "Mixed".
     */
    String[] NORMALIZE_OPTIONS = new String[]{NORMALIZE_ALL, FLATTEN, MIXED, NORMALIZE_NON_FROZEN, NORMALIZE_NONE};

    int NORMALIZE_ALL_INDEX = 0;
    int FLATTEN_INDEX = 1;
    int MIXED_INDEX = 2;
    int NORMALIZE_NON_FROZEN_INDEX = 3;
    int NORMALIZE_NONE_INDEX = 4;
    String SHOW_INTERNAL_TABLES = "ShowInternalTables";
    String SPECIAL_CHAR_BEHAVIOR = "SpecialCharBehavior";
    String SPECIAL_CHAR_STRIP = "Strip";
    String SPECIAL_CHAR_INCLUDE = "Include";
    String SPECIAL_CHAR_REPLACE = "Replace";
    /**
     * Strip and Include reuse the same text as the other Strip/Include choices, at indexes 0 and 1
     * of this three-item array, with Replace at 2.
     */
    String[] SPECIAL_CHAR_OPTIONS = new String[]{SPECIAL_CHAR_STRIP, SPECIAL_CHAR_INCLUDE, SPECIAL_CHAR_REPLACE};

    int SPECIAL_CHAR_STRIP_INDEX = 0;
    int SPECIAL_CHAR_INCLUDE_INDEX = 1;
    int SPECIAL_CHAR_REPLACE_INDEX = 2;
    String SUBTRACT_TABLES = "SubtractTables";
    String UPPERCASE_IDENTIFIERS = "UppercaseIdentifiers";
    String USE_INTEGRATION_NAMES = "UseIntegrationNames";
}
