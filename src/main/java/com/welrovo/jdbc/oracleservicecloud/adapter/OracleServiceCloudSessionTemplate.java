/*
 * Builds the single property template for this driver's connections. Public constants hold
 * defaults, numeric bounds and allowed-value arrays. The private constructor registers each
 * property with the template inherited from SessionTemplate through repeated addProperty calls.
 * Each call passes a name, a short-name string (null or several words in some entries) and a
 * numeric argument. It then passes one of these: a default with min and max, a default with an
 * allowed-value array, or a default alone, plus an optional validator. getAuthenticationModel
 * ignores its argument, and the nested validator normalizes authentication-method spellings
 * through unamify before matching them.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.auth.SimpleAuthenticationModel;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.DatabaseNameValidator;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.LogLevelValidator;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.PasswordValidator;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.SizeValidator;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.StmtCallLimitBehaviorValidator;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;
import com.ellefen.portal.api.FactoryAPI;

import java.net.URI;

/**
 * Declares no instance fields of its own, and its constructor is private, so INSTANCE is the only
 * object of this type; settings are read through it or through the public constants.
 */
public class OracleServiceCloudSessionTemplate extends SessionTemplate {

    /**
     * Passed as the default value when the _userhash property is registered.
     */
    public static final String EMPTY_STRING = "";


    public static final boolean ALLOW_PORT_CHANGE_DEFAULT = false;


    public static final boolean APPLY_CLIENT_TIME_ZONE_DEFAULT = false;


    /**
     * Key under which the authentication-method property is registered, as the very last
     * addProperty call in the constructor.
     */
    public static final String
            AUTHENTICATION_METHOD_KEY = "AuthenticationMethod";
    /**
     * Holds a single entry, so index 0 is its only position;
     * AuthenticationMethodValidator.alsoKnownAs returns 0 for every spelling it accepts.
     */
    public static final String[]
            AUTHENTICATION_METHOD_VALUES = new String[]{"UserIDPassword"};
    /**
     * Same text as the only entry of AUTHENTICATION_METHOD_VALUES; it is both the registered
     * default and the method name given to every model built by getAuthenticationModel.
     */
    public static final String
            DEFAULT_AUTHENTICATION_METHOD = "UserIDPassword";

    public static final boolean BACKUP_ON_REFRESH_MAP_DEFAULT = false;

    public static final String
            BINARY_TRUNCATION_DEFAULT = "Keep";

    /**
     * Default, lower bound and upper bound, passed in that order to the int-range form of
     * addProperty; the default 600 lies inside 1..31622400. The same DEFAULT, MIN, MAX grouping
     * recurs for most ranges below.
     */
    public static final int
            BROKER_IDLE_TIMEOUT_DEFAULT = 600,
    BROKER_IDLE_TIMEOUT_MIN = 1,
    BROKER_IDLE_TIMEOUT_MAX = 31622400;

    public static final int
            BROKER_PING_INTERVAL_DEFAULT = 30,
    BROKER_PING_INTERVAL_MIN = 1,
    BROKER_PING_INTERVAL_MAX = 3600;

    /**
     * 65535 is the largest unsigned 16-bit value, so this range covers every nonzero port number;
     * 1183 is only the default.
     */
    public static final int
            BROKER_PORT_DEFAULT = 1183,
    BROKER_PORT_MIN = 1,
    BROKER_PORT_MAX = 65535;

    public static final int
            BULK_LOAD_BATCH_SIZE_DEFAULT = 10000;

    public static final int
            CATALOG_OPTIONS_DEFAULT = 2;

    /**
     * 1 << 6 equals 64, a single bit; DISABLE_FEATURES_DEFAULT below contains this same bit plus 1
     * << 7.
     */
    public static final int
            CLOUD_DISABLE_FEATURES_DEFAULT = 1 << 6;

    /**
     * With bounds 0..1 only two values pass the range check, and the default 1 is the upper one.
     */
    public static final int
            CLOUD_QUERY_EVALUATION_MODE_DEFAULT = 1,
    CLOUD_QUERY_EVALUATION_MODE_MIN = 0,
    CLOUD_QUERY_EVALUATION_MODE_MAX = 1;

    /**
     * Bounds only: ConfigOptions is registered with a null default, so these limits apply to a
     * value only once one is supplied.
     */
    public static final int
            CONFIG_OPTIONS_MIN = 0,
    CONFIG_OPTIONS_MAX = 10240;

    public static final boolean
            CONFIG_OPTIONS_MISMATCH_IS_ERROR = true;

    public static final int
            CONNECTION_RETRY_COUNT_DEFAULT = 5;

    public static final int
            CONNECTION_RETRY_DELAY_DEFAULT = 1;

    public static final boolean
            CONVERT_NULL_DEFAULT = true;

    /**
     * Five slots: No at 0, ForceNew at 1, NotExist at 2, Session at 3 and null at 4, so the
     * default NotExist is the entry at index 2.
     */
    public static final String[]
            CREATE_MAP_VALUES = new String[]{"No", "ForceNew", "NotExist", "Session", null};
    public static final String
            CREATE_MAP_DEFAULT = "NotExist";

    public static final int
            DDTDBG_JIT_BYTES_PER_LINE_DEFAULT = 16;

    public static final boolean DDTDBG_JIT_ENABLE_DEFAULT = false;

    public static final String
            DDTDBG_JIT_LOG_LEVEL_DEFAULT = "CONFIG";

    /**
     * 1024 * 1024 is evaluated at compile time to 1048576, well inside int range.
     */
    public static final int
            DDTDBG_JIT_MAX_BYTES_DEFAULT = 1024 * 1024;

    public static final int
            DDTDBG_JIT_MAX_ELEMENTS_DEFAULT = 1024;

    public static final String
            DDTDBG_JIT_TRACE_FILE_DEFAULT = "JitDump";

    public static final boolean PROTOCOL_TRACE_EBCDIC_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_ENABLE_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_FILE_DEFAULT = false;

    public static final String
            DEFAULT_EMPTY_LOCATION = "";

    public static final int
            PROTOCOL_TRACE_MAX_BYTES_DEFAULT = 0;

    public static final int
            PROTOCOL_TRACE_MAX_LINE_DEFAULT = 0;

    public static final String
            PROTOCOL_TRACE_PREFIX_DEFAULT = "";

    public static final boolean PROTOCOL_TRACE_SCOPE_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_SCOPE_EXIT_DEFAULT = false;

    public static final boolean PROTOCOL_TRACE_SHOW_TIME_DEFAULT = false;

    /**
     * Declared as MIN, DEFAULT, MAX rather than DEFAULT, MIN, MAX; the DebugPageLatency
     * registration still passes them as default, min, max, so declaration order has no effect.
     */
    public static final int
            DEBUG_PAGE_LATENCY_MIN = 0,
    DEBUG_PAGE_LATENCY_DEFAULT = 0,
    DEBUG_PAGE_LATENCY_MAX = 3600000;

