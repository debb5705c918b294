/*
 * Declares the driver's connection properties and registers them once in a shared template, with a
 * default and, where given, a range or a list of allowed values for each. The public constants
 * hold those defaults, bounds and value arrays, and the private constructor reads them as it adds
 * one property per addProperty call on the template from getTemplate(). AuthenticationMethod is
 * registered last. It carries a nested validator that normalises a spelling through unamify and
 * maps every accepted form onto the one filled slot of AUTHENTICATION_METHOD_VALUES.
 * getAuthenticationModel builds an OAuth2 model whose scopes and property names match entries
 * registered here.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.auth.AccessTokenProperty;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.auth.AuthParameter;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.auth.DefaultAuthenticationModel;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.DatabaseNameProperty;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.DebugRecordingProperty;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.LogLevelProperty;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.PasswordProperty;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.SizeProperty;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.StmtCallLimitBehaviorProperty;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.SecurityTokenProperty;
import com.ellefen.portal.api.FactoryAPI;

import java.net.URI;

/**
 * Session Properties for GoogleAnalytics4 Driver
 */
public class GoogleAnalytics4SessionTemplate extends SessionTemplate {

    public static final String EMPTY_VALUE = "";
    /**
     * Same value the constructor passes as a literal Boolean.FALSE for AllowPortChange;
     * DEFAULT_APPLY_CLIENT_TIME_ZONE below matches ApplyClientTimeZone in the same way.
     */
    public static final boolean DEFAULT_ALLOW_PORT_CHANGE = false;
    public static final boolean DEFAULT_APPLY_CLIENT_TIME_ZONE = false;
    public static final String AUTHENTICATION_METHOD_KEY = "AuthenticationMethod";
    /**
     * Twenty-five slots, of which only the last, index 24, is filled.
     * AuthenticationMethodValidator.alsoKnownAs returns that same 24, so the array's length and
     * the position of "OAuth2" must change together with the validator.
     */
    public static final String[] AUTHENTICATION_METHOD_VALUES = new String[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "OAuth2"};
    /**
     * Default of AuthenticationMethod and the first value given to the model in
     * getAuthenticationModel; it equals the entry at index 24 of AUTHENTICATION_METHOD_VALUES.
     */
    public static final String DEFAULT_AUTH_METHOD = "OAuth2";
    /**
     * OAuth 2.0 authorization endpoint used as the default of AuthURI; DEFAULT_TOKEN_URI supplies
     * TokenURI the same way.
     */
    public static final String DEFAULT_AUTH_URI = "https://accounts.google.com/o/oauth2/auth";

