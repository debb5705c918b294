/*
 * Builds one shared table of connection properties. The public constants supply each property's
 * default, its bounds or its list of allowed values, and the private constructor registers every
 * property with the base template through getTemplate().addProperty. Authentication names are
 * handled in two places, and both normalize the name with unamify first. The nested validator maps
 * spellings of a method name to a slot in AUTHENTICATION_METHOD_VALUES, and getAuthenticationModel
 * builds either an OAuth model or a user-and-password model from a name. The constructor reads
 * static arrays that are not compile-time constants, so INSTANCE must stay declared after all of
 * them.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.props.PropertyTemplate;
import com.ellefen.portal.api.FactoryAPI;

import java.net.URI;

/**
 * Takes its property registry from PropertyTemplate through getTemplate(); this class only fills
 * that registry in its constructor and overrides getAuthenticationModel.
 */
public class SfSessionTemplate extends PropertyTemplate {
    public static final String EMPTY_STRING = "";

    public static final boolean ALLOW_PORT_CHANGE_DEFAULT = false;

    public static final boolean APPLY_CLIENT_TIME_ZONE_DEFAULT = false;

    /**
     * Holds the same text as the name the constructor registers for the ApplyToLabel property, so
     * lookups can use this constant instead of repeating the literal.
     */
    public static final String APPLY_TO_LABEL_NAME = "ApplyToLabel";

    public static final boolean APPLY_TO_LABEL_DEFAULT = false;

    public static final String AUTHENTICATION_METHOD_NAME = "AuthenticationMethod";

    // Indexed by the code that AuthenticationMethodValidator.alsoKnownAs returns
    public static final String[] AUTHENTICATION_METHOD_VALUES = new String[]{
        "UserIDPassword", null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, "OAuth2.0"
    };

    /**
     * Reads an array element, so it is not a compile-time constant and is assigned during class
     * initialization in textual order. Index 0 yields "UserIDPassword", which the
     * AuthenticationMethod registration uses as its default.
     */
    public static final String DEFAULT_AUTHENTICATION_METHOD = AUTHENTICATION_METHOD_VALUES[0];

    public static final boolean BACKUP_ON_REFRESH_MAP_DEFAULT = false;

    public static final String BINARY_TRUNCATION_KEEP = "Keep";

    public static final int BROKER_IDLE_TIMEOUT_DEFAULT = 600;

    public static final int BROKER_IDLE_TIMEOUT_MIN = 1;

    /**
     * 60 × 60 × 24 × 366 = 31,622,400, well inside int range, so the multiplication cannot
     * overflow. The same product bounds ServerIdleTimeout.
     */
    public static final int BROKER_IDLE_TIMEOUT_MAX = ((60 * 60) * 24) * 366;

    public static final int BROKER_PING_INTERVAL_DEFAULT = 30;

    public static final int BROKER_PING_INTERVAL_MIN = 1;

    /**
     * 60 × 60 = 3,600 is the highest value BrokerPingInterval accepts; the lowest is 1 and the
     * default is 30.
     */
    public static final int BROKER_PING_INTERVAL_MAX = 60 * 60;

    public static final int BROKER_PORT_DEFAULT = 1183;

    public static final int BROKER_PORT_MIN = 1;

    /**
     * 0xFFFF is 65,535, the largest unsigned 16-bit value and the top of the BrokerPortNumber
     * range. PortNumber, ProxyPort and both pool-size limits use the same hex figure.
     */
    public static final int BROKER_PORT_MAX = 0xFFFF;

    public static final String BULK_FETCH_THRESHOLD_NAME = "BulkFetchThreshold";

    public static final int BULK_FETCH_THRESHOLD_DEFAULT = 30000;

    public static final String BULK_LOAD_ASYNC_NAME = "BulkLoadAsync";

    public static final int BULK_LOAD_BATCH_SIZE_DEFAULT = 10000;

    public static final String BULK_LOAD_CONCURRENCY_MODE_NAME = "BulkLoadConcurrencyMode";

    public static final String CONCURRENCY_PARALLEL = "Parallel";

    public static final String CONCURRENCY_SERIAL = "Serial";

    /**
     * These index constants must match positions in BULK_LOAD_CONCURRENCY_MODE_VALUES.
     */
    public static final int CONCURRENCY_PARALLEL_INDEX = 0;

    public static final int CONCURRENCY_SERIAL_INDEX = 1;

    /**
     * Order matters here: index 0 holds "Parallel" and index 1 holds "Serial", so swapping the
     * entries would also change what DEFAULT_BULK_LOAD_CONCURRENCY_MODE resolves to.
     */
    public static final String[] BULK_LOAD_CONCURRENCY_MODE_VALUES = new String[] {
        CONCURRENCY_PARALLEL, CONCURRENCY_SERIAL
    };

    /**
     * Resolves to "Parallel" through index 0. The BulkLoadConcurrencyMode registration passes it
     * together with this same array as its allowed values, so the default is always one of them.
     */
    public static final String DEFAULT_BULK_LOAD_CONCURRENCY_MODE = BULK_LOAD_CONCURRENCY_MODE_VALUES[CONCURRENCY_PARALLEL_INDEX];

    public static final String BULK_LOAD_JOB_SIZE_NAME = "BulkLoadJobSize";

    public static final int BULK_LOAD_JOB_SIZE_DEFAULT = 150000;

    public static final String BULK_LOAD_POLL_INTERVAL_NAME = "BulkLoadPollInterval";

    public static final int BULK_LOAD_POLL_INTERVAL_DEFAULT = 10;

    public static final int BULK_LOAD_POLL_INTERVAL_MIN = 1;

    /**
     * Integer.MAX_VALUE / 1000 truncates 2,147,483,647 to 2,147,483. Any accepted value multiplied
     * by 1000 is therefore at most 2,147,483,000 and still fits in an int.
     */
    public static final int BULK_LOAD_POLL_INTERVAL_MAX = Integer.MAX_VALUE / 1000;

    public static final String BULK_LOAD_THRESHOLD_NAME = "BulkLoadThreshold";

    public static final int BULK_LOAD_THRESHOLD_DEFAULT = 4000;

    public static final String BULK_LOAD_VERSION_NAME = "BulkLoadVersion";

    public static final String BULK_LOAD_VERSION_V1 = "V1";

    public static final String BULK_LOAD_VERSION_V2 = "V2";

    public static final int BULK_LOAD_VERSION_V1_INDEX = 0;

    public static final int BULK_LOAD_VERSION_V2_INDEX = 1;

    public static final String[] BULK_LOAD_VERSION_VALUES = new String[] {
        BULK_LOAD_VERSION_V1, BULK_LOAD_VERSION_V2
    };

    /**
     * Resolves to "V1" through BULK_LOAD_VERSION_V1_INDEX; reordering BULK_LOAD_VERSION_VALUES
     * would change this default.
     */
    public static final String DEFAULT_BULK_LOAD_VERSION = BULK_LOAD_VERSION_VALUES[BULK_LOAD_VERSION_V1_INDEX];

    public static final int CATALOG_OPTIONS_DEFAULT = 2;

    public static final String CLIENT_CREDENTIALS_MODE_DEFAULT = "Default";

    public static final int CLOUD_DISABLE_FEATURES_DEFAULT = 64;

    public static final int CLOUD_QUERY_EVALUATION_MODE_DEFAULT = 1;

    public static final int CLOUD_QUERY_EVALUATION_MODE_MIN = 0;

    public static final int CLOUD_QUERY_EVALUATION_MODE_MAX = 1;

    public static final int CONFIG_OPTIONS_MIN = 0;

    /**
     * Upper bound of 10,240 for ConfigOptions. The registration passes a literal 0 as the lower
     * bound, which equals CONFIG_OPTIONS_MIN.
     */
    public static final int CONFIG_OPTIONS_MAX = 10240;

    public static final boolean CONFIG_OPTIONS_MISMATCH_IS_ERROR_DEFAULT = true;

    public static final String CONNECTION_RESET_NAME = "ConnectionReset";

    public static final int CONNECTION_RESET_DEFAULT = 0;

    public static final int CONNECTION_RESET_MIN = 0;

    /**
     * ConnectionReset accepts only 0 or 1, with 0 as the default.
     */
    public static final int CONNECTION_RESET_MAX = 1;

    public static final int CONNECTION_RETRY_COUNT_DEFAULT = 5;

    public static final int CONNECTION_RETRY_DELAY_DEFAULT = 1;

    public static final boolean CONVERT_NULL_DEFAULT = true;