    public static final String
            DECIMAL_ROUNDING_METHOD_DEFAULT = "Round";

    public static final int DEFAULT_QUERY_OPTIONS_MIN = 0;

    public static final int
            DEFAULT_QUERY_OPTIONS_MAX = 32000;

    /**
     * (1 << 6) | (1 << 7) = 64 | 128 = 192, two bits, one of which is the single bit in
     * CLOUD_DISABLE_FEATURES_DEFAULT.
     */
    public static final int
            DISABLE_FEATURES_DEFAULT = (1 << 6) | (1 << 7);

    public static final String
            ENABLE_ACCESS_REQUEST_HEADER_KEY = "EnableAccessRequestHeader";
    public static final boolean
            ENABLE_ACCESS_REQUEST_HEADER_DEFAULT = true;

    public static final boolean ENABLE_LOGGING_DEFAULT = false;

    public static final String
            ENABLE_MTOM_SUPPORT_KEY = "EnableMTOMSupport";
    public static final boolean
            ENABLE_MTOM_SUPPORT_DEFAULT = true;

    public static final String
            ENABLE_PAGING_WITH_ORDER_BY_ID_KEY = "EnablePagingWithOrderByID";
    public static final boolean
            ENABLE_PAGING_WITH_ORDER_BY_ID_DEFAULT = true;

    public static final String
            ENABLE_PRE_FEB_2014_SITES_KEY = "EnablePreFeb2014Sites";
    public static final boolean
            ENABLE_PRE_FEB_2014_SITES_DEFAULT = false;

    public static final boolean ENABLE_SCHEMA_MIGRATION_DEFAULT = true;

    public static final int
            ENABLE_SCROLLABLE_RESULT_SETS_DEFAULT = 1,
    ENABLE_SCROLLABLE_RESULT_SETS_MIN = 1,
    ENABLE_SCROLLABLE_RESULT_SETS_MAX = 3;

    public static final String
            ENABLE_TEST_PROCS_KEY = "EnableTestProcs";
    public static final boolean
            ENABLE_TEST_PROCS_DEFAULT = false;

    /**
     * Nine slots: NoEncryption at 0, SSL at 1 and null at 2 through 8, so the default SSL is the
     * entry at index 1.
     */
    public static final String[] ENCRYPTION_METHOD_VALUES = {"NoEncryption", "SSL", null, null, null, null, null, null, null};
    public static final String ENCRYPTION_METHOD_DEFAULT = "SSL";

    public static final boolean ENFORCE_DECIMAL_DOUBLE_ROUNDING_DEFAULT = false;

    public static final String
            FAILOVER_GRANULARITY_DEFAULT = "NonAtomic";

    public static final int
            FETCH_SIZE_DEFAULT = 100,
    FETCH_SIZE_MIN = 0;

    public static final int FILE_TRANSFER_PART_SIZE_DEFAULT = 0;

    public static final int FETCH_SIZE_MAX = Integer.MAX_VALUE;

    public static final boolean
            HTTP_CACHE_SHARE_DEFAULT = false;

    /**
     * The L on 128 makes the whole product long: 128 × 1024 × 1024 × 1024 = 137438953472. Computed
     * in int, that 2^37 would wrap to exactly 0 and the upper bound would equal the lower bound.
     */
    public static final long
            HTTP_CACHE_SIZE_MIN = 0L,
            HTTP_CACHE_SIZE_DEFAULT = 0L,
            HTTP_CACHE_SIZE_MAX = 128L * 1024 * 1024 * 1024;

    public static final boolean
            HTTP_CACHE_DEFAULT_FLAG = false;

    /**
     * Bounds only; HTTPCacheTimeout is registered with an (Integer) null default, so no starting
     * value lies in 0..3600.
     */
    public static final int
            HTTP_CACHE_TIMEOUT_MIN = 0,
    HTTP_CACHE_TIMEOUT_MAX = 3600;

    public static final boolean INJECT_IN_CLAUSE_DEFAULT = false;

    /**
     * The lower bound -1 lets this setting go below zero, unlike most ranges here that start at 0;
     * the default 2048 sits inside -1..Integer.MAX_VALUE.
     */
    public static final int
            INSENSITIVE_RESULT_SET_BUFFER_SIZE_DEFAULT = 2048,
    INSENSITIVE_RESULT_SET_BUFFER_SIZE_MIN = -1;

    public static final int
            IN_VALUES_LIMIT_DEFAULT = 100;

    public static final int IN_VALUES_LIMIT_MIN = 0;

    public static final int
            JDBC_BEHAVIOR_DEFAULT = 1,
    JDBC_BEHAVIOR_MIN = 0,
    JDBC_BEHAVIOR_MAX = 1;

    public static final String
            LOG_CONFIG_FILE_DEFAULT = "ddlogging.properties";

    public static final String
            LOGIN_HOST_KEY = "LoginHost";

    /**
     * 24 * 60 * 60 evaluates to 86400, so the accepted range is -1..86400 and the default 0 is
     * inside it.
     */
    public static final int
            LOGIN_TIMEOUT_DEFAULT = 0,
    LOGIN_TIMEOUT_MIN = -1,
    LOGIN_TIMEOUT_MAX = 24 * 60 * 60;

    public static final int LOGIN_TIMEOUT_INTERRUPT_DEFAULT = 0;

    public static final int LOGIN_TIMEOUT_INTERRUPT_MIN = 0;

    public static final int
            LOGIN_TIMEOUT_INTERRUPT_MAX = 2;

    public static final String
            LOGIN_URL_KEY = "LoginURL";

    public static final String
            LOG_SOAP_KEY = "LogSOAP";
    public static final boolean
            LOG_SOAP_DEFAULT = false;

    /**
     * The default equals the maximum, 1024, and any value below 2 falls outside the range.
     */
    public static final int
            MAX_CONNECTIONS_PER_SERVER_DEFAULT = 1024,
    MAX_CONNECTIONS_PER_SERVER_MIN = 2,
    MAX_CONNECTIONS_PER_SERVER_MAX = 1024;

    public static final int MAX_POOLED_STATEMENTS_DEFAULT = 0;

    public static final String
            ORACLE_SERVICE_CLOUD_DATABASE_KEY = "OracleServiceCloudDatabase";
    public static final String
            ORACLE_SERVICE_CLOUD_DATABASE_NONE = "None",
    ORACLE_SERVICE_CLOUD_DATABASE_REPORT = "Report",
    ORACLE_SERVICE_CLOUD_DATABASE_OPERATIONAL = "Operational";