    public static final boolean DEFAULT_BACKUP_ON_REFRESH_MAP = false;
    public static final String DEFAULT_BINARY_TRUNCATION = "Keep";
    /**
     * BrokerIdleTimeout takes this default together with BROKER_IDLE_MIN and BROKER_IDLE_MAX as
     * its bounds; 600 lies inside them.
     */
    public static final int DEFAULT_BROKER_IDLE_TIMEOUT = 600;
    public static final int BROKER_IDLE_MIN = 1;
    public static final int BROKER_IDLE_MAX = 31622400;
    /**
     * BrokerPingInterval default of 30 sits between BROKER_PING_MIN and BROKER_PING_MAX, which are
     * passed beside it.
     */
    public static final int DEFAULT_BROKER_PING_INTERVAL = 30;
    public static final int BROKER_PING_MIN = 1;
    public static final int BROKER_PING_MAX = 3600;
    /**
     * BrokerPortNumber uses this default with BROKER_PORT_MIN and MAX_PORT_NUMBER, the highest
     * port a TCP or UDP port field can hold.
     */
    public static final int DEFAULT_BROKER_PORT = 1183;
    public static final int BROKER_PORT_MIN = 1;
    public static final int MAX_PORT_NUMBER = 65535;
    public static final int DEFAULT_BULK_LOAD_BATCH_SIZE = 10000;
    /**
     * Default for CatalogOptions, which otherwise accepts anything from 0 up to Integer.MAX_VALUE.
     */
    public static final int DEFAULT_CATALOG_OPTIONS = 2;
    /**
     * Default of ClientCredentialsMode; the allowed values for that property come from the
     * superclass's CLIENT_CREDENTIALS_MODES, not from an array in this class.
     */
    public static final String DEFAULT_MODE_LITERAL = "Default";
    /**
     * CloudDisableFeatures and CloudQueryEvaluationMode take their defaults from here and the next
     * line, and both are registered with a null second argument, unlike most properties.
     */
    public static final int DEFAULT_CLOUD_DISABLE_FEATURES = 64;
    public static final int DEFAULT_CLOUD_QUERY_EVAL_MODE = 1;
    public static final int CLOUD_QUERY_EVAL_MIN = 0;
    public static final int CLOUD_QUERY_EVAL_MAX = 1;
    public static final int CONFIG_OPTIONS_MIN = 0;
    /**
     * Upper bound passed for ConfigOptions, which has no default; its lower bound is passed as the
     * literal 0.
     */
    public static final int CONFIG_OPTIONS_MAX = 10240;
    public static final boolean DEFAULT_CONFIG_MISMATCH_IS_ERROR = true;
    public static final int DEFAULT_CONNECTION_RETRY_COUNT = 0;
    public static final int DEFAULT_CONNECTION_RETRY_DELAY = 1;
    public static final boolean DEFAULT_CONVERT_NULL = true;
    /**
     * Five slots with only index 3 filled; DEFAULT_CREATE_MAP names that entry, so the CreateMap
     * default is one of the listed values.
     */
    public static final String[] CREATE_MAP_VALUES = new String[]{null, null, null, "Session", null};
    public static final String DEFAULT_CREATE_MAP = "Session";
    /**
     * The DEFAULT_JIT_* values feed the DDTDBG.JIT* properties, all registered with a null second
     * argument; JITLogLevel is also typed with LogLevelProperty.
     */
    public static final int DEFAULT_JIT_BYTES_PER_LINE = 16;
    public static final boolean DEFAULT_JIT_ENABLE = false;
    public static final String DEFAULT_JIT_LOG_LEVEL = "CONFIG";
    public static final int DEFAULT_JIT_MAX_BYTES = 1048576;
    public static final int DEFAULT_JIT_MAX_ELEMENTS = 1024;
    public static final String DEFAULT_JIT_TRACE_FILE = "ElleFenJitDump";
    /**
     * The DEFAULT_PROTOCOL_TRACE_* values feed the DDTDBG.ProtocolTrace* properties one for one,
     * in the same order as they are declared here.
     */
    public static final boolean DEFAULT_PROTOCOL_TRACE_EBCDIC = false;
    public static final boolean DEFAULT_PROTOCOL_TRACE_ENABLE = false;
    public static final boolean DEFAULT_PROTOCOL_TRACE_FILE = false;
    public static final String DEFAULT_PROTOCOL_TRACE_LOCATION = "";
    public static final int DEFAULT_PROTOCOL_TRACE_MAX_BYTES = 0;
    public static final int DEFAULT_PROTOCOL_TRACE_MAX_LINE = 0;
    public static final String DEFAULT_PROTOCOL_TRACE_PREFIX = "";
    public static final boolean DEFAULT_PROTOCOL_TRACE_SCOPE = false;
    public static final boolean DEFAULT_PROTOCOL_TRACE_SCOPE_EXIT = false;
    public static final boolean DEFAULT_PROTOCOL_TRACE_SHOW_TIME = false;
    /**
     * DebugPageLatency is registered with this default and the MIN and MAX that follow, so its
     * range starts at its default of 0.
     */
    public static final int DEFAULT_DEBUG_PAGE_LATENCY = 0;
    public static final int DEBUG_PAGE_LATENCY_MIN = 0;
    public static final int DEBUG_PAGE_LATENCY_MAX = 3600000;
    public static final String DEFAULT_DECIMAL_ROUNDING = "Round";
    /**
     * Parenthesised, semicolon-separated list of key=value pairs used as the default of
     * DefaultQueryOptions. That property's upper bound is DEFAULT_QUERY_OPTIONS_MAX, while its
     * lower bound is passed as a literal 0.
     */
    public static final String DEFAULT_QUERY_OPTIONS = "(startDate=30daysAgo;endDate=yesterday;startMinutesAgo=29;endMinutesAgo=0)";
    public static final int DEFAULT_QUERY_OPTIONS_MIN = 0;
    public static final int DEFAULT_QUERY_OPTIONS_MAX = 32000;
    /**
     * DisableFeatures default; the cloud variant above starts from a different default.
     */
    public static final int DEFAULT_DISABLE_FEATURES = 192;
    public static final boolean DEFAULT_ENABLE_LOGGING = false;
    public static final boolean DEFAULT_ENABLE_LOGIN_PROMPT = false;
    public static final boolean DEFAULT_ENABLE_SCHEMA_MIGRATION = true;
    /**
     * EnableScrollableResultSets is registered with DEFAULT_SCROLLABLE as its default and
     * DEFAULT_SCROLLABLE_MIN and DEFAULT_SCROLLABLE_MAX as its bounds, so the default of 1 sits at
     * the low end of 1 to 3.
     */
    public static final int DEFAULT_SCROLLABLE_MIN = 1;
    public static final int DEFAULT_SCROLLABLE = 1;
    public static final int DEFAULT_SCROLLABLE_MAX = 3;
    /**
     * Nine slots: index 0 holds "NoEncryption", index 1 holds "SSL", and the rest are null.
     * DEFAULT_ENCRYPTION_METHOD picks the entry at index 1.
     */
    public static final String[] ENCRYPTION_METHOD_VALUES = new String[]{"NoEncryption", "SSL", null, null, null, null, null, null, null};
    public static final String DEFAULT_ENCRYPTION_METHOD = "SSL";
    public static final boolean DEFAULT_ENFORCE_DECIMAL_ROUNDING = false;
    public static final String DEFAULT_FAILOVER_GRANULARITY = "NonAtomic";
    /**
     * FetchSize default, validated through SizeProperty like WSFetchSize and WSPoolSize.
     */
    public static final int DEFAULT_FETCH_SIZE = 100;
    public static final int DEFAULT_FAILOVER_MODE = 0;
    public static final int FAILOVER_MODE_MIN = 0;
    /**
     * Alias of Integer.MAX_VALUE, used as the upper bound for InsensitiveResultSetBufferSize,
     * InValuesLimit and QueryTimeout.
     */
    public static final int INT_MAX_VALUE = Integer.MAX_VALUE;
    public static final boolean DEFAULT_INJECT_IN_CLAUSE = false;
    /**
     * HTTPCacheSize is registered with long values: this default, TIMESTAMP_FACTOR_ZERO as its
     * lower bound (also 0L) and HTTP_CACHE_SIZE_MAX as its upper bound.
     */
    public static final long DEFAULT_HTTP_CACHE_SIZE = 0L;
    public static final long DEFAULT_TIMESTAMP_FACTOR = 0L;
    public static final long HTTP_CACHE_SIZE_MAX = 137438953472L;
    public static final boolean DEFAULT_HTTP_CACHE_SHARE = false;
    public static final int HTTP_CACHE_TIMEOUT_MIN = 0;
    /**
     * Upper bound for HTTPCacheTimeout, whose default is null and whose lower bound is the literal
     * 0.
     */
    public static final int HTTP_CACHE_TIMEOUT_MAX = 3600;
    public static final boolean DEFAULT_HTTP_CACHE_STATEMENT = false;
    /**
     * InsensitiveResultSetBufferSize takes 2048 as its default and -1 as its lowest allowed value,
     * one below the 0 used by most ranges here.
     */
    public static final int DEFAULT_INSENSITIVE_BUFFER_SIZE = 2048;
    public static final int INSENSITIVE_BUFFER_MIN = -1;
    public static final int DEFAULT_IN_VALUES_LIMIT = 100;
    public static final int DEFAULT_LOGIN_TIMEOUT_INTERRUPT_MIN = 0;
    public static final int DEFAULT_LOGIN_TIMEOUT_INTERRUPT_MAX = 1;
    public static final int DEFAULT_MAX_POOL_MIN = 0;
    public static final int DEFAULT_MAX_POOL_MAX = 1;
    /**
     * Default file name for LogConfigFile.
     */
    public static final String DEFAULT_LOG_CONFIG_FILE = "ddlogging.properties";
    /**
     * Used as the loginTimeout default (0), with LOGIN_TIMEOUT_UNLIMITED (-1) as the lower bound
     * and LOGIN_TIMEOUT_MAX as the upper bound.
     */
    public static final int DEFAULT_LOGIN_TIMEOUT_MIN = 0;
    public static final int LOGIN_TIMEOUT_UNLIMITED = -1;
    public static final int LOGIN_TIMEOUT_MAX = 86400;
    public static final int DEFAULT_MAX_IDLE_TIME = 0;
    public static final int DEFAULT_MAX_POOLED_STATEMENTS = 0;
    /**
     * Upper bound of LoginTimeoutInterrupt, whose default and lower bound are both
     * DEFAULT_LOGIN_TIMEOUT_INTERRUPT_MIN, giving the range 0 to 2.
     */
    public static final int LOGIN_TIMEOUT_INTERRUPT_LIMIT = 2;
    /**
     * MaxConnectionsPerServer defaults to its own upper limit of 1024 and accepts nothing below 2.
     */
    public static final int MAX_CONNECTIONS_LIMIT = 1024;
    public static final int MAX_CONNECTIONS_MIN = 2;
    public static final int MAX_CONNECTIONS_DEFAULT = 1024;
    public static final int DEFAULT_MAX_IDLE_MIN = 0;
    /**
     * OAuthPrompt default; the allowed values come from the superclass's OAUTH_PROMPT_VALUES.
     */
    public static final String DEFAULT_OAUTH_PROMPT = "None";
    /**
     * Upper bound for OAuthState, whose lower bound is passed as the literal 1, not
     * OAUTH_STATE_MIN.
     */
    public static final int OAUTH_STATE_MAX = 61440;
    public static final int OAUTH_STATE_MIN = 0;
    public static final int PROXY_PORT_MIN = 0;
    /**
     * Upper bound shared by ProxyPort and portnumber, both registered with a default and a minimum
     * of 0.
     */
    public static final int PROXY_PORT_MAX = 65535;
    public static final boolean DEFAULT_PRE_EXECUTE_CORRELATED = false;
    /**
     * Same text as the PreventMetadataDiscovery name passed to addProperty; QUOTA_USER_KEY,
     * SAMPLING_FAILURE_KEY, SAMPLING_LEVEL_KEY and USER_IP_KEY likewise repeat the names of their
     * properties.
     */
    public static final String PREVENT_METADATA_KEY = "PreventMetadataDiscovery";
    public static final boolean DEFAULT_PREVENT_METADATA = false;
    public static final int DEFAULT_PROPERTY_CYCLE = 0;
    public static final int DEFAULT_QUERY_TIMEOUT_MIN = 0;
    public static final int DEFAULT_READ_LIMIT = 65535;
    public static final boolean DEFAULT_PUSH_DOWN_AGGREGATES = true;
    /**
     * Shared by QueryEvaluationMode and JDBCBehavior, which get the same default of 1 and the same
     * range of 0 to 1.
     */
    public static final int DEFAULT_QUERY_EVAL_MODE = 1;
    public static final int DEFAULT_QUERY_EVAL_MIN = 0;
    public static final int QUERY_EVAL_MAX = 1;
    public static final int DEFAULT_QUERY_TIMEOUT = 0;
    /**
     * Lower bound of QueryTimeout, one below its default of 0, with INT_MAX_VALUE as its upper
     * bound.
     */
    public static final int QUERY_TIMEOUT_MIN = -1;
    public static final String QUOTA_USER_KEY = "QuotaUser";
    public static final String DEFAULT_RANDOM_GENERATOR = "SecureRandom";
    public static final int DEFAULT_READ_AHEAD = 0;
    public static final int READ_AHEAD_MIN = 0;
    /**
     * ReadAhead accepts 0 to 100 and starts at DEFAULT_READ_AHEAD, which is 0.
     */
    public static final int READ_AHEAD_MAX = 100;
    public static final String DEFAULT_READ_AHEAD_OPTIMIZATION = "Speculative";
    public static final boolean DEFAULT_READ_ONLY = true;
    public static final boolean DEFAULT_RECORD_REST_EVENTS = false;
    public static final boolean DEFAULT_REFRESH_DIRTY_CACHE = true;
    public static final boolean DEFAULT_REFRESH_SCHEMA = false;
    public static final boolean DEFAULT_REGISTER_STATEMENT_POOL = false;
    public static final boolean DEFAULT_RETRY_EXCEPTIONS = false;
    public static final boolean DEFAULT_RETURN_TOKENS = false;
    public static final String SAMPLING_FAILURE_KEY = "SamplingFailureTolerance";
    /**
     * SamplingFailureTolerance accepts -1 to SAMPLING_FAILURE_MAX; its default is computed in the
     * constructor as SAMPLING_DEFAULT_ORDINAL - 1, which lands exactly on this minimum.
     */
    public static final int SAMPLING_FAILURE_MIN = -1;
    public static final int SAMPLING_LEVEL_MIN = -1;
    public static final int SAMPLING_FAILURE_MAX = 1024;
    public static final String SAMPLING_LEVEL_KEY = "SamplingLevel";
    public static final String SAMPLING_LEVEL_DEFAULT = "Default";
    public static final String SAMPLING_LEVEL_FASTER = "Faster";
    public static final String SAMPLING_LEVEL_HIGHER_PRECISION = "Higher_Precision";
    /**
     * Each ordinal matches the position of its name in SAMPLING_LEVEL_VALUES: "Default" at 0,
     * "Faster" at 1 and "Higher_Precision" at 2.
     */
    public static final int SAMPLING_DEFAULT_ORDINAL = 0;
    public static final int SAMPLING_FASTER_ORDINAL = 1;
    public static final int SAMPLING_HIGHER_ORDINAL = 2;
    public static final String[] SAMPLING_LEVEL_VALUES = new String[]{"Default", "Faster", "Higher_Precision"};
    public static final String DEFAULT_SAMPLING_LEVEL = "Default";
    public static final String DEFAULT_SCHEMA_VIEW = "Both";
    /**
     * Three space-separated scope strings, the same three that getAuthenticationModel passes as an
     * array. Scope registers this default with a length range starting at 1.
     */
    public static final String DEFAULT_SCOPE = "https://www.googleapis.com/auth/analytics.manage.users.readonly https://www.googleapis.com/auth/analytics.readonly https://www.googleapis.com/auth/analytics";
    public static final int SCOPE_LENGTH_MAX = 61440;
    /**
     * ServerIdleTimeout and ServerLaunchTimeout use these defaults with the MIN and MAX pairs that
     * follow each one.
     */
    public static final int DEFAULT_SERVER_IDLE_TIMEOUT = 300;
    public static final int SERVER_IDLE_MIN = 1;
    public static final int SERVER_IDLE_MAX = 31622400;
    public static final int DEFAULT_SERVER_LAUNCH_TIMEOUT = 30;
    public static final int SERVER_LAUNCH_MIN = 1;
    public static final int SERVER_LAUNCH_MAX = 3600;
    /**
     * Default host for servername, the property registered with the second argument "host
     * hostname".
     */
    public static final String DEFAULT_SERVER_NAME = "analyticsdata.googleapis.com";
    /**
     * Indexes 0 to 2 are filled and the last two are null; the default "Auto" is the entry at
     * index 0.
     */
    public static final String[] SQL_ENGINE_MODE_VALUES = new String[]{"Auto", "Server", "Direct", null, null};
    public static final String DEFAULT_SQL_ENGINE_MODE = "Auto";
    public static final int SQL_ENGINE_MODE_MIN = 0;
    /**
     * Index 0 is null, so the default "ErrorAlways" sits at index 1 and "ReturnResults" at index
     * 2.
     */
    public static final String[] STMT_CALL_LIMIT_BEHAVIOR_VALUES = new String[]{null, "ErrorAlways", "ReturnResults"};
    public static final String DEFAULT_STMT_CALL_LIMIT_BEHAVIOR = "ErrorAlways";
    public static final String DEFAULT_STRING_TRUNCATION = "Truncate";
    public static final String DEFAULT_STRING_TRUNCATION_WRITES = "Error";
    public static final long TIMESTAMP_FACTOR_ZERO = 0L;
    /**
     * TimestampFactor is registered with long values and accepts -1,000,000,000 to 1,000,000,000,
     * starting from DEFAULT_TIMESTAMP_FACTOR (0L).
     */
    public static final long TIMESTAMP_FACTOR_MIN = -1000000000L;
    public static final long TIMESTAMP_FACTOR_MAX = 1000000000L;
    public static final String DEFAULT_TOKEN_URI = "https://accounts.google.com/o/oauth2/token";
    /**
     * Only indexes 0 and 1 are filled; the default "NoTransactions" is the entry at index 0.
     */
    public static final String[] TRANSACTION_MODE_VALUES = new String[]{"NoTransactions", "Ignore", null, null};
    public static final String DEFAULT_TRANSACTION_MODE = "NoTransactions";
    public static final String USER_IP_KEY = "UserIP";
    public static final boolean DEFAULT_USE_SYSTEM_PROXY = true;
    public static final boolean DEFAULT_VALIDATE_SERVER_CERT = true;
    public static final String DEFAULT_WS_COMPRESS = "Compress";
    /**
     * WSFetchSize and WSPoolSize are both typed with SizeProperty and use the MIN and MAX
     * constants that follow; WSRetryCount and WSTimeout take the next defaults.
     */
    public static final int DEFAULT_WS_FETCH_SIZE = 10000;
    public static final int WS_FETCH_SIZE_MIN = 0;
    public static final int WS_FETCH_SIZE_MAX = 100000;
    public static final int DEFAULT_WS_POOL_SIZE = 1;
    public static final int WS_POOL_SIZE_MIN = 0;
    public static final int WS_POOL_SIZE_MAX = 1000;
    public static final int DEFAULT_WS_RETRY_COUNT = 5;
    public static final int DEFAULT_WS_TIMEOUT = 120;
    public static final int WS_TIMEOUT_MIN = 0;
    public static final int WS_TIMEOUT_MAX = 2147483;