    /**
     * The position of each entry matters, because DEFAULT_CREATE_MAP picks its value by index; the
     * fifth slot holds null.
     */
    public static final String[] CREATE_MAP_VALUES = new String[] {
        "No", "ForceNew", "NotExist", "Session", null
    };

    /**
     * Index 2 yields "NotExist", the default for CreateMap; moving entries in CREATE_MAP_VALUES
     * would change this default without any other edit.
     */
    public static final String DEFAULT_CREATE_MAP = CREATE_MAP_VALUES[2];

    public static final int DDT_JIT_BYTES_PER_LINE_DEFAULT = 16;

    public static final boolean JIT_ENABLE_DEFAULT = false;

    public static final String JIT_LOG_LEVEL_DEFAULT = "CONFIG";

    /**
     * 0x00100000 is 1,048,576, which is 1024 × 1024; it is the default for DDTDBG.JITMaxBytes.
     */
    public static final int JIT_MAX_BYTES_DEFAULT = 0x00100000;

    public static final int JIT_MAX_ELEMENTS_DEFAULT = 1024;

    public static final String JIT_TRACE_FILE_DEFAULT = "ElleFenJitDump";

    public static final boolean PROTOCOL_TRACE_EBCDIC_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_ENABLE_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_FILE_DEFAULT = false;

    public static final String PROTOCOL_TRACE_LOCATION_DEFAULT = "";

    public static final int PROTOCOL_TRACE_MAX_BYTES_DEFAULT = 0;

    public static final int PROTOCOL_TRACE_MAX_LINE_DEFAULT = 0;

    public static final String PROTOCOL_TRACE_PREFIX_DEFAULT = "";

    public static final boolean PROTOCOL_TRACE_SCOPE_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_SCOPE_EXIT_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_SHOW_TIME_DEFAULT = false;

    public static final int DEBUG_PAGE_LATENCY_MIN = 0;

    /**
     * The default equals the minimum of 0, so DebugPageLatency starts at the bottom of its range.
     */
    public static final int DEBUG_PAGE_LATENCY_DEFAULT = DEBUG_PAGE_LATENCY_MIN;

    /**
     * 60 × 60 × 1000 = 3,600,000, the highest value DebugPageLatency accepts.
     */
    public static final int DEBUG_PAGE_LATENCY_MAX = 60 * 60 * 1000;

    public static final String DECIMAL_ROUNDING_ROUND = "Round";

    public static final int DEFAULT_QUERY_OPTIONS_MIN = 0;

    /**
     * DefaultQueryOptions has a null default; when a value is given, it is bounded to 0 through
     * 32,000.
     */
    public static final int DEFAULT_QUERY_OPTIONS_MAX = 32000;

    public static final int DISABLE_FEATURES_DEFAULT = 192;

    public static final String ENABLE_BULK_FETCH_NAME = "EnableBulkFetch";

    public static final boolean ENABLE_BULK_FETCH_DEFAULT = true;

    public static final boolean ENABLE_BULK_LOAD_DEFAULT = true;

    public static final String ENABLE_HARD_DELETE_NAME = "EnableHardDelete";

    public static final boolean ENABLE_HARD_DELETE_DEFAULT = false;

    public static final String ENABLE_HTTP_CHUNKING_NAME = "EnableHTTPChunking";

    public static final boolean ENABLE_HTTP_CHUNKING_DEFAULT = true;

    public static final boolean ENABLE_LOGGING_DEFAULT = false;

    public static final boolean ENABLE_LOGIN_PROMPT_DEFAULT = false;

    public static final String ENABLE_PK_CHUNKING_NAME = "EnablePKChunking";

    public static final boolean ENABLE_PK_CHUNKING_DEFAULT = true;

    public static final String ENABLE_REPORT_PARAMETERS_NAME = "EnableReportParameters";

    public static final boolean ENABLE_REPORT_PARAMETERS_DEFAULT = false;

    public static final boolean ENABLE_SCHEMA_MIGRATION_DEFAULT = true;

    public static final int SCROLLABLE_RESULT_SETS_DEFAULT = 1;

    public static final int SCROLLABLE_RESULT_SETS_MIN = 1;

    /**
     * EnableScrollableResultSets accepts 1 through 3, and its default of 1 sits at the lowest
     * allowed value.
     */
    public static final int SCROLLABLE_RESULT_SETS_MAX = 3;

    public static final String ENABLE_TEST_PROCS_NAME = "EnableTestProcs";

    public static final boolean ENABLE_TEST_PROCS_DEFAULT = false;

    public static final String[] ENCRYPTION_METHOD_VALUES = new String[] {
        "NoEncryption", "SSL", null, null, null, null, null, null, null
    };

    /**
     * Index 1 yields "SSL", so the encryptionMethod default depends on the order of
     * ENCRYPTION_METHOD_VALUES.
     */
    public static final String DEFAULT_ENCRYPTION_METHOD = ENCRYPTION_METHOD_VALUES[1];

    public static final boolean ENFORCE_DECIMAL_DOUBLE_ROUNDING_DEFAULT = false;

    public static final String FAILOVER_GRANULARITY_DEFAULT = "NonAtomic";

    public static final int FETCH_SIZE_DEFAULT = 100;

    public static final int FETCH_SIZE_MIN = 0;

    public static final int FILE_TRANSFER_PART_SIZE_DEFAULT = 0;

    /**
     * With FETCH_SIZE_MIN of 0, FetchSize accepts any non-negative int.
     */
    public static final int FETCH_SIZE_MAX = Integer.MAX_VALUE;

    public static final boolean HTTP_CACHE_SHARE_DEFAULT = false;

    public static final long HTTP_CACHE_SIZE_MIN = 0L;

    /**
     * The default equals the minimum of 0, so HTTPCacheSize starts at the bottom of its range.
     */
    public static final long HTTP_CACHE_SIZE_DEFAULT = HTTP_CACHE_SIZE_MIN;

    /**
     * The 1024L literal makes the whole product a long: 1024 × 1024 × 1024 × 128 =
     * 137,438,953,472, which would overflow if computed as an int. HTTPCacheSize therefore
     * registers through the overload taking a Long default and long bounds.
     */
    public static final long HTTP_CACHE_SIZE_MAX = 1024L * 1024L * 1024L * 128;

    public static final boolean HTTP_CACHE_STATEMENT_DEFAULT = false;

    public static final int INITIAL_POOL_SIZE_DEFAULT = 0;

    /**
     * 60 × 60 = 3,600 is the top of the HTTPCacheTimeout range, whose default is null.
     */
    public static final int HTTP_CACHE_TIMEOUT_MAX = 60 * 60;

    public static final boolean INJECT_IN_CLAUSE_DEFAULT = true;

    public static final int INSENSITIVE_RESULT_SET_BUFFER_SIZE_DEFAULT = 2 * 1024;

    /**
     * -1 is the lowest accepted InsensitiveResultSetBufferSize, one below zero; the default is 2 ×
     * 1024 = 2,048.
     */
    public static final int INSENSITIVE_RESULT_SET_BUFFER_SIZE_MIN = -1;

    public static final int IN_VALUES_LIMIT_DEFAULT = 200;

    public static final int JDBC_BEHAVIOR_MIN = 0;

    public static final int JDBC_BEHAVIOR_DEFAULT = 1;

    /**
     * This is another name for JDBC_BEHAVIOR_MIN (0), and it is what the JDBCBehavior registration
     * passes as its lower bound, so JDBCBehavior accepts only 0 or 1.
     */
    public static final int JDBC_BEHAVIOR_ZERO = JDBC_BEHAVIOR_MIN;

    public static final int JDBC_BEHAVIOR_MAX = 1;

    public static final String LOAD_BALANCE_TIMEOUT_NAME = "LoadBalanceTimeout";

    public static final int LOAD_BALANCE_TIMEOUT_DEFAULT = 0;

    public static final String LOG_CONFIG_FILE_DEFAULT = "ddlogging.properties";

    public static final String LOGIN_HOST_NAME = "LoginHost";

    public static final String LOGIN_HOST_DEFAULT = "";

    public static final int LOGIN_TIMEOUT_DEFAULT = 0;

    /**
     * loginTimeout accepts -1 through 60 × 60 × 24 = 86,400, with a default of 0.
     */
    public static final int LOGIN_TIMEOUT_MIN = (-1);

    public static final int LOGIN_TIMEOUT_MAX = 60 * 60 * 24;

    public static final int LOGIN_TIMEOUT_INTERRUPT_DEFAULT = 0;

    public static final int LOGIN_TIMEOUT_INTERRUPT_MIN = 0;

    /**
     * LoginTimeoutInterrupt accepts 0, 1 or 2.
     */
    public static final int LOGIN_TIMEOUT_INTERRUPT_MAX = 2;

