/*
 * Declares the driver's connection properties by registering each one, in the private constructor,
 * in the template returned by getTemplate(). Every registration gives a long name, a short alias,
 * a numeric code and a default. Depending on the addProperty overload, it then gives a min and
 * max, a list of allowed choices, or neither, followed by an optional validator. The public
 * constants supply those defaults, limits and choice tables, and other code can read them under
 * the same names. The only instance is created during class initialization and exposed as
 * INSTANCE, so the registrations run once per loaded class.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.BaseConfigTemplate;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.NamedIDBehaviorValidator;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.SuffixValidator;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

public class OracleServiceCloudConfigTemplate extends BaseConfigTemplate {

    /**
     * Private, so INSTANCE is the only object, and the property registrations cannot run a second
     * time.
     */
    private OracleServiceCloudConfigTemplate() {
        super("com.welrovo.jdbc.oracleservicecloud.OracleServiceCloudLocal");

        // Range form: the default is 12, the accepted values run from 0 to Integer.MAX_VALUE, and
        // there is no validator.
        getTemplate().addProperty("ArrayNormalizationThreshold", "art", 72, ARRAY_NORMALIZATION_THRESHOLD_DEFAULT, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("AuditColumns", "audc", 103, AUDIT_COLUMNS_DEFAULT, AUDIT_COLUMNS_NAMES, null);
        getTemplate().addProperty("CompressMap", "csm", 74, COMPRESS_MAP_DEFAULT, COMPRESS_MAP_MIN, COMPRESS_MAP_MAX, null);
        // The casts fix which addProperty overload the null default and null validator bind to,
        // here the one with an Object default and a min/max range. The same pattern recurs on each
        // later line with a null default.
        getTemplate().addProperty("CustomObjectPackages", "cop", 79, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("CustomPrefix", "cpx", 75, CUSTOM_PREFIX_DEFAULT, CUSTOM_PREFIX_CHOICES, null);
        getTemplate().addProperty("CustomPrefixName", "cpxn", 75, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // One of three registrations with a validator; the other two are NamedIDBehavior and
        // SubtractTables.
        getTemplate().addProperty("CustomSuffix", "csx", 99, CUSTOM_SUFFIX_DEFAULT, CUSTOM_SUFFIX_CHOICES, SuffixValidator.INSTANCE);
        // The default here is DELETED_ROWS_EXCLUDE rather than a constant named *_DEFAULT.
        getTemplate().addProperty("DeletedRowsBehavior", "drb", 75, DELETED_ROWS_EXCLUDE, DELETED_ROWS_BEHAVIOR_CHOICES, null);
        // This form takes a default and a validator but no range or choices; every property
        // registered this way has a boolean default.
        getTemplate().addProperty("EnableCatalogSupport", "ecs", 75, ENABLE_CATALOG_SUPPORT_DEFAULT, null);
        getTemplate().addProperty("FlattenArrayBase", "fab", 79, FLATTEN_ARRAY_BASE_DEFAULT, FLATTEN_ARRAY_BASE_MIN, FLATTEN_ARRAY_BASE_MAX, null);
        getTemplate().addProperty("IdentifierCase", "idc", 75, IDENTIFIER_CASE_DEFAULT, IDENTIFIER_CASE_CHOICES, null);
        getTemplate().addProperty("JSONColumns", "jcs", 79, JSON_COLUMNS_DEFAULT, null);
        // No default value, with a range of 0 to 5.
        getTemplate().addProperty("KeywordConflictSuffix", "kcs", 99, (Object) null, KEYWORD_CONFLICT_SUFFIX_MIN, KEYWORD_CONFLICT_SUFFIX_MAX, (PropertyValidator) null);
        getTemplate().addProperty("LegacyVirtualKeys", "lvk", 78, LEGACY_VIRTUAL_KEYS_DEFAULT, null);
        getTemplate().addProperty("LocalTables", "ltb", 75, LOCAL_TABLES_DEFAULT, null);
        getTemplate().addProperty("ManagedObjects", "mano", 103, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("MapCustomNamedIDFields", "ncif", 103, MAP_CUSTOM_NAMED_ID_FIELDS_DEFAULT, null);
        getTemplate().addProperty("MapSystemColumnNames", "mscn", 103,  MAP_SYSTEM_COLUMN_NAMES_DEFAULT,  null);
        getTemplate().addProperty("MetadataLastChangeTime", "mlct", 75, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("NamedIDBehavior", "nidb", 103, NAMED_ID_BEHAVIOR_DEFAULT, NAMED_ID_BEHAVIOR_VALUES, NamedIDBehaviorValidator.INSTANCE);
        getTemplate().addProperty("PersistMetaMap", "pmap", 75, PERSIST_META_MAP_DEFAULT, null);
        // A string default paired with an integer range of 1 to 20.
        getTemplate().addProperty("PositionName", "posn", 75, POSITION_NAME_DEFAULT, POSITION_NAME_MIN, POSITION_NAME_MAX, null);
        getTemplate().addProperty("QualifyNormalizedNames", "qnn", 74, QUALIFY_NORMALIZED_NAMES_DEFAULT, QUALIFY_NORMALIZED_NAMES_CHOICES, null);
        // The default of 100 is also SCHEMA_DEPTH_MAX, the top of the range.
        getTemplate().addProperty("SchemaDepth", "snd", 74, SCHEMA_DEPTH_DEFAULT, SCHEMA_DEPTH_MIN, SCHEMA_DEPTH_MAX, null);
        getTemplate().addProperty("SchemaFormat", "sfmt", 74, SCHEMA_FORMAT_DEFAULT, SCHEMA_FORMAT_CHOICES, null);
        getTemplate().addProperty("ShowInternalTables", "sit", 75, SHOW_INTERNAL_TABLES_DEFAULT, null);
        getTemplate().addProperty("SpecialCharBehavior", "scb", 75, SPECIAL_CHAR_BEHAVIOR_DEFAULT, SPECIAL_CHAR_BEHAVIOR_CHOICES, null);
        // No default; the range is 0 to 10240, checked by the shared TABLE_LIST validator from
        // BaseConfigTemplate.Validators.
        getTemplate().addProperty("SubtractTables", "subt", 75, (Object) null, SUBTRACT_TABLES_MIN, SUBTRACT_TABLES_MAX, BaseConfigTemplate.Validators.TABLE_LIST);
        getTemplate().addProperty("UppercaseIdentifiers", "uci", 75, UPPERCASE_IDENTIFIERS_DEFAULT, null);
        getTemplate().addProperty("UseIntegrationNames", "uin", 75, USE_INTEGRATION_NAMES_DEFAULT, null);
    }

    public static final int ARRAY_NORMALIZATION_THRESHOLD_DEFAULT = 12; // 0x0000c

    /**
     * The *_KEY constants repeat the long names passed to addProperty, so each one must change
     * together with its registration or the two will name different properties.
     */
    public static final String AUDIT_COLUMNS_KEY = "AuditColumns";

    public static final String AUDIT_COLUMNS_NONE = "None";
    public static final String AUDIT_COLUMNS_ALL = "All";
    public static final String AUDIT_COLUMNS_STANDARD = "Standard";
    public static final String AUDIT_COLUMNS_CUSTOM = "Custom";

    public static final int AUDIT_COLUMNS_NONE_CODE = 0;
    public static final int AUDIT_COLUMNS_ALL_CODE = 1;
    public static final int AUDIT_COLUMNS_STANDARD_CODE = 4;
    public static final int AUDIT_COLUMNS_CUSTOM_CODE = 5;

    /**
     * Indexed by the *_CODE constants, so AUDIT_COLUMNS_NAMES[AUDIT_COLUMNS_STANDARD_CODE] is
     * AUDIT_COLUMNS_NAMES[4], "Standard". Slots 2 and 3 have no name and hold null to keep that
     * alignment. The same array is the choice list for AuditColumns.
     */
    public static final String[] AUDIT_COLUMNS_NAMES = {
        AUDIT_COLUMNS_NONE,
        AUDIT_COLUMNS_ALL,
        null,
        null,
        AUDIT_COLUMNS_STANDARD,
        AUDIT_COLUMNS_CUSTOM
    };
    /**
     * Default "All", whose code is 1.
     */
    public static final String AUDIT_COLUMNS_DEFAULT = AUDIT_COLUMNS_ALL;

    public static final int COMPRESS_MAP_DEFAULT = 10240;
    public static final int COMPRESS_MAP_MIN = 0; // 0x00000
    /**
     * Range 0 to 104857600, which is 100 × 1024 × 1024; the default 10240 lies inside it.
     */
    public static final int COMPRESS_MAP_MAX = 104857600; // 0x06400000

    public static final String CUSTOM_OBJECT_PACKAGES_KEY = "CustomObjectPackages";

    public static final String CUSTOM_PREFIX_DEFAULT = "Strip";

    public static final String CUSTOM_SUFFIX_DEFAULT = "Strip";

    public static final String DELETED_ROWS_EXCLUDE = "Exclude";

    public static final boolean ENABLE_CATALOG_SUPPORT_DEFAULT = false;

    /**
     * Only 0 and 1 fall within the range, and 1 is the default.
     */
    public static final int FLATTEN_ARRAY_BASE_DEFAULT = 1;
    public static final int FLATTEN_ARRAY_BASE_MIN = 0;
    public static final int FLATTEN_ARRAY_BASE_MAX = 1;

    public static final String IDENTIFIER_CASE_DEFAULT = "Upper";

    public static final boolean JSON_COLUMNS_DEFAULT = false;

    public static final int KEYWORD_CONFLICT_SUFFIX_MIN = 0;
    public static final int KEYWORD_CONFLICT_SUFFIX_MAX = 5;

    public static final boolean LEGACY_VIRTUAL_KEYS_DEFAULT = false;

    public static final boolean LOCAL_TABLES_DEFAULT = false;

    public static final String MANAGED_OBJECTS_KEY = "ManagedObjects";

    public static final String MAP_CUSTOM_NAMED_ID_FIELDS_KEY = "MapCustomNamedIDFields";
    public static final boolean MAP_CUSTOM_NAMED_ID_FIELDS_DEFAULT = true;

    public static final boolean MAP_SYSTEM_COLUMN_NAMES_DEFAULT = false;

    public static final String METADATA_LAST_CHANGE_TIME_KEY = "MetadataLastChangeTime";

    public static final String NAMED_ID_BEHAVIOR_KEY = "NamedIDBehavior";
    public static final String NAMED_ID_BEHAVIOR_ALL = "All";
    public static final String NAMED_ID_BEHAVIOR_ONLY_ID = "OnlyID";

    public static final int NAMED_ID_BEHAVIOR_ALL_CODE = 0;
    public static final int NAMED_ID_BEHAVIOR_ONLY_ID_CODE = 1;

    /**
     * Index matches the *_CODE constants: 0 is "All" and 1 is "OnlyID". The array is passed as the
     * choice list together with NamedIDBehaviorValidator.
     */
    public static final String[] NAMED_ID_BEHAVIOR_VALUES = {
        NAMED_ID_BEHAVIOR_ALL,
        NAMED_ID_BEHAVIOR_ONLY_ID
    };
    public static final String NAMED_ID_BEHAVIOR_DEFAULT = NAMED_ID_BEHAVIOR_ALL;

    public static final boolean PERSIST_META_MAP_DEFAULT = false;

    public static final String POSITION_NAME_DEFAULT = "position";
    public static final int POSITION_NAME_MIN = 1;
    public static final int POSITION_NAME_MAX = 20;

    public static final String QUALIFY_NORMALIZED_NAMES_DEFAULT = "No";

    public static final int SCHEMA_DEPTH_DEFAULT = 100;
    public static final int SCHEMA_DEPTH_MIN = 0;
    public static final int SCHEMA_DEPTH_MAX = 100;

    public static final String SCHEMA_FORMAT_DEFAULT = "Mixed";

    public static final boolean SHOW_INTERNAL_TABLES_DEFAULT = false;

    public static final String SPECIAL_CHAR_BEHAVIOR_DEFAULT = "Strip";

    public static final int SUBTRACT_TABLES_MIN = 0;
    public static final int SUBTRACT_TABLES_MAX = 10240;

    public static final boolean UPPERCASE_IDENTIFIERS_DEFAULT = true;

    public static final boolean USE_INTEGRATION_NAMES_DEFAULT = true;

    /**
     * Must stay after every other static field. Static fields initialize in text order, and the
     * constructor reads AUDIT_COLUMNS_NAMES and NAMED_ID_BEHAVIOR_VALUES. Those two are not
     * compile-time constants, so they would still be null if this line moved above them.
     */
    public static final OracleServiceCloudConfigTemplate INSTANCE = new OracleServiceCloudConfigTemplate();
}