    /**
     * Each index is the position of the matching name in ORACLE_SERVICE_CLOUD_DATABASE_VALUES:
     * None at 0, Report at 2, Operational at 3. Moving an entry in that array without changing
     * these constants breaks the match.
     */
    public static final int
            ORACLE_SERVICE_CLOUD_DATABASE_NONE_INDEX = 0,
    ORACLE_SERVICE_CLOUD_DATABASE_REPORT_INDEX = 2,
    ORACLE_SERVICE_CLOUD_DATABASE_OPERATIONAL_INDEX = 3;

    /**
     * The null at index 1 keeps Report at 2 and Operational at 3, so the _INDEX constants above
     * line up with the array positions.
     */
    public static final String[]
            ORACLE_SERVICE_CLOUD_DATABASE_VALUES = {ORACLE_SERVICE_CLOUD_DATABASE_NONE, null, ORACLE_SERVICE_CLOUD_DATABASE_REPORT, ORACLE_SERVICE_CLOUD_DATABASE_OPERATIONAL};
    /**
     * Report is the entry at ORACLE_SERVICE_CLOUD_DATABASE_REPORT_INDEX, position 2 of the values
     * array.
     */
    public static final String
            ORACLE_SERVICE_CLOUD_DATABASE_DEFAULT = ORACLE_SERVICE_CLOUD_DATABASE_REPORT;

    public static final int PORT_NUMBER_DEFAULT = 0;

    public static final int PORT_NUMBER_MIN = 0;

    public static final int
            PORT_NUMBER_MAX = 65535;

    public static final boolean PRE_EXECUTE_CORRELATED_DEFAULT = true;

    public static final String
            PROCESSING_OPTIONS_KEY = "ProcessingOptions";
    /**
     * 1 | 2 = 3, so the range 0..3 admits every combination of those two bits: 0, 1, 2 and 3.
     */
    public static final int
            PROCESSING_OPTIONS_MIN = 0,
    PROCESSING_OPTIONS_DEFAULT = 0,
    PROCESSING_OPTIONS_MAX = 1 | 2;

    public static final int PROXY_PORT_DEFAULT = 0;

    public static final int PROXY_PORT_MIN = 0;

    public static final int
            PROXY_PORT_MAX = 65535;

    public static final boolean PUSH_DOWN_AGGREGATES_DEFAULT = true;

    public static final int QUERY_EVALUATION_MODE_DEFAULT = 1;

    public static final int QUERY_EVALUATION_MODE_MIN = 0;

    public static final int
            QUERY_EVALUATION_MODE_MAX = 1;

    public static final int
            QUERY_TIMEOUT_DEFAULT = 0;

    /**
     * Paired at registration with Integer.MAX_VALUE as the upper bound, so any value from -1
     * upward is in range.
     */
    public static final int
            QUERY_TIMEOUT_MIN = -1;

    public static final String
            RANDOM_GENERATOR_DEFAULT =
            "SecureRandom";

    public static final int
            READ_AHEAD_MIN = 0,
    READ_AHEAD_DEFAULT = 0,
    READ_AHEAD_MAX = 100;

    public static final String
            READ_AHEAD_OPTIMIZATION_DEFAULT = "Speculative";

    public static final boolean
            READ_ONLY_DEFAULT = true;

    public static final boolean
            RECORD_REST_EVENTS_DEFAULT = false;

    public static final boolean
            REFRESH_DIRTY_CACHE_DEFAULT = true;

    public static final boolean REFRESH_SCHEMA_DEFAULT = false;

    public static final boolean REGISTER_STATEMENT_POOL_MONITOR_MBEAN_DEFAULT = false;

    public static final boolean
            RETRY_EXCEPTIONS_DEFAULT = false;

    public static final String
            RETURN_RAW_RESULTS_KEY = "ReturnRawResults";
    public static final boolean
            RETURN_RAW_RESULTS_DEFAULT = true;

    public static final boolean
            RETURN_TOKENS_DEFAULT = false;

    public static final String
            SCHEMA_VIEW_DEFAULT = "Both";

    public static final int
            SERVER_IDLE_TIMEOUT_DEFAULT = 300,
    SERVER_IDLE_TIMEOUT_MIN = 1,
    SERVER_IDLE_TIMEOUT_MAX = 31622400;

    public static final int
            SERVER_LAUNCH_TIMEOUT_DEFAULT = 30,
    SERVER_LAUNCH_TIMEOUT_MIN = 1,
    SERVER_LAUNCH_TIMEOUT_MAX = 3600;

    public static final String
            SOAP_APP_ID_STRING_KEY = "SOAPAppIDString";
    public static final String
            SOAP_APP_ID_STRING_DEFAULT = "YOUR_APP_ID";

    public static final String[]
            SQL_ENGINE_MODE_VALUES = {"Auto", "Server", "Direct", null, null};
    public static final String
            SQL_ENGINE_MODE_DEFAULT = "Auto";

    /**
     * The default equals the minimum, -1, so the default is the lowest value the range admits; the
     * upper bound is Integer.MAX_VALUE.
     */
    public static final int
            STMT_CALL_LIMIT_DEFAULT = -1,
    STMT_CALL_LIMIT_MIN = -1;

    /**
     * Index 0 holds null, so ErrorAlways is at 1 and ReturnResults at 2; the default ErrorAlways
     * is the entry at index 1.
     */
    public static final String[]
            STMT_CALL_LIMIT_BEHAVIOR_VALUES = {null, "ErrorAlways", "ReturnResults"};
    public static final String
            STMT_CALL_LIMIT_BEHAVIOR_DEFAULT = "ErrorAlways";

    public static final String
            STRING_TRUNCATION_METHOD_DEFAULT
                    = "Truncate";

    public static final String
            STRING_TRUNCATION_METHOD_FOR_WRITES_DEFAULT = "Error";

    /**
     * Each bound is computed in int before widening to long: 1000 * 1000 * 1000 = 1000000000,
     * below Integer.MAX_VALUE 2147483647. A fourth factor of 1000 would overflow int before the
     * widening.
     */
    public static final long
            TIMESTAMP_FACTOR_DEFAULT = 0L,
    TIMESTAMP_FACTOR_MIN = -(1000 * 1000 * 1000),
    TIMESTAMP_FACTOR_MAX = 1000 * 1000 * 1000;

    /**
     * NoTransactions at 0, Ignore at 1, then two null slots; the default is the entry at index 0.
     */
    public static final String[]
            TRANSACTION_MODE_VALUES = {"NoTransactions", "Ignore", null, null};
    public static final String
            TRANSACTION_MODE_DEFAULT = "NoTransactions";

    public static final boolean USE_SYSTEM_PROXY_OPTIONS_DEFAULT = true;

    public static final boolean VALIDATE_SERVER_CERTIFICATE_DEFAULT = true;

    public static final String
            WS_COMPRESS_DATA_DEFAULT = "Compress";