    public static final String LOG_SOAP_NAME = "LogSOAP";

    public static final int MAX_CONNECTIONS_PER_SERVER_MAX = 1024;

    public static final int MAX_CONNECTIONS_PER_SERVER_MIN = 2;

    /**
     * The default equals the maximum of 1,024. The MaxConnectionsPerServer registration passes
     * MAX_CONNECTIONS_PER_SERVER_MAX directly as its default, which is the same value.
     */
    public static final int MAX_CONNECTIONS_PER_SERVER_DEFAULT = MAX_CONNECTIONS_PER_SERVER_MAX;

    public static final String MAX_DESCRIBE_OBJECTS_NAME = "MaxDescribeObjects";

    public static final int MAX_DESCRIBE_OBJECTS_MAX = 100;

    public static final int MAX_DESCRIBE_OBJECTS_MIN = 20;

    /**
     * MaxDescribeObjects defaults to the top of its 20 through 100 range; its registration also
     * passes the MAX constant as the default.
     */
    public static final int MAX_DESCRIBE_OBJECTS_DEFAULT = MAX_DESCRIBE_OBJECTS_MAX;

    public static final int MAX_POOLED_STATEMENTS_DEFAULT = 0;

    public static final int MAX_POOL_SIZE_DEFAULT = 100;

    public static final int MAX_POOL_SIZE_MIN = 1;

    public static final int MAX_POOL_SIZE_MAX = 0xffff;

    public static final String MAX_SOQL_LENGTH_NAME = "MaxSOQLLength";

    public static final int MAX_SOQL_LENGTH_DEFAULT = 100000;

    /**
     * The minimum equals the default, so MaxSOQLLength can never be set below 100,000; the
     * registration also attaches SoqlLengthValidator.INSTANCE.
     */
    public static final int MAX_SOQL_LENGTH_MIN = MAX_SOQL_LENGTH_DEFAULT;

    public static final String METADATA_THREADS_NAME = "MetadataThreads";

    public static final int METADATA_THREADS_DEFAULT = 20;

    public static final int METADATA_THREADS_MIN = 0;

    /**
     * MetadataThreads accepts 0 through 100 with a default of 20, and it is checked further by
     * SfMetadataThreadsValidator.INSTANCE.
     */
    public static final int METADATA_THREADS_MAX = 100;

    public static final int MIN_POOL_SIZE_DEFAULT = 0;

    public static final int MIN_POOL_SIZE_MIN = 0;

    public static final int MIN_POOL_SIZE_MAX = 0xffff;

    public static final String OAUTH_PROMPT_NONE = "None";

    /**
     * 61,440 is the upper bound for OAuthState, whose lower bound is 1; SCOPE_MAX holds the same
     * number for Scope.
     */
    public static final int OAUTH_STATE_MAX = 61440;

    public static final String PK_CHUNK_SIZE_NAME = "PKChunkSize";

    public static final int PK_CHUNK_SIZE_DEFAULT = 100000;

    public static final int PK_CHUNK_SIZE_MIN = 1000;

    /**
     * PKChunkSize accepts 1,000 through 250,000, and its default of 100,000 lies inside that
     * range.
     */
    public static final int PK_CHUNK_SIZE_MAX = 250000;

    public static final String POOLING_NAME = "Pooling";

    public static final int POOLING_DEFAULT = 0;

    public static final int POOLING_MIN = 0;

    /**
     * Pooling accepts only 0 or 1; its registration writes the lower bound as a literal 0, which
     * equals POOLING_MIN.
     */
    public static final int POOLING_MAX = 1;

    public static final int PORT_NUMBER_DEFAULT = 0;

    public static final int PORT_NUMBER_MIN = 0;

    /**
     * portnumber accepts 0 through 65,535, and its default of 0 sits at the bottom of the range.
     */
    public static final int PORT_NUMBER_MAX = 0xffff;

    public static final boolean PRE_EXECUTE_CORRELATED_DEFAULT = true;

    public static final int PROXY_PORT_DEFAULT = 0;

    public static final int PROXY_PORT_MIN = 0;

    public static final int PROXY_PORT_MAX = 0xffff;

    public static final boolean PUSH_DOWN_AGGREGATES_DEFAULT = false;

    public static final int QUERY_EVALUATION_MODE_DEFAULT = 1;

    public static final int QUERY_EVALUATION_MODE_MIN = 0;

    public static final int QUERY_EVALUATION_MODE_MAX = 1;

    public static final int QUERY_TIMEOUT_DEFAULT = 0;

    /**
     * QueryTimeout accepts -1 through Integer.MAX_VALUE, with a default of 0.
     */
    public static final int QUERY_TIMEOUT_MIN = (-1);

    public static final String RANDOM_GENERATOR_DEFAULT = "SecureRandom";

    public static final int READ_AHEAD_DEFAULT = 0;

    public static final int READ_AHEAD_MIN = 0;

    public static final int READ_AHEAD_MAX = 100;

    /**
     * Default for ReadAheadOptimization; it is passed with READ_AHEAD_OPTIMIZATION_VALUES as the
     * list of allowed values.
     */
    public static final String READ_AHEAD_OPTIMIZATION_DEFAULT = "Speculative";

    public static final boolean READ_ONLY_DEFAULT = false;

    public static final boolean RECORD_REST_EVENTS_DEFAULT = false;

    public static final boolean REFRESH_DIRTY_CACHE_DEFAULT = true;

    public static final boolean REFRESH_SCHEMA_DEFAULT = false;

    public static final boolean REGISTER_STATEMENT_POOL_MONITOR_MBEAN_DEFAULT = false;

    public static final boolean RETRY_EXCEPTIONS_DEFAULT = false;

    public static final boolean RETURN_TOKENS_DEFAULT = false;

    public static final String SCHEMA_VIEW_DEFAULT = "Both";

    public static final int SCOPE_MAX = 61440;

    public static final String SERIALIZE_CREATE_COLUMNS_NAME = "SerializeCreateColumns";

    public static final boolean SERIALIZE_CREATE_COLUMNS_DEFAULT = false;

    public static final int SERVER_IDLE_TIMEOUT_DEFAULT = 60 * 5;

    public static final int SERVER_IDLE_TIMEOUT_MIN = 1;

    /**
     * ServerIdleTimeout uses the same upper bound as the broker: 60 × 60 × 24 × 366 = 31,622,400,
     * with a default of 60 × 5 = 300.
     */
    public static final int SERVER_IDLE_TIMEOUT_MAX = ((60 * 60) * 24) * 366;

    public static final int SERVER_LAUNCH_TIMEOUT_DEFAULT = 30;

    public static final int SERVER_LAUNCH_TIMEOUT_MIN = 1;

    public static final int SERVER_LAUNCH_TIMEOUT_MAX = 3600; // One hour

    /**
     * Default for the servername property. The same SfLoginHostEqualsServerName.INSTANCE validator
     * checks both servername and LoginHost.
     */
    public static final String DEFAULT_SERVER_NAME = "login.salesforce.com";

    public static final String[] SQL_ENGINE_MODE_VALUES = new String[] {
        "Auto", "Server", "Direct", null, null
    };

    /**
     * Index 0 yields "Auto", the default for SQLEngineMode.
     */
    public static final String DEFAULT_SQL_ENGINE_MODE = SQL_ENGINE_MODE_VALUES[0];

    public static final int STMT_CALL_LIMIT_DEFAULT = 100;

    /**
     * Index 0 holds null, which is why the default below reads index 1.
     */
    public static final String[] STMT_CALL_LIMIT_BEHAVIOR_VALUES = new String[] {
        null, "ErrorAlways", "ReturnResults"
    };

    /**
     * Index 1 yields "ErrorAlways", the StmtCallLimitBehavior default.
     */
    public static final String DEFAULT_STMT_CALL_LIMIT_BEHAVIOR = STMT_CALL_LIMIT_BEHAVIOR_VALUES[1];

    public static final String DEFAULT_STRING_TRUNCATION_METHOD = "Truncate";

    public static final String DEFAULT_STRING_TRUNCATION_METHOD_FOR_WRITES = "Error";

    public static final long TIMESTAMP_FACTOR_DEFAULT = 0L;

    /**
     * The bounds are ±1,000,000,000, which fits in an int, but the long type makes TimestampFactor
     * register through the long overload, with Long.valueOf(0L) as its default.
     */
    public static final long TIMESTAMP_FACTOR_MIN = -1000L * 1000L * 1000L;

    public static final long TIMESTAMP_FACTOR_MAX = 1000L * 1000L * 1000L;

