/*
 * Declares this adapter's connection properties as one shared template. The static fields hold
 * property names, allowed value lists, defaults and numeric bounds, and the private constructor
 * registers each property with the inherited template through getTemplate().addProperty. Each
 * registration passes a name, a short alias, a number and a default, then either a list of allowed
 * strings, a min and max pair, or nothing more for booleans, and last an optional validator.
 * Because the constants are public, other code can compare a property's value against the same
 * strings and defaults the template was built from.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.props.ConfigTemplate;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;


/**
 * INSTANCE is the only instance; the constructor is private, so the properties are registered
 * once, when the class is initialized.
 */
@SuppressWarnings("ClassWithOnlyPrivateConstructors")
public class SfConfigTemplate extends ConfigTemplate {
   /**
    * Default of 12 for ArrayNormalizationThreshold, whose registration below accepts 0 up to
    * Integer.MAX_VALUE.
    */
   public static final int DEFAULT_ARRAY_NORMALIZATION_THRESHOLD = 12;
   public static final String AUDIT_COLUMNS_PROPERTY = "AuditColumns";
   public static final String AUDIT_COLUMNS_NONE = "None";
   public static final String AUDIT_COLUMNS_ALL = "All";
   public static final String AUDIT_COLUMNS_AUDIT_ONLY = "AuditOnly";
   public static final String AUDIT_COLUMNS_MASTER_ONLY = "MasterOnly";

