/*
 * Builds one shared SessionTemplate holding the connection properties this template accepts. The
 * private constructor registers each property on the template from getTemplate(), passing its
 * short names, a flag value, a default, bounds and an optional validator, with most defaults and
 * limits drawn from the public constants declared before it. Authentication is handled in two
 * steps that share unamify's normalization: the nested validator maps accepted spellings of
 * AuthenticationMethod to indices in authenticationMethodChoices, and getAuthenticationModel turns
 * the text into a user/password model or an OAuth model. Because normalization ignores case and
 * punctuation, spellings such as oauth and O-Auth resolve identically.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.auth.AccessTokenValidator;
import com.welrovo.jdbc.eloqua.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.eloqua.phoenix.api.auth.UserPasswordAuthenticationModel;
import com.welrovo.jdbc.eloqua.phoenix.api.props.CallLimitBehaviorValidator;
import com.welrovo.jdbc.eloqua.phoenix.api.props.CredentialValidator;
import com.welrovo.jdbc.eloqua.phoenix.api.props.DatabaseNameValidator;
import com.welrovo.jdbc.eloqua.phoenix.api.props.DebugFileValidator;
import com.welrovo.jdbc.eloqua.phoenix.api.props.LogLevelValidator;
import com.welrovo.jdbc.eloqua.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.eloqua.phoenix.api.props.SizeValidator;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;
import com.ellefen.portal.api.FactoryAPI;

import java.net.URI;

/**
 * Its only instance lives in the static field instance, and the private constructor keeps outside
 * code from creating another, so every caller shares the one set of registrations made in the
 * constructor.
 */
public class EloquaSessionTemplate extends SessionTemplate {

    /**
     * A compile-time constant, which is what lets it serve as a case label in both switch
     * statements below; unamify returns it for null input, so null and punctuation-only spellings
     * land on the same case.
     */
    public static final String emptyString = "";

