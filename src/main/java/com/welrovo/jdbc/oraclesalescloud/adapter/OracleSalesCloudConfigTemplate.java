/*
 * Defines the driver's configuration properties as one shared template. The private constructor
 * registers each property with its full name, short alias, default, and either numeric bounds or a
 * set of choices. DEFAULT_TEMPLATE is the only instance. The public constants hold defaults and
 * bounds for code elsewhere to refer to. Several constants are shared by more than one property,
 * so changing one shifts every property that uses it.
 */
package com.welrovo.jdbc.oraclesalescloud.adapter;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.props.ConfigTemplate;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.props.PropertyHandlers;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.PropertyHandler;

public class OracleSalesCloudConfigTemplate extends ConfigTemplate
{
  public static final String API_VERSION_NAME = "APIVersion";
  public static final String LATEST_VERSION_VALUE = "latest";
  public static final int ARRAY_NORMALIZATION_THRESHOLD = 12;
  public static final int COMPRESS_MAP_DEFAULT = 10240;
  public static final int ZERO_MIN_BOUND = 0;
  /**
   * 100 * 1024 * 1024 = 104857600 is the upper bound for CompressMap; its default of 10240 is 10 *
   * 1024.
   */
  public static final int COMPRESS_MAP_MAX = 100 * 1024 * 1024;

  public static final String CUSTOM_PREFIX_INCLUDE = "Include";

  /**
   * Holds the same text as SPECIAL_CHAR_STRIP, but the two feed different properties, CustomSuffix
   * and SpecialCharBehavior, so each can change on its own.
   */
  public static final String STRIP_MODE = "Strip";
  public static final String EXCLUDE_MODE = "Exclude";
  /**
   * Default for both EnableCatalogSupport and LocalTables; changing it changes both.
   */
  public static final boolean DEFAULT_DISABLED_FLAG = false;
  public static final String ENABLED_MODULES_KEY = "EnabledModules";
  public static final String DEFAULT_MODULE_NAME = "crmRestApi";
  public static final int FLATTEN_ARRAY_BASE_DEFAULT = 1;
  /**
   * In this class it serves as the lower bound for APIVersion, ArrayNormalizationThreshold,
   * CustomPrefixName, EnabledModules, FlattenArrayBase and ObjectDiscoveryLevel.
   */
  public static final int ZERO_DEFAULT = 0;
  /**
   * Used as the upper bound for FlattenArrayBase, so that property ranges from 0 to 1 with a
   * default of 1.
   */
  public static final int MIN_ONE = 1;
  public static final String IDENTIFIER_CASE_UPPER = "Upper";
  public static final boolean JSON_COLUMNS_DEFAULT = false;
  public static final int KEYWORD_CONFLICT_MIN = 0;
  public static final int KEYWORD_CONFLICT_MAX = 5;
  public static final boolean LEGACY_VIRTUAL_KEYS_DEFAULT = false;
  public static final boolean MAP_SYSTEM_COLUMNS_DEFAULT = false;
  public static final boolean PERSIST_META_DEFAULT = false;
  public static final String OBJECT_DISCOVERY_LEVEL_KEY = "ObjectDiscoveryLevel";
  public static final String OBJECT_DISCOVERY_LEVEL_DEFAULT = "0";
  public static final boolean SHOW_INTERNAL_TABLES_DEFAULT = false;
  public static final String POSITION_NAME_DEFAULT = "position";
  public static final int POSITION_NAME_MIN = 1;
  public static final int POSITION_NAME_MAX = 20;
  public static final String QUALIFY_NAMES_NO = "No";
  public static final int SCHEMA_DEPTH_DEFAULT = 100;
  public static final int SCHEMA_DEPTH_MIN = 0;
  public static final int SCHEMA_DEPTH_MAX = 100;
  public static final String SCHEMA_FORMAT_MIXED = "Mixed";
  public static final boolean UPPERCASE_DEFAULT_FALSE = false;
  public static final String SPECIAL_CHAR_STRIP = "Strip";
  public static final int SPECIAL_CHAR_MIN = 0;
  /**
   * Upper bound for SubtractTables, whose lower bound comes from SPECIAL_CHAR_MIN.
   */
  public static final int SUBTRACT_TABLES_MAX = 10240;
  public static final boolean UPPERCASE_IDENTIFIERS_DEFAULT = true;
  public static final boolean USE_INTEGRATION_NAMES_DEFAULT = true;
  public static final String VARCHAR_THRESHOLD_KEY = "VarcharThreshold";
  /**
   * The default equals the maximum of 4000, just as SchemaDepth's default equals its maximum of
   * 100.
   */
  public static final int VARCHAR_THRESHOLD_DEFAULT = 4000;
  public static final int VARCHAR_THRESHOLD_MIN = 0;
  public static final int VARCHAR_THRESHOLD_MAX = 4000;

  /**
   * Built during class initialization, which the driver's static registration triggers by reading
   * this field. All the constants above are compile-time constants, so their position relative to
   * this field does not matter.
   */
  public static final OracleSalesCloudConfigTemplate DEFAULT_TEMPLATE = new OracleSalesCloudConfigTemplate();