    /**
     * The default 0 equals the lower bound; the upper bound is the largest int.
     */
    public static final int
            WS_FETCH_SIZE_MIN = 0,
    WS_FETCH_SIZE_DEFAULT = 0,
    WS_FETCH_SIZE_MAX = Integer.MAX_VALUE;

    /**
     * The default 1 sits between 0 and 1000; the same SizeValidator used for FetchSize is attached
     * at registration.
     */
    public static final int
            WS_POOL_SIZE_DEFAULT = 1,
    WS_POOL_SIZE_MIN = 0,
    WS_POOL_SIZE_MAX = 1000;

    public static final int
            WS_RETRY_COUNT_DEFAULT = 0;

    public static final int
            WS_TIMEOUT_DEFAULT = 120,
    WS_TIMEOUT_MIN = 0,
    WS_TIMEOUT_MAX = 2147483;

    // Created last so the value arrays above are initialized before the constructor uses them.
    public static final OracleServiceCloudSessionTemplate INSTANCE = new OracleServiceCloudSessionTemplate();

    /**
     * String and primitive constants with constant initializers are inlined at compile time. Only
     * the array fields and other runtime-assigned statics depend on being declared before
     * INSTANCE.
     */
    private OracleServiceCloudSessionTemplate() {
        // The superclass is constructed first with a fully qualified class-name string. Every
        // later step adds to the template that getTemplate() returns.
        super("com.welrovo.jdbc.oracleservicecloud.OracleServiceCloudLocal");

        // Four-argument form: name, no short name, the numeric argument and a null last argument.
        getTemplate().addProperty("_DebugRecordPassword", null, 8, null);
        // String-range form with EMPTY_STRING as default, bounds 0..Integer.MAX_VALUE and the
        // superclass's UserHashValidator.
        getTemplate().addProperty("_userhash", null, 9, EMPTY_STRING, 0, Integer.MAX_VALUE, SessionTemplate.UserHashValidator.INSTANCE);
        getTemplate().addProperty("AccessKey", "ak", 8, null);
        // The (Object) null and (PropertyValidator) null casts decide which addProperty overload
        // receives the null arguments. This form registers a property with no default, bounds
        // 0..Integer.MAX_VALUE and no validator, and many entries below repeat it.
        getTemplate().addProperty("AccountingInfo", "ai", 8, (Object) null,
                0,
                Integer.MAX_VALUE,
                (PropertyValidator) null);
        // Boolean form: name, short name, numeric argument, a boolean default and a validator
        // slot, here null.
        getTemplate().addProperty("AllowPortChange", "apc", 8,
                ALLOW_PORT_CHANGE_DEFAULT, null);
        getTemplate().addProperty("alternateservers", "asrv", 8, (Object) null,
                0,
                Integer.MAX_VALUE,
                (PropertyValidator) null);
        getTemplate().addProperty("ApplicationName", "an", 8, (Object) null,
                0,
                Integer.MAX_VALUE,
                (PropertyValidator) null);
        getTemplate().addProperty("ApplyClientTimeZone", "actz", 8,
                APPLY_CLIENT_TIME_ZONE_DEFAULT, null);
        getTemplate().addProperty("AuthHeader", "ah", 8,
                (Object) null,
                0,
                Integer.MAX_VALUE,
                (PropertyValidator) null);
        getTemplate().addProperty("AuthParam", "ap", 8,
                (Object) null,
                0,
                Integer.MAX_VALUE,
                (PropertyValidator) null);
        getTemplate().addProperty("BackupOnRefreshMap", "borm", 8, BACKUP_ON_REFRESH_MAP_DEFAULT, null);
        // (Boolean) null selects the Boolean form with no default, unlike the entries that pass a
        // boolean constant.
        getTemplate().addProperty("BatchPerformanceWorkaround", "bpw", 8, (Boolean) null,
                (PropertyValidator) null);
        // Allowed-values form: a String default followed by the array of accepted values and a
        // validator slot.
        getTemplate().addProperty("BinaryTruncationMethod", "btm", 11,
                BINARY_TRUNCATION_DEFAULT, BINARY_TRUNCATION_METHOD_VALUES, null);
        // Int-range form: default, min and max come from the BROKER_IDLE_TIMEOUT_ constants, with
        // no validator.
        getTemplate().addProperty("BrokerIdleTimeout", "bit", 8,
                BROKER_IDLE_TIMEOUT_DEFAULT,
                BROKER_IDLE_TIMEOUT_MIN,
                BROKER_IDLE_TIMEOUT_MAX, null);
        getTemplate().addProperty("BrokerPingInterval", "bping", 8,
                BROKER_PING_INTERVAL_DEFAULT,
                BROKER_PING_INTERVAL_MIN,
                BROKER_PING_INTERVAL_MAX, null);
        getTemplate().addProperty("BrokerPortNumber", "bport",
                8, BROKER_PORT_DEFAULT, BROKER_PORT_MIN, BROKER_PORT_MAX, null);
        getTemplate().addProperty("BulkLoadBatchSize", "blbs", 8,
                BULK_LOAD_BATCH_SIZE_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("CatalogIncludesSynonyms", "cis", 8, (Boolean) null,
                (PropertyValidator) null);
        getTemplate().addProperty("CatalogOptions", "co", 8,
                CATALOG_OPTIONS_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        // Object form with no default: value bounds 0..Integer.MAX_VALUE and no validator, the
        // same shape as AccountingInfo.
        getTemplate().addProperty("ClientHostName", "chn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ClientTimeZone", "ctz", 8,
                (Object) null,
                0,
                Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ClientUser", "cu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // Default is CLOUD_DISABLE_FEATURES_DEFAULT, 64, with bounds 0..Integer.MAX_VALUE; no
        // short name is given.
        getTemplate().addProperty("CloudDisableFeatures", null, 8, CLOUD_DISABLE_FEATURES_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("CloudQueryEvaluationMode", null, 8,
                CLOUD_QUERY_EVALUATION_MODE_DEFAULT,
                CLOUD_QUERY_EVALUATION_MODE_MIN,
                CLOUD_QUERY_EVALUATION_MODE_MAX, null);
        getTemplate().addProperty("ConfigOptions", "cfgo", 0, (Object) null,
                CONFIG_OPTIONS_MIN,
                CONFIG_OPTIONS_MAX, (PropertyValidator) null);
        getTemplate().addProperty("ConfigOptionsMismatchIsError", "comie", 8, CONFIG_OPTIONS_MISMATCH_IS_ERROR, null);
        getTemplate().addProperty("connectionRetryCount", "crc", 32,
                CONNECTION_RETRY_COUNT_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("ConnectionRetryDelay", "crd", 32,
                CONNECTION_RETRY_DELAY_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("ConvertNull", "cn", 32, CONVERT_NULL_DEFAULT,
                null);
        getTemplate().addProperty("CreateMap", "cm", 32, CREATE_MAP_DEFAULT,
                CREATE_MAP_VALUES,
                null);
        getTemplate().addProperty("CryptoProtocolVersion", "cpv", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // (String) null for the short name and (Integer) null for the default select the
        // integer-range form with neither a short name nor a default.
        getTemplate().addProperty("D2CDatastoreID", (String) null,
                8, (Integer) null,
                0,
                Integer.MAX_VALUE, (PropertyValidator) null);
        // The short-name string holds two space-separated words, database and db, and
        // DatabaseNameValidator is attached.
        getTemplate().addProperty("DatabaseName", "database db", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) DatabaseNameValidator.INSTANCE);
        getTemplate().addProperty("DDTDBG.JITAlertErrorCodes", (String) null, 8,
                (Object) null,
                0,
                Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("DDTDBG.JITAlertExceptMsgs", (String) null, 8,
                (Object) null,
                0,
                Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("DDTDBG.JITAlertSQLStates", (String) null, 8,
                (Object) null,
                0,
                Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("DDTDBG.JITBytesPerLine", null, 8,
                DDTDBG_JIT_BYTES_PER_LINE_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.JITEBCDIC", (String) null, 8,
                (Boolean) null, (PropertyValidator) null);
        getTemplate().addProperty("DDTDBG.JITEnable", null, 8,
                DDTDBG_JIT_ENABLE_DEFAULT, null);
        // The String default CONFIG is registered with bounds 0..Integer.MAX_VALUE and
        // LogLevelValidator attached.
        getTemplate().addProperty("DDTDBG.JITLogLevel", null, 8,
                DDTDBG_JIT_LOG_LEVEL_DEFAULT,
                0,
                Integer.MAX_VALUE, LogLevelValidator.INSTANCE);
        getTemplate().addProperty("DDTDBG.JITMaxBytes", null, 8,
                DDTDBG_JIT_MAX_BYTES_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.JITMaxElements", null, 8,
                DDTDBG_JIT_MAX_ELEMENTS_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.JITTraceFile", null, 8,
                DDTDBG_JIT_TRACE_FILE_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceEBCDIC", null, 8,
                PROTOCOL_TRACE_EBCDIC_DEFAULT, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceEnable", null, 8,
                PROTOCOL_TRACE_ENABLE_DEFAULT, null);
        // Passes the literal false as the boolean default rather than a named constant.
        getTemplate().addProperty("DDTDBG.ProtocolTraceFile", null, 8,
                false, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceLocation", null, 8,
                DEFAULT_EMPTY_LOCATION,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceMaxBytes", null, 8,
                PROTOCOL_TRACE_MAX_BYTES_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceMaxLine", null, 8,
                PROTOCOL_TRACE_MAX_LINE_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTracePrefix", null, 8,
                PROTOCOL_TRACE_PREFIX_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceScope", null, 8,
                false, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceScopeExit", null, 8,
                PROTOCOL_TRACE_SCOPE_EXIT_DEFAULT, null);
        getTemplate().addProperty("DDTDBG.ProtocolTraceShowTime", null, 8,
                PROTOCOL_TRACE_SHOW_TIME_DEFAULT, null);
        // Range 0..3600000 with default 0, the lower bound.
        getTemplate().addProperty("DebugPageLatency", null, 8,
                DEBUG_PAGE_LATENCY_DEFAULT,
                DEBUG_PAGE_LATENCY_MIN,
                DEBUG_PAGE_LATENCY_MAX, null);
        // DebugPlayback and DebugRecord below share the same DebugFileValidator.INSTANCE, and
        // neither has a default.
        getTemplate().addProperty("DebugPlayback", "dbgplayback", 8,
                (Object) null,
                0,
                Integer.MAX_VALUE,
                (PropertyValidator) com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.DebugFileValidator.INSTANCE);
        getTemplate().addProperty("DebugRecord", "dbgrecord", 32,
                (Object) null,
                0,
                Integer.MAX_VALUE,
                (PropertyValidator) com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.DebugFileValidator.INSTANCE);
        getTemplate().addProperty("DecimalRoundingMethod", "drm", 11,
                DECIMAL_ROUNDING_METHOD_DEFAULT,
                DECIMAL_ROUNDING_METHOD_VALUES, null);
        // No default value; when set, the value must lie in 0..32000.
        getTemplate().addProperty("DefaultQueryOptions", "dqo", 8,
                (Object) null,
                DEFAULT_QUERY_OPTIONS_MIN,
                DEFAULT_QUERY_OPTIONS_MAX, (PropertyValidator) null);
        // Default is DISABLE_FEATURES_DEFAULT, 192, the bits 64 and 128 together.
        getTemplate().addProperty("DisableFeatures", null, 8, DISABLE_FEATURES_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty(ENABLE_ACCESS_REQUEST_HEADER_KEY,
                "earh", 32,
                ENABLE_ACCESS_REQUEST_HEADER_DEFAULT, null);
        getTemplate().addProperty("EnableBulkLoad", "ebl", 8, (Boolean) null,
                (PropertyValidator) null);
        getTemplate().addProperty("EnableCipherSuites", "ecis", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("EnableLogging", "el", 8,
                ENABLE_LOGGING_DEFAULT, null);
        getTemplate().addProperty(ENABLE_MTOM_SUPPORT_KEY,
                "mtom", 8,
                ENABLE_MTOM_SUPPORT_DEFAULT, null);
        getTemplate().addProperty(ENABLE_PAGING_WITH_ORDER_BY_ID_KEY,
                "byid", 32,
                ENABLE_PAGING_WITH_ORDER_BY_ID_DEFAULT, null);
        getTemplate().addProperty(ENABLE_PRE_FEB_2014_SITES_KEY, null, 8, ENABLE_PRE_FEB_2014_SITES_DEFAULT, null);
        getTemplate().addProperty("EnableSchemaMigration", "esm", 8, ENABLE_SCHEMA_MIGRATION_DEFAULT, null);
        // Range 1..3 with default 1, the lower bound; unlike most int-range entries its numeric
        // argument is 11.
        getTemplate().addProperty("EnableScrollableResultSets", null, 11,
                ENABLE_SCROLLABLE_RESULT_SETS_DEFAULT,
                ENABLE_SCROLLABLE_RESULT_SETS_MIN,
                ENABLE_SCROLLABLE_RESULT_SETS_MAX, null);
        getTemplate().addProperty(ENABLE_TEST_PROCS_KEY,
                "etp", 8,
                ENABLE_TEST_PROCS_DEFAULT, null);
        // Default SSL matches index 1 of ENCRYPTION_METHOD_VALUES.
        getTemplate().addProperty("encryptionMethod", "em", 11,
                ENCRYPTION_METHOD_DEFAULT,
                ENCRYPTION_METHOD_VALUES,
                null);
        getTemplate().addProperty("EnforceDecimalDoubleRounding", "eddr", 8, ENFORCE_DECIMAL_DOUBLE_ROUNDING_DEFAULT,
                null);
        getTemplate().addProperty("ExtendedOptions", "xo", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("FailoverGranularity", "fg", 8,
                FAILOVER_GRANULARITY_DEFAULT, FAILOVER_GRANULARITY_VALUES, null);
        // Allowed-values form with a null default, so FailoverMode has no starting value.
        getTemplate().addProperty("FailoverMode", "fm", 8, null,
                FAILOVER_MODE_VALUES, null);
        getTemplate().addProperty("FailoverPreconnect", "fp", 8, (Boolean) null,
                (PropertyValidator) null);
        // Default 100, bounds 0..Integer.MAX_VALUE, with SizeValidator; WSFetchSize and WSPoolSize
        // attach the same validator instance.
        getTemplate().addProperty("FetchSize", "fs", 32,
                FETCH_SIZE_DEFAULT, FETCH_SIZE_MIN, FETCH_SIZE_MAX, SizeValidator.INSTANCE);
        getTemplate().addProperty("FileTransferPartSize", "ftps",
                8, FILE_TRANSFER_PART_SIZE_DEFAULT, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("GSSCredentials", "gss", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // (URI) null selects the URI-typed form with no default and no validator; LoginURL uses
        // the same form with its own validator.
        getTemplate().addProperty("HealthURI", "huri", 10, (URI) null, (PropertyValidator) null);
        getTemplate().addProperty("hostNameInCertificate", "hnic", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("HTTPCacheShare", "hcsh", 9,
                HTTP_CACHE_SHARE_DEFAULT, null);
        // HTTP_CACHE_SIZE_ constants are long, so the long-range form is chosen; the maximum
        // 137438953472 would not fit an int parameter.
        getTemplate().addProperty("HTTPCacheSize", "hcsz", 9, HTTP_CACHE_SIZE_DEFAULT,
                HTTP_CACHE_SIZE_MIN, HTTP_CACHE_SIZE_MAX, null);
        getTemplate().addProperty("HTTPCacheStatement", "hcst", 9,
                HTTP_CACHE_DEFAULT_FLAG, null);
        // Integer form with a null default and bounds 0..3600.
        getTemplate().addProperty("HTTPCacheTimeout", "hcto", 9, (Integer) null,
                HTTP_CACHE_TIMEOUT_MIN,
                HTTP_CACHE_TIMEOUT_MAX, (PropertyValidator) null);
        getTemplate().addProperty("ImportStatementPool", "isp", 32, (Object) null,
                0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("InitializationString", "is", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("InitialPoolSize", "inps", 8, (Integer) null,
                0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("InjectInClause", "inc", 8, INJECT_IN_CLAUSE_DEFAULT,
                null);
        // Bounds -1..Integer.MAX_VALUE allow the one negative value -1; the default is 2048.
        getTemplate().addProperty("InsensitiveResultSetBufferSize", "irsb", 32,
                INSENSITIVE_RESULT_SET_BUFFER_SIZE_DEFAULT,
                INSENSITIVE_RESULT_SET_BUFFER_SIZE_MIN,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("InValuesLimit", "ivl", 8,
                IN_VALUES_LIMIT_DEFAULT,
                IN_VALUES_LIMIT_MIN,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("IsTLSTunnel", "tlst", 8, (Boolean) null,
                (PropertyValidator) null);
        getTemplate().addProperty("JavaDoubleToString", "jd2s", 32, (Boolean) null,
                (PropertyValidator) null);
        // Range 0..1 with default 1, the upper bound.
        getTemplate().addProperty("JDBCBehavior", "jb", 8,
                JDBC_BEHAVIOR_DEFAULT,
                JDBC_BEHAVIOR_MIN,
                JDBC_BEHAVIOR_MAX, null);
        // Four-argument form with a null last argument: no default value is registered.
        // KeystorePassword, ProxyPassword, SecretKey, SecurityToken and TruststorePassword below
        // have the same shape.
        getTemplate().addProperty("KeyPassword", "kp",
                9, null);
        getTemplate().addProperty("Keystore", "ks", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("KeystorePassword", "ksp", 9, null);
        getTemplate().addProperty("LoadBalancing", "lb", 8, (Boolean) null,
                (PropertyValidator) null);
        getTemplate().addProperty("LoadLibraryPath", "dll", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("LogConfigFile", "lgcf", 32,
                LOG_CONFIG_FILE_DEFAULT,
                0,
                Integer.MAX_VALUE, null);
        getTemplate().addProperty("loginConfigName", "lcn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // Registered under LOGIN_HOST_KEY, so code reading this setting can use the same constant.
        // OracleServiceCloudLoginHostValidator is attached and there is no default.
        getTemplate().addProperty(LOGIN_HOST_KEY, "lhn",
                33, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) OracleServiceCloudLoginHostValidator.INSTANCE);
        // Range -1..86400 with default 0.
        getTemplate().addProperty("loginTimeout", "lt", 32,
                LOGIN_TIMEOUT_DEFAULT, LOGIN_TIMEOUT_MIN, LOGIN_TIMEOUT_MAX, null);
        getTemplate().addProperty("LoginTimeoutInterrupt", "lti", 8, LOGIN_TIMEOUT_INTERRUPT_DEFAULT, LOGIN_TIMEOUT_INTERRUPT_MIN, LOGIN_TIMEOUT_INTERRUPT_MAX, null);
        // URI form keyed by LOGIN_URL_KEY, with no default and OracleServiceCloudLoginURLValidator
        // attached.
        getTemplate().addProperty(LOGIN_URL_KEY, "lurl",
                11, (URI) null, (PropertyValidator) OracleServiceCloudLoginURLValidator.INSTANCE);
        getTemplate().addProperty(LOG_SOAP_KEY, null, 8,
                LOG_SOAP_DEFAULT, null);
        // Default and maximum are both 1024; the minimum is 2.
        getTemplate().addProperty("MaxConnectionsPerServer", "mcps", 8,
                MAX_CONNECTIONS_PER_SERVER_DEFAULT,
                MAX_CONNECTIONS_PER_SERVER_MIN,
                MAX_CONNECTIONS_PER_SERVER_MAX, null);
        getTemplate().addProperty("MaxIdleTime", "mxit", 8, (Integer) null,
                0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("MaxPooledStatements", "mxpo", 32, MAX_POOLED_STATEMENTS_DEFAULT, 0, Integer.MAX_VALUE, null);
        getTemplate().addProperty("MaxPoolSize", "mxps", 8, (Integer) null,
                0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("MinPoolSize", "mnps", 8, (Integer) null,
                0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("NonDefaultKeystoreProvider", "ndkp", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // Default Report, allowed values None, Report and Operational at indexes 0, 2 and 3, with
        // OracleServiceCloudDatabaseValidator attached.
        getTemplate().addProperty(ORACLE_SERVICE_CLOUD_DATABASE_KEY, "oscd", 32, ORACLE_SERVICE_CLOUD_DATABASE_DEFAULT,
                ORACLE_SERVICE_CLOUD_DATABASE_VALUES,
                OracleServiceCloudDatabaseValidator.INSTANCE);
        // Four-argument form with PasswordValidator.INSTANCE in the last slot, so Password has a
        // validator but no default.
        getTemplate().addProperty("Password", "pwd", 33,
                PasswordValidator.INSTANCE);
        // Range 0..65535 with default 0, so the default is the one value below every real port
        // number.
        getTemplate().addProperty("portnumber", "port", 11,
                PORT_NUMBER_DEFAULT, PORT_NUMBER_MIN, PORT_NUMBER_MAX, null);
        getTemplate().addProperty("PreExecuteCorrelated", "pec", 8, PRE_EXECUTE_CORRELATED_DEFAULT,
                null);
        // Registered under PROCESSING_OPTIONS_KEY with default 0 and range 0..3.
        getTemplate().addProperty(PROCESSING_OPTIONS_KEY, "popt", 8,
                PROCESSING_OPTIONS_DEFAULT,
                PROCESSING_OPTIONS_MIN,
                PROCESSING_OPTIONS_MAX, null);
        getTemplate().addProperty("ProgramID", "prog", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("PropertyCycle", "pcyc", 8, (Integer) null,
                0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ProxyHost", "pxhn", 33, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ProxyPassword", "pxpw", 33, null);
        // Same 0..65535 range and 0 default as portnumber.
        getTemplate().addProperty("ProxyPort", "pxpt", 33,
                PROXY_PORT_DEFAULT, PROXY_PORT_MIN, PROXY_PORT_MAX, null);
        getTemplate().addProperty("ProxyUser", "pxun", 33, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("PushDownAggregates", "pda", 8, PUSH_DOWN_AGGREGATES_DEFAULT, null);
        getTemplate().addProperty("QueryEvaluationMode", null, 8,
                QUERY_EVALUATION_MODE_DEFAULT,
                QUERY_EVALUATION_MODE_MIN,
                QUERY_EVALUATION_MODE_MAX, null);
        // Range -1..Integer.MAX_VALUE with default 0.
        getTemplate().addProperty("QueryTimeout", "qt", 8,
                QUERY_TIMEOUT_DEFAULT,
                QUERY_TIMEOUT_MIN,
                Integer.MAX_VALUE, null);
        // Default SecureRandom must be one of RANDOM_GENERATOR_VALUES.
        getTemplate().addProperty("RandomGenerator", "rand", 8,
                RANDOM_GENERATOR_DEFAULT,
                RANDOM_GENERATOR_VALUES,
                null);
        // Range 0..100 with default 0, the lower bound.
        getTemplate().addProperty("ReadAhead", "ra", 8,
                READ_AHEAD_DEFAULT,
                READ_AHEAD_MIN,
                READ_AHEAD_MAX, null);
        getTemplate().addProperty("ReadAheadOptimization", "rao", 8,
                READ_AHEAD_OPTIMIZATION_DEFAULT,
                READ_AHEAD_OPTIMIZATION_VALUES,
                null);
        getTemplate().addProperty("ReadOnly", "ro", 32,
                READ_ONLY_DEFAULT, null);
        getTemplate().addProperty("RecordRESTEntities", "rre", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("RecordRESTEvents",
                "ddrx", 8,
                RECORD_REST_EVENTS_DEFAULT, null);
        getTemplate().addProperty("RedirectMethods", "rm", 9, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("RefreshDirtyCache", "rdc", 9,
                REFRESH_DIRTY_CACHE_DEFAULT, null);
        getTemplate().addProperty("RefreshSchema", "rs", 8,
                REFRESH_SCHEMA_DEFAULT, null);
        getTemplate().addProperty("Region", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("RegisterStatementPoolMonitorMBean", "rspm", 32, REGISTER_STATEMENT_POOL_MONITOR_MBEAN_DEFAULT, null);
        getTemplate().addProperty("ResultSetMetadataOptions", "rsmdo", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("RetryExceptions", "rex", 11,
                RETRY_EXCEPTIONS_DEFAULT, null);
        getTemplate().addProperty(RETURN_RAW_RESULTS_KEY,
                "rrr", 8,
                RETURN_RAW_RESULTS_DEFAULT, null);
        getTemplate().addProperty("ReturnTokens", "rts", 11,
                RETURN_TOKENS_DEFAULT, null);
        getTemplate().addProperty("RoleName", "role", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("SchemaMap", "smp", 35, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("SchemaView", "svw", 8,
                SCHEMA_VIEW_DEFAULT,
                SCHEMA_VIEW_VALUES,
                null);
        getTemplate().addProperty("SecretKey", "sk", 8, null);
        getTemplate().addProperty("SecureRandomAlgorithm", "sra", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("SecurityToken", "st", 9, null);
        getTemplate().addProperty("ServerIdleTimeout", "sito", 8,
                SERVER_IDLE_TIMEOUT_DEFAULT,
                SERVER_IDLE_TIMEOUT_MIN,
                SERVER_IDLE_TIMEOUT_MAX, null);
        getTemplate().addProperty("ServerLaunchTimeout", "slt", 8,
                SERVER_LAUNCH_TIMEOUT_DEFAULT,
                SERVER_LAUNCH_TIMEOUT_MIN,
                SERVER_LAUNCH_TIMEOUT_MAX, null);
        // The short-name string holds two space-separated words, host and hostname.
        getTemplate().addProperty("servername", "host hostname", 35, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ServerPath", "srvp", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ServiceName", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("servicePrincipalName", "spn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // The default YOUR_APP_ID is registered with bounds 0..Integer.MAX_VALUE and
        // AppIdValidator attached.
        getTemplate().addProperty(SOAP_APP_ID_STRING_KEY,
                "sais", 32,
                SOAP_APP_ID_STRING_DEFAULT,
                0,
                Integer.MAX_VALUE,
                com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.AppIdValidator.INSTANCE);
        getTemplate().addProperty("SpyAttributes", "spy", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // SQL_ENGINE_MODE_VALUES has five slots; the default Auto is the entry at index 0,
        // followed by Server and Direct and then two nulls.
        getTemplate().addProperty("SQLEngineMode", "sem", 0,
                SQL_ENGINE_MODE_DEFAULT,
                SQL_ENGINE_MODE_VALUES,
                null);
        // Default and minimum are both -1; the maximum is Integer.MAX_VALUE.
        getTemplate().addProperty("StmtCallLimit", "scl", 32,
                STMT_CALL_LIMIT_DEFAULT,
                STMT_CALL_LIMIT_MIN,
                Integer.MAX_VALUE, null);
        // Default ErrorAlways is index 1 of STMT_CALL_LIMIT_BEHAVIOR_VALUES, whose index 0 is
        // null; StmtCallLimitBehaviorValidator is attached.
        getTemplate().addProperty("StmtCallLimitBehavior", "sclb", 32,
                STMT_CALL_LIMIT_BEHAVIOR_DEFAULT,
                STMT_CALL_LIMIT_BEHAVIOR_VALUES, StmtCallLimitBehaviorValidator.INSTANCE);
        // The short-name string holds two space-separated words, stm and
        // stringtruncationmethodforreads.
        getTemplate().addProperty("StringTruncationMethod", "stm stringtruncationmethodforreads", 11,
                STRING_TRUNCATION_METHOD_DEFAULT,
                STRING_TRUNCATION_METHOD_VALUES, null);
        getTemplate().addProperty("StringTruncationMethodForWrites", "stmfw", 11,
                STRING_TRUNCATION_METHOD_FOR_WRITES_DEFAULT, STRING_TRUNCATION_METHOD_FOR_WRITES_VALUES, null);
        // Long-range form: bounds -1000000000..1000000000 with default 0.
        getTemplate().addProperty("TimestampFactor", "tsu", 8,
                TIMESTAMP_FACTOR_DEFAULT,
                TIMESTAMP_FACTOR_MIN,
                TIMESTAMP_FACTOR_MAX, null);
        getTemplate().addProperty("TransactionMode", "tm", 32,
                TRANSACTION_MODE_DEFAULT,
                TRANSACTION_MODE_VALUES,
                null);
        getTemplate().addProperty("Truststore", "ts", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("TruststorePassword", "tsp", 9, null);
        // User is registered with logonid as its short name and no default.
        getTemplate().addProperty("User", "logonid", 35, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("UserAgent", "ua", 9, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("UseSystemProxyOptions", "pxup", 8, USE_SYSTEM_PROXY_OPTIONS_DEFAULT, null);
        getTemplate().addProperty("ValidateIsClosed", "vis", 8, (Boolean) null,
                (PropertyValidator) null);
        getTemplate().addProperty("ValidateServerCertificate", "vsc", 8, VALIDATE_SERVER_CERTIFICATE_DEFAULT, null);
        getTemplate().addProperty("Workarounds", "wa", 8,
                (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("WSCompressData",
                "wscd", 32,
                WS_COMPRESS_DATA_DEFAULT,
                WS_COMPRESS_DATA_VALUES, null);
        // Default 0 equals the lower bound; the upper bound is the largest int.
        getTemplate().addProperty("WSFetchSize", "wsfs", 32,
                WS_FETCH_SIZE_DEFAULT,
                WS_FETCH_SIZE_MIN,
                WS_FETCH_SIZE_MAX, SizeValidator.INSTANCE);
        getTemplate().addProperty("WSPoolSize", "wsps", 32,
                WS_POOL_SIZE_DEFAULT,
                WS_POOL_SIZE_MIN,
                WS_POOL_SIZE_MAX, SizeValidator.INSTANCE);
        getTemplate().addProperty("WSRetryCount", "wsrc", 32,
                WS_RETRY_COUNT_DEFAULT,
                0, Integer.MAX_VALUE, null);
        // Range 0..2147483 with default 120.
        getTemplate().addProperty("WSTimeout", "wst", 32,
                WS_TIMEOUT_DEFAULT,
                WS_TIMEOUT_MIN,
                WS_TIMEOUT_MAX, null);

        // Registered last with the single-entry AUTHENTICATION_METHOD_VALUES and
        // AuthenticationMethodValidator. That validator maps spellings such as cleartext or User
        // ID Password to 0.
        getTemplate().addProperty(AUTHENTICATION_METHOD_KEY, "am",
                35, DEFAULT_AUTHENTICATION_METHOD, AUTHENTICATION_METHOD_VALUES, AuthenticationMethodValidator.INSTANCE);
    }

    /**
     * Ignores s: every call returns a new SimpleAuthenticationModel built from
     * DEFAULT_AUTHENTICATION_METHOD and the names user and password, so the result is the same for
     * any input.
     */
    @Override
    public AuthenticationModel getAuthenticationModel(String s) {
        // A new String array is created on each call, so two returned models never share one array
        // instance.
        return new SimpleAuthenticationModel(DEFAULT_AUTHENTICATION_METHOD, null, null, null, new String[]{"user", "password"});
    }

    // Keeps ASCII letters and digits only, with letters upper-cased.
    private static String unamify(String s) {
        // Null maps to an empty string, so the switch in alsoKnownAs never receives null; a String
        // switch on null throws NullPointerException.
        if (s == null) {
            return "";
        } else {
            // The output is never longer than the input, so a buffer of the input's length always
            // suffices; j counts the characters kept so far.
            int i = s.length();
            char[] buffer = new char[i];
            int j = 0;
            char c;
            for (int k = 0; k < i; ++k) {
                c = s.charAt(k);
                // Digits and upper-case ASCII letters are copied unchanged, while lower-case ASCII
                // letters are shifted: 'b' - 'a' + 'A' gives 'B'. Everything else is dropped,
                // including spaces, punctuation and non-ASCII letters such as é. Example: "User-ID
                // Password" becomes "USERIDPASSWORD".
                if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z'))
                    buffer[j++] = c;
                else if (c >= 'a' && c <= 'z')
                    buffer[j++] = (char) (c - 'a' + 'A');
            }
            // Copies only the first j characters; buffer slots past j stay unused. For input "--"
            // j stays 0 and the result is "".
            return new String(buffer, 0, j);
        }
    }

    /**
     * Holds no fields besides its own INSTANCE, so the one shared instance serves every
     * registration that uses it.
     */
    private static class AuthenticationMethodValidator implements PropertyValidator {

        /**
         * Created when this nested class is first initialized, at the latest when the constructor
         * reads it for the AuthenticationMethod registration.
         */
        private static final AuthenticationMethodValidator INSTANCE = new AuthenticationMethodValidator();

        /**
         * Normalizes the input with unamify and returns 0 for the accepted spellings and null for
         * any other; the api argument is not used. Example: "Clear Text" becomes "CLEARTEXT" and
         * returns 0, while "OAuth" becomes "OAUTH" and returns null.
         */
        @Override
        public Short alsoKnownAs(FactoryAPI api, String string) {
            switch (unamify(string)) {
                // The empty case covers null input, an empty string and input made only of dropped
                // characters such as "--".
                case "":
                case "AUTO":
                case "BASIC":
                case "CLEARTEXT":
                case "NULL":
                case "USERIDPASSWORD":
                    // The constant 0 fits a short, so Java narrows and boxes it to Short. It is
                    // the index of UserIDPassword in AUTHENTICATION_METHOD_VALUES.
                    return 0;
                default:
                    // Null, not an exception, signals an unrecognized spelling after
                    // normalization.
                    return null;
            }
        }
    }
}