    public static final boolean defaultAllowPortChange = false;
    public static final boolean defaultApplyClientTimeZone = false;
    /**
     * Holds the same text as the name registered last in the constructor, where the literal is
     * written out rather than this constant, so a rename has to change both places.
     */
    public static final String authenticationMethodProperty = "AuthenticationMethod";
    /**
     * Slot positions matter: UserIDPassword sits at index 0 and OAuth at index 24, after
     * twenty-three null slots, for twenty-five entries in all. AuthenticationMethodValidator
     * returns exactly these two indices, so inserting or removing an entry here moves OAuth away
     * from 24 and out of step with that mapping.
     */
    public static final String[] authenticationMethodChoices = new String[]{
        "UserIDPassword", null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, "OAuth"
    };
    /**
     * Serves as the default registered for AuthenticationMethod and as the method name handed to
     * the user/password model in the USERIDPASSWORD and empty cases.
     */
    public static final String defaultAuthenticationMethod = "UserIDPassword";
    public static final boolean defaultBackupOnRefreshMap = false;
    public static final String defaultBinaryTruncationMethod = "Keep";
    /**
     * Each broker setting comes as a default, a minimum and a maximum, passed in that order to
     * addIntegerProperty; the three defaults 600, 30 and 1183 all sit inside their ranges.
     */
    public static final int defaultBrokerIdleTimeout = 600;
    public static final int brokerIdleTimeoutMinimum = 1;
    public static final int brokerIdleTimeoutMaximum = 31622400;
    public static final int defaultBrokerPingInterval = 30;
    public static final int brokerPingIntervalMinimum = 1;
    public static final int brokerPingIntervalMaximum = 3600;
    public static final int defaultBrokerPortNumber = 1183;
    public static final int brokerPortNumberMinimum = 1;
    public static final int brokerPortNumberMaximum = 65535;
    /**
     * The bulk-activity page size defaults to its own maximum, 50000, and its range reaches down
     * to 100.
     */
    public static final String bulkActivityPageSizeProperty = "BulkActivityPageSize";
    public static final int defaultBulkActivityPageSize = 50000;
    public static final int bulkActivityPageSizeMinimum = 100;
    public static final int bulkActivityPageSizeMaximum = 50000;
    public static final String bulkActivitySlackProperty = "BulkActivitySlack";
    public static final int defaultBulkActivitySlack = 5;
    public static final int bulkActivitySlackMinimum = 0;
    public static final int bulkActivitySlackMaximum = 99;
    /**
     * Registered with the literal range 0 to Integer.MAX_VALUE rather than with named bounds.
     */
    public static final int defaultBulkLoadBatchSize = 10000;
    public static final String bulkPageSizeProperty = "BulkPageSize";
    public static final int defaultBulkPageSize = 5000;
    public static final int bulkPageSizeMinimum = 100;
    public static final int bulkPageSizeMaximum = 50000;
    public static final String bulkPollDurationProperty = "BulkPollDuration";
    public static final int defaultBulkPollDuration = 3600;
    public static final int bulkPollDurationMinimum = 10;
    public static final int bulkPollDurationMaximum = 36000;
    public static final String bulkPollIntervalProperty = "BulkPollInterval";
    public static final int defaultBulkPollInterval = 5000;
    public static final int bulkPollIntervalMinimum = 100;
    public static final int bulkPollIntervalMaximum = 120000;
    /**
     * Unlike its neighbours, the bulk timeout's minimum of 3600 is well above zero; the default
     * 18000 lies between it and 1209600, so anything under 3600 falls outside the registered
     * range.
     */
    public static final String bulkTimeoutProperty = "BulkTimeout";
    public static final int defaultBulkTimeout = 18000;
    public static final int bulkTimeoutMinimum = 3600;
    public static final int bulkTimeoutMaximum = 1209600;
    /**
     * The default equals the maximum, 1000, and the range reaches down to 0.
     */
    public static final String bulkTopThresholdProperty = "BulkTopThreshold";
    public static final int defaultBulkTopThreshold = 1000;
    public static final int bulkTopThresholdMinimum = 0;
    public static final int bulkTopThresholdMaximum = 1000;
    public static final int defaultCatalogOptions = 2;
    public static final String defaultClientCredentialsMode = "Default";
    /**
     * Written in hex: 0x40 is 64. defaultDisableFeatures, 0xC0 or 192, has this same bit set plus
     * 0x80, while defaultDebugDisableFeatures, 0x10, shares no bit with either.
     */
    public static final int defaultCloudDisableFeatures = 0x40;
    public static final int defaultCloudQueryEvaluationMode = 1;
    public static final int minimumConnectionRetryCount = 0;
    public static final int defaultJdbcBehavior = 1;
    public static final String defaultCompany = "Company";
    public static final int configOptionsMinimum = 0;
    public static final int configOptionsMaximum = 10240;
    public static final boolean defaultConfigOptionsMismatchIsError = true;
    public static final int defaultConnectionRetryCount = 5;
    public static final int defaultConnectionRetryDelay = 1;
    public static final boolean defaultConvertNull = true;
    /**
     * Five slots with the last one null; the default NotExist is the third entry, index 2, and
     * CreateMap registers these choices with no validator.
     */
    public static final String[] createMapChoices = new String[]{
        "No", "ForceNew", "NotExist", "Session", null
    };
    public static final String defaultCreateMap = "NotExist";
    public static final int defaultDebugDisableFeatures = 0x10;
    public static final boolean defaultJitEnable = false;
    public static final String defaultJitLogLevel = "CONFIG";
    public static final int defaultJitMaxBytes = 1048576;
    public static final int defaultJitMaxElements = 1024;
    public static final String defaultJitTraceFile = "ElleFenJitDump";
    public static final boolean defaultJitEbcdicFlag = false;
    public static final boolean defaultJitEnableFlag = false;
    public static final boolean defaultProtocolTraceFlag = false;
    /**
     * Both protocol-trace string defaults are emptyString, so the trace location and prefix are
     * given empty strings as defaults rather than null.
     */
    public static final String defaultProtocolTraceLocation = emptyString;
    public static final int defaultProtocolTraceMaxBytes = 0;
    public static final int defaultProtocolTraceMaxLine = 0;
    public static final String defaultProtocolTracePrefix = emptyString;
    public static final boolean defaultProtocolTraceEbcdicFlag = false;
    public static final boolean defaultProtocolTraceEnableFlag = false;
    public static final boolean defaultProtocolTraceScopeFlag = false;
    public static final String debugDisablePushingProperty = "DebugDisablePushing";
    public static final boolean defaultDebugDisablePushing = false;
    public static final String debugFetchJustOnePageProperty = "DebugFetchJustOnePage";
    public static final boolean defaultDebugFetchJustOnePage = false;
    public static final int defaultDebugPageLatencyMinimum = 0;
    public static final int defaultDebugPlaybackFlag = 0;
    /**
     * Passed as the upper bound for DebugPageLatency, whose default is
     * defaultDebugPageLatencyMinimum, 0, giving that property a registered range of 0 to 3600000.
     */
    public static final int defaultDebugPageLatency = 3600000;
    public static final String defaultDecimalRoundingMethod = "Round";
    public static final int defaultDecimalRoundingMinimum = 0;
    /**
     * Used as the upper bound of the DefaultQueryOptions object property, which has no default;
     * ConfigOptions passes configOptionsMaximum, 10240, in the same position.
     */
    public static final int defaultQueryOptionsMaximum = 32000;
    public static final int defaultDisableFeatures = 0xC0;
    public static final String enableBulkApiProperty = "EnableBulkAPI";
    public static final boolean defaultEnableBulkApi = true;
    public static final boolean defaultEnableLoginPrompt = false;
    public static final boolean defaultEnableSchemaMigration = true;
    public static final int scrollableResultSetsMinimum = 1;
    public static final int defaultScrollableResultSets = 1;
    public static final int scrollableResultSetsMaximum = 3;
    /**
     * Nine slots with only the first two named; the default SSL is at index 1.
     */
    public static final String[] encryptionMethodChoices = new String[]{
        "NoEncryption", "SSL", null, null, null, null, null, null, null
    };
    public static final String defaultEncryptionMethod = "SSL";
    public static final boolean defaultEnforceDecimalDoubleRounding = false;
    public static final String failOnIncompleteDataProperty = "FailOnIncompleteData";
    public static final boolean defaultFailOnIncompleteData = false;
    public static final String defaultFailoverGranularity = "NonAtomic";
    public static final int defaultFetchSize = 100;
    public static final boolean defaultHttpCacheShare = false;
    /**
     * The cache-size values are long because httpCacheSizeMaximum, 0x2000000000 (2 to the 37th,
     * 137438953472), exceeds Integer.MAX_VALUE, which is why HTTPCacheSize goes through
     * addLongProperty rather than addIntegerProperty.
     */
    public static final long defaultHttpCacheSizeMinimum = 0x0;
    public static final long defaultHttpCacheSize = 0x0;
    public static final long httpCacheSizeMaximum = 0x2000000000l;
    public static final boolean defaultHttpCacheStatement = false;
    public static final int defaultHttpCacheTimeoutMinimum = 0;
    public static final int defaultHttpCacheTimeout = 3600;
    public static final boolean defaultInjectInClause = false;
    public static final int defaultInsensitiveResultSetBufferSize = 2048;
    /**
     * The lowest value in the InsensitiveResultSetBufferSize range, one below zero; its default is
     * 2048 and its upper bound Integer.MAX_VALUE.
     */
    public static final int insensitiveResultSetBufferSizeMinimum = -1;
    public static final int defaultInValuesLimit = 100;
    public static final int defaultJitStatus = 0;
    public static final int defaultJitStatusOne = 1;
    public static final int defaultLoadBalancingMinimum = 0;
    public static final int defaultLoadBalancingOne = 1;
    public static final String defaultLogConfigFile = "ddlogging.properties";
    public static final int defaultLoginTimeoutMinimum = 0;
    /**
     * For loginTimeout the constructor passes defaultLoginTimeoutMinimum, 0, as the default, this
     * -1 as the minimum and defaultLoginTimeout, 86400, as the maximum, so read that call by
     * argument position rather than by these names.
     */
    public static final int loginTimeoutMinimumValue = -1;
    public static final int defaultLoginTimeout = 86400;
    public static final int defaultLoginTimeoutInterrupt = 0;
    public static final int defaultLoginTimeoutInterruptMinimum = 0;
    public static final int loginTimeoutInterruptMaximum = 2;
    public static final int defaultMaxConnectionsPerServer = 1024;
    /**
     * MaxConnectionsPerServer ranges from 2 to 1024 and defaults to the top of that range.
     */
    public static final int maxConnectionsPerServerMinimum = 2;
    public static final int maxConnectionsPerServerMaximum = 1024;
    public static final int defaultMaxPooledStatements = 0;
    public static final String defaultOAuthPrompt = "None";
    public static final int defaultOAuthStateMaximum = 61440;
    public static final int defaultPortNumberMinimum = 0;
    public static final int defaultPropertyCycle = 0;
    /**
     * 0xFFFF is 65535, the same upper bound as brokerPortNumberMaximum and proxyPortMaximum;
     * portnumber and ProxyPort both default to 0, which is also their minimum.
     */
    public static final int portNumberMaximum = 0xFFFF;
    public static final boolean defaultPreExecuteCorrelated = false;
    public static final int defaultProxyPortMinimum = 0;
    public static final int defaultProxyPort = 0;
    public static final int proxyPortMaximum = 0xFFFF;
    public static final boolean defaultPushDownAggregates = true;
    public static final int defaultReadAheadMinimum = 1;
    public static final int defaultQueryEvaluationMode = 0;
    public static final int defaultRandomGeneratorOne = 1;
    public static final int defaultReadAheadOptimizationMinimum = 0;
    /**
     * Passed as the minimum of QueryTimeout, not as its default; the default passed there is
     * defaultQueryEvaluationMode, 0.
     */
    public static final int defaultQueryTimeout = -1;
    /**
     * This value is the default choice for RandomGenerator rather than a property name;
     * readAheadOptimizationProperty likewise supplies the default Speculative for
     * ReadAheadOptimization.
     */
    public static final String randomGeneratorProperty = "SecureRandom";
    public static final int defaultReadAhead = 0;
    public static final int defaultReadAheadOptimization = 0;
    public static final int readAheadMaximum = 100;
    public static final String readAheadOptimizationProperty = "Speculative";
    public static final boolean defaultReadOnly = false;
    public static final boolean defaultRecordRestEvents = false;
    public static final boolean defaultRefreshDirtyCache = true;
    public static final boolean defaultRefreshSchema = false;
    public static final boolean defaultRegisterStatementPoolMonitorMBean = false;
    public static final boolean defaultRetryExceptions = false;
    public static final boolean defaultReturnTokens = false;
    public static final String defaultSchemaView = "Both";
    public static final int defaultScopeMaximum = 61440;
    public static final int defaultServerIdleTimeout = 300;
    public static final int serverIdleTimeoutMinimum = 1;
    public static final int serverIdleTimeoutMaximum = 31622400;
    public static final int defaultServerPingInterval = 30;
    public static final int serverLaunchTimeoutMinimum = 1;
    public static final int defaultServerLaunchTimeout = 3600;
    /**
     * Auto, Server and Direct take indices 0 to 2, followed by two null slots; Auto is the
     * default.
     */
    public static final String[] sqlEngineModeChoices = new String[]{
        "Auto", "Server", "Direct", null, null
    };
    public static final String defaultSqlEngineMode = "Auto";
    public static final int defaultStmtCallLimit = 0;
    /**
     * Index 0 is null, so ErrorAlways is index 1 and ReturnResults index 2; StmtCallLimitBehavior
     * pairs these choices with CallLimitBehaviorValidator.
     */
    public static final String[] stmtCallLimitBehaviorChoices = new String[]{
        null,
        "ErrorAlways", "ReturnResults"
    };
    public static final String defaultStmtCallLimitBehavior = "ErrorAlways";
    public static final String defaultStringTruncationMethod = "Truncate";
    public static final String defaultStringTruncationMethodForWrites = "Error";
    /**
     * TimestampFactor uses these long values: default 0 inside a range of -1000000000 to
     * 1000000000, symmetric around zero.
     */
    public static final long defaultTimestampFactorMinimum = 0x0;
    public static final long timestampFactorMinimum = -1000000000l;
    public static final long timestampFactorMaximum = 1000000000;
    /**
     * Two named modes followed by two null slots; NoTransactions at index 0 is the default.
     */
    public static final String[] transactionModeChoices = new String[]{
        "NoTransactions", "Ignore", null, null
    };
    public static final String defaultTransactionMode = "NoTransactions";
    public static final boolean defaultUseSystemProxyOptions = true;
    public static final boolean defaultValidateServerCertificate = true;
    public static final String defaultWsCompressData = "Compress";
    /**
     * Passed as the WSFetchSize default, so the fetch size starts at the top of its 1 to 1000
     * range.
     */
    public static final int defaultWsFetchSizeMaximum = 1000;
    public static final int wsFetchSizeMinimum = 1;
    public static final int wsFetchSizeMaximumValue = 1000;
    public static final int wsPoolSizeMinimum = 1;
    /**
     * In the WSPoolSize registration this 0 is the minimum and wsPoolSizeMinimum, 1, is the
     * default, with wsPoolSizeMaximum, 1000, on top, so read that call by argument position.
     */
    public static final int defaultWsPoolSize = 0;
    public static final int wsPoolSizeMaximum = 1000;
    public static final int defaultWsRetryCount = 0;
    public static final int defaultWsTimeout = 120;
    public static final int wsTimeoutMinimum = 0;
    /**
     * The WSTimeout registration writes this same number, 2147483, as a literal, so changing the
     * constant alone leaves that bound where it is.
     */
    public static final int wsTimeoutMaximum = 2147483;