    public static final String[] TRANSACTION_MODE_VALUES = new String[] {
        "NoTransactions", "Ignore", null, null
    };

    /**
     * Index 0 yields "NoTransactions", the TransactionMode default.
     */
    public static final String DEFAULT_TRANSACTION_MODE = TRANSACTION_MODE_VALUES[0];

    public static final boolean USE_SYSTEM_PROXY_OPTIONS_DEFAULT = true;

    public static final boolean VALIDATE_SERVER_CERTIFICATE_DEFAULT = true;

    public static final String WS_COMPRESS_DATA_DEFAULT = "Compress";

    public static final int WS_FETCH_SIZE_DEFAULT = 2000;

    public static final int WS_FETCH_SIZE_MIN = 0;

    /**
     * WSFetchSize defaults to its own maximum of 2,000, so only smaller values, down to 0, can be
     * set.
     */
    public static final int WS_FETCH_SIZE_MAX = 2000;

    public static final int WS_POOL_SIZE_DEFAULT = 1;

    public static final int WS_POOL_SIZE_MIN = 0;

    public static final int WS_POOL_SIZE_MAX = 1000;

    public static final int WS_RETRY_COUNT_DEFAULT = 0;

    public static final int WS_TIMEOUT_DEFAULT = 2 * 60;

    public static final int WS_TIMEOUT_MIN = 0;

    /**
     * Same truncated quotient as the bulk-load poll interval, 2,147,483. WSTimeout defaults to 2 ×
     * 60 = 120.
     */
    public static final int WS_TIMEOUT_MAX = Integer.MAX_VALUE / 1000;

    /**
     * Declared after every other static field on purpose. Java runs static initializers in textual
     * order, and the constructor reads non-constant fields such as CREATE_MAP_VALUES,
     * DEFAULT_CREATE_MAP and AUTHENTICATION_METHOD_VALUES; if INSTANCE were declared earlier,
     * those fields would still be null when the constructor runs.
     */
    public static final SfSessionTemplate INSTANCE = new SfSessionTemplate();