   /**
    * Each _INDEX constant is the position of its name in AUDIT_COLUMNS_VALUES, built by adding one
    * to the previous index: None 0, All 1, AuditOnly 2, MasterOnly 3. Reordering the array without
    * the indices, or the reverse, makes them point at the wrong name.
    */
   public static final int AUDIT_COLUMNS_NONE_INDEX = 0;
   public static final int AUDIT_COLUMNS_ALL_INDEX = AUDIT_COLUMNS_NONE_INDEX + 1;
   public static final int AUDIT_COLUMNS_AUDIT_ONLY_INDEX = AUDIT_COLUMNS_ALL_INDEX + 1;
   public static final int AUDIT_COLUMNS_MASTER_ONLY_INDEX = AUDIT_COLUMNS_AUDIT_ONLY_INDEX + 1;
   /**
    * Allowed values for AuditColumns, registered below together with
    * SfIncompatibleOptionsValidator.INSTANCE.
    */
   public static final String[] AUDIT_COLUMNS_VALUES = {AUDIT_COLUMNS_NONE, AUDIT_COLUMNS_ALL, AUDIT_COLUMNS_AUDIT_ONLY, AUDIT_COLUMNS_MASTER_ONLY, 
                                                    null, null};
   /**
    * AuditColumns defaults to All, the entry at AUDIT_COLUMNS_ALL_INDEX 1.
    */
   public static final String DEFAULT_AUDIT_COLUMNS = AUDIT_COLUMNS_ALL;
   public static final String COLLATE_WITH_UTF_VALUES_PROPERTY = "CollateWithUTFValues";
   public static final boolean DEFAULT_COLLATE_WITH_UTF_VALUES = true;
   /**
    * CompressMap default and bounds: 10 * 1024 gives 10240 and 100 * 1024 * 1024 gives 104857600,
    * with 0 as the lowest value. All three are compile-time int constants well below
    * Integer.MAX_VALUE, so the products cannot overflow.
    */
   public static final int DEFAULT_COMPRESS_MAP_THRESHOLD = 10 * 1024;
   public static final int MIN_COMPRESS_MAP_THRESHOLD = 0;
   public static final int MAX_COMPRESS_MAP_THRESHOLD = 100 * 1024 * 1024;
   public static final String CURRENCY_DESCRIBE_TYPE_PROPERTY = "CurrencyDescribeType";
   public static final String CURRENCY_DESCRIBE_DECIMAL = "Decimal";
   public static final String CURRENCY_DESCRIBE_DOUBLE = "Double";
   /**
    * Currency and percent describe types use the same two strings, Decimal at index 0 and Double
    * at index 1, but each property has its own constants and array, so editing one list leaves the
    * other unchanged.
    */
   public static final int CURRENCY_DESCRIBE_DECIMAL_INDEX = 0;
   public static final int CURRENCY_DESCRIBE_DOUBLE_INDEX = CURRENCY_DESCRIBE_DECIMAL_INDEX + 1;
   public static final String[] CURRENCY_DESCRIBE_TYPE_VALUES = {CURRENCY_DESCRIBE_DECIMAL, CURRENCY_DESCRIBE_DOUBLE};
   public static final String DEFAULT_CURRENCY_DESCRIBE_TYPE = CURRENCY_DESCRIBE_DECIMAL;
   public static final String CUSTOM_PREFIX_INCLUDE = "Include";
   public static final String CUSTOM_SUFFIX_INCLUDE = "Include";
   public static final String DELETED_ROWS_EXCLUDE = "Exclude";
   public static final boolean DEFAULT_ENABLE_CATALOG_SUPPORT = false;
   /**
    * FlattenArrayBase is bounded by 0 and 1 and defaults to 1.
    */
   public static final int DEFAULT_FLATTEN_ARRAY_BASE = 1;
   public static final int MIN_FLATTEN_ARRAY_BASE = 0;
   public static final int MAX_FLATTEN_ARRAY_BASE = 1;
   public static final String IDENTIFIER_CASE_UPPER = "Upper";
   public static final boolean DEFAULT_JSON_COLUMNS = false;
   /**
    * KeywordConflictSuffix has bounds of 0 and 5 but no default; its registration passes a null
    * default.
    */
   public static final int MIN_KEYWORD_CONFLICT_SUFFIX = 0;
   public static final int MAX_KEYWORD_CONFLICT_SUFFIX = 5;
   public static final boolean DEFAULT_LEGACY_VIRTUAL_KEYS = false;
   public static final boolean DEFAULT_LOCAL_TABLES = false;
   public static final boolean DEFAULT_MAP_SYSTEM_COLUMN_NAMES = false;
   // Support for Multi-Select Picklists with extended field length
   public static final String MULTI_SELECT_PICKLIST_LENGTH_PROPERTY = "MultiSelectPickListLength";
   /**
    * MultiSelectPickListLength defaults to 4000, inside its bounds of 255 and 4099.
    */
   public static final int DEFAULT_MULTI_SELECT_PICKLIST_LENGTH = 4000;
   public static final int MIN_MULTI_SELECT_PICKLIST_LENGTH = 255;
   public static final int MAX_MULTI_SELECT_PICKLIST_LENGTH = 4099;
   public static final String NUMBER_FIELD_MAPPING_PROPERTY = "NumberFieldMapping";
   public static final String NUMBER_FIELD_MAPPING_EMULATE_INTEGER = "EmulateInteger";
   public static final String NUMBER_FIELD_MAPPING_ALWAYS_DOUBLE = "AlwaysDouble";
   public static final String NUMBER_FIELD_MAPPING_ALWAYS_DECIMAL = "AlwaysDecimal";
   /**
    * NumberFieldMapping indices follow the array order: EmulateInteger 0, AlwaysDouble 1,
    * AlwaysDecimal 2. The default is the first entry.
    */
   public static final int NUMBER_FIELD_MAPPING_EMULATE_INTEGER_INDEX = 0;
   public static final int NUMBER_FIELD_MAPPING_ALWAYS_DOUBLE_INDEX = NUMBER_FIELD_MAPPING_EMULATE_INTEGER_INDEX + 1;
   public static final int NUMBER_FIELD_MAPPING_ALWAYS_DECIMAL_INDEX = NUMBER_FIELD_MAPPING_ALWAYS_DOUBLE_INDEX + 1;
   public static final String[] NUMBER_FIELD_MAPPING_VALUES = {NUMBER_FIELD_MAPPING_EMULATE_INTEGER, NUMBER_FIELD_MAPPING_ALWAYS_DOUBLE, NUMBER_FIELD_MAPPING_ALWAYS_DECIMAL};
   public static final String DEFAULT_NUMBER_FIELD_MAPPING = NUMBER_FIELD_MAPPING_EMULATE_INTEGER;
   public static final String PERCENT_DESCRIBE_TYPE_PROPERTY = "PercentDescribeType";
   public static final String PERCENT_DESCRIBE_DECIMAL = "Decimal";
   public static final String PERCENT_DESCRIBE_DOUBLE = "Double";
   public static final int PERCENT_DESCRIBE_DECIMAL_INDEX = 0;
   public static final int PERCENT_DESCRIBE_DOUBLE_INDEX = PERCENT_DESCRIBE_DECIMAL_INDEX + 1;
   public static final String[] PERCENT_DESCRIBE_TYPE_VALUES = {PERCENT_DESCRIBE_DECIMAL, PERCENT_DESCRIBE_DOUBLE};
   public static final String DEFAULT_PERCENT_DESCRIBE_TYPE = PERCENT_DESCRIBE_DECIMAL;
   // Persistent Meta-Map
   public static final boolean DEFAULT_PERSIST_META_MAP = false;
   /**
    * PositionName has a string default, while its registration passes these integers, 1 and 20, as
    * the min and max arguments.
    */
   public static final String DEFAULT_POSITION_NAME = "position";
   public static final int MIN_POSITION_NAME = 1;
   public static final int MAX_POSITION_NAME = 20;
   public static final String QUALIFY_NORMALIZED_NAMES_NO = "No";
   /**
    * The SchemaDepth default is tied to MAX_SCHEMA_DEPTH, so raising the maximum also raises the
    * default, which is 100 now.
    */
   public static final int MAX_SCHEMA_DEPTH = 100;
   public static final int MIN_SCHEMA_DEPTH = 0;
   public static final int DEFAULT_SCHEMA_DEPTH = MAX_SCHEMA_DEPTH;
   public static final String DEFAULT_SCHEMA_FORMAT = "Mixed";
   public static final boolean DEFAULT_SHOW_INTERNAL_TABLES = false;
   public static final String SPECIAL_CHAR_BEHAVIOR_STRIP = "Strip";
   public static final String STRING_COLLATION_MODE_PROPERTY = "StringCollationMode";
   public static final String STRING_COLLATION_MODE_MATCH = "Match";
   public static final String STRING_COLLATION_MODE_CASE_MATCH = "CaseMatch";
   public static final String STRING_COLLATION_MODE_NO_MATCH = "NoMatch";
   /**
    * StringCollationMode indices are Match 0, CaseMatch 1 and NoMatch 2, matching
    * STRING_COLLATION_MODE_VALUES; the default is Match.
    */
   public static final int STRING_COLLATION_MODE_MATCH_INDEX = 0;
   public static final int STRING_COLLATION_MODE_CASE_MATCH_INDEX = STRING_COLLATION_MODE_MATCH_INDEX + 1;
   public static final int STRING_COLLATION_MODE_NO_MATCH_INDEX = STRING_COLLATION_MODE_CASE_MATCH_INDEX + 1;
   public static final String[] STRING_COLLATION_MODE_VALUES = {
      STRING_COLLATION_MODE_MATCH,
      STRING_COLLATION_MODE_CASE_MATCH,
      STRING_COLLATION_MODE_NO_MATCH
   };
   public static final String DEFAULT_STRING_COLLATION_MODE = STRING_COLLATION_MODE_MATCH;
   /**
    * SubtractTables bounds run from 0 to 10 * 1024 = 10240. The property has no default and uses
    * Defaults.SUBTRACT_TABLES_VALIDATOR.
    */
   public static final int MIN_SUBTRACT_TABLES = 0;
   public static final int MAX_SUBTRACT_TABLES = 10 * 1024;
   public static final boolean DEFAULT_UPPERCASE_IDENTIFIERS = true;
   public static final boolean DEFAULT_USE_INTEGRATION_NAMES = true;