    /**
     * Must stay after every array constant: static initializers run in textual order, and the
     * constructor passes authenticationMethodChoices, createMapChoices and the other arrays, which
     * would still be null if this line ran first. The primitive and string constants are
     * compile-time constants and are unaffected by the order.
     */
    public static final EloquaSessionTemplate instance = new EloquaSessionTemplate();

    /**
     * Registers each property on the inherited template. The integer and long calls take name,
     * short names, a flag value, default, minimum, maximum and validator, judging by the constants
     * passed in each position; the second argument holds space-separated short names, or null for
     * none.
     */
    private EloquaSessionTemplate() {
        super("com.welrovo.jdbc.eloqua.EloquaLocal");
        // The _userhash entry has no short name, defaults to emptyString and uses the shared
        // userHash validator from SessionTemplate.Validators rather than one of the imported
        // validators.
        getTemplate().addObjectProperty("_userhash", null, 9, emptyString, 0, Integer.MAX_VALUE, SessionTemplate.Validators.userHash);
        getTemplate().addProperty("AccessKey", "ak", 8, null);
        // AccessToken is the only property here given AccessTokenValidator.
        getTemplate().addProperty("AccessToken", "atok", 32, AccessTokenValidator.instance);
        getTemplate().addObjectProperty("AccountingInfo", "ai", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("AdditionalClaims", "addcl", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("AllowPortChange", "apc", 8, Boolean.valueOf(defaultAllowPortChange), null);
        getTemplate().addObjectProperty("alternateservers", "asrv", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("ApplicationName", "an", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("ApplyClientTimeZone", "actz", 8, Boolean.valueOf(defaultApplyClientTimeZone), null);
        getTemplate().addObjectProperty("AuthHeader", "ah", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("AuthParam", "ap", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("AuthURI", "o2au", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("BackupOnRefreshMap", "borm", 8, Boolean.valueOf(defaultBackupOnRefreshMap), null);
        // Boolean properties registered with a null default, like this one, get no preset value,
        // unlike those built from Boolean.valueOf on a default constant.
        getTemplate().addBooleanProperty("BatchPerformanceWorkaround", "bpw", 8, (Boolean) null, (PropertyValidator) null);
        // binaryTruncationMethodChoices and several other choice arrays used below are not
        // declared in this class, so they are inherited from SessionTemplate.
        getTemplate().addChoiceProperty("BinaryTruncationMethod", "btm", 11, defaultBinaryTruncationMethod, binaryTruncationMethodChoices, null);
        getTemplate().addIntegerProperty("BrokerIdleTimeout", "bit", 8, defaultBrokerIdleTimeout, brokerIdleTimeoutMinimum, brokerIdleTimeoutMaximum, null);
        getTemplate().addIntegerProperty("BrokerPingInterval", "bping", 8, defaultBrokerPingInterval, brokerPingIntervalMinimum, brokerPingIntervalMaximum, null);
        getTemplate().addIntegerProperty("BrokerPortNumber", "bport", 8, defaultBrokerPortNumber, brokerPortNumberMinimum, brokerPortNumberMaximum, null);
        getTemplate().addIntegerProperty("BulkActivityPageSize", "baps", 8, defaultBulkActivityPageSize, bulkActivityPageSizeMinimum, bulkActivityPageSizeMaximum, null);
        getTemplate().addIntegerProperty("BulkActivitySlack", "bas", 8, defaultBulkActivitySlack, bulkActivitySlackMinimum, bulkActivitySlackMaximum, null);
        getTemplate().addIntegerProperty("BulkLoadBatchSize", "blbs", 8, defaultBulkLoadBatchSize, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("BulkPageSize", "bps", 8, defaultBulkPageSize, bulkPageSizeMinimum, bulkPageSizeMaximum, null);
        getTemplate().addIntegerProperty("BulkPollDuration", "bpd", 8, defaultBulkPollDuration, bulkPollDurationMinimum, bulkPollDurationMaximum, null);
        getTemplate().addIntegerProperty("BulkPollInterval", "bpi", 8, defaultBulkPollInterval, bulkPollIntervalMinimum, bulkPollIntervalMaximum, null);
        getTemplate().addIntegerProperty("BulkTimeout", "bto", 8, defaultBulkTimeout, bulkTimeoutMinimum, bulkTimeoutMaximum, null);
        getTemplate().addIntegerProperty("BulkTopThreshold", "btt", 8, defaultBulkTopThreshold, bulkTopThresholdMinimum, bulkTopThresholdMaximum, null);
        getTemplate().addBooleanProperty("CatalogIncludesSynonyms", "cis", 8, (Boolean) null, (PropertyValidator) null);
        getTemplate().addIntegerProperty("CatalogOptions", "co", 8, defaultCatalogOptions, 0, Integer.MAX_VALUE, null);
        getTemplate().addObjectProperty("ClaimsIssuer", "cliss", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("ClaimsSubject", "clsub", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addChoiceProperty("ClientCredentialsMode", "clcm", 9, defaultClientCredentialsMode, clientCredentialsModeChoices, null);
        getTemplate().addObjectProperty("ClientHostName", "chn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // ClientID, ClientSecret and the password and token entries go through addProperty, which
        // takes only name, short name, flag value and validator, with no default or range.
        getTemplate().addProperty("ClientID", "cid", 33, null);
        getTemplate().addProperty("ClientSecret", "clse", 33, null);
        getTemplate().addObjectProperty("ClientTimeZone", "ctz", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("ClientUser", "cu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("CloudDisableFeatures", null, 8, defaultCloudDisableFeatures, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("CloudQueryEvaluationMode", null, 8, defaultCloudQueryEvaluationMode, 0, 1, null);
        // Company has no short name and, like Password, is checked by CredentialValidator; its
        // flag value 51 appears on no other entry.
        getTemplate().addObjectProperty("Company", (String) null, 51, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) CredentialValidator.instance);
        getTemplate().addObjectProperty("ConfigOptions", "cfgo", 8, (Object) null, 0, configOptionsMaximum, (PropertyValidator) null);
        getTemplate().addBooleanProperty("ConfigOptionsMismatchIsError", "comie", 8, Boolean.valueOf(defaultConfigOptionsMismatchIsError), null);
        getTemplate().addIntegerProperty("connectionRetryCount", "crc", 8, defaultConnectionRetryCount, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("ConnectionRetryDelay", "crd", 8, defaultConnectionRetryDelay, 0, Integer.MAX_VALUE, null);
        getTemplate().addBooleanProperty("ConvertNull", "cn", 8, Boolean.valueOf(defaultConvertNull), null);
        getTemplate().addChoiceProperty("CreateMap", "cm", 32, defaultCreateMap, createMapChoices, null);
        getTemplate().addObjectProperty("CryptoProtocolVersion", "cpv", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // Integer properties with a null default, such as this one, carry a range but no preset
        // value.
        getTemplate().addIntegerProperty("D2CDatastoreID", (String) null, 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // The short-name string can list several names separated by a space; DatabaseName takes
        // both database and db, and DatabaseNameValidator checks its value.
        getTemplate().addObjectProperty("DatabaseName", "database db", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) DatabaseNameValidator.instance);
        getTemplate().addObjectProperty("DDTDBG.JITAlertErrorCodes", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("DDTDBG.JITAlertExceptMsgs", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("DDTDBG.JITAlertSQLStates", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // The DDTDBG entries have no short names; JITBytesPerLine uses the literal default 16
        // rather than a constant.
        getTemplate().addIntegerProperty("DDTDBG.JITBytesPerLine", null, 8, 16, 0, Integer.MAX_VALUE, null);
        getTemplate().addBooleanProperty("DDTDBG.JITEBCDIC", (String) null, 8, (Boolean) null, (PropertyValidator) null);
        getTemplate().addBooleanProperty("DDTDBG.JITEnable", null, 8, Boolean.valueOf(defaultJitEnableFlag), null);
        getTemplate().addObjectProperty("DDTDBG.JITLogLevel", null, 8, defaultJitLogLevel, 0, Integer.MAX_VALUE, LogLevelValidator.instance);
        getTemplate().addIntegerProperty("DDTDBG.JITMaxBytes", null, 8, defaultJitMaxBytes, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("DDTDBG.JITMaxElements", null, 8, defaultJitMaxElements, 0, Integer.MAX_VALUE, null);
        getTemplate().addObjectProperty("DDTDBG.JITTraceFile", null, 8, defaultJitTraceFile, 0, Integer.MAX_VALUE, null);
        getTemplate().addBooleanProperty("DDTDBG.ProtocolTraceEBCDIC", null, 8, Boolean.valueOf(defaultProtocolTraceEbcdicFlag), null);
        getTemplate().addBooleanProperty("DDTDBG.ProtocolTraceEnable", null, 8, Boolean.valueOf(defaultProtocolTraceEnableFlag), null);
        // DDTDBG.ProtocolTraceFile is a boolean whose default comes from defaultProtocolTraceFlag,
        // while the trace location and prefix that follow are string properties.
        getTemplate().addBooleanProperty("DDTDBG.ProtocolTraceFile", null, 8, Boolean.valueOf(defaultProtocolTraceFlag), null);
        getTemplate().addObjectProperty("DDTDBG.ProtocolTraceLocation", null, 8, defaultProtocolTraceLocation, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("DDTDBG.ProtocolTraceMaxBytes", null, 8, defaultProtocolTraceMaxBytes, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("DDTDBG.ProtocolTraceMaxLine", null, 8, defaultProtocolTraceMaxLine, 0, Integer.MAX_VALUE, null);
        getTemplate().addObjectProperty("DDTDBG.ProtocolTracePrefix", null, 8, defaultProtocolTracePrefix, 0, Integer.MAX_VALUE, null);
        getTemplate().addBooleanProperty("DDTDBG.ProtocolTraceScope", null, 8, Boolean.valueOf(defaultProtocolTraceScopeFlag), null);
        // ProtocolTraceScopeExit shares the scope flag default and ProtocolTraceShowTime shares
        // the enable flag default; both are false, and changing either constant moves two
        // properties at once.
        getTemplate().addBooleanProperty("DDTDBG.ProtocolTraceScopeExit", null, 8, Boolean.valueOf(defaultProtocolTraceScopeFlag), null);
        getTemplate().addBooleanProperty("DDTDBG.ProtocolTraceShowTime", null, 8, Boolean.valueOf(defaultProtocolTraceEnableFlag), null);
        getTemplate().addBooleanProperty("DebugDisablePushing", null, 8, Boolean.valueOf(defaultDebugDisablePushing), null);
        getTemplate().addBooleanProperty("DebugFetchJustOnePage", null, 8, Boolean.valueOf(defaultDebugFetchJustOnePage), null);
        getTemplate().addIntegerProperty("DebugPageLatency", null, 8, defaultDebugPageLatencyMinimum, 0, defaultDebugPageLatency, null);
        // DebugPlayback and DebugRecord both use DebugFileValidator but are registered with
        // different flag values, 8 and 32.
        getTemplate().addObjectProperty("DebugPlayback", "dbgplayback", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) DebugFileValidator.instance);
        getTemplate().addObjectProperty("DebugRecord", "dbgrecord", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) DebugFileValidator.instance);
        getTemplate().addChoiceProperty("DecimalRoundingMethod", "drm", 11, defaultDecimalRoundingMethod, decimalRoundingMethodChoices, null);
        getTemplate().addObjectProperty("DefaultQueryOptions", "dqo", 8, (Object) null, 0, defaultQueryOptionsMaximum, (PropertyValidator) null);
        // DisableFeatures defaults to 0xC0 and has Integer.MAX_VALUE as its upper bound.
        getTemplate().addIntegerProperty("DisableFeatures", null, 8, defaultDisableFeatures, 0, Integer.MAX_VALUE, null);
        getTemplate().addObjectProperty("Domain", "dom", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("EnableBulkAPI", "eba", 11, Boolean.valueOf(defaultEnableBulkApi), null);
        getTemplate().addBooleanProperty("EnableBulkLoad", "ebl", 8, (Boolean) null, (PropertyValidator) null);
        getTemplate().addObjectProperty("EnableCipherSuites", "ecis", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("EnableLoginPrompt", "elp", 8, Boolean.valueOf(defaultEnableLoginPrompt), null);
        getTemplate().addBooleanProperty("EnableSchemaMigration", "esm", 8, Boolean.valueOf(defaultEnableSchemaMigration), null);
        // EnableScrollableResultSets is limited to 1 through 3 and defaults to 1.
        getTemplate().addIntegerProperty("EnableScrollableResultSets", null, 11, defaultScrollableResultSets, scrollableResultSetsMinimum, scrollableResultSetsMaximum, null);
        getTemplate().addChoiceProperty("encryptionMethod", "em", 11, defaultEncryptionMethod, encryptionMethodChoices, null);
        getTemplate().addBooleanProperty("EnforceDecimalDoubleRounding", "eddr", 8, Boolean.valueOf(defaultEnforceDecimalDoubleRounding), null);
        getTemplate().addBooleanProperty("FailOnIncompleteData", "foid", 8, Boolean.valueOf(defaultFailOnIncompleteData), null);
        getTemplate().addChoiceProperty("FailoverGranularity", "fg", 8, defaultFailoverGranularity, failoverGranularityChoices, null);
        getTemplate().addChoiceProperty("FailoverMode", "fm", 8, null, failoverModeChoices, null);
        getTemplate().addBooleanProperty("FailoverPreconnect", "fp", 8, (Boolean) null, (PropertyValidator) null);
        // FetchSize, WSFetchSize and WSPoolSize are the only integer properties that carry
        // SizeValidator.
        getTemplate().addIntegerProperty("FetchSize", "fs", 32, defaultFetchSize, 0, Integer.MAX_VALUE, SizeValidator.instance);
        getTemplate().addObjectProperty("GSSCredentials", "gss", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // HealthURI is the only URI-typed property, added through addUriProperty with no default.
        getTemplate().addUriProperty("HealthURI", "huri", 10, (URI) null, (PropertyValidator) null);
        getTemplate().addObjectProperty("hostNameInCertificate", "hnic", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("HTTPCacheShare", "hcsh", 9, Boolean.valueOf(defaultHttpCacheShare), null);
        // HTTPCacheSize and TimestampFactor are the only long properties; HTTPCacheSize defaults
        // to 0 and may go up to 0x2000000000.
        getTemplate().addLongProperty("HTTPCacheSize", "hcsz", 9, defaultHttpCacheSize, defaultHttpCacheSizeMinimum, httpCacheSizeMaximum, null);
        getTemplate().addBooleanProperty("HTTPCacheStatement", "hcst", 9, Boolean.valueOf(defaultHttpCacheStatement), null);
        // HTTPCacheTimeout has no preset value; defaultHttpCacheTimeout, 3600, is passed here as
        // its upper bound.
        getTemplate().addIntegerProperty("HTTPCacheTimeout", "hcto", 9, (Integer) null, 0, defaultHttpCacheTimeout, (PropertyValidator) null);
        getTemplate().addObjectProperty("ImportStatementPool", "isp", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("InitializationString", "is", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("InitialPoolSize", "inps", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("InjectInClause", "inc", 8, Boolean.valueOf(defaultInjectInClause), null);
        getTemplate().addIntegerProperty("InsensitiveResultSetBufferSize", "irsb", 8, defaultInsensitiveResultSetBufferSize, insensitiveResultSetBufferSizeMinimum, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("InValuesLimit", "ivl", 8, defaultInValuesLimit, 0, Integer.MAX_VALUE, null);
        getTemplate().addBooleanProperty("IsTLSTunnel", "tlst", 8, (Boolean) null, (PropertyValidator) null);
        getTemplate().addBooleanProperty("JavaDoubleToString", "jd2s", 8, (Boolean) null, (PropertyValidator) null);
        getTemplate().addIntegerProperty("JDBCBehavior", "jb", 8, defaultJdbcBehavior, 0, 1, null);
        getTemplate().addObjectProperty("JWTCertAlias", "jwtca", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("JWTCertPassword", "jwtcp", 8, null);
        getTemplate().addObjectProperty("JWTCertStore", "jwtcs", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("KeyPassword", "kp", 9, null);
        getTemplate().addObjectProperty("Keystore", "ks", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("KeystorePassword", "ksp", 9, null);
        getTemplate().addBooleanProperty("LoadBalancing", "lb", 8, (Boolean) null, (PropertyValidator) null);
        getTemplate().addObjectProperty("LoadLibraryPath", "dll", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("LogConfigFile", "lgcf", 32, defaultLogConfigFile, 0, Integer.MAX_VALUE, null);
        getTemplate().addObjectProperty("loginConfigName", "lcn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("loginTimeout", "lt", 8, defaultLoginTimeoutMinimum, loginTimeoutMinimumValue, defaultLoginTimeout, null);
        // LoginTimeoutInterrupt takes 0, 1 or 2 and defaults to 0.
        getTemplate().addIntegerProperty("LoginTimeoutInterrupt", "lti", 8, defaultLoginTimeoutInterruptMinimum, defaultLoginTimeoutInterruptMinimum, loginTimeoutInterruptMaximum, null);
        getTemplate().addObjectProperty("LogoffURI", "o2lu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("MaxConnectionsPerServer", "mcps", 8, defaultMaxConnectionsPerServer, maxConnectionsPerServerMinimum, maxConnectionsPerServerMaximum, null);
        getTemplate().addIntegerProperty("MaxIdleTime", "mxit", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("MaxPooledStatements", "mxpo", 8, defaultMaxPooledStatements, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("MaxPoolSize", "mxps", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("MinPoolSize", "mnps", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("NonDefaultKeystoreProvider", "ndkp", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("OAuthCode", "oac", 32, null);
        getTemplate().addChoiceProperty("OAuthPrompt", "oap", 8, defaultOAuthPrompt, oauthPromptChoices, null);
        // OAuthState and Scope are object properties whose lower bound is 1 rather than 0, each
        // with an upper bound of 61440.
        getTemplate().addObjectProperty("OAuthState", "oast", 8, (Object) null, 1, defaultOAuthStateMaximum, (PropertyValidator) null);
        // Password carries the same flag value as ClientID and ClientSecret and shares
        // CredentialValidator with Company.
        getTemplate().addProperty("Password", "pwd", 33, CredentialValidator.instance);
        // portnumber defaults to 0, the bottom of its 0 to 65535 range, and has port as its short
        // name.
        getTemplate().addIntegerProperty("portnumber", "port", 11, defaultPortNumberMinimum, defaultPortNumberMinimum, portNumberMaximum, null);
        getTemplate().addBooleanProperty("PreExecuteCorrelated", "pec", 8, Boolean.valueOf(defaultPreExecuteCorrelated), null);
        getTemplate().addObjectProperty("ProgramID", "prog", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("PropertyCycle", "pcyc", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("ProxyHost", "pxhn", 33, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("ProxyPassword", "pxpw", 33, null);
        getTemplate().addIntegerProperty("ProxyPort", "pxpt", 33, defaultProxyPortMinimum, defaultProxyPortMinimum, proxyPortMaximum, null);
        getTemplate().addObjectProperty("ProxyUser", "pxun", 33, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("PushDownAggregates", "pda", 8, Boolean.valueOf(defaultPushDownAggregates), null);
        // QueryEvaluationMode, like CloudQueryEvaluationMode, is limited to 0 or 1; here the
        // default is the literal 1, not defaultQueryEvaluationMode.
        getTemplate().addIntegerProperty("QueryEvaluationMode", null, 8, 1, 0, 1, null);
        // QueryTimeout defaults to 0, taken from defaultQueryEvaluationMode, and ranges from -1 to
        // Integer.MAX_VALUE.
        getTemplate().addIntegerProperty("QueryTimeout", "qt", 8, defaultQueryEvaluationMode, defaultQueryTimeout, Integer.MAX_VALUE, null);
        // The default choice text is SecureRandom, taken from randomGeneratorProperty; the choices
        // array is inherited.
        getTemplate().addChoiceProperty("RandomGenerator", "rand", 8, randomGeneratorProperty, randomGeneratorChoices, null);
        getTemplate().addIntegerProperty("ReadAhead", "ra", 8, defaultReadAhead, 0, readAheadMaximum, null);
        getTemplate().addChoiceProperty("ReadAheadOptimization", "rao", 8, readAheadOptimizationProperty, readAheadOptimizationChoices, null);
        getTemplate().addBooleanProperty("ReadOnly", "ro", 8, Boolean.valueOf(defaultReadOnly), null);
        getTemplate().addObjectProperty("RecordRESTEntities", "rre", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("RecordRESTEvents", "ddrx", 8, Boolean.valueOf(defaultRecordRestEvents), null);
        getTemplate().addObjectProperty("RedirectMethods", "rm", 9, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("RedirectURI", "o2ru", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("RefreshDirtyCache", "rdc", 9, Boolean.valueOf(defaultRefreshDirtyCache), null);
        getTemplate().addBooleanProperty("RefreshSchema", "rs", 8, Boolean.valueOf(defaultRefreshSchema), null);
        getTemplate().addProperty("RefreshToken", "rtok", 33, null);
        getTemplate().addObjectProperty("Region", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("RegisterStatementPoolMonitorMBean", "rspm", 8, Boolean.valueOf(defaultRegisterStatementPoolMonitorMBean), null);
        getTemplate().addObjectProperty("RequestTokenURI", "rqu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addIntegerProperty("ResultSetMetadataOptions", "rsmdo", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("RetryExceptions", "rex", 11, Boolean.valueOf(defaultRetryExceptions), null);
        getTemplate().addBooleanProperty("ReturnTokens", "rts", 11, Boolean.valueOf(defaultReturnTokens), null);
        getTemplate().addObjectProperty("RoleName", "role", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        // SchemaMap, User and AuthenticationMethod are the three entries that share flag value 35.
        getTemplate().addObjectProperty("SchemaMap", "smp", 35, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addChoiceProperty("SchemaView", "svw", 8, defaultSchemaView, schemaViewChoices, null);
        getTemplate().addObjectProperty("Scope", "oas", 32, (Object) null, 1, defaultScopeMaximum, (PropertyValidator) null);
        getTemplate().addProperty("SecretKey", "sk", 8, null);
        getTemplate().addObjectProperty("SecureRandomAlgorithm", "sra", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("SecurityToken", "st", 33, null);
        getTemplate().addIntegerProperty("ServerIdleTimeout", "sito", 8, defaultServerIdleTimeout, serverIdleTimeoutMinimum, serverIdleTimeoutMaximum, null);
        // ServerLaunchTimeout gets defaultServerPingInterval, 30, as its default and
        // defaultServerLaunchTimeout, 3600, as its maximum, with 1 as the minimum.
        getTemplate().addIntegerProperty("ServerLaunchTimeout", "slt", 8, defaultServerPingInterval, serverLaunchTimeoutMinimum, defaultServerLaunchTimeout, null);
        // servername takes host and hostname as its short names.
        getTemplate().addObjectProperty("servername", "host hostname", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("ServerPath", "srvp", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("ServiceName", (String) null, 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("servicePrincipalName", "spn", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("SignatureMethod", "sig", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("SpyAttributes", "spy", 32, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addChoiceProperty("SQLEngineMode", "sem", 32, defaultSqlEngineMode, sqlEngineModeChoices, null);
        getTemplate().addIntegerProperty("StmtCallLimit", "scl", 32, defaultStmtCallLimit, 0, Integer.MAX_VALUE, null);
        // Besides AuthenticationMethod, this is the only choice property registered with a
        // validator.
        getTemplate().addChoiceProperty("StmtCallLimitBehavior", "sclb", 32, defaultStmtCallLimitBehavior, stmtCallLimitBehaviorChoices, CallLimitBehaviorValidator.instance);
        // The second short name, stringtruncationmethodforreads, lets the read-side spelling reach
        // this property; writes have their own StringTruncationMethodForWrites, which defaults to
        // Error.
        getTemplate().addChoiceProperty("StringTruncationMethod", "stm stringtruncationmethodforreads", 11, defaultStringTruncationMethod, stringTruncationMethodChoices, null);
        getTemplate().addChoiceProperty("StringTruncationMethodForWrites", "stmfw", 11, defaultStringTruncationMethodForWrites, stringTruncationMethodForWritesChoices, null);
        // Defaults to 0 through defaultTimestampFactorMinimum, within -1000000000 to 1000000000.
        getTemplate().addLongProperty("TimestampFactor", "tsu", 8, defaultTimestampFactorMinimum, timestampFactorMinimum, timestampFactorMaximum, null);
        getTemplate().addObjectProperty("TokenURI", "o2tu", 8, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addChoiceProperty("TransactionMode", "tm", 8, defaultTransactionMode, transactionModeChoices, null);
        getTemplate().addObjectProperty("Truststore", "ts", 11, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addProperty("TruststorePassword", "tsp", 9, null);
        // User takes logonid as its short name and carries no validator, unlike Password and
        // Company.
        getTemplate().addObjectProperty("User", "logonid", 35, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addObjectProperty("UserAgent", "ua", 9, (Object) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addBooleanProperty("UseSystemProxyOptions", "pxup", 8, Boolean.valueOf(defaultUseSystemProxyOptions), null);
        getTemplate().addBooleanProperty("ValidateIsClosed", "vis", 8, (Boolean) null, (PropertyValidator) null);
        getTemplate().addBooleanProperty("ValidateServerCertificate", "vsc", 8, Boolean.valueOf(defaultValidateServerCertificate), null);
        getTemplate().addIntegerProperty("Workarounds", "wa", 8, (Integer) null, 0, Integer.MAX_VALUE, (PropertyValidator) null);
        getTemplate().addChoiceProperty("WSCompressData", "wscd", 8, defaultWsCompressData, wsCompressDataChoices, null);
        getTemplate().addIntegerProperty("WSFetchSize", "wsfs", 8, defaultWsFetchSizeMaximum, wsFetchSizeMinimum, wsFetchSizeMaximumValue, SizeValidator.instance);
        getTemplate().addIntegerProperty("WSPoolSize", "wsps", 8, wsPoolSizeMinimum, defaultWsPoolSize, wsPoolSizeMaximum, SizeValidator.instance);
        getTemplate().addIntegerProperty("WSRetryCount", "wsrc", 32, defaultWsRetryCount, 0, Integer.MAX_VALUE, null);
        getTemplate().addIntegerProperty("WSTimeout", "wst", 32, defaultWsTimeout, 0, 2147483, null);
        // Registered last, with short name am. AuthenticationMethodValidator maps alias spellings
        // to indices in authenticationMethodChoices, so a value such as oauth2 resolves to index
        // 24, the OAuth slot.
        getTemplate().addChoiceProperty("AuthenticationMethod", "am", 35, defaultAuthenticationMethod, authenticationMethodChoices, AuthenticationMethodValidator.instance);
    }

    /**
     * Builds a new model object on each call from the normalized text; any spelling not matched by
     * the first two cases falls through to a user/password model.
     */
    @Override
    public AuthenticationModel getAuthenticationModel(final String value) {
        // Matching happens on unamify's output, so O-Auth becomes OAUTH and selects the OAuth
        // model, while user id password becomes USERIDPASSWORD.
        switch (unamify(value)) {
            case "USERIDPASSWORD":
            // Reached for null input and for text such as a lone dash, which unamify strips down
            // to nothing.
            case emptyString:
                // The user/password model receives the method name, two nulls, a list naming the
                // company, user and password properties with a quoted backslash and colon between
                // them, and an empty array.
                return new UserPasswordAuthenticationModel(
                    defaultAuthenticationMethod, null, null, new String[]{
                        "company", "'\\'", "user", "':'", "password"
                    }, new String[0]
                );
            case "OAUTH": {
                // The OAuth model always requests the single scope "full". The authorize and token
                // endpoints given here are used where the AuthURI or TokenURI properties are not set.
                return new EloquaOAuth2(
                    "OAuth", null, null, true, false, "https://login.eloqua.com/auth/oauth2/authorize", "https://login.eloqua.com/auth/oauth2/token",
                    null, null, null, null, new String[]{
                        "full"
                    }, null, new String[0]
                );
            }
            // Unrecognized text gets the same user/password model as the first case; the literal
            // UserIDPassword here equals defaultAuthenticationMethod.
            default: {
                return new UserPasswordAuthenticationModel(
                    "UserIDPassword", null, null, new String[]{
                        "company", "'\\'", "user", "':'", "password"
                    }, new String[0]
                );
            }
        }
    }

    /**
     * Maps aliases of AuthenticationMethod values to their index in {@link #authenticationMethodChoices}.
     */
    private static class AuthenticationMethodValidator implements PropertyValidator {

        /**
         * Shared single instance, used by the AuthenticationMethod registration in the outer
         * constructor; the nested class is initialized when that constructor first reads this
         * field.
         */
        private static final AuthenticationMethodValidator instance = new AuthenticationMethodValidator();

        /**
         * Returns the slot index of a recognized spelling after unamify normalization. For
         * example, OAuth 2.0 loses its space and dots and is upper-cased to OAUTH20, returning 24,
         * and clear-text becomes CLEARTEXT, returning 0.
         */
        @Override
        public Short alsoKnownAs(final FactoryAPI factoryAPI, final String value) {
            switch (unamify(value)) {
                case "USERIDPASSWORD":
                case "BASIC":
                // NULL matches the typed word null in any case; an actual null value instead
                // reaches the emptyString case below.
                case "NULL":
                case "CLEARTEXT":
                case emptyString:
                case "AUTO": {
                    // 0 is the index of UserIDPassword in authenticationMethodChoices.
                    return (short) 0;
                }
                case "OAUTH":
                case "OAUTH2":
                case "OAUTH20": {
                    // 24 is the index of OAuth in authenticationMethodChoices, so the two have to
                    // move together.
                    return (short) 24;
                }
                default: {
                    // Any other spelling gets null instead of an index.
                    return null;
                }
            }
        }
    }

    /**
     * Normalizes text for comparison by keeping only ASCII digits and letters and upper-casing the
     * lowercase letters; everything else, including spaces, punctuation and non-ASCII characters,
     * is dropped, and null gives emptyString.
     */
    private static String unamify(final String value) {
        if (null == value) {
            return emptyString;
        }
        final int len = value.length();
        // Each input character adds at most one output character, so a buffer of the input length
        // cannot overflow.
        final char[] buf = new char[len];
        int newLen = 0;
        for (int i = 0; i < len; i++) {
            final char ch = value.charAt(i);
            // Digits and uppercase letters are copied unchanged.
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')) {
                buf[newLen++] = ch;
            } else if (ch >= 'a' && ch <= 'z') {
                // Shifts a lowercase letter to uppercase by offset: q minus a is 16, and A plus 16
                // gives Q.
                buf[newLen++] = (char) (ch - 'a' + 'A');
            }
        }
        // Only the first newLen characters are used; for ab-1, newLen ends at 3 and the result is
        // AB1.
        return new String(buf, 0, newLen);
    }
}