    /**
     * The constructor is private, so INSTANCE is the only object. It makes one addProperty call
     * per property on the registry from getTemplate(), and the super call must come first as Java
     * requires; it hands the base template a fixed qualified name.
     */
    private SfSessionTemplate() {
        super("com.welrovo.jdbc.sforce.SForceLocal");
        // Uses the four-argument form: name, alias, numeric code, and a final object that for
        // AccessToken and Password is a validator. No default value is given, and here both the
        // alias and the final object are null.
        getTemplate().addProperty("_DebugRecordPassword", null, 8, null);
        // Registers an empty-string default bounded by 0 and Integer.MAX_VALUE, checked by the
        // base class's USER_HASH validator.
        getTemplate().addProperty("_userhash", null, 9, "", 0, Integer.MAX_VALUE,
            PropertyTemplate.Validators.USER_HASH );
        getTemplate().addProperty("AccessKey", "ak", 8, null);
        getTemplate().addProperty("AccessToken", "atok", 32, com.welrovo.jdbc.sforce.phoenix.api.auth.TokenAuthDefaults.ACCESS_TOKEN_VALIDATOR);
        // The (Object)null and (PropertyValidator)null casts choose the addProperty overload
        // explicitly, because a bare null could match several overloads. Here they select the form
        // taking a default object, lower and upper bounds, and a validator.
        getTemplate().addProperty("AccountingInfo", "ai", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("AdditionalClaims", "addcl", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // Boolean form: name, alias, numeric code, boxed Boolean default and validator.
        // Boolean.valueOf turns the primitive constant into the object that this overload takes.
        getTemplate().addProperty("AllowPortChange", "apc", 8, Boolean.valueOf(ALLOW_PORT_CHANGE_DEFAULT), null);
        getTemplate().addProperty("alternateservers", "asrv", 8, (Object)null, 0, Integer.MAX_VALUE,
                (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ApplicationName", "an", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ApplyClientTimeZone", "actz", 8, Boolean.valueOf(APPLY_CLIENT_TIME_ZONE_DEFAULT), null);
        // Registered with no alias; the name matches APPLY_TO_LABEL_NAME.
        getTemplate().addProperty("ApplyToLabel", null, 32, Boolean.valueOf(APPLY_TO_LABEL_DEFAULT), null);
        getTemplate().addProperty("AuthHeader", "ah", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("AuthParam", "ap", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("AuthURI", "o2au", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("BackupOnRefreshMap", "borm", 8, Boolean.valueOf(BACKUP_ON_REFRESH_MAP_DEFAULT), null);
        // (Boolean)null selects the Boolean overload while leaving the property without a default
        // value.
        getTemplate().addProperty("BatchPerformanceWorkaround", "bpw", 8, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // Allowed-values form: name, alias, numeric code, default string, array of permitted
        // strings, and validator; the default "Keep" comes from BINARY_TRUNCATION_KEEP.
        getTemplate().addProperty("BinaryTruncationMethod", "btm", 11, BINARY_TRUNCATION_KEEP, BINARY_TRUNCATION_METHOD_VALUES,
            null);
        // BrokerIdleTimeout accepts 1 through 31,622,400, with a default of 600.
        getTemplate().addProperty("BrokerIdleTimeout", "bit", 8, Integer.valueOf(BROKER_IDLE_TIMEOUT_DEFAULT), BROKER_IDLE_TIMEOUT_MIN,
            BROKER_IDLE_TIMEOUT_MAX, null);
        getTemplate().addProperty("BrokerPingInterval", "bping", 8, Integer.valueOf(BROKER_PING_INTERVAL_DEFAULT),
            BROKER_PING_INTERVAL_MIN, BROKER_PING_INTERVAL_MAX, null);
        getTemplate().addProperty("BrokerPortNumber", "bport", 8, Integer.valueOf(BROKER_PORT_DEFAULT), BROKER_PORT_MIN,
            BROKER_PORT_MAX, null);
        // Bounds of 0 and Integer.MAX_VALUE let this property take any non-negative int; the
        // default is 30,000.
        getTemplate().addProperty("BulkFetchThreshold", "bft", 32, Integer.valueOf(BULK_FETCH_THRESHOLD_DEFAULT),
            0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("BulkLoadAsync", "bla", 32, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("BulkLoadBatchSize", "blbs", 32, Integer.valueOf(BULK_LOAD_BATCH_SIZE_DEFAULT),
            0, Integer.MAX_VALUE, null);
        // The default "Parallel" is drawn from the same array that is passed as the allowed
        // values.
        getTemplate().addProperty("BulkLoadConcurrencyMode", "blcm", 32, DEFAULT_BULK_LOAD_CONCURRENCY_MODE,
            BULK_LOAD_CONCURRENCY_MODE_VALUES, null);
        getTemplate().addProperty("BulkLoadJobSize", "bljs", 32, Integer.valueOf(BULK_LOAD_JOB_SIZE_DEFAULT),
            0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("BulkLoadPollInterval", "blpi", 32, Integer.valueOf(BULK_LOAD_POLL_INTERVAL_DEFAULT),
            BULK_LOAD_POLL_INTERVAL_MIN, BULK_LOAD_POLL_INTERVAL_MAX, null);
        getTemplate().addProperty("BulkLoadThreshold", "blth", 32, Integer.valueOf(BULK_LOAD_THRESHOLD_DEFAULT),
            0, Integer.MAX_VALUE, null);
        // The default "V1" comes from BULK_LOAD_VERSION_VALUES, which is also the allowed list.
        getTemplate().addProperty("BulkLoadVersion", "blv", 32, DEFAULT_BULK_LOAD_VERSION,
            BULK_LOAD_VERSION_VALUES, null);
        getTemplate().addProperty("CatalogIncludesSynonyms", "cis", 8, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("CatalogOptions", "co", 8, Integer.valueOf(CATALOG_OPTIONS_DEFAULT), 0,
            Integer.MAX_VALUE, null);
        getTemplate().addProperty("ClaimsIssuer", "cliss", 32, (Object)null, 0, Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ClaimsSubject", "clsub", 32, (Object)null, 0, Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ClientCredentialsMode", "clcm", 9, CLIENT_CREDENTIALS_MODE_DEFAULT,
            CLIENT_CREDENTIALS_MODE_VALUES, null);
        getTemplate().addProperty("ClientHostName", "chn", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // ClientID and ClientSecret use the four-argument form with a null final argument. Their
        // lower-cased names appear in the property list of the OAuth model built in
        // getAuthenticationModel.
        getTemplate().addProperty("ClientID", "cid", 33, null);
        getTemplate().addProperty("ClientSecret", "clse", 33, null);
        getTemplate().addProperty("ClientTimeZone", "ctz", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ClientUser", "cu", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("CloudDisableFeatures", null, 8, Integer.valueOf(CLOUD_DISABLE_FEATURES_DEFAULT), 0,
            Integer.MAX_VALUE, null);
        getTemplate().addProperty("CloudQueryEvaluationMode", null, 8, Integer.valueOf(CLOUD_QUERY_EVALUATION_MODE_DEFAULT),
            CLOUD_QUERY_EVALUATION_MODE_MIN, CLOUD_QUERY_EVALUATION_MODE_MAX, null);
        // Has a null default; when a value is given, it is bounded to 0 through CONFIG_OPTIONS_MAX
        // (10,240).
        getTemplate().addProperty("ConfigOptions", "cfgo", 32, (Object)null, 0, CONFIG_OPTIONS_MAX,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ConfigOptionsMismatchIsError", "comie", 8, Boolean.valueOf(CONFIG_OPTIONS_MISMATCH_IS_ERROR_DEFAULT), null);
        getTemplate().addProperty("ConnectionReset", "cr", 8, Integer.valueOf(CONNECTION_RESET_DEFAULT),
            CONNECTION_RESET_MIN, CONNECTION_RESET_MAX, null);
        getTemplate().addProperty("connectionRetryCount", "crc", 32, Integer.valueOf(CONNECTION_RETRY_COUNT_DEFAULT),
            0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("ConnectionRetryDelay", "crd", 32, Integer.valueOf(CONNECTION_RETRY_DELAY_DEFAULT),
            0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("ConvertNull", "cn", 32, Boolean.valueOf(CONVERT_NULL_DEFAULT), null);
        // Registers the default "NotExist" with the five-slot CREATE_MAP_VALUES as its allowed
        // values.
        getTemplate().addProperty("CreateMap", "cm", 32, DEFAULT_CREATE_MAP,
            CREATE_MAP_VALUES, null);
        getTemplate().addProperty("CryptoProtocolVersion", "cpv", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // (String)null gives no alias, and (Integer)null gives no default while still choosing the
        // bounded overload.
        getTemplate().addProperty("D2CDatastoreID", (String)null, 8, (Integer)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // The alias text "database db" holds two space-separated words, and values are checked by
        // DatabaseNameProperty.VALIDATOR.
        getTemplate().addProperty("DatabaseName", "database db", 11, (Object)null, 0,
            Integer.MAX_VALUE, com.welrovo.jdbc.sforce.phoenix.api.props.DatabaseNameProperty.VALIDATOR);
        getTemplate().addProperty("DDTDBG.JITAlertErrorCodes", (String)null, 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("DDTDBG.JITAlertExceptMsgs", (String)null, 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("DDTDBG.JITAlertSQLStates", (String)null, 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("DDTDBG.JITBytesPerLine", null, 8, Integer.valueOf(DDT_JIT_BYTES_PER_LINE_DEFAULT),
            0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.JITEBCDIC", (String)null, 8, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("DDTDBG.JITEnable", null, 8, Boolean.valueOf(JIT_ENABLE_DEFAULT),
            null);
        // A String default of "CONFIG" with 0 through Integer.MAX_VALUE bounds, checked by
        // JitLogLevelValidator.INSTANCE.
        getTemplate().addProperty("DDTDBG.JITLogLevel", null, 8, JIT_LOG_LEVEL_DEFAULT, 0,
            Integer.MAX_VALUE,
            com.welrovo.jdbc.sforce.phoenix.api.props.JitLogLevelValidator.INSTANCE);
        getTemplate().addProperty("DDTDBG.JITMaxBytes", null, 8,
            Integer.valueOf(JIT_MAX_BYTES_DEFAULT), 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.JITMaxElements", null, 8,
            Integer.valueOf(JIT_MAX_ELEMENTS_DEFAULT), 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.JITTraceFile", null, 8,
            JIT_TRACE_FILE_DEFAULT, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceEBCDIC", null, 8,
            Boolean.valueOf(PROTOCOL_TRACE_EBCDIC_DEFAULT), null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceEnable", null, 8,
            Boolean.valueOf(PROTOCOL_TRACE_ENABLE_DEFAULT), null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceFile", null, 8,
            Boolean.valueOf(PROTOCOL_TRACE_FILE_DEFAULT), null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceLocation", null, 8,
            PROTOCOL_TRACE_LOCATION_DEFAULT, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceMaxBytes", null, 8,
            Integer.valueOf(PROTOCOL_TRACE_MAX_BYTES_DEFAULT), 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceMaxLine", null, 8,
            Integer.valueOf(PROTOCOL_TRACE_MAX_LINE_DEFAULT), 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTracePrefix", null, 8,
            PROTOCOL_TRACE_PREFIX_DEFAULT, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceScope", null, 8,
            Boolean.valueOf(PROTOCOL_TRACE_SCOPE_DEFAULT), null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceScopeExit", null, 8,
            Boolean.valueOf(PROTOCOL_TRACE_SCOPE_EXIT_DEFAULT), null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceShowTime", null, 8,
            Boolean.valueOf(PROTOCOL_TRACE_SHOW_TIME_DEFAULT), null);
        getTemplate().addProperty("DebugPageLatency", null, 8,
            Integer.valueOf(DEBUG_PAGE_LATENCY_DEFAULT), DEBUG_PAGE_LATENCY_MIN, DEBUG_PAGE_LATENCY_MAX, null);
        // DebugPlayback and DebugRecord share DebugOptions.VALIDATOR, and neither has a default.
        getTemplate().addProperty("DebugPlayback", "dbgplayback", 8, (Object)null, 0, Integer.MAX_VALUE,
            com.welrovo.jdbc.sforce.phoenix.api.props.DebugOptions.VALIDATOR
        );
        getTemplate().addProperty("DebugRecord", "dbgrecord", 8, (Object)null, 0, Integer.MAX_VALUE,
            com.welrovo.jdbc.sforce.phoenix.api.props.DebugOptions.VALIDATOR
        );
        getTemplate().addProperty("DecimalRoundingMethod", "drm", 11, DECIMAL_ROUNDING_ROUND,
            DECIMAL_ROUNDING_METHOD_VALUES, null);
        // DefaultQueryOptions is registered with a null default and the bounds 0 through 32,000.
        getTemplate().addProperty("DefaultQueryOptions", "dqo", 8, (Object)null, DEFAULT_QUERY_OPTIONS_MIN,
            DEFAULT_QUERY_OPTIONS_MAX,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("DisableFeatures", null, 8, Integer.valueOf(DISABLE_FEATURES_DEFAULT), 0,
            Integer.MAX_VALUE, null);
        getTemplate().addProperty("Domain", "dom", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("EnableBulkFetch", "ebf", 32, Boolean.valueOf(ENABLE_BULK_FETCH_DEFAULT), null);
        getTemplate().addProperty("EnableBulkLoad", "ebl", 32, Boolean.valueOf(ENABLE_BULK_LOAD_DEFAULT), null);
        getTemplate().addProperty("EnableCipherSuites", "ecis", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("EnableHardDelete", "ehd", 8, Boolean.valueOf(ENABLE_HARD_DELETE_DEFAULT), null);
        getTemplate().addProperty("EnableHTTPChunking", "ehc", 8, Boolean.valueOf(ENABLE_HTTP_CHUNKING_DEFAULT), null);
        getTemplate().addProperty("EnableLogging", "el", 8, Boolean.valueOf(ENABLE_LOGGING_DEFAULT), null);
        getTemplate().addProperty("EnableLoginPrompt", "elp", 8, Boolean.valueOf(ENABLE_LOGIN_PROMPT_DEFAULT), null);
        getTemplate().addProperty("EnablePKChunking", "epkc", 32, Boolean.valueOf(ENABLE_PK_CHUNKING_DEFAULT), null);
        getTemplate().addProperty("EnableReportParameters", "erp", 8, Boolean.valueOf(ENABLE_REPORT_PARAMETERS_DEFAULT), null);
        getTemplate().addProperty("EnableSchemaMigration", "esm", 8, Boolean.valueOf(ENABLE_SCHEMA_MIGRATION_DEFAULT), null);
        // EnableScrollableResultSets passes an Integer default of 1 with bounds 1 through 3.
        getTemplate().addProperty("EnableScrollableResultSets", null, 11, Integer.valueOf(SCROLLABLE_RESULT_SETS_DEFAULT),
            SCROLLABLE_RESULT_SETS_MIN, SCROLLABLE_RESULT_SETS_MAX, null);
        getTemplate().addProperty("EnableTestProcs", "etp", 8, Boolean.valueOf(ENABLE_TEST_PROCS_DEFAULT), null);
        // Default "SSL", taken from index 1 of the same array that serves as the allowed list.
        getTemplate().addProperty("encryptionMethod", "em", 11, DEFAULT_ENCRYPTION_METHOD,
            ENCRYPTION_METHOD_VALUES, null);
        getTemplate().addProperty("EnforceDecimalDoubleRounding", "eddr", 8, Boolean.valueOf(ENFORCE_DECIMAL_DOUBLE_ROUNDING_DEFAULT), null);
        getTemplate().addProperty("FailoverGranularity", "fg", 8, FAILOVER_GRANULARITY_DEFAULT,
            FAILOVER_GRANULARITY_VALUES, null);
        // FailoverMode passes an untyped null default. The FAILOVER_MODE_VALUES array argument is
        // what steers overload resolution to the allowed-values form.
        getTemplate().addProperty("FailoverMode", "fm", 8, null,
            FAILOVER_MODE_VALUES, null);
        getTemplate().addProperty("FailoverPreconnect", "fp", 8, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // FetchSize accepts 0 through Integer.MAX_VALUE with a default of 100.
        // FetchOptions.VALIDATOR also checks WSFetchSize and WSPoolSize.
        getTemplate().addProperty("FetchSize", "fs", 32, Integer.valueOf(FETCH_SIZE_DEFAULT), FETCH_SIZE_MIN, FETCH_SIZE_MAX,
            com.welrovo.jdbc.sforce.phoenix.api.props.FetchOptions.VALIDATOR);
        getTemplate().addProperty("FileTransferPartSize", "ftps", 8, Integer.valueOf(FILE_TRANSFER_PART_SIZE_DEFAULT), 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("GSSCredentials", "gss", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // (URI)null selects the overload taking a java.net.URI default, which is the reason URI is
        // imported.
        getTemplate().addProperty("HealthURI", "huri", 10, (URI)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("hostNameInCertificate", "hnic", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("HTTPCacheShare", "hcsh", 9, Boolean.valueOf(HTTP_CACHE_SHARE_DEFAULT), null);
        // Long.valueOf and the long bounds (0 through 137,438,953,472) select the long overload
        // for HTTPCacheSize.
        getTemplate().addProperty("HTTPCacheSize", "hcsz", 9, Long.valueOf(HTTP_CACHE_SIZE_DEFAULT), HTTP_CACHE_SIZE_MIN,
            HTTP_CACHE_SIZE_MAX, null);
        getTemplate().addProperty("HTTPCacheStatement", "hcst", 9, Boolean.valueOf(HTTP_CACHE_STATEMENT_DEFAULT), null);
        // HTTPCacheTimeout has no default and accepts 0 through 3,600.
        getTemplate().addProperty("HTTPCacheTimeout", "hcto", 9, (Integer)null, 0, HTTP_CACHE_TIMEOUT_MAX,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ImportStatementPool", "isp", 32, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("InitializationString", "is", 32, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("InitialPoolSize", "inps", 8, (Integer)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("InjectInClause", "inc", 8, Boolean.valueOf(INJECT_IN_CLAUSE_DEFAULT), null);
        // InsensitiveResultSetBufferSize accepts -1 through Integer.MAX_VALUE, with a default of
        // 2,048.
        getTemplate().addProperty("InsensitiveResultSetBufferSize", "irsb", 32, Integer.valueOf(INSENSITIVE_RESULT_SET_BUFFER_SIZE_DEFAULT),
            INSENSITIVE_RESULT_SET_BUFFER_SIZE_MIN, Integer.MAX_VALUE, null);
        getTemplate().addProperty("InValuesLimit", "ivl", 32, Integer.valueOf(IN_VALUES_LIMIT_DEFAULT), 0,
            Integer.MAX_VALUE, null);
        getTemplate().addProperty("IsTLSTunnel", "tlst", 8, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("JavaDoubleToString", "jd2s", 32, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // JDBCBehavior defaults to 1, at the top of its 0 through 1 range.
        getTemplate().addProperty("JDBCBehavior", "jb", 32, Integer.valueOf(JDBC_BEHAVIOR_DEFAULT), JDBC_BEHAVIOR_ZERO,
            JDBC_BEHAVIOR_MAX, null);
        getTemplate().addProperty("JWTCertAlias", "jwtca", 32, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("JWTCertPassword", "jwtcp", 32, null);
        getTemplate().addProperty("JWTCertStore", "jwtcs", 32, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("KeyPassword", "kp", 9, null);
        getTemplate().addProperty("Keystore", "ks", 11, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("KeystorePassword", "ksp", 9, null);
        getTemplate().addProperty("LoadBalanceTimeout", "lbt", 8, Integer.valueOf(LOAD_BALANCE_TIMEOUT_DEFAULT), 0,
            Integer.MAX_VALUE, null);
        getTemplate().addProperty("LoadBalancing", "lb", 8, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("LoadLibraryPath", "dll", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("LogConfigFile", "lgcf", 32, LOG_CONFIG_FILE_DEFAULT, 0,
            Integer.MAX_VALUE, null);
        getTemplate().addProperty("loginConfigName", "lcn", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // LoginHost defaults to the empty string and shares SfLoginHostEqualsServerName.INSTANCE
        // with the servername registration.
        getTemplate().addProperty("LoginHost", "lhn", 9, LOGIN_HOST_DEFAULT, 0,
            Integer.MAX_VALUE,
            SfLoginHostEqualsServerName.INSTANCE
        );
        // loginTimeout accepts -1 through 86,400, with a default of 0.
        getTemplate().addProperty("loginTimeout", "lt", 32, Integer.valueOf(LOGIN_TIMEOUT_DEFAULT), LOGIN_TIMEOUT_MIN,
            LOGIN_TIMEOUT_MAX, null);
        getTemplate().addProperty("LoginTimeoutInterrupt", "lti", 8, Integer.valueOf(LOGIN_TIMEOUT_INTERRUPT_DEFAULT),
            LOGIN_TIMEOUT_INTERRUPT_MIN, LOGIN_TIMEOUT_INTERRUPT_MAX, null);
        getTemplate().addProperty("LogoffURI", "o2lu", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // Registered without an alias or a default; the name equals LOG_SOAP_NAME.
        getTemplate().addProperty("LogSOAP", (String)null, 0, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // The default is 1,024, which also serves as the maximum; the lowest allowed value is 2.
        getTemplate().addProperty("MaxConnectionsPerServer", "mcps", 8, Integer.valueOf(MAX_CONNECTIONS_PER_SERVER_MAX),
            MAX_CONNECTIONS_PER_SERVER_MIN, MAX_CONNECTIONS_PER_SERVER_MAX, null);
        getTemplate().addProperty("MaxDescribeObjects", "mdo", 8, Integer.valueOf(MAX_DESCRIBE_OBJECTS_MAX),
            MAX_DESCRIBE_OBJECTS_MIN, MAX_DESCRIBE_OBJECTS_MAX, null);
        getTemplate().addProperty("MaxIdleTime", "mxit", 8, (Integer)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("MaxPooledStatements", "mxpo", 32,
            Integer.valueOf(MAX_POOLED_STATEMENTS_DEFAULT), 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("MaxPoolSize", "mxps", 8, Integer.valueOf(MAX_POOL_SIZE_DEFAULT),
            MAX_POOL_SIZE_MIN, MAX_POOL_SIZE_MAX, null);
        // MaxSOQLLength takes 100,000 both as its default and as its lower bound, and it has a
        // dedicated validator.
        getTemplate().addProperty("MaxSOQLLength", "msl", 8, Integer.valueOf(MAX_SOQL_LENGTH_DEFAULT),
            MAX_SOQL_LENGTH_MIN, Integer.MAX_VALUE,
            com.welrovo.jdbc.sforce.phoenix.api.props.SoqlLengthValidator.INSTANCE);
        // MetadataThreads accepts 0 through 100, with a default of 20 and its own validator
        // instance.
        getTemplate().addProperty("MetadataThreads", "mft", 8, Integer.valueOf(METADATA_THREADS_DEFAULT),
            METADATA_THREADS_MIN, METADATA_THREADS_MAX,
            SfMetadataThreadsValidator.INSTANCE);
        getTemplate().addProperty("MinPoolSize", "mnps", 8, Integer.valueOf(MIN_POOL_SIZE_DEFAULT),
            MIN_POOL_SIZE_MIN, MIN_POOL_SIZE_MAX, null);
        getTemplate().addProperty("NonDefaultKeystoreProvider", "ndkp", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("OAuthCode", "oac", 8, null);
        // OAuthPrompt defaults to "None" from OAUTH_PROMPT_NONE and is limited to
        // OAUTH_PROMPT_VALUES.
        getTemplate().addProperty("OAuthPrompt", "oap", 8, OAUTH_PROMPT_NONE,
            OAUTH_PROMPT_VALUES, null);
        // Unlike most text properties, OAuthState has a lower bound of 1 rather than 0, and an
        // upper bound of 61,440.
        getTemplate().addProperty("OAuthState", "oast", 8, (Object)null, 1,
            OAUTH_STATE_MAX, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // Uses the four-argument form with PasswordValidator.INSTANCE; the lower-cased name
        // "password" appears in the basic model's property list.
        getTemplate().addProperty("Password", "pwd", 33, com.welrovo.jdbc.sforce.phoenix.api.props.PasswordValidator.INSTANCE);
        getTemplate().addProperty("PKChunkSize", "pkcs", 32, Integer.valueOf(PK_CHUNK_SIZE_DEFAULT), PK_CHUNK_SIZE_MIN,
            PK_CHUNK_SIZE_MAX, null);
        getTemplate().addProperty("Pooling", "pool", 8, Integer.valueOf(POOLING_DEFAULT), 0,
            POOLING_MAX, null);
        // The property name is all lower case. The default of 0 lies within the 0 through 65,535
        // range.
        getTemplate().addProperty("portnumber", "port", 11, Integer.valueOf(PORT_NUMBER_DEFAULT), PORT_NUMBER_MIN,
            PORT_NUMBER_MAX, null);
        getTemplate().addProperty("PreExecuteCorrelated", "pec", 8, Boolean.valueOf(PRE_EXECUTE_CORRELATED_DEFAULT), null);
        getTemplate().addProperty("ProgramID", "prog", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("PropertyCycle", "pcyc", 8, (Integer)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ProxyHost", "pxhn", 33, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ProxyPassword", "pxpw", 33, null);
        // ProxyPort accepts 0 through 65,535, with a default of 0.
        getTemplate().addProperty("ProxyPort", "pxpt", 33, Integer.valueOf(PROXY_PORT_DEFAULT), PROXY_PORT_MIN, PROXY_PORT_MAX, null);
        getTemplate().addProperty("ProxyUser", "pxun", 33, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("PushDownAggregates", "pda", 8, Boolean.valueOf(PUSH_DOWN_AGGREGATES_DEFAULT), null);
        getTemplate().addProperty("QueryEvaluationMode", null, 8, Integer.valueOf(QUERY_EVALUATION_MODE_DEFAULT),
            QUERY_EVALUATION_MODE_MIN, QUERY_EVALUATION_MODE_MAX, null);
        // QueryTimeout accepts -1 upward, with a default of 0.
        getTemplate().addProperty("QueryTimeout", "qt", 8, Integer.valueOf(QUERY_TIMEOUT_DEFAULT), QUERY_TIMEOUT_MIN,
            Integer.MAX_VALUE, null);
        getTemplate().addProperty("RandomGenerator", "rand", 8, RANDOM_GENERATOR_DEFAULT,
            RANDOM_GENERATOR_VALUES, null);
        // ReadAhead accepts 0 through 100, and its default of 0 sits at the bottom.
        getTemplate().addProperty("ReadAhead", "ra", 8, Integer.valueOf(READ_AHEAD_DEFAULT), READ_AHEAD_MIN,
            READ_AHEAD_MAX, null);
        getTemplate().addProperty("ReadAheadOptimization", "rao", 8, READ_AHEAD_OPTIMIZATION_DEFAULT,
            READ_AHEAD_OPTIMIZATION_VALUES, null);
        getTemplate().addProperty("ReadOnly", "ro", 32, Boolean.valueOf(READ_ONLY_DEFAULT), null);
        getTemplate().addProperty("RecordRESTEntities", "rre", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("RecordRESTEvents", "ddrx", 8, Boolean.valueOf(RECORD_REST_EVENTS_DEFAULT), null);
        getTemplate().addProperty("RedirectMethods", "rm", 9, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("RedirectURI", "o2ru", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("RefreshDirtyCache", "rdc", 9, Boolean.valueOf(REFRESH_DIRTY_CACHE_DEFAULT), null);
        getTemplate().addProperty("RefreshSchema", "rs", 32, Boolean.valueOf(REFRESH_SCHEMA_DEFAULT), null);
        // RefreshToken has no default; the OAuth model lists it as "refreshtoken".
        getTemplate().addProperty("RefreshToken", "rtok", 33, null);
        getTemplate().addProperty("Region", (String)null, 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("RegisterStatementPoolMonitorMBean", "rspm", 32, Boolean.valueOf(REGISTER_STATEMENT_POOL_MONITOR_MBEAN_DEFAULT), null);
        getTemplate().addProperty("RequestTokenURI", "rqu", 8, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ResultSetMetadataOptions", "rsmdo", 8, (Integer)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("RetryExceptions", "rex", 11, Boolean.valueOf(RETRY_EXCEPTIONS_DEFAULT), null);
        getTemplate().addProperty("ReturnTokens", "rts", 11, Boolean.valueOf(RETURN_TOKENS_DEFAULT), null);
        getTemplate().addProperty("RoleName", "role", 8, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("SchemaMap", "smp", 35, (Object) null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("SchemaView", "svw", 8, SCHEMA_VIEW_DEFAULT,
            SCHEMA_VIEW_VALUES, null);
        // Scope uses the alias "oas" and, like OAuthState, accepts 1 through 61,440.
        getTemplate().addProperty("Scope", "oas", 8, (Object)null, 1,
            SCOPE_MAX, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("SecretKey", "sk", 8, null);
        getTemplate().addProperty("SecureRandomAlgorithm", "sra", 8, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // SecurityToken is listed as "securitytoken" in the basic model's property list.
        getTemplate().addProperty("SecurityToken", "st", 33, null);
        getTemplate().addProperty("SerializeCreateColumns", "scc", 8, Boolean.valueOf(SERIALIZE_CREATE_COLUMNS_DEFAULT), null);
        getTemplate().addProperty("ServerIdleTimeout", "sito", 8, Integer.valueOf(SERVER_IDLE_TIMEOUT_DEFAULT),
            SERVER_IDLE_TIMEOUT_MIN, SERVER_IDLE_TIMEOUT_MAX, null);
        getTemplate().addProperty("ServerLaunchTimeout", "slt", 8, Integer.valueOf(SERVER_LAUNCH_TIMEOUT_DEFAULT),
            SERVER_LAUNCH_TIMEOUT_MIN, SERVER_LAUNCH_TIMEOUT_MAX, null);
        // The alias text "host hostname" holds two words. The default comes from
        // DEFAULT_SERVER_NAME, and the validator is the same one LoginHost uses.
        getTemplate().addProperty("servername", "host hostname", 35, DEFAULT_SERVER_NAME, 0,
            Integer.MAX_VALUE,
            SfLoginHostEqualsServerName.INSTANCE
        );
        getTemplate().addProperty("ServerPath", "srvp", 11, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ServiceName", (String)null, 8, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("servicePrincipalName", "spn", 8, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("SignatureMethod", "sig", 8, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("SpyAttributes", "spy", 8, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("SQLEngineMode", "sem", 8, DEFAULT_SQL_ENGINE_MODE, SQL_ENGINE_MODE_VALUES, null);
        // StmtCallLimit accepts 0 through Integer.MAX_VALUE, with a default of 100.
        getTemplate().addProperty("StmtCallLimit", "scl", 32, Integer.valueOf(STMT_CALL_LIMIT_DEFAULT),
            0, Integer.MAX_VALUE, null);
        // The default is "ErrorAlways"; the allowed list starts with a null slot, and
        // StmtCallLimitOptions.VALIDATOR adds its own checks.
        getTemplate().addProperty("StmtCallLimitBehavior", "sclb", 32, DEFAULT_STMT_CALL_LIMIT_BEHAVIOR,
            STMT_CALL_LIMIT_BEHAVIOR_VALUES, com.welrovo.jdbc.sforce.phoenix.api.props.StmtCallLimitOptions.VALIDATOR);
        // The alias text holds two words, "stm" and "stringtruncationmethodforreads"; the default
        // is "Truncate".
        getTemplate().addProperty("StringTruncationMethod", "stm stringtruncationmethodforreads", 11,
            DEFAULT_STRING_TRUNCATION_METHOD, STRING_TRUNCATION_METHOD_VALUES, null);
        getTemplate().addProperty("StringTruncationMethodForWrites", "stmfw", 11,
            DEFAULT_STRING_TRUNCATION_METHOD_FOR_WRITES, STRING_TRUNCATION_METHOD_FOR_WRITES_VALUES, null);
        // TimestampFactor accepts -1,000,000,000 through 1,000,000,000, with a default of 0, all
        // as longs.
        getTemplate().addProperty("TimestampFactor", "tsu", 8, Long.valueOf(TIMESTAMP_FACTOR_DEFAULT),
            TIMESTAMP_FACTOR_MIN, TIMESTAMP_FACTOR_MAX, null);
        getTemplate().addProperty("TokenURI", "o2tu", 8, (Object)null, 0, Integer.MAX_VALUE,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        // TransactionMode defaults to "NoTransactions", index 0 of TRANSACTION_MODE_VALUES.
        getTemplate().addProperty("TransactionMode", "tm", 32, DEFAULT_TRANSACTION_MODE,
             TRANSACTION_MODE_VALUES, null);
        getTemplate().addProperty("Truststore", "ts", 11, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("TruststorePassword", "tsp", 9, null);
        // User uses the alias "logonid"; the basic model lists it as "user".
        getTemplate().addProperty("User", "logonid", 35, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("UserAgent", "ua", 9, (Object)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("UseSystemProxyOptions", "pxup", 8, Boolean.valueOf(USE_SYSTEM_PROXY_OPTIONS_DEFAULT), null);
        getTemplate().addProperty("ValidateIsClosed", "vis", 8, (Boolean)null,
            (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("ValidateServerCertificate", "vsc", 8,
            Boolean.valueOf(VALIDATE_SERVER_CERTIFICATE_DEFAULT), null);
        getTemplate().addProperty("Workarounds", "wa", 8, (Integer)null, 0,
            Integer.MAX_VALUE, (com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator)null);
        getTemplate().addProperty("WSCompressData", "wscd", 32, WS_COMPRESS_DATA_DEFAULT,
            WS_COMPRESS_DATA_VALUES, null);
        // WSFetchSize defaults to 2,000, the top of its 0 through 2,000 range.
        getTemplate().addProperty("WSFetchSize", "wsfs", 32, Integer.valueOf(WS_FETCH_SIZE_DEFAULT),
            WS_FETCH_SIZE_MIN, WS_FETCH_SIZE_MAX, com.welrovo.jdbc.sforce.phoenix.api.props.FetchOptions.VALIDATOR);
        // WSPoolSize accepts 0 through 1,000 with a default of 1, and it reuses
        // FetchOptions.VALIDATOR.
        getTemplate().addProperty("WSPoolSize", "wsps", 32, Integer.valueOf(WS_POOL_SIZE_DEFAULT), WS_POOL_SIZE_MIN,
            WS_POOL_SIZE_MAX, com.welrovo.jdbc.sforce.phoenix.api.props.FetchOptions.VALIDATOR);
        getTemplate().addProperty("WSRetryCount", "wsrc", 32, Integer.valueOf(WS_RETRY_COUNT_DEFAULT), 0,
            Integer.MAX_VALUE, null);
        // WSTimeout accepts 0 through 2,147,483, with a default of 120.
        getTemplate().addProperty("WSTimeout", "wst", 32, Integer.valueOf(WS_TIMEOUT_DEFAULT), WS_TIMEOUT_MIN,
            WS_TIMEOUT_MAX, null);
        // Registered last, with "UserIDPassword" as its default and the 25-slot array as its
        // allowed values. For example, AuthenticationMethodValidator turns "OAuth 2" into "OAUTH2"
        // and returns 24, and slot 24 of AUTHENTICATION_METHOD_VALUES holds "OAuth2.0".
        getTemplate().addProperty("AuthenticationMethod", "am", 35, DEFAULT_AUTHENTICATION_METHOD, AUTHENTICATION_METHOD_VALUES,
            AuthenticationMethodValidator.INSTANCE);
    }

    /**
     * Normalizes the name with unamify, then switches on the result, building a new model object
     * on every call. Only a name that reduces exactly to OAUTH20, such as "oauth-2.0", takes the
     * OAuth branch. Every other name, including null and "User ID/Password" (which reduces to
     * USERIDPASSWORD), reaches the user-and-password model.
     */
    @Override
    public com.welrovo.jdbc.sforce.phoenix.api.auth.AuthenticationModel getAuthenticationModel(String methodName) {
        // A switch on a null String would throw NullPointerException, but unamify returns "" for
        // null, so a null methodName safely reaches the default branch.
        switch (unamify(methodName)) {
            case "OAUTH20":
                // The string array lists the lower-cased names of properties registered in the
                // constructor: AccessToken, RefreshToken, ClientID, ClientSecret, ClaimsIssuer,
                // ClaimsSubject and the three JWTCert properties. The token path carries a {host}
                // placeholder.
                return new SfOAuth2(
                    "OAuth2.0", null, null,
                    false, false, null,
                    null, null, null, null,
                    "{host}/services/oauth2/token",
                    null, null,
                    new String[] {
                        "accesstoken",
                        "refreshtoken",
                        "clientid",
                        "clientsecret",
                        "claimsissuer",
                        "claimssubject",
                        "jwtcertalias",
                        "jwtcertpassword",
                        "jwtcertstore"
                    });
            // The "" and "USERIDPASSWORD" labels fall through to default and produce the same
            // result as any other unmatched name; they show that empty or null input lands here.
            case "":
            case "USERIDPASSWORD":
            default:
                // Lists "user", "password" and "securitytoken", the lower-cased forms of the User,
                // Password and SecurityToken registrations.
                return new SfUserIdPasswordBasic(
                    "UserIDPassword", null, null, null,
                    new String[] {
                        "user",
                        "password",
                        "securitytoken"
                    });
        }
    }

    /**
     * Checks AuthenticationMethod values by mapping many spellings to one short code, or to null
     * when the spelling is unknown.
     */
    private static class AuthenticationMethodValidator implements com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator {
        /**
         * A single shared instance is enough because the validator keeps no fields; the
         * constructor reaches it through AuthenticationMethodValidator.INSTANCE.
         */
        private static final AuthenticationMethodValidator INSTANCE = new AuthenticationMethodValidator();

        /**
         * Returns a boxed Short so that null can signal an unrecognized name. For example,
         * "Clear-Text" becomes CLEARTEXT and maps to 0, "OAuth 2.0" becomes OAUTH20 and maps to
         * 24, and "Kerberos" becomes KERBEROS and maps to null.
         */
        @Override
        public Short alsoKnownAs(FactoryAPI factoryAPI, String value) {
            // Because of unamify, case, spaces and punctuation never affect which label matches,
            // and null input is treated the same as an empty string.
            switch (unamify(value)) {
                case "":
                case "BASIC":
                case "NULL":
                case "USERIDPASSWORD":
                case "CLEARTEXT":
                case "AUTO":
                    // 0 is the position of "UserIDPassword" in AUTHENTICATION_METHOD_VALUES.
                    return (short) 0;
                case "OAUTH":
                case "OAUTH20":
                case "OAUTH2":
                    // 24 is the position of "OAuth2.0", the last slot of the 25-element
                    // AUTHENTICATION_METHOD_VALUES.
                    return (short) 24;
                default:
                    return null;
            }
        }
    }

    // Keeps only ASCII letters and digits, with letters upper-cased
    private static String unamify(String value) {
        // Returning "" instead of null lets both callers switch on the result without a null
        // check.
        if (value == null)
            return "";
        // The output can never be longer than the input, so one buffer of L chars is always large
        // enough and needs no resizing.
        int L = value.length();
        char[] buffer = new char[L];
        // p counts the characters kept so far and is also the next write position in buffer.
        int p = 0;
        // Lower-case letters are shifted by code point: 'h' is 104, and 104 − 97 + 65 = 72, which
        // is 'H'.
        for (int i = 0; i < L; i++) {
            // charAt reads one UTF-16 unit at a time, so non-ASCII letters such as 'é', and both
            // halves of a surrogate pair, fall outside all three ranges and are dropped.
            char c = value.charAt(i);
            if ((c >= '0') && (c <= '9'))
                buffer[p++] = c;
            else if ((c >= 'A') && (c <= 'Z'))
                buffer[p++] = c;
            else if ((c >= 'a') && (c <= 'z'))
                buffer[p++] = (char)(c - 'a' + 'A');
        }
        // Builds the string from the first p chars only. For example, "OAuth-2.0" keeps O, A, U,
        // T, H, 2 and 0 to give "OAUTH20", and input made only of punctuation gives "".
        return new String(buffer, 0 /* start */, p /* len */);
    }
}