  private OracleSalesCloudConfigTemplate()
  {
    super( "com.welrovo.jdbc.oraclesalescloud.OracleSalesCloudLocal" );
    // Each call gives the full name, the short alias, a numeric argument, the default, then bounds
    // or choices, and finally a handler or null. Range properties may take a string default, as
    // this one does with "latest".
    getTemplate().addRangeProperty( API_VERSION_NAME, "api", 75, LATEST_VERSION_VALUE, ZERO_DEFAULT, Integer.MAX_VALUE, null );
    getTemplate().addRangeProperty( "ArrayNormalizationThreshold", "art", 72, Integer.valueOf( ARRAY_NORMALIZATION_THRESHOLD ), ZERO_DEFAULT, Integer.MAX_VALUE, null );
    getTemplate().addRangeProperty( "CompressMap", "csm", 74, Integer.valueOf( COMPRESS_MAP_DEFAULT ), ZERO_MIN_BOUND, COMPRESS_MAP_MAX, null );
    getTemplate().addChoiceProperty( "CustomPrefix", "cpx", 75, CUSTOM_PREFIX_INCLUDE, CUSTOM_PREFIX_MODE, null );
    // CustomPrefixName, KeywordConflictSuffix and SubtractTables are registered with a null
    // default; the casts fix which overload receives the bare nulls.
    getTemplate().addRangeProperty( "CustomPrefixName", "cpxn", 75, (Object)null, ZERO_DEFAULT, Integer.MAX_VALUE, (PropertyHandler)null );
    // The only choice property here with a handler; the other choice properties pass null.
    getTemplate().addChoiceProperty( "CustomSuffix", "csx", 75, STRIP_MODE, CUSTOM_SUFFIX_MODE, PropertyHandlers.CUSTOM_SUFFIX );
    getTemplate().addChoiceProperty( "DeletedRowsBehavior", "drb", 75, EXCLUDE_MODE, DELETED_ROWS_MODE, null );
    getTemplate().addBooleanProperty( "EnableCatalogSupport", "ecs", 75, Boolean.valueOf( DEFAULT_DISABLED_FLAG ), null );
    getTemplate().addRangeProperty( ENABLED_MODULES_KEY, "enmo", 75, DEFAULT_MODULE_NAME, ZERO_DEFAULT, Integer.MAX_VALUE, null );
    getTemplate().addRangeProperty( "FlattenArrayBase", "fab", 79, Integer.valueOf( FLATTEN_ARRAY_BASE_DEFAULT ), ZERO_DEFAULT, MIN_ONE, null );
    getTemplate().addChoiceProperty( "IdentifierCase", "idc", 75, IDENTIFIER_CASE_UPPER, IDENTIFIER_CASE_MODE, null );
    getTemplate().addBooleanProperty( "JSONColumns", "jcs", 79, Boolean.valueOf( JSON_COLUMNS_DEFAULT ), null );
    getTemplate().addRangeProperty( "KeywordConflictSuffix", "kcs", 75, (Object)null, KEYWORD_CONFLICT_MIN, KEYWORD_CONFLICT_MAX, (PropertyHandler)null );
    getTemplate().addBooleanProperty( "LegacyVirtualKeys", "lvk", 78, Boolean.valueOf( LEGACY_VIRTUAL_KEYS_DEFAULT ), null );
    getTemplate().addBooleanProperty( "LocalTables", "ltb", 75, Boolean.valueOf( DEFAULT_DISABLED_FLAG ), null );
    getTemplate().addBooleanProperty( "MapSystemColumnNames", "mscn", 75, Boolean.valueOf( MAP_SYSTEM_COLUMNS_DEFAULT ), null );
    getTemplate().addRangeProperty( OBJECT_DISCOVERY_LEVEL_KEY, "odl", 75, OBJECT_DISCOVERY_LEVEL_DEFAULT, ZERO_DEFAULT, Integer.MAX_VALUE, null );
    getTemplate().addBooleanProperty( "PersistMetaMap", "pmap", 75, Boolean.valueOf( PERSIST_META_DEFAULT ), null );
    getTemplate().addRangeProperty( "PositionName", "posn", 75, POSITION_NAME_DEFAULT, POSITION_NAME_MIN, POSITION_NAME_MAX, null );
    getTemplate().addChoiceProperty( "QualifyNormalizedNames", "qnn", 74, QUALIFY_NAMES_NO, QUALIFY_NAMES_MODE, null );
    getTemplate().addRangeProperty( "SchemaDepth", "snd", 74, Integer.valueOf( SCHEMA_DEPTH_DEFAULT ), SCHEMA_DEPTH_MIN, SCHEMA_DEPTH_MAX, null );
    getTemplate().addChoiceProperty( "SchemaFormat", "sfmt", 74, SCHEMA_FORMAT_MIXED, SCHEMA_FORMAT_MODE, null );
    getTemplate().addBooleanProperty( "ShowInternalTables", "sit", 75, Boolean.valueOf( SHOW_INTERNAL_TABLES_DEFAULT ), null );
    getTemplate().addChoiceProperty( "SpecialCharBehavior", "scb", 75, SPECIAL_CHAR_STRIP, SPECIAL_CHAR_MODE, null );
    // The only property whose handler comes from ConfigTemplate.Handlers; its bounds are 0 to
    // 10240.
    getTemplate().addRangeProperty( "SubtractTables", "subt", 75, (Object)null, SPECIAL_CHAR_MIN, SUBTRACT_TABLES_MAX, ConfigTemplate.Handlers.TABLE_LIST );
    getTemplate().addBooleanProperty( "UppercaseIdentifiers", "uci", 75, Boolean.valueOf( UPPERCASE_IDENTIFIERS_DEFAULT ), null );
    getTemplate().addBooleanProperty( "UseIntegrationNames", "uin", 75, Boolean.valueOf( USE_INTEGRATION_NAMES_DEFAULT ), null );
    getTemplate().addRangeProperty( VARCHAR_THRESHOLD_KEY, "vth", 75, Integer.valueOf( VARCHAR_THRESHOLD_DEFAULT ), VARCHAR_THRESHOLD_MIN, VARCHAR_THRESHOLD_MAX, null );
  }

}