   /**
    * Static fields are initialized in textual order, and the constructor reads value arrays such
    * as AUDIT_COLUMNS_VALUES, which are not compile-time constants. INSTANCE has to stay below
    * them, or the constructor would see those arrays as null.
    */
   public static final SfConfigTemplate INSTANCE = new SfConfigTemplate();

   /**
    * Passes a class-name string to ConfigTemplate, then adds every property to the template
    * returned by getTemplate(). Each call picks an addProperty overload by its argument types.
    */
   private SfConfigTemplate() {
      super("com.welrovo.jdbc.sforce.SForceLocal");

      getTemplate().addProperty(
         "ArrayNormalizationThreshold",    // define the property
         "art",      // and it's alias
         72,
         DEFAULT_ARRAY_NORMALIZATION_THRESHOLD,      // with default value
         0,                  // any number greater or equal to 0 is valid
         Integer.MAX_VALUE, // .. or equal to MAX_INT
         null);                                       // we give it no special validator instance

      // AuditColumns and CustomSuffix are the only two registrations here that pass
      // SfIncompatibleOptionsValidator.INSTANCE instead of null, so both go through the same
      // shared validator.
      getTemplate().addProperty(
              AUDIT_COLUMNS_PROPERTY,
              "audc",
              99,
              DEFAULT_AUDIT_COLUMNS,  // default value
              AUDIT_COLUMNS_VALUES,
              SfIncompatibleOptionsValidator.INSTANCE);

      // Boolean properties use the shorter overload: name, alias, number, default and validator,
      // with no bounds or value list.
      getTemplate().addProperty(
              COLLATE_WITH_UTF_VALUES_PROPERTY,
              "cwuv",
              99,
              DEFAULT_COLLATE_WITH_UTF_VALUES,
              null);

      getTemplate().addProperty(
              "CompressMap",
              "csm",
              74,
              DEFAULT_COMPRESS_MAP_THRESHOLD,
              MIN_COMPRESS_MAP_THRESHOLD,
              MAX_COMPRESS_MAP_THRESHOLD,
              null);

      getTemplate().addProperty(
              CURRENCY_DESCRIBE_TYPE_PROPERTY,
              "cdt",
              75,
              DEFAULT_CURRENCY_DESCRIBE_TYPE,
              CURRENCY_DESCRIBE_TYPE_VALUES,
              null);

      getTemplate().addProperty(
              "CustomPrefix",
              "cpx",
              75,
              CUSTOM_PREFIX_INCLUDE,
              CUSTOM_PREFIX_VALUES,
              null);

      // The casts on null select the addProperty overload that takes an Object default and a
      // PropertyValidator. The default stays null, with size bounds from 0 to Integer.MAX_VALUE.
      getTemplate().addProperty(
              "CustomPrefixName",
              "cpxn",
              75,
              (Object) null, // default value is null
              0, // min size
              Integer.MAX_VALUE, // max size
              (PropertyValidator) null); // no custom validator

      getTemplate().addProperty(
              "CustomSuffix",
              "csx",
              99,
              CUSTOM_SUFFIX_INCLUDE,
              CUSTOM_SUFFIX_VALUES,
              SfIncompatibleOptionsValidator.INSTANCE);

      getTemplate().addProperty(
              "DeletedRowsBehavior",
              "drb",
              75,
              DELETED_ROWS_EXCLUDE,
              DELETED_ROWS_VALUES,
              null);

      getTemplate().addProperty(
              "EnableCatalogSupport",
              "ecs",
              75,
              DEFAULT_ENABLE_CATALOG_SUPPORT,
              null);

      // FlattenArrayBase passes its default first and then the MIN and MAX constants, the same
      // argument order as every other bounded property here.
      getTemplate().addProperty(
              "FlattenArrayBase",
              "fab",
              79,
              DEFAULT_FLATTEN_ARRAY_BASE,
              MIN_FLATTEN_ARRAY_BASE,
              MAX_FLATTEN_ARRAY_BASE,
              null);

      getTemplate().addProperty(
              "IdentifierCase",
              "idc",
              75,
              IDENTIFIER_CASE_UPPER,
              IDENTIFIER_CASE_VALUES,
              null);

      getTemplate().addProperty(
              "JSONColumns",
              "jcs",
              79,
              DEFAULT_JSON_COLUMNS,
              null);

      // Uses the same Object-default overload as CustomPrefixName, so KeywordConflictSuffix starts
      // with no value.
      getTemplate().addProperty(
              "KeywordConflictSuffix",
              "kcs",
              99,
              (Object) null, // no default value
              MIN_KEYWORD_CONFLICT_SUFFIX,
              MAX_KEYWORD_CONFLICT_SUFFIX,
              (PropertyValidator) null);

      getTemplate().addProperty(
              "LegacyVirtualKeys",
              "lvk",
              78,
              DEFAULT_LEGACY_VIRTUAL_KEYS,
              null);

      getTemplate().addProperty(
              "LocalTables",
              "ltb",
              75,
              DEFAULT_LOCAL_TABLES,
              null);

      getTemplate().addProperty(
              "MapSystemColumnNames",
              "mscn",
              99,
              DEFAULT_MAP_SYSTEM_COLUMN_NAMES,
              null);

      // Support for Multi-Select Picklists with extended field length
      getTemplate().addProperty(
              MULTI_SELECT_PICKLIST_LENGTH_PROPERTY,
              "mspl",
              75,
              DEFAULT_MULTI_SELECT_PICKLIST_LENGTH, // default value
              MIN_MULTI_SELECT_PICKLIST_LENGTH, // min size
              MAX_MULTI_SELECT_PICKLIST_LENGTH, // max size
              null); // no custom validator

      getTemplate().addProperty(
              NUMBER_FIELD_MAPPING_PROPERTY,
              "nfm",
              99,
              DEFAULT_NUMBER_FIELD_MAPPING,
              NUMBER_FIELD_MAPPING_VALUES,
              null);

      getTemplate().addProperty(
              PERCENT_DESCRIBE_TYPE_PROPERTY,
              "pdt",
              75,
              DEFAULT_PERCENT_DESCRIBE_TYPE,
              PERCENT_DESCRIBE_TYPE_VALUES,
              null);

      // Persistent Meta-Map
      getTemplate().addProperty(
              "PersistMetaMap",
              "pmap",
              75,
              DEFAULT_PERSIST_META_MAP,
              null);

      getTemplate().addProperty(
              "PositionName",
              "posn",
              75,
              DEFAULT_POSITION_NAME,
              MIN_POSITION_NAME,
              MAX_POSITION_NAME,
              null);

      getTemplate().addProperty(
              "QualifyNormalizedNames",
              "qnn",
              74,
              QUALIFY_NORMALIZED_NAMES_NO, // default value
              QUALIFY_NORMALIZED_NAMES_VALUES,
              null); // no custom validator

      getTemplate().addProperty(
              "SchemaDepth",
              "snd",
              74,
              DEFAULT_SCHEMA_DEPTH,
              MIN_SCHEMA_DEPTH,
              MAX_SCHEMA_DEPTH,
              null);

      getTemplate().addProperty(
              "SchemaFormat",
              "sfmt",
              74,
              DEFAULT_SCHEMA_FORMAT,
              SCHEMA_FORMAT_VALUES,
              null);

      getTemplate().addProperty(
              "ShowInternalTables",
              "sit",
              75,
              DEFAULT_SHOW_INTERNAL_TABLES,
              null);

      getTemplate().addProperty(
              "SpecialCharBehavior",
              "scb",
              75,
              SPECIAL_CHAR_BEHAVIOR_STRIP,
              SPECIAL_CHAR_BEHAVIOR_VALUES,
              null);

      getTemplate().addProperty(
              STRING_COLLATION_MODE_PROPERTY,
              "stcom",
              99,
              DEFAULT_STRING_COLLATION_MODE,
              STRING_COLLATION_MODE_VALUES,
              null);

      // SubtractTables is the only registration that passes Defaults.SUBTRACT_TABLES_VALIDATOR;
      // like KeywordConflictSuffix, its default is null.
      getTemplate().addProperty(
              "SubtractTables",
              "subt",
              75,
              (Object) null, // no default value
              MIN_SUBTRACT_TABLES,
              MAX_SUBTRACT_TABLES,
              Defaults.SUBTRACT_TABLES_VALIDATOR);

      getTemplate().addProperty(
              "UppercaseIdentifiers",
              "uci",
              75,
              DEFAULT_UPPERCASE_IDENTIFIERS,
              null);

      getTemplate().addProperty(
              "UseIntegrationNames",
              "uin",
              75,
              DEFAULT_USE_INTEGRATION_NAMES,
              null);

   }

}