    /// Session Property Instance
    public static final GoogleAnalytics4SessionTemplate INSTANCE = new GoogleAnalytics4SessionTemplate();

    /**
     * Runs once, when INSTANCE is initialised. INSTANCE is declared after every static array, so
     * the arrays are already assigned when this constructor reads them. A compile-time constant
     * such as a String or int literal is inlined, but an array field read before its initializer
     * runs would still be null, so INSTANCE must stay below them.
     */
    private GoogleAnalytics4SessionTemplate() {
        super("com.welrovo.jdbc.googleanalytics4.GoogleAnalytics4Local");
        // @formatter:off

        this.getTemplate().addProperty("_DebugRecordPassword", null, 8, null);
        this.getTemplate().addProperty("_userhash", null, 9, "", 0, Integer.MAX_VALUE, SessionTemplate.PropertyTypes.USER_HASH);
        // Entries with only a name, a second string, an int and one trailing object use the short
        // overload; for AccessToken that object is AccessTokenProperty.INSTANCE.
        this.getTemplate().addProperty("AccessKey", "ak", 8, null);
        this.getTemplate().addProperty("AccessToken", "atok", 32, AccessTokenProperty.INSTANCE);
        // Casting null to Object picks the overload that takes a default plus min and max, since a
        // bare null would fit several addProperty signatures. The casts (Boolean), (Integer) and
        // (URI) on later lines pick their overloads the same way.
        this.getTemplate().addProperty("AccountingInfo", "ai", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("AdditionalClaims", "addcl", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        // Boolean-valued properties use a five-argument form with no bounds, only a default and a
        // trailing type object.
        this.getTemplate().addProperty("AllowPortChange", "apc", 8, Boolean.FALSE, null);
        this.getTemplate().addProperty("alternateservers", "asrv", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ApplicationName", "an", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ApplyClientTimeZone", "actz", 8, Boolean.FALSE, null);
        this.getTemplate().addProperty("AuthHeader", "ah", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("AuthParam", "ap", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("AuthURI", "o2au", 32, GoogleAnalytics4SessionTemplate.DEFAULT_AUTH_URI, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("BackupOnRefreshMap", "borm", 8, Boolean.FALSE, null);
        this.getTemplate().addProperty("BatchPerformanceWorkaround", "bpw", 8, (Boolean) null, (PropertyTypeBase) null);
        // The value-list form takes a default and an array of allowed strings.
        // BINARY_TRUNCATION_METHODS is inherited from SessionTemplate, as are the other arrays
        // here that are not declared in this class.
        this.getTemplate().addProperty("BinaryTruncationMethod", "btm", 11, GoogleAnalytics4SessionTemplate.DEFAULT_BINARY_TRUNCATION, BINARY_TRUNCATION_METHODS, null);
        this.getTemplate().addProperty("BrokerIdleTimeout", "bit", 8, GoogleAnalytics4SessionTemplate.DEFAULT_BROKER_IDLE_TIMEOUT, GoogleAnalytics4SessionTemplate.BROKER_IDLE_MIN, GoogleAnalytics4SessionTemplate.BROKER_IDLE_MAX, null);
        this.getTemplate().addProperty("BrokerPingInterval", "bping", 8, GoogleAnalytics4SessionTemplate.DEFAULT_BROKER_PING_INTERVAL, GoogleAnalytics4SessionTemplate.BROKER_PING_MIN, GoogleAnalytics4SessionTemplate.BROKER_PING_MAX, null);
        this.getTemplate().addProperty("BrokerPortNumber", "bport", 8, GoogleAnalytics4SessionTemplate.DEFAULT_BROKER_PORT, GoogleAnalytics4SessionTemplate.BROKER_PORT_MIN, GoogleAnalytics4SessionTemplate.MAX_PORT_NUMBER, null);
        this.getTemplate().addProperty("BulkLoadBatchSize", "blbs", 8, GoogleAnalytics4SessionTemplate.DEFAULT_BULK_LOAD_BATCH_SIZE, 0, Integer.MAX_VALUE, null);

        this.getTemplate().addProperty("CatalogIncludesSynonyms", "cis", 8, (Boolean) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("CatalogOptions", "co", 8, GoogleAnalytics4SessionTemplate.DEFAULT_CATALOG_OPTIONS, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("ClaimsIssuer", "cliss", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ClaimsSubject", "clsub", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ClientCredentialsMode", "clcm", 9, GoogleAnalytics4SessionTemplate.DEFAULT_MODE_LITERAL, SessionTemplate.CLIENT_CREDENTIALS_MODES, null);
        this.getTemplate().addProperty("ClientHostName", "chn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ClientID", "cid", 33, null);
        this.getTemplate().addProperty("ClientSecret", "clse", 33, null);
        this.getTemplate().addProperty("ClientTimeZone", "ctz", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ClientUser", "cu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("CloudDisableFeatures", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_CLOUD_DISABLE_FEATURES, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("CloudQueryEvaluationMode", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_CLOUD_QUERY_EVAL_MODE, GoogleAnalytics4SessionTemplate.CLOUD_QUERY_EVAL_MIN, GoogleAnalytics4SessionTemplate.CLOUD_QUERY_EVAL_MAX, null);
        // ConfigOptions is the one entry here whose range ends at CONFIG_OPTIONS_MAX rather than
        // Integer.MAX_VALUE.
        this.getTemplate().addProperty("ConfigOptions", "cfgo", 8, (Object) null, 0, GoogleAnalytics4SessionTemplate.CONFIG_OPTIONS_MAX, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ConfigOptionsMismatchIsError", "comie", 8, GoogleAnalytics4SessionTemplate.DEFAULT_CONFIG_MISMATCH_IS_ERROR, null);
        this.getTemplate().addProperty("connectionRetryCount", "crc", 8, GoogleAnalytics4SessionTemplate.DEFAULT_CONNECTION_RETRY_COUNT, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("ConnectionRetryDelay", "crd", 8, GoogleAnalytics4SessionTemplate.DEFAULT_CONNECTION_RETRY_DELAY, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("ConvertNull", "cn", 8, GoogleAnalytics4SessionTemplate.DEFAULT_CONVERT_NULL, null);
        // The default "Session" matches the entry at index 3 of CREATE_MAP_VALUES.
        this.getTemplate().addProperty("CreateMap", "cm", 8, GoogleAnalytics4SessionTemplate.DEFAULT_CREATE_MAP, GoogleAnalytics4SessionTemplate.CREATE_MAP_VALUES, null);
        this.getTemplate().addProperty("CryptoProtocolVersion", "cpv", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("D2CDatastoreID", (String) null, 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        // The second argument holds two space-separated words; servername and
        // StringTruncationMethod below follow the same pattern.
        this.getTemplate().addProperty("DatabaseName", "database db", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) DatabaseNameProperty.INSTANCE);
        this.getTemplate().addProperty("DDTDBG.JITAlertErrorCodes", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("DDTDBG.JITAlertExceptMsgs", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("DDTDBG.JITAlertSQLStates", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("DDTDBG.JITBytesPerLine", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_JIT_BYTES_PER_LINE, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.JITEBCDIC", (String) null, 8, (Boolean) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("DDTDBG.JITEnable", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_JIT_ENABLE, null);
        this.getTemplate().addProperty("DDTDBG.JITLogLevel", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_JIT_LOG_LEVEL, 0, Integer.MAX_VALUE, LogLevelProperty.INSTANCE);
        this.getTemplate().addProperty("DDTDBG.JITMaxBytes", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_JIT_MAX_BYTES, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.JITMaxElements", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_JIT_MAX_ELEMENTS, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.JITTraceFile", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_JIT_TRACE_FILE, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceEBCDIC", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_EBCDIC, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceEnable", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_ENABLE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceFile", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_FILE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceLocation", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_LOCATION, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceMaxBytes", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_MAX_BYTES, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceMaxLine", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_MAX_LINE, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTracePrefix", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_PREFIX, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceScope", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_SCOPE, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceScopeExit", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_SCOPE_EXIT, null);
        this.getTemplate().addProperty("DDTDBG.ProtocolTraceShowTime", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_PROTOCOL_TRACE_SHOW_TIME, null);
        this.getTemplate().addProperty("DebugPageLatency", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_DEBUG_PAGE_LATENCY, GoogleAnalytics4SessionTemplate.DEBUG_PAGE_LATENCY_MIN, GoogleAnalytics4SessionTemplate.DEBUG_PAGE_LATENCY_MAX, null);
        // DebugPlayback and DebugRecord share DebugRecordingProperty.INSTANCE but pass different
        // int arguments (8 and 32).
        this.getTemplate().addProperty("DebugPlayback", "dbgplayback", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) DebugRecordingProperty.INSTANCE);
        this.getTemplate().addProperty("DebugRecord", "dbgrecord", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) DebugRecordingProperty.INSTANCE);
        this.getTemplate().addProperty("DecimalRoundingMethod", "drm", 11, GoogleAnalytics4SessionTemplate.DEFAULT_DECIMAL_ROUNDING, DECIMAL_ROUNDING_METHODS, null);
        this.getTemplate().addProperty("DefaultQueryOptions", "dqo", 32, GoogleAnalytics4SessionTemplate.DEFAULT_QUERY_OPTIONS, 0, GoogleAnalytics4SessionTemplate.DEFAULT_QUERY_OPTIONS_MAX, null);
        this.getTemplate().addProperty("DisableFeatures", null, 8, GoogleAnalytics4SessionTemplate.DEFAULT_DISABLE_FEATURES, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("Domain", "dom", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("EnableBulkLoad", "ebl", 8, (Boolean) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("EnableCipherSuites", "ecis", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("EnableLogging", "el", 8, GoogleAnalytics4SessionTemplate.DEFAULT_ENABLE_LOGGING, null);
        this.getTemplate().addProperty("EnableLoginPrompt", "elp", 8, GoogleAnalytics4SessionTemplate.DEFAULT_ENABLE_LOGIN_PROMPT, null);
        this.getTemplate().addProperty("EnableSchemaMigration", "esm", 8, GoogleAnalytics4SessionTemplate.DEFAULT_ENABLE_SCHEMA_MIGRATION, null);
        this.getTemplate().addProperty("EnableScrollableResultSets", null, 11, GoogleAnalytics4SessionTemplate.DEFAULT_SCROLLABLE, GoogleAnalytics4SessionTemplate.DEFAULT_SCROLLABLE_MIN, GoogleAnalytics4SessionTemplate.DEFAULT_SCROLLABLE_MAX, null);
        // The default "SSL" is found at index 1 of ENCRYPTION_METHOD_VALUES.
        this.getTemplate().addProperty("encryptionMethod", "em", 11, GoogleAnalytics4SessionTemplate.DEFAULT_ENCRYPTION_METHOD, GoogleAnalytics4SessionTemplate.ENCRYPTION_METHOD_VALUES, null);
        this.getTemplate().addProperty("EnforceDecimalDoubleRounding", "eddr", 8, GoogleAnalytics4SessionTemplate.DEFAULT_ENFORCE_DECIMAL_ROUNDING, null);
        this.getTemplate().addProperty("ExtendedOptions", "xo", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("FailoverGranularity", "fg", 8, GoogleAnalytics4SessionTemplate.DEFAULT_FAILOVER_GRANULARITY, FAILOVER_GRANULARITY_VALUES, null);
        // FailoverMode has a null default, while its allowed values come from the superclass's
        // FAILOVER_MODE_VALUES.
        this.getTemplate().addProperty("FailoverMode", "fm", 8, null, FAILOVER_MODE_VALUES, null);
        this.getTemplate().addProperty("FailoverPreconnect", "fp", 8, (Boolean) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("FetchSize", "fs", 32, GoogleAnalytics4SessionTemplate.DEFAULT_FETCH_SIZE, 0, Integer.MAX_VALUE, SizeProperty.INSTANCE);
        this.getTemplate().addProperty("FileTransferPartSize", "ftps", 8, 0, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("GSSCredentials", "gss", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        // The (URI) cast selects the overload that takes a java.net.URI default, which is why that
        // class is imported.
        this.getTemplate().addProperty("HealthURI", "huri", 10, (URI) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("hostNameInCertificate", "hnic", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("HTTPCacheShare", "hcsh", 9, Boolean.FALSE, null);
        // Long arguments select the long overload; the lower bound TIMESTAMP_FACTOR_ZERO holds 0L,
        // the same as the default.
        this.getTemplate().addProperty("HTTPCacheSize", "hcsz", 9, GoogleAnalytics4SessionTemplate.DEFAULT_HTTP_CACHE_SIZE, GoogleAnalytics4SessionTemplate.TIMESTAMP_FACTOR_ZERO, GoogleAnalytics4SessionTemplate.HTTP_CACHE_SIZE_MAX, null);
        this.getTemplate().addProperty("HTTPCacheStatement", "hcst", 9, Boolean.FALSE, null);
        this.getTemplate().addProperty("HTTPCacheTimeout", "hcto", 9, (Integer) null, 0, GoogleAnalytics4SessionTemplate.HTTP_CACHE_TIMEOUT_MAX, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ImportStatementPool", "isp", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("InitializationString", "is", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("InitialPoolSize", "inps", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("InjectInClause", "inc", 8, GoogleAnalytics4SessionTemplate.DEFAULT_INJECT_IN_CLAUSE, null);
        this.getTemplate().addProperty("InsensitiveResultSetBufferSize", "irsb", 8, DEFAULT_INSENSITIVE_BUFFER_SIZE, INSENSITIVE_BUFFER_MIN, INT_MAX_VALUE, null);
        this.getTemplate().addProperty("InValuesLimit", "ivl", 8, DEFAULT_IN_VALUES_LIMIT, 0, INT_MAX_VALUE, null);
        this.getTemplate().addProperty("IsTLSTunnel", "tlst", 8, (Boolean) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("JavaDoubleToString", "jd2s", 8, (Boolean) null, (PropertyTypeBase) null);
        // Registered with the same default and bounds as QueryEvaluationMode below.
        this.getTemplate().addProperty("JDBCBehavior", "jb", 8, DEFAULT_QUERY_EVAL_MODE, DEFAULT_QUERY_EVAL_MIN, QUERY_EVAL_MAX, null);
        this.getTemplate().addProperty("JWTCertAlias", "jwtca", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("JWTCertPassword", "jwtcp", 8, null);
        this.getTemplate().addProperty("JWTCertStore", "jwtcs", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("KeyPassword", "kp", 9, null);
        this.getTemplate().addProperty("Keystore", "ks", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("KeystorePassword", "ksp", 9, null);
        this.getTemplate().addProperty("LoadBalancing", "lb", 8, (Boolean) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("LoadLibraryPath", "dll", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("LogConfigFile", "lgcf", 32, GoogleAnalytics4SessionTemplate.DEFAULT_LOG_CONFIG_FILE, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("loginConfigName", "lcn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        // The default 0 comes from DEFAULT_LOGIN_TIMEOUT_MIN, and the range is -1 to 86400.
        this.getTemplate().addProperty("loginTimeout", "lt", 8, DEFAULT_LOGIN_TIMEOUT_MIN, LOGIN_TIMEOUT_UNLIMITED, LOGIN_TIMEOUT_MAX, null);
        this.getTemplate().addProperty("LoginTimeoutInterrupt", "lti", 8, DEFAULT_LOGIN_TIMEOUT_INTERRUPT_MIN, DEFAULT_LOGIN_TIMEOUT_INTERRUPT_MIN, LOGIN_TIMEOUT_INTERRUPT_LIMIT, null);
        this.getTemplate().addProperty("LogoffURI", "o2lu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("MaxConnectionsPerServer", "mcps", 8, MAX_CONNECTIONS_DEFAULT, MAX_CONNECTIONS_MIN, MAX_CONNECTIONS_LIMIT, null);
        this.getTemplate().addProperty("MaxIdleTime", "mxit", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("MaxPooledStatements", "mxpo", 8, 0, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("MaxPoolSize", "mxps", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("MinPoolSize", "mnps", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("NonDefaultKeystoreProvider", "ndkp", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("OAuthCode", "oac", 8, null);
        this.getTemplate().addProperty("OAuthPrompt", "oap", 8, GoogleAnalytics4SessionTemplate.DEFAULT_OAUTH_PROMPT, OAUTH_PROMPT_VALUES, null);
        this.getTemplate().addProperty("OAuthState", "oast", 8, (Object) null, 1, OAUTH_STATE_MAX, (PropertyTypeBase) null);
        this.getTemplate().addProperty("Password", "pwd", 9, PasswordProperty.INSTANCE);
        // portnumber reuses PROXY_PORT_MAX as its upper bound, giving 0 to 65535 with a default of
        // 0.
        this.getTemplate().addProperty("portnumber", "port", 11, 0, 0, PROXY_PORT_MAX, null);
        this.getTemplate().addProperty("PreExecuteCorrelated", "pec", 8, DEFAULT_PRE_EXECUTE_CORRELATED, null);
        this.getTemplate().addProperty("PreventMetadataDiscovery", "pmdd", 8, DEFAULT_PREVENT_METADATA, null);
        this.getTemplate().addProperty("ProgramID", "prog", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("PropertyCycle", "pcyc", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ProxyHost", "pxhn", 33, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ProxyPassword", "pxpw", 33, null);
        this.getTemplate().addProperty("ProxyPort", "pxpt", 33, 0, 0, PROXY_PORT_MAX, null);
        this.getTemplate().addProperty("ProxyUser", "pxun", 33, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("PushDownAggregates", "pda", 8, DEFAULT_PUSH_DOWN_AGGREGATES, null);
        this.getTemplate().addProperty("QueryEvaluationMode", null, 8, DEFAULT_QUERY_EVAL_MODE, DEFAULT_QUERY_EVAL_MIN, QUERY_EVAL_MAX, null);
        this.getTemplate().addProperty("QueryTimeout", "qt", 8, DEFAULT_QUERY_TIMEOUT, QUERY_TIMEOUT_MIN, INT_MAX_VALUE, null);
        this.getTemplate().addProperty("QuotaUser", "qu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("RandomGenerator", "rand", 8, DEFAULT_RANDOM_GENERATOR, RANDOM_GENERATOR_VALUES, null);
        this.getTemplate().addProperty("ReadAhead", "ra", 8, DEFAULT_READ_AHEAD, READ_AHEAD_MIN, READ_AHEAD_MAX, null);
        this.getTemplate().addProperty("ReadAheadOptimization", "rao", 8, DEFAULT_READ_AHEAD_OPTIMIZATION, READ_AHEAD_OPTIMIZATION_VALUES, null);
        this.getTemplate().addProperty("ReadOnly", "ro", 8, DEFAULT_READ_ONLY, null);
        this.getTemplate().addProperty("RecordRESTEntities", "rre", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("RecordRESTEvents", "ddrx", 8, DEFAULT_RECORD_REST_EVENTS, null);
        this.getTemplate().addProperty("RedirectMethods", "rm", 9, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("RedirectURI", "o2ru", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("RefreshDirtyCache", "rdc", 9, DEFAULT_REFRESH_DIRTY_CACHE, null);
        this.getTemplate().addProperty("RefreshSchema", "rs", 8, DEFAULT_REFRESH_SCHEMA, null);
        this.getTemplate().addProperty("RefreshToken", "rtok", 33, null);
        this.getTemplate().addProperty("Region", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("RegisterStatementPoolMonitorMBean", "rspm", 8, DEFAULT_REGISTER_STATEMENT_POOL, null);
        this.getTemplate().addProperty("RequestTokenURI", "rqu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ResultSetMetadataOptions", "rsmdo", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("RetryExceptions", "rex", 11, DEFAULT_RETRY_EXCEPTIONS, null);
        this.getTemplate().addProperty("ReturnTokens", "rts", 11, DEFAULT_RETURN_TOKENS, null);
        this.getTemplate().addProperty("RoleName", "role", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        // Integer.valueOf(0 - 1) yields -1, equal to SAMPLING_FAILURE_MIN. The explicit boxing
        // fixes the default's type as Integer for overload selection.
        this.getTemplate().addProperty("SamplingFailureTolerance", "sft", 10, Integer.valueOf(SAMPLING_DEFAULT_ORDINAL - 1), SAMPLING_FAILURE_MIN, SAMPLING_FAILURE_MAX, null);
        // The default "Default" is element 0 of SAMPLING_LEVEL_VALUES.
        this.getTemplate().addProperty("SamplingLevel", null, 8, SAMPLING_LEVEL_DEFAULT, SAMPLING_LEVEL_VALUES, null);
        this.getTemplate().addProperty("SchemaMap", "smp", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("SchemaView", "svw", 8, DEFAULT_SCHEMA_VIEW, SCHEMA_VIEW_VALUES, null);
        // The lower bound is 1, not the 0 used by most string entries.
        this.getTemplate().addProperty("Scope", "oas", 32, DEFAULT_SCOPE, 1, SCOPE_LENGTH_MAX, null);
        this.getTemplate().addProperty("SecretKey", "sk", 8, null);
        this.getTemplate().addProperty("SecureRandomAlgorithm", "sra", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("SecurityToken", "st", 9, SecurityTokenProperty.INSTANCE);
        this.getTemplate().addProperty("ServerIdleTimeout", "sito", 8, DEFAULT_SERVER_IDLE_TIMEOUT, SERVER_IDLE_MIN, SERVER_IDLE_MAX, null);
        this.getTemplate().addProperty("ServerLaunchTimeout", "slt", 8, DEFAULT_SERVER_LAUNCH_TIMEOUT, SERVER_LAUNCH_MIN, SERVER_LAUNCH_MAX, null);
        this.getTemplate().addProperty("servername", "host hostname", 35, DEFAULT_SERVER_NAME, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("ServerPath", "srvp", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ServiceName", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("servicePrincipalName", "spn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("SignatureMethod", "sig", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("SpyAttributes", "spy", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        // The only entry in this list that passes 0 as its int argument.
        this.getTemplate().addProperty("SQLEngineMode", "sem", 0, DEFAULT_SQL_ENGINE_MODE, GoogleAnalytics4SessionTemplate.SQL_ENGINE_MODE_VALUES, null);
        this.getTemplate().addProperty("StmtCallLimit", "scl", 32, 0, 0, Integer.MAX_VALUE, null);
        // The only entry that passes both an allowed-value array and a validator object; its
        // default "ErrorAlways" sits at index 1 of that array.
        this.getTemplate().addProperty("StmtCallLimitBehavior", "sclb", 32, DEFAULT_STMT_CALL_LIMIT_BEHAVIOR, GoogleAnalytics4SessionTemplate.STMT_CALL_LIMIT_BEHAVIOR_VALUES, StmtCallLimitBehaviorProperty.INSTANCE);
        this.getTemplate().addProperty("StringTruncationMethod", "stm stringtruncationmethodforreads", 11, GoogleAnalytics4SessionTemplate.DEFAULT_STRING_TRUNCATION, STRING_TRUNCATION_VALUES, null);
        this.getTemplate().addProperty("StringTruncationMethodForWrites", "stmfw", 11, GoogleAnalytics4SessionTemplate.DEFAULT_STRING_TRUNCATION_WRITES, STRING_TRUNCATION_WRITES_VALUES, null);
        // The long default and long bounds select the long overload, as HTTPCacheSize does.
        this.getTemplate().addProperty("TimestampFactor", "tsu", 8, DEFAULT_TIMESTAMP_FACTOR, TIMESTAMP_FACTOR_MIN, TIMESTAMP_FACTOR_MAX, null);
        this.getTemplate().addProperty("TokenURI", "o2tu", 32, DEFAULT_TOKEN_URI, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("TransactionMode", "tm", 32, DEFAULT_TRANSACTION_MODE, TRANSACTION_MODE_VALUES, null);
        this.getTemplate().addProperty("Truststore", "ts", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("TruststorePassword", "tsp", 9, null);
        this.getTemplate().addProperty("User", "logonid", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("UserAgent", "ua", 9, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("UserIP", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("UseSystemProxyOptions", "pxup", 8, DEFAULT_USE_SYSTEM_PROXY, null);
        this.getTemplate().addProperty("ValidateIsClosed", "vis", 8, (Boolean) null, (PropertyTypeBase) null);
        this.getTemplate().addProperty("ValidateServerCertificate", "vsc", 8, DEFAULT_VALIDATE_SERVER_CERT, null);
        this.getTemplate().addProperty("Workarounds", "wa", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyTypeBase) null);
        this.getTemplate().addProperty("WSCompressData", "wscd", 8, DEFAULT_WS_COMPRESS, WS_COMPRESS_VALUES, null);
        this.getTemplate().addProperty("WSFetchSize", "wsfs", 8, DEFAULT_WS_FETCH_SIZE, WS_FETCH_SIZE_MIN, WS_FETCH_SIZE_MAX, SizeProperty.INSTANCE);
        this.getTemplate().addProperty("WSPoolSize", "wsps", 8, DEFAULT_WS_POOL_SIZE, WS_POOL_SIZE_MIN, WS_POOL_SIZE_MAX, SizeProperty.INSTANCE);
        this.getTemplate().addProperty("WSRetryCount", "wsrc", 32, DEFAULT_WS_RETRY_COUNT, 0, Integer.MAX_VALUE, null);
        this.getTemplate().addProperty("WSTimeout", "wst", 32, DEFAULT_WS_TIMEOUT, WS_TIMEOUT_MIN, WS_TIMEOUT_MAX, null);


        // Registered apart from the alphabetical run above. The validator's alsoKnownAs turns
        // loose spellings into index 24, the slot that holds DEFAULT_AUTH_METHOD in
        // AUTHENTICATION_METHOD_VALUES, and the first use of AuthenticationMethodValidator here
        // loads that nested class and its instance.
        this.getTemplate().addProperty(
                AUTHENTICATION_METHOD_KEY, "am", 35, DEFAULT_AUTH_METHOD, AUTHENTICATION_METHOD_VALUES, AuthenticationMethodValidator.VALIDATOR_INSTANCE);

        // @formatter:on
    }

    /**
     * Each call builds a new DefaultAuthenticationModel from fixed arguments, with
     * DEFAULT_AUTH_METHOD as the method name.
     */
    @Override
    public AuthenticationModel getAuthenticationModel(final String authMethod) {
        // The scope array repeats the three space-separated entries of DEFAULT_SCOPE. The last
        // array lists, in lower case, the names of eight properties registered in the constructor:
        // ClientID, ClientSecret, AccessToken, RefreshToken, Scope, AuthURI, TokenURI and
        // RedirectURI. The AuthParameter values keep single quotes inside the Java strings.
        return new DefaultAuthenticationModel(DEFAULT_AUTH_METHOD, null, null, false, false, null, null, null, null, null, null, new String[] { "https://www.googleapis.com/auth/analytics.manage.users.readonly", "https://www.googleapis.com/auth/analytics.readonly", "https://www.googleapis.com/auth/analytics" }, new AuthParameter[] { new AuthParameter("access_type", "'offline'", true), new AuthParameter("approval_prompt", "'force'", true) }, new String[] { "clientid", "clientsecret", "accesstoken", "refreshtoken", "scope", "authuri", "tokenuri", "redirecturi" });
    }


    /**
     * Maps the accepted spellings of the OAuth2 method to its index in {@link #AUTHENTICATION_METHOD_VALUES}.
     */
    private static class AuthenticationMethodValidator implements com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase
    {

        /**
         * One shared validator instance, created when the constructor first touches this nested
         * class.
         */
        private static final AuthenticationMethodValidator VALIDATOR_INSTANCE = new AuthenticationMethodValidator();

        /**
         * The answer depends only on value: the factoryAPI argument is not read, and the value is
         * first normalised through unamify before matching.
         */
        @Override
        public Short alsoKnownAs(final FactoryAPI factoryAPI, final String value) {
            // Java throws NullPointerException when a switch on a String receives null, but
            // unamify turns null into "" first, so every input reaches a case.
            switch (unamify(value)) {
                // The empty string covers null, "" and any input with no ASCII letters or digits,
                // such as "--" or a blank, so all of them choose OAuth2.
                case "":
                case "AUTO":
                case "NULL":
                case "OAUTH":
                case "OAUTH2":
                // Spellings with punctuation collapse here: "OAuth 2.0" becomes "OAUTH20" and
                // "o-auth2" becomes "OAUTH2", and both return 24.
                case "OAUTH20": {
                    // The int constant 24 is narrowed and boxed to Short, which Java allows
                    // because it fits; it is the index of "OAuth2" in
                    // AUTHENTICATION_METHOD_VALUES.
                    return 24;
                }
                default: {
                    // Any other spelling, for example "Basic" normalised to "BASIC", returns null,
                    // so no index is offered for it.
                    return null;
                }
            }
        }
    }

    /**
     * Keeps only letters and digits, upper-cased; null becomes the empty string.
     */
    private static String unamify(final String value) {
        // Returning "" rather than null keeps the String switch in alsoKnownAs from throwing.
        if (value == null) {
            return "";
        }
        final int length = value.length();
        // The output can never be longer than the input, so a buffer of the input's length always
        // has room.
        final char[] chars = new char[length];
        int count = 0;
        for (int i = 0; i < length; ++i) {
            final char ch = value.charAt(i);
            // ASCII digits and upper-case letters are copied unchanged.
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')) {
                chars[count++] = ch;
            }
            else if (ch >= 'a' && ch <= 'z') {
                // Subtracting 'a' (97) and adding 65 ('A') upper-cases ASCII letters, so 'q' (113)
                // becomes 81, 'Q'. Any other character, including spaces, punctuation and
                // non-ASCII letters such as 'é', matches neither branch and is dropped.
                chars[count++] = (char)(ch - 'a' + 65);
            }
        }
        // Only the first count characters were filled, so the string is cut to that length.
        return new String(chars, 0, count);
    }

}
