package com.welrovo.jdbc.mongodb.phoenix.api.props;

/**
 * Constants for MongoDB connection property names.
 */
public interface ConnectionPropertyKeys {


    /**
     * Property key: Debug record password.
     */
    public static final String DEBUG_RECORD_PASSWORD = "_DebugRecordPassword";

    /**
     * Property key: User hash.
     */
    public static final String USER_HASH = "_userhash";

    /**
     * Property key: Access key.
     */
    public static final String ACCESS_KEY = "AccessKey";

    /**
     * Property key: Access token.
     */
    public static final String ACCESS_TOKEN = "AccessToken";

    /**
     * Property key: Accounting information.
     */
    public static final String ACCOUNTING_INFO = "AccountingInfo";

    /**
     * Property key: Additional claims.
     */
    public static final String ADDITIONAL_CLAIMS = "AdditionalClaims";

    /**
     * Property key: Allow port to change.
     */
    public static final String ALLOW_PORT_CHANGE = "AllowPortChange";

    /**
     * Property key: Alternate servers.
     */
    public static final String ALTERNATE_SERVERS = "alternateservers";

    /**
     * Property key: Application name.
     */
    public static final String APPLICATION_NAME = "ApplicationName";

    /**
     * Property key: Application using threads.
     */
    public static final String APPLICATION_USING_THREADS = "ApplicationUsingThreads";

    /**
     * Property key: Apply client time zone.
     */
    public static final String APPLY_CLIENT_TIME_ZONE = "ApplyClientTimeZone";

    /**
     * Property key: Authentication method.
     */
    public static final String AUTHENTICATION_METHOD = "authenticationMethod";

    /**
     * Property value: "ActiveDirectoryPassword".
     */
    public static final String ACTIVE_DIRECTORY_PASSWORD = "ActiveDirectoryPassword";

    /**
     * Property value: "Auto".
     */
    public static final String AUTH_AUTO = "Auto";

    /**
     * Property value: "AWS".
     */
    public static final String AUTH_AWS = "AWS";

    /**
     * Property value: "AWSIAM".
     */
    public static final String AUTH_AWS_IAM = "AWSIAM";

    /**
     * Property value: "Basic".
     */
    public static final String AUTH_BASIC = "Basic";

    /**
     * Property value: "BearerToken".
     */
    public static final String AUTH_BEARER_TOKEN = "BearerToken";

    /**
     * Property value: "BrowserBasedSSO".
     */
    public static final String AUTH_BROWSER_SSO = "BrowserBasedSSO";

    /**
     * Property value: "ClearText".
     */
    public static final String AUTH_CLEAR_TEXT = "ClearText";

    /**
     * Property value: "ClientAuthentication".
     */
    public static final String CLIENT_AUTHENTICATION = "ClientAuthentication";

    /**
     * Property value: "Custom".
     */
    public static final String AUTH_CUSTOM = "Custom";

    /**
     * Property value: "DelegationToken".
     */
    public static final String AUTH_DELEGATION_TOKEN = "DelegationToken";

    /**
     * Property value: "Digest".
     */
    public static final String AUTH_DIGEST = "Digest";

    /**
     * Property value: "EncryptedPasswordAES".
     */
    public static final String AUTH_ENCRYPTED_PASSWORD_AES = "EncryptedPasswordAES";

    /**
     * Property value: "EncryptedUIDPasswordAES".
     */
    public static final String AUTH_ENCRYPTED_UID_PASSWORD_AES = "EncryptedUIDPasswordAES";

    /**
     * Property value: "EncryptedUserIDPassword".
     */
    public static final String AUTH_ENCRYPTED_USER_ID_PASSWORD = "EncryptedUserIDPassword";

    /**
     * Property value: "EncryptPassword".
     */
    public static final String AUTH_ENCRYPT_PASSWORD = "EncryptPassword";

    /**
     * Property value: "EntraIDAccessToken".
     */
    public static final String AUTH_ENTRA_ID_ACCESS_TOKEN = "EntraIDAccessToken";

    /**
     * Property value: "EntraIDPassword".
     */
    public static final String AUTH_ENTRA_ID_PASSWORD = "EntraIDPassword";

    /**
     * Property value: "EntraIDServicePrincipal".
     */
    public static final String AUTH_ENTRA_ID_SERVICE_PRINCIPAL = "EntraIDServicePrincipal";

    /**
     * Property value: "HTTPHeader".
     */
    public static final String AUTH_HTTP_HEADER = "HTTPHeader";

    /**
     * Property value: "JWT".
     */
    public static final String AUTH_JWT = "JWT";

    /**
     * Property value: "Kerberos".
     */
    public static final String AUTH_KERBEROS = "Kerberos";

    /**
     * Property value: "KerberosNTLM".
     */
    public static final String AUTH_KERBEROS_NTLM = "KerberosNTLM";

    /**
     * Property value: "KeyPair".
     */
    public static final String AUTH_KEY_PAIR = "KeyPair";

    /**
     * Property value: "Kronos".
     */
    public static final String AUTH_KRONOS = "Kronos";

    /**
     * Property value: "LDAP".
     */
    public static final String AUTH_LDAP = "LDAP";

    /**
     * Property value: "None".
     */
    public static final String AUTH_NONE = "None";

    /**
     * Property value: "NTLM".
     */
    public static final String AUTH_NTLM = "NTLM";

    /**
     * Property value: "NTLM2Java".
     */
    public static final String AUTH_NTLM2_JAVA = "NTLM2Java";

    /**
     * Property value: "NTLMJava".
     */
    public static final String AUTH_NTLM_JAVA = "NTLMJava";

    /**
     * Property value: "OAuth".
     */
    public static final String AUTH_OAUTH = "OAuth";

    /**
     * Property value: "OAuth1".
     */
    public static final String AUTH_OAUTH1 = "OAuth1";

    /**
     * Property value: "OAuth2".
     */
    public static final String AUTH_OAUTH2 = "OAuth2";

    /**
     * Property value: "OAuth2-AccessToken".
     */
    public static final String AUTH_OAUTH2_ACCESS_TOKEN = "OAuth2-AccessToken";

    /**
     * Property value: "OAuth2-AuthorizationCode".
     */
    public static final String AUTH_OAUTH2_AUTHORIZATION_CODE = "OAuth2-AuthorizationCode";

    /**
     * Property value: "OAuth2-ClientCredentials".
     */
    public static final String AUTH_OAUTH2_CLIENT_CREDENTIALS = "OAuth2-ClientCredentials";

    /**
     * Property value: "OAuth2-JWTBearer".
     */
    public static final String AUTH_OAUTH2_JWT_BEARER = "OAuth2-JWTBearer";

    /**
     * Property value: "OAuth2-Password".
     */
    public static final String AUTH_OAUTH2_PASSWORD = "OAuth2-Password";

    /**
     * Property value: "OAuth2-PKCE".
     */
    public static final String AUTH_OAUTH2_PKCE = "OAuth2-PKCE";

    /**
     * Property value: "OAuth2-RefreshToken".
     */
    public static final String AUTH_OAUTH2_REFRESH_TOKEN = "OAuth2-RefreshToken";

    /**
     * Property value: "OAuth2.0".
     */
    public static final String AUTH_OAUTH2_DOT_ZERO = "OAuth2.0";

    /**
     * Property value: "OAuth2Embedded".
     */
    public static final String AUTH_OAUTH2_EMBEDDED = "OAuth2Embedded";

    /**
     * Property value: "OracleWalletCredentials".
     */
    public static final String AUTH_ORACLE_WALLET_CREDENTIALS = "OracleWalletCredentials";

    /**
     * Property value: "OSCKA".
     */
    public static final String AUTH_OSCKA = "OSCKA";

    /**
     * Property value: "Plain".
     */
    public static final String AUTH_PLAIN = "Plain";

    /**
     * Property value: "ServiceAccount".
     */
    public static final String AUTH_SERVICE_ACCOUNT = "ServiceAccount";

    /**
     * Property value: "SQLServerManagedIdentity".
     */
    public static final String AUTH_SQL_SERVER_MANAGED_IDENTITY = "SQLServerManagedIdentity";

    /**
     * Property value: "SQLServerServicePrincipal".
     */
    public static final String AUTH_SQL_SERVER_SERVICE_PRINCIPAL = "SQLServerServicePrincipal";

    /**
     * Property value: "SSL".
     */
    public static final String AUTH_SSL = "SSL";

    /**
     * Property value: "SSLUIDPassword".
     */
    public static final String AUTH_SSL_UID_PASSWORD = "SSLUIDPassword";

    /**
     * Property value: "Token".
     */
    public static final String AUTH_TOKEN = "Token";

    /**
     * Property value: "Type2".
     */
    public static final String AUTH_TYPE2 = "Type2";

    /**
     * Property value: "Type4".
     */
    public static final String AUTH_TYPE4 = "Type4";

    /**
     * Property value: "UnixNTLM".
     */
    public static final String AUTH_UNIX_NTLM = "UnixNTLM";

    /**
     * Property value: "UnixNTLMv2".
     */
    public static final String AUTH_UNIX_NTLM_V2 = "UnixNTLMv2";

    /**
     * Property value: "URLParameter".
     */
    public static final String AUTH_URL_PARAMETER = "URLParameter";

    /**
     * Property value: "UserIDPassword".
     */
    public static final String AUTH_USER_ID_PASSWORD = "UserIDPassword";

    /**
     * Code for authentication method "ActiveDirectoryPassword".
     */
    public static final int ACTIVE_DIRECTORY_PASSWORD_CODE = 13;

    /**
     * Code for authentication method "Auto".
     */
    public static final int AUTH_AUTO_CODE = 20;

    /**
     * Code for authentication method "AWS".
     */
    public static final int AUTH_AWS_CODE = 43;

    /**
     * Code for authentication method "AWSIAM".
     */
    public static final int AUTH_AWS_IAM_CODE = 47;

    /**
     * Code for authentication method "Basic".
     */
    public static final int AUTH_BASIC_CODE = 0;

    /**
     * Code for authentication method "BearerToken".
     */
    public static final int AUTH_BEARER_TOKEN_CODE = 34;

    /**
     * Code for authentication method "BrowserBasedSSO".
     */
    public static final int AUTH_BROWSER_SSO_CODE = 45;

    /**
     * Code for authentication method "ClearText".
     */
    public static final int AUTH_CLEAR_TEXT_CODE = 0;

    /**
     * Code for authentication method "ClientAuthentication".
     */
    public static final int CLIENT_AUTHENTICATION_CODE = 3;

    /**
     * Code for authentication method "Custom".
     */
    public static final int AUTH_CUSTOM_CODE = 29;

    /**
     * Code for authentication method "DelegationToken".
     */
    public static final int AUTH_DELEGATION_TOKEN_CODE = 19;

    /**
     * Code for authentication method "Digest".
     */
    public static final int AUTH_DIGEST_CODE = 30;

    /**
     * Code for authentication method "EncryptedPasswordAES".
     */
    public static final int AUTH_ENCRYPTED_PASSWORD_AES_CODE = 7;

    /**
     * Code for authentication method "EncryptedUIDPasswordAES".
     */
    public static final int AUTH_ENCRYPTED_UID_PASSWORD_AES_CODE = 8;

    /**
     * Code for authentication method "EncryptedUserIDPassword".
     */
    public static final int AUTH_ENCRYPTED_USER_ID_PASSWORD_CODE = 2;

    /**
     * Code for authentication method "EncryptPassword".
     */
    public static final int AUTH_ENCRYPT_PASSWORD_CODE = 1;

    /**
     * Code for authentication method "EntraIDAccessToken".
     */
    public static final int AUTH_ENTRA_ID_ACCESS_TOKEN_CODE = 38;

    /**
     * Code for authentication method "EntraIDPassword".
     */
    public static final int AUTH_ENTRA_ID_PASSWORD_CODE = 13;

    /**
     * Code for authentication method "EntraIDServicePrincipal".
     */
    public static final int AUTH_ENTRA_ID_SERVICE_PRINCIPAL_CODE = 36;

    /**
     * Code for authentication method "HTTPHeader".
     */
    public static final int AUTH_HTTP_HEADER_CODE = 25;

    /**
     * Code for authentication method "JWT".
     */
    public static final int AUTH_JWT_CODE = 39;

    /**
     * Code for authentication method "Kerberos".
     */
    public static final int AUTH_KERBEROS_CODE = 4;

    /**
     * Code for authentication method "KerberosNTLM".
     */
    public static final int AUTH_KERBEROS_NTLM_CODE = 4;

    /**
     * Code for authentication method "KeyPair".
     */
    public static final int AUTH_KEY_PAIR_CODE = 21;

    /**
     * Code for authentication method "Kronos".
     */
    public static final int AUTH_KRONOS_CODE = 33;

    /**
     * Code for authentication method "LDAP".
     */
    public static final int AUTH_LDAP_CODE = 17;

    /**
     * Code for authentication method "None".
     */
    public static final int AUTH_NONE_CODE = 15;

    /**
     * Code for authentication method "NTLM".
     */
    public static final int AUTH_NTLM_CODE = 6;

    /**
     * Code for authentication method "NTLM2Java".
     */
    public static final int AUTH_NTLM2_JAVA_CODE = 41;

    /**
     * Code for authentication method "NTLMJava".
     */
    public static final int AUTH_NTLM_JAVA_CODE = 40;

    /**
     * Code for authentication method "OAuth".
     */
    public static final int AUTH_OAUTH_CODE = 24;

    /**
     * Code for authentication method "OAuth1".
     */
    public static final int AUTH_OAUTH1_CODE = 46;

    /**
     * Code for authentication method "OAuth2".
     */
    public static final int AUTH_OAUTH2_CODE = 24;

    /**
     * Code for authentication method "OAuth2-AccessToken".
     */
    public static final int AUTH_OAUTH2_ACCESS_TOKEN_CODE = 50;

    /**
     * Code for authentication method "OAuth2-AuthorizationCode".
     */
    public static final int AUTH_OAUTH2_AUTHORIZATION_CODE_CODE = 51;

    /**
     * Code for authentication method "OAuth2-ClientCredentials".
     */
    public static final int AUTH_OAUTH2_CLIENT_CREDENTIALS_CODE = 53;

    /**
     * Code for authentication method "OAuth2-JWTBearer".
     */
    public static final int AUTH_OAUTH2_JWT_BEARER_CODE = 55;

    /**
     * Code for authentication method "OAuth2-Password".
     */
    public static final int AUTH_OAUTH2_PASSWORD_CODE = 52;

    /**
     * Code for authentication method "OAuth2-PKCE".
     */
    public static final int AUTH_OAUTH2_PKCE_CODE = 56;

    /**
     * Code for authentication method "OAuth2-RefreshToken".
     */
    public static final int AUTH_OAUTH2_REFRESH_TOKEN_CODE = 54;

    /**
     * Code for authentication method "OAuth2.0".
     */
    public static final int AUTH_OAUTH2_DOT_ZERO_CODE = 24;

    /**
     * Code for authentication method "OAuth2Embedded".
     */
    public static final int AUTH_OAUTH2_EMBEDDED_CODE = 35;

    /**
     * Code for authentication method "OracleWalletCredentials".
     */
    public static final int AUTH_ORACLE_WALLET_CREDENTIALS_CODE = 16;

    /**
     * Code for authentication method "OSCKA".
     */
    public static final int AUTH_OSCKA_CODE = 32;

    /**
     * Code for authentication method "Plain".
     */
    public static final int AUTH_PLAIN_CODE = 17;

    /**
     * Code for authentication method "ServiceAccount".
     */
    public static final int AUTH_SERVICE_ACCOUNT_CODE = 28;

    /**
     * Code for authentication method "SQLServerManagedIdentity".
     */
    public static final int AUTH_SQL_SERVER_MANAGED_IDENTITY_CODE = 37;

    /**
     * Code for authentication method "SQLServerServicePrincipal".
     */
    public static final int AUTH_SQL_SERVER_SERVICE_PRINCIPAL_CODE = 36;

    /**
     * Code for authentication method "SSL".
     */
    public static final int AUTH_SSL_CODE = 11;

    /**
     * Code for authentication method "SSLUIDPassword".
     */
    public static final int AUTH_SSL_UID_PASSWORD_CODE = 12;

    /**
     * Code for authentication method "Token".
     */
    public static final int AUTH_TOKEN_CODE = 31;

    /**
     * Code for authentication method "Type2".
     */
    public static final int AUTH_TYPE2_CODE = 42;

    /**
     * Code for authentication method "Type4".
     */
    public static final int AUTH_TYPE4_CODE = 44;

    /**
     * Code for authentication method "UnixNTLM".
     */
    public static final int AUTH_UNIX_NTLM_CODE = 9;

    /**
     * Code for authentication method "UnixNTLMv2".
     */
    public static final int AUTH_UNIX_NTLM_V2_CODE = 10;

    /**
     * Code for authentication method "URLParameter".
     */
    public static final int AUTH_URL_PARAMETER_CODE = 14;

    /**
     * Code for authentication method "UserIDPassword".
     */
    public static final int AUTH_USER_ID_PASSWORD_CODE = 0;




    /**
     * Property key: Authentication header.
     */
    public static final String AUTH_HEADER = "AuthHeader";

    /**
     * Property key: Authentication parameters.
     */
    public static final String AUTH_PARAM = "AuthParam";

    /**
     * Property key: Authentication URI.
     */
    public static final String AUTH_URI = "AuthURI";

    /**
     * Property key: Backup map on refresh.
     */
    public static final String BACKUP_ON_REFRESH_MAP = "BackupOnRefreshMap";

    /**
     * Property key: Batch performance workaround.
     */
    public static final String BATCH_PERFORMANCE_WORKAROUND = "BatchPerformanceWorkaround";

    /**
     * Property key: Binary truncation method.
     */
    public static final String BINARY_TRUNCATION_METHOD = "BinaryTruncationMethod";

    /**
     * Property value: "Keep".
     */
    public static final String BINARY_TRUNCATION_KEEP = "Keep";

    /**
     * Property value: "AsNull".
     */
    public static final String BINARY_TRUNCATION_AS_NULL = "AsNull";

    /**
     * Property value: "Error".
     */
    public static final String BINARY_TRUNCATION_ERROR = "Error";

    /**
     * List of Binary Truncation Method values.
     */
    final static String [] BINARY_TRUNCATION_VALUES =
    {BINARY_TRUNCATION_KEEP, BINARY_TRUNCATION_AS_NULL, BINARY_TRUNCATION_ERROR};

    /**
     * Value BINARY_TRUNCATION_KEEP_INDEX.
     */
    final static int BINARY_TRUNCATION_KEEP_INDEX = 0;

    /**
     * Value BINARY_TRUNCATION_AS_NULL_INDEX.
     */
    final static int BINARY_TRUNCATION_AS_NULL_INDEX = 1;

    /**
     * Value BINARY_TRUNCATION_ERROR_INDEX.
     */
    final static int BINARY_TRUNCATION_ERROR_INDEX = 2;

    /**
     * Property key: Broker idle timeout.
     */
    public static final String BROKER_IDLE_TIMEOUT = "BrokerIdleTimeout";

    /**
     * Property key: Broker ping interval.
     */
    public static final String BROKER_PING_INTERVAL = "BrokerPingInterval";

    /**
     * Property key: Broker port number.
     */
    public static final String BROKER_PORT_NUMBER = "BrokerPortNumber";

    /**
     * Property key: Bulk load batch size.
     */
    public static final String BULK_LOAD_BATCH_SIZE = "BulkLoadBatchSize";

    /**
     * Property key: Catalog includes synonyms.
     */
    public static final String CATALOG_INCLUDES_SYNONYMS = "CatalogIncludesSynonyms";

    /**
     * Property key: Catalog options.
     */
    public static final String CATALOG_OPTIONS = "CatalogOptions";

    /**
     * Property key: Claims issuer.
     */
    public static final String CLAIMS_ISSUER = "ClaimsIssuer";

    /**
     * Property key: Claims subject.
     */
    public static final String CLAIMS_SUBJECT = "ClaimsSubject";

    /**
     * Property key: Client credentials mode.
     */
    public static final String CLIENT_CREDENTIALS_MODE = "ClientCredentialsMode";

    /**
     * Property value: "Default".
     */
    public static final String CLIENT_CREDENTIALS_DEFAULT = "Default";

    /**
     * Property value: "Basic".
     */
    public static final String CLIENT_CREDENTIALS_BASIC = "Basic";

    /**
     * Property value: "URL".
     */
    public static final String CLIENT_CREDENTIALS_URL = "URL";

    /**
     * Property value: "Post".
     */
    public static final String CLIENT_CREDENTIALS_POST = "Post";

    /**
     * List of Client Credentials Mode values.
     */
    final static String [] CLIENT_CREDENTIALS_VALUES =
    {CLIENT_CREDENTIALS_DEFAULT, CLIENT_CREDENTIALS_BASIC,
            CLIENT_CREDENTIALS_URL, CLIENT_CREDENTIALS_POST};

    /**
     * Value CLIENT_CREDENTIALS_DEFAULT_INDEX.
     */
    final static int CLIENT_CREDENTIALS_DEFAULT_INDEX = 0;

    /**
     * Value CLIENT_CREDENTIALS_BASIC_INDEX.
     */
    final static int CLIENT_CREDENTIALS_BASIC_INDEX = 1;

    /**
     * Value CLIENT_CREDENTIALS_URL_INDEX.
     */
    final static int CLIENT_CREDENTIALS_URL_INDEX = 2;

    /**
     * Value CLIENT_CREDENTIALS_POST_INDEX.
     */
    final static int CLIENT_CREDENTIALS_POST_INDEX = 3;

    /**
     * Property key: Client host name.
     */
    public static final String CLIENT_HOST_NAME = "ClientHostName";

    /**
     * Property key: Client ID.
     */
    public static final String CLIENT_ID = "ClientID";

    /**
     * Property key: Client secret.
     */
    public static final String CLIENT_SECRET = "ClientSecret";

    /**
     * Property key: Client time zone.
     */
    public static final String CLIENT_TIME_ZONE = "ClientTimeZone";

    /**
     * Property key: Client user.
     */
    public static final String CLIENT_USER = "ClientUser";

    /**
     * Property key: Cloud disable features.
     */
    public static final String CLOUD_DISABLE_FEATURES = "CloudDisableFeatures";

    /**
     * Property key: Cloud query evaluation mode.
     */
    public static final String CLOUD_QUERY_EVALUATION_MODE = "CloudQueryEvaluationMode";

    /**
     * Property key: Config options.
     */
    public static final String CONFIG_OPTIONS = "ConfigOptions";

    /**
     * Property key: Config options mismatch is error.
     */
    public static final String CONFIG_OPTIONS_MISMATCH_IS_ERROR = "ConfigOptionsMismatchIsError";

    /**
     * Property key: connection retry count.
     */
    public static final String CONNECTION_RETRY_COUNT = "connectionRetryCount";

    /**
     * Property key: Connection retry delay.
     */
    public static final String CONNECTION_RETRY_DELAY = "ConnectionRetryDelay";

    /**
     * Property key: Convert null setting.
     */
    public static final String CONVERT_NULL = "ConvertNull";

    /**
     * Property key: Create map options.
     */
    public static final String CREATE_MAP = "CreateMap";

    /**
     * Property value: "No".
     */
    public static final String CREATE_NO = "No";

    /**
     * Property value: "ForceNew".
     */
    public static final String CREATE_FORCE_NEW = "ForceNew";

    /**
     * Property value: "NotExist".
     */
    public static final String CREATE_NOT_EXIST = "NotExist";

    /**
     * Property value: "Session".
     */
    public static final String CREATE_SESSION = "Session";

    /**
     * Property value: "OnChange".
     */
    public static final String CREATE_ON_CHANGE = "OnChange";

    /**
     * List of valid values for the Create Map property.
     */
    final static String [] CREATE_VALUES =
    {CREATE_NO, CREATE_FORCE_NEW, CREATE_NOT_EXIST, CREATE_SESSION, CREATE_ON_CHANGE};

    /**
     * Value CREATE_NO_INDEX.
     */
    final static int CREATE_NO_INDEX = 0;

    /**
     * Value CREATE_FORCE_NEW_INDEX.
     */
    final static int CREATE_FORCE_NEW_INDEX = 1;

    /**
     * Value CREATE_NOT_EXIST_INDEX.
     */
    final static int CREATE_NOT_EXIST_INDEX = 2;

    /**
     * Value CREATE_SESSION_INDEX.
     */
    final static int CREATE_SESSION_INDEX = 3;

    /**
     * Value CREATE_ON_CHANGE_INDEX.
     */
    final static int CREATE_ON_CHANGE_INDEX = 4;

    /**
     * Property key: Crypto protocol version.
     */
    public static final String CRYPTO_PROTOCOL_VERSION = "CryptoProtocolVersion";

    /**
     * Property key: D2C datastore ID.
     */
    public static final String D2C_DATASTORE_ID = "D2CDatastoreID";

    /**
     * Property key: Database name.
     */
    public static final String DATABASE_NAME = "DatabaseName";

    /**
     * Property key: Data source name.
     */
    public static final String DATA_SOURCE_NAME = "DataSourceName";

    /**
     * Property key: JIT alert error codes.
     */
    public static final String DDTDBG_JIT_ALERT_ERROR_CODES = "DDTDBG.JITAlertErrorCodes";

    /**
     * Property key: JIT alert except messages.
     */
    public static final String DDTDBG_JIT_ALERT_EXCEPT_MSGS = "DDTDBG.JITAlertExceptMsgs";

    /**
     * Property key: JIT alert SQL states.
     */
    public static final String DDTDBG_JIT_ALERT_SQL_STATES = "DDTDBG.JITAlertSQLStates";

    /**
     * Property key: JIT bytes per line.
     */
    public static final String DDTDBG_JIT_BYTES_PER_LINE = "DDTDBG.JITBytesPerLine";

    /**
     * Property key: JIT EBCDIC.
     */
    public static final String DDTDBG_JIT_EBCDIC = "DDTDBG.JITEBCDIC";

    /**
     * Property key: JIT enable.
     */
    public static final String DDTDBG_JIT_ENABLE = "DDTDBG.JITEnable";

    /**
     * Property key: JIT log level.
     */
    public static final String DDTDBG_JIT_LOG_LEVEL = "DDTDBG.JITLogLevel";

    /**
     * Property key: JIT maximum bytes.
     */
    public static final String DDTDBG_JIT_MAX_BYTES = "DDTDBG.JITMaxBytes";

    /**
     * Property key: JIT maximum elements.
     */
    public static final String DDTDBG_JIT_MAX_ELEMENTS = "DDTDBG.JITMaxElements";

    /**
     * Property key: JIT trace file.
     */
    public static final String DDTDBG_JIT_TRACE_FILE = "DDTDBG.JITTraceFile";

    /**
     * Property key: Protocol trace EBCDIC.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_EBCDIC = "DDTDBG.ProtocolTraceEBCDIC";

    /**
     * Property key: Protocol trace enable.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_ENABLE = "DDTDBG.ProtocolTraceEnable";

    /**
     * Property key: Protocol trace file.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_FILE = "DDTDBG.ProtocolTraceFile";

    /**
     * Property key: Protocol trace location.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_LOCATION = "DDTDBG.ProtocolTraceLocation";

    /**
     * Property key: Protocol trace maximum bytes.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_MAX_BYTES = "DDTDBG.ProtocolTraceMaxBytes";

    /**
     * Property key: Protocol trace maximum line.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_MAX_LINE = "DDTDBG.ProtocolTraceMaxLine";

    /**
     * Property key: Protocol trace prefix.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_PREFIX = "DDTDBG.ProtocolTracePrefix";

    /**
     * Property key: Protocol trace scope.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_SCOPE = "DDTDBG.ProtocolTraceScope";

    /**
     * Property key: Protocol trace scope exit.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_SCOPE_EXIT = "DDTDBG.ProtocolTraceScopeExit";

    /**
     * Property key: Protocol trace show time.
     */
    public static final String DDTDBG_PROTOCOL_TRACE_SHOW_TIME = "DDTDBG.ProtocolTraceShowTime";

    /**
     * Property key: Debug page latency.
     */
    public static final String DEBUG_PAGE_LATENCY = "DebugPageLatency";

    /**
     * Property key: Debug playback.
     */
    public static final String DEBUG_PLAYBACK = "DebugPlayback";

    /**
     * Property key: Debug record.
     */
    public static final String DEBUG_RECORD = "DebugRecord";

    /**
     * Property key: Decimal rounding method.
     */
    public static final String DECIMAL_ROUNDING_METHOD = "DecimalRoundingMethod";

    /**
     * Property value: "Keep".
     */
    public static final String DECIMAL_ROUNDING_KEEP = "Keep";

    /**
     * Property value: "Round".
     */
    public static final String DECIMAL_ROUNDING_ROUND = "Round";

    /**
     * Property value: "Truncate".
     */
    public static final String DECIMAL_ROUNDING_TRUNCATE = "Truncate";

    /**
     * Property value: "Error".
     */
    public static final String DECIMAL_ROUNDING_ERROR = "Error";

    /**
     * List of Decimal Rounding Method values.
     */
    final static String [] DECIMAL_ROUNDING_VALUES =
    {DECIMAL_ROUNDING_KEEP, DECIMAL_ROUNDING_ROUND, DECIMAL_ROUNDING_TRUNCATE,
            DECIMAL_ROUNDING_ERROR};

    /**
     * Value DECIMAL_ROUNDING_KEEP_INDEX.
     */
    final static int DECIMAL_ROUNDING_KEEP_INDEX = 0;

    /**
     * Value DECIMAL_ROUNDING_ROUND_INDEX.
     */
    final static int DECIMAL_ROUNDING_ROUND_INDEX = 1;

    /**
     * Value DECIMAL_ROUNDING_TRUNCATE_INDEX.
     */
    final static int DECIMAL_ROUNDING_TRUNCATE_INDEX = 2;

    /**
     * Value DECIMAL_ROUNDING_ERROR_INDEX.
     */
    final static int DECIMAL_ROUNDING_ERROR_INDEX = 3;

    /**
     * Property key: Default query options.
     */
    public static final String DEFAULT_QUERY_OPTIONS = "DefaultQueryOptions";

    /**
     * Property key: Description.
     */
    public static final String DESCRIPTION = "Description";

    /**
     * Property key: Disable features.
     */
    public static final String DISABLE_FEATURES = "DisableFeatures";

    /**
     * Property key: Domain.
     */
    public static final String DOMAIN = "Domain";

    /**
     * Property key: Enable bulk load.
     */
    public static final String ENABLE_BULK_LOAD = "EnableBulkLoad";

    /**
     * Property key: Enable cipher suites.
     */
    public static final String ENABLE_CIPHER_SUITES = "EnableCipherSuites";

    /**
     * Property key: Enable logging.
     */
    public static final String ENABLE_LOGGING = "EnableLogging";

    /**
     * Property key: Enable login prompt.
     */
    public static final String ENABLE_LOGIN_PROMPT = "EnableLoginPrompt";

    /**
     * Property key: Enable schema migration.
     */
    public static final String ENABLE_SCHEMA_MIGRATION = "EnableSchemaMigration";

    /**
     * Property key: Enable scrollable result sets.
     */
    public static final String ENABLE_SCROLLABLE_RESULT_SETS = "EnableScrollableResultSets";

    /**
     * Property key: Encryption method.
     */
    public static final String ENCRYPTION_METHOD = "encryptionMethod";

    /**
     * Property value: "NoEncryption".
     */
    public static final String ENCRYPTION_NONE = "NoEncryption";

    /**
     * Property value: "SSL".
     */
    public static final String ENCRYPTION_SSL = "SSL";

    /**
     * Property value: "DBEncryption".
     */
    public static final String ENCRYPTION_DB = "DBEncryption";

    /**
     * Property value: "SSL3".
     */
    public static final String ENCRYPTION_SSL3 = "SSL3";

    /**
     * Property value: "SSL2".
     */
    public static final String ENCRYPTION_SSL2 = "SSL2";

    /**
     * Property value: "TLS1".
     */
    public static final String ENCRYPTION_TLS1 = "TLS1";

    /**
     * Property value: "RequestSSL".
     */
    public static final String ENCRYPTION_REQUEST_SSL = "RequestSSL";

    /**
     * Property value: "LoginSSL".
     */
    public static final String ENCRYPTION_LOGIN_SSL = "LoginSSL";

    /**
     * Property value: "Strict".
     */
    public static final String ENCRYPTION_STRICT = "Strict";

    /**
     * List of Encryption Method values.
     */
    final static String [] ENCRYPTION_VALUES =
    {ENCRYPTION_NONE, ENCRYPTION_SSL, ENCRYPTION_DB, ENCRYPTION_SSL3,
            ENCRYPTION_SSL2, ENCRYPTION_TLS1, ENCRYPTION_REQUEST_SSL,
            ENCRYPTION_LOGIN_SSL, ENCRYPTION_STRICT};

    /**
     * Value ENCRYPTION_NONE_INDEX.
     */
    final static int ENCRYPTION_NONE_INDEX = 0;

    /**
     * Value ENCRYPTION_SSL_INDEX.
     */
    final static int ENCRYPTION_SSL_INDEX = 1;

    /**
     * Value ENCRYPTION_DB_INDEX.
     */
    final static int ENCRYPTION_DB_INDEX = 2;

    /**
     * Value ENCRYPTION_SSL3_INDEX.
     */
    final static int ENCRYPTION_SSL3_INDEX = 3;

    /**
     * Value ENCRYPTION_SSL2_INDEX.
     */
    final static int ENCRYPTION_SSL2_INDEX = 4;

    /**
     * Value ENCRYPTION_TLS1_INDEX.
     */
    final static int ENCRYPTION_TLS1_INDEX = 5;

    /**
     * Value ENCRYPTION_REQUEST_SSL_INDEX.
     */
    final static int ENCRYPTION_REQUEST_SSL_INDEX = 6;

    /**
     * Value ENCRYPTION_LOGIN_SSL_INDEX.
     */
    final static int ENCRYPTION_LOGIN_SSL_INDEX = 7;

    /**
     * Value ENCRYPTION_STRICT_INDEX.
     */
    final static int ENCRYPTION_STRICT_INDEX = 8;

    /**
     * Property key: Enforce decimal double rounding.
     */
    public static final String ENFORCE_DECIMAL_DOUBLE_ROUNDING = "EnforceDecimalDoubleRounding";

    /**
     * Property key: Extended options.
     */
    public static final String EXTENDED_OPTIONS = "ExtendedOptions";

    /**
     * Property key: Failover granularity.
     */
    public static final String FAILOVER_GRANULARITY = "FailoverGranularity";

    /**
     * Property value: "NonAtomic".
     */
    public static final String FAILOVER_NON_ATOMIC = "NonAtomic";

    /**
     * Property value: "Atomic".
     */
    public static final String FAILOVER_ATOMIC = "Atomic";

    /**
     * Property value: "AtomicWithRepositioning".
     */
    public static final String FAILOVER_ATOMIC_WITH_REPOSITIONING = "AtomicWithRepositioning";

    /**
     * Property value: "DisableIntegrityCheck".
     */
    public static final String FAILOVER_DISABLE_INTEGRITY_CHECK = "DisableIntegrityCheck";

    /**
     * A list of failover granularity values.
     */
    final static String [] FAILOVER_GRANULARITY_VALUES =
    {FAILOVER_NON_ATOMIC, FAILOVER_ATOMIC, FAILOVER_ATOMIC_WITH_REPOSITIONING,
            FAILOVER_DISABLE_INTEGRITY_CHECK};

    /**
     * Interface fields are implicitly public, static and final, so these need no modifiers. Each
     * _INDEX is a slot in FAILOVER_GRANULARITY_VALUES and has to move with it:
     * FAILOVER_GRANULARITY_VALUES[0] is "NonAtomic".
     */
    final static int FAILOVER_NON_ATOMIC_INDEX = 0;
    /**
     * FAILOVER_GRANULARITY_VALUES[1] is "Atomic".
     */
    final static int FAILOVER_ATOMIC_INDEX = 1;
    /**
     * FAILOVER_GRANULARITY_VALUES[2] is "AtomicWithRepositioning".
     */
    final static int FAILOVER_ATOMIC_WITH_REPOSITIONING_INDEX = 2;
    /**
     * Highest slot, one below the array length of 4: FAILOVER_GRANULARITY_VALUES[3] is
     * "DisableIntegrityCheck".
     */
    final static int FAILOVER_DISABLE_INTEGRITY_CHECK_INDEX = 3;

    /**
     * Property key: Failover mode.
     */
    public static final String FAILOVER_MODE = "FailoverMode";

    /**
     * Property value: "Connect".
     */
    public static final String FAILOVER_MODE_CONNECT = "Connect";

    /**
     * Property value: "Extended".
     */
    public static final String FAILOVER_MODE_EXTENDED = "Extended";

    /**
     * Property value: "Select".
     */
    public static final String FAILOVER_MODE_SELECT = "Select";

    /**
     * A list of failover mode values.
     */
    final static String [] FAILOVER_MODE_VALUES =
    {FAILOVER_MODE_CONNECT, FAILOVER_MODE_EXTENDED, FAILOVER_MODE_SELECT};

    /**
     * Slots in FAILOVER_MODE_VALUES. These numbers hold only while the array keeps the order
     * Connect, Extended, Select.
     */
    final static int FAILOVER_MODE_CONNECT_INDEX = 0;
    /**
     * FAILOVER_MODE_VALUES[1] is "Extended".
     */
    final static int FAILOVER_MODE_EXTENDED_INDEX = 1;
    /**
     * Highest slot, because the array has 3 entries.
     */
    final static int FAILOVER_MODE_SELECT_INDEX = 2;

    /**
     * From here on the keys have no Javadoc. Each string is itself the key name, so its spelling
     * and letter case are part of the constant and are not a matter of style.
     */
    public static final String FAILOVER_PRECONNECT = "FailoverPreconnect";
    public static final String FETCH_SIZE = "FetchSize";
    public static final String FILE_TRANSFER_PART_SIZE = "FileTransferPartSize";
    public static final String GSS_CREDENTIALS = "GSSCredentials";
    public static final String HEALTH_URI = "HealthURI";
    /**
     * Starts with a lowercase letter, unlike most keys here. Keep it as written.
     */
    public static final String HOST_NAME_IN_CERTIFICATE = "hostNameInCertificate";
    public static final String HTTP_CACHE_SHARE = "HTTPCacheShare";
    public static final String HTTP_CACHE_SIZE = "HTTPCacheSize";
    public static final String HTTP_CACHE_STATEMENT = "HTTPCacheStatement";
    public static final String HTTP_CACHE_TIMEOUT = "HTTPCacheTimeout";
    public static final String IANA_APP_CODE_PAGE = "IANAAppCodePage";
    public static final String IMPORT_STATEMENT_POOL = "ImportStatementPool";
    public static final String INITIALIZATION_STRING = "InitializationString";
    public static final String INITIAL_POOL_SIZE = "InitialPoolSize";
    public static final String INJECT_IN_CLAUSE = "InjectInClause";
    public static final String INSENSITIVE_RESULT_SET_BUFFER_SIZE = "InsensitiveResultSetBufferSize";
    public static final String IN_VALUES_LIMIT = "InValuesLimit";
    public static final String IS_TLS_TUNNEL = "IsTLSTunnel";
    public static final String JAVA_DOUBLE_TO_STRING = "JavaDoubleToString";
    public static final String JDBC_BEHAVIOR = "JDBCBehavior";
    public static final String JVM_ARGS = "JVMArgs";
    public static final String JVM_CLASS_PATH = "JVMClassPath";
    public static final String JVM_PATH = "JVMPath";
    public static final String JWT_CERT_ALIAS = "JWTCertAlias";
    public static final String JWT_CERT_PASSWORD = "JWTCertPassword";
    public static final String JWT_CERT_STORE = "JWTCertStore";
    public static final String KEY_PASSWORD = "KeyPassword";
    public static final String KEYSTORE = "Keystore";
    public static final String KEYSTORE_PASSWORD = "KeystorePassword";
    public static final String LOAD_BALANCING = "LoadBalancing";
    public static final String LOAD_LIBRARY_PATH = "LoadLibraryPath";
    public static final String LOG_CONFIG_FILE = "LogConfigFile";
    /**
     * Lowercase first letter, the same as LOGIN_TIMEOUT below.
     */
    public static final String LOGIN_CONFIG_NAME = "loginConfigName";
    /**
     * Lowercase first letter, while LOGIN_TIMEOUT_INTERRUPT starts uppercase. The two keys
     * therefore differ in more than the suffix.
     */
    public static final String LOGIN_TIMEOUT = "loginTimeout";
    public static final String LOGIN_TIMEOUT_INTERRUPT = "LoginTimeoutInterrupt";
    public static final String LOGOFF_URI = "LogoffURI";
    public static final String MAX_CONNECTIONS_PER_SERVER = "MaxConnectionsPerServer";
    public static final String MAX_IDLE_TIME = "MaxIdleTime";
    public static final String MAX_POOLED_STATEMENTS = "MaxPooledStatements";
    public static final String MAX_POOL_SIZE = "MaxPoolSize";
    public static final String MIN_POOL_SIZE = "MinPoolSize";
    public static final String NON_DEFAULT_KEYSTORE_PROVIDER = "NonDefaultKeystoreProvider";
    public static final String OAUTH_CODE = "OAuthCode";
    public static final String OAUTH_PROMPT = "OAuthPrompt";
    /**
     * The OAUTH_PROMPT_* texts from here down are gathered in OAUTH_PROMPT_VALUES.
     */
    public static final String OAUTH_PROMPT_OMIT = "Omit";
    /**
     * Same text as AUTH_NONE and WS_COMPRESS_DATA_NONE. Equal strings compare equal, so a check
     * against any one of them also matches the others.
     */
    public static final String OAUTH_PROMPT_NONE = "None";
    public static final String OAUTH_PROMPT_CONSENT = "Consent";
    /**
     * Same text as FAILOVER_MODE_SELECT.
     */
    public static final String OAUTH_PROMPT_SELECT = "Select";
    public static final String OAUTH_PROMPT_LOGIN = "Login";
    /**
     * Same text as SCHEMA_VIEW_BOTH.
     */
    public static final String OAUTH_PROMPT_BOTH = "Both";
    public static final String OAUTH_PROMPT_FORCE = "Force";
    /**
     * Same text as AUTH_AUTO and SQL_ENGINE_AUTO.
     */
    public static final String OAUTH_PROMPT_AUTO = "Auto";

    /**
     * This order fixes the OAUTH_PROMPT_*_INDEX values below, from Omit at 0 through Auto at 7. To
     * add a text, append it and give it a new index, or else renumber every later index.
     */
    final static String [] OAUTH_PROMPT_VALUES =
    {OAUTH_PROMPT_OMIT, OAUTH_PROMPT_NONE, OAUTH_PROMPT_CONSENT,
            OAUTH_PROMPT_SELECT, OAUTH_PROMPT_LOGIN,
            OAUTH_PROMPT_BOTH, OAUTH_PROMPT_FORCE,
            OAUTH_PROMPT_AUTO};

    /**
     * OAUTH_PROMPT_VALUES[0] is "Omit".
     */
    final static int OAUTH_PROMPT_OMIT_INDEX = 0;
    /**
     * OAUTH_PROMPT_VALUES[1] is "None".
     */
    final static int OAUTH_PROMPT_NONE_INDEX = 1;
    /**
     * OAUTH_PROMPT_VALUES[2] is "Consent".
     */
    final static int OAUTH_PROMPT_CONSENT_INDEX = 2;
    /**
     * OAUTH_PROMPT_VALUES[3] is "Select".
     */
    final static int OAUTH_PROMPT_SELECT_INDEX = 3;
    /**
     * OAUTH_PROMPT_VALUES[4] is "Login".
     */
    final static int OAUTH_PROMPT_LOGIN_INDEX = 4;
    /**
     * OAUTH_PROMPT_VALUES[5] is "Both".
     */
    final static int OAUTH_PROMPT_BOTH_INDEX = 5;
    /**
     * OAUTH_PROMPT_VALUES[6] is "Force".
     */
    final static int OAUTH_PROMPT_FORCE_INDEX = 6;
    /**
     * OAUTH_PROMPT_VALUES[7] is "Auto", the last of 8 entries.
     */
    final static int OAUTH_PROMPT_AUTO_INDEX = 7;

    public static final String OAUTH_STATE = "OAuthState";
    public static final String PASSWORD = "Password";
    /**
     * All lowercase, as are "servername" and "alternateservers". Keep it as written.
     */
    public static final String PORT_NUMBER = "portnumber";
    public static final String PRE_EXECUTE_CORRELATED = "PreExecuteCorrelated";
    public static final String PROGRAM_ID = "ProgramID";
    public static final String PROPERTY_CYCLE = "PropertyCycle";
    public static final String PROXY_HOST = "ProxyHost";
    public static final String PROXY_PASSWORD = "ProxyPassword";
    public static final String PROXY_PORT = "ProxyPort";
    public static final String PROXY_USER = "ProxyUser";
    public static final String PUSH_DOWN_AGGREGATES = "PushDownAggregates";
    public static final String QUERY_EVALUATION_MODE = "QueryEvaluationMode";
    public static final String QUERY_TIMEOUT = "QueryTimeout";
    public static final String RANDOM_GENERATOR = "RandomGenerator";
    /**
     * These two texts are gathered in RANDOM_GENERATOR_VALUES.
     */
    public static final String RANDOM_GENERATOR_RANDOM = "Random";
    public static final String RANDOM_GENERATOR_SECURE = "SecureRandom";

    /**
     * Random sits at slot 0 and SecureRandom at slot 1. The indices below depend on this order.
     */
    final static String [] RANDOM_GENERATOR_VALUES =
    {RANDOM_GENERATOR_RANDOM, RANDOM_GENERATOR_SECURE};

    /**
     * RANDOM_GENERATOR_VALUES[0] is "Random".
     */
    final static int RANDOM_GENERATOR_RANDOM_INDEX = 0;
    /**
     * RANDOM_GENERATOR_VALUES[1] is "SecureRandom", the last of 2 entries.
     */
    final static int RANDOM_GENERATOR_SECURE_INDEX = 1;

    public static final String READ_AHEAD = "ReadAhead";
    public static final String READ_AHEAD_OPTIMIZATION = "ReadAheadOptimization";
    /**
     * "Speculative" and "Calls" are gathered in READ_AHEAD_VALUES.
     */
    public static final String READ_AHEAD_SPECULATIVE = "Speculative";
    public static final String READ_AHEAD_CALLS = "Calls";

    /**
     * Speculative sits at slot 0 and Calls at slot 1. Reordering this array changes what the
     * indices below select.
     */
    final static String [] READ_AHEAD_VALUES =
    {READ_AHEAD_SPECULATIVE, READ_AHEAD_CALLS};

    /**
     * READ_AHEAD_VALUES[0] is "Speculative".
     */
    final static int READ_AHEAD_SPECULATIVE_INDEX = 0;
    /**
     * READ_AHEAD_VALUES[1] is "Calls".
     */
    final static int READ_AHEAD_CALLS_INDEX = 1;

    public static final String READ_ONLY = "ReadOnly";
    public static final String RECORD_REST_ENTITIES = "RecordRESTEntities";
    public static final String RECORD_REST_EVENTS = "RecordRESTEvents";
    public static final String REDIRECT_METHODS = "RedirectMethods";
    public static final String REDIRECT_URI = "RedirectURI";
    public static final String REFRESH_DIRTY_CACHE = "RefreshDirtyCache";
    public static final String REFRESH_SCHEMA = "RefreshSchema";
    public static final String REFRESH_TOKEN = "RefreshToken";
    public static final String REGION = "Region";
    public static final String REGISTER_STATEMENT_POOL_MONITOR_MBEAN = "RegisterStatementPoolMonitorMBean";
    public static final String REPORT_CODEPAGE_CONVERSION_ERRORS = "ReportCodepageConversionErrors";
    /**
     * The three REPORT_* texts are gathered in REPORT_VALUES.
     */
    public static final String REPORT_ERRORS_IGNORE = "IgnoreErrors";
    public static final String REPORT_ERROR_RETURN = "ReturnError";
    public static final String REPORT_WARNING_RETURN = "ReturnWarning";

    /**
     * This order fixes the REPORT_*_INDEX values: IgnoreErrors 0, ReturnError 1, ReturnWarning 2.
     */
    final static String [] REPORT_VALUES =
    {REPORT_ERRORS_IGNORE, REPORT_ERROR_RETURN, REPORT_WARNING_RETURN};

    /**
     * REPORT_VALUES[0] is "IgnoreErrors".
     */
    final static int REPORT_ERRORS_IGNORE_INDEX = 0;
    /**
     * REPORT_VALUES[1] is "ReturnError".
     */
    final static int REPORT_ERROR_RETURN_INDEX = 1;
    /**
     * REPORT_VALUES[2] is "ReturnWarning", the last of 3 entries.
     */
    final static int REPORT_WARNING_RETURN_INDEX = 2;


    public static final String REQUEST_TOKEN_URI = "RequestTokenURI";
    public static final String RESULT_SET_METADATA_OPTIONS = "ResultSetMetadataOptions";
    public static final String RETRY_EXCEPTIONS = "RetryExceptions";
    public static final String RETURN_TOKENS = "ReturnTokens";
    public static final String ROLE_NAME = "RoleName";
    public static final String SCHEMA_MAP = "SchemaMap";
    public static final String SCHEMA_VIEW = "SchemaView";
    /**
     * Same text as OAUTH_PROMPT_BOTH. The SCHEMA_VIEW_* texts are gathered in SCHEMA_VIEW_VALUES.
     */
    public static final String SCHEMA_VIEW_BOTH = "Both";
    public static final String SCHEMA_VIEW_NATIVE = "Native";
    public static final String SCHEMA_VIEW_NORMALIZED = "Normalized";

    /**
     * This order fixes the SCHEMA_VIEW_*_INDEX values: Both 0, Native 1, Normalized 2.
     */
    final static String [] SCHEMA_VIEW_VALUES =
    {SCHEMA_VIEW_BOTH, SCHEMA_VIEW_NATIVE, SCHEMA_VIEW_NORMALIZED};

    /**
     * SCHEMA_VIEW_VALUES[0] is "Both".
     */
    final static int SCHEMA_VIEW_BOTH_INDEX = 0;
    /**
     * SCHEMA_VIEW_VALUES[1] is "Native".
     */
    final static int SCHEMA_VIEW_NATIVE_INDEX = 1;
    /**
     * SCHEMA_VIEW_VALUES[2] is "Normalized", the last of 3 entries.
     */
    final static int SCHEMA_VIEW_NORMALIZED_INDEX = 2;

    public static final String SCOPE = "Scope";
    public static final String SECRET_KEY = "SecretKey";
    public static final String SECURE_RANDOM_ALGORITHM = "SecureRandomAlgorithm";
    public static final String SECURITY_TOKEN = "SecurityToken";
    public static final String SERVER_IDLE_TIMEOUT = "ServerIdleTimeout";
    public static final String SERVER_LAUNCH_TIMEOUT = "ServerLaunchTimeout";
    /**
     * All lowercase. Keep it as written.
     */
    public static final String SERVER_NAME = "servername";
    public static final String SERVER_PATH = "ServerPath";
    public static final String SERVER_PORT_NUMBER = "ServerPortNumber";
    public static final String SERVER_PROXY_HOST = "ServerProxyHost";
    public static final String SERVER_PROXY_PASSWORD = "ServerProxyPassword";
    public static final String SERVER_PROXY_PORT = "ServerProxyPort";
    public static final String SERVER_PROXY_USER = "ServerProxyUser";
    public static final String SERVICE_NAME = "ServiceName";
    /**
     * Lowercase first letter, unlike the SERVICE_NAME key just above.
     */
    public static final String SERVICE_PRINCIPAL_NAME = "servicePrincipalName";
    public static final String SIGNATURE_METHOD = "SignatureMethod";
    public static final String SPY_ATTRIBUTES = "SpyAttributes";
    public static final String SQL_ENGINE_MODE = "SQLEngineMode";
    /**
     * The SQL_ENGINE_* texts are gathered in SQL_ENGINE_VALUES. "Auto" is the same text as
     * AUTH_AUTO and OAUTH_PROMPT_AUTO.
     */
    public static final String SQL_ENGINE_AUTO = "Auto";
    public static final String SQL_ENGINE_SERVER = "Server";
    public static final String SQL_ENGINE_DIRECT = "Direct";
    public static final String SQL_ENGINE_BROKER = "Broker";
    public static final String SQL_ENGINE_DIRECT_SERIAL = "DirectSerial";

    /**
     * Five entries. This order fixes SQL_ENGINE_*_INDEX, from Auto at 0 through DirectSerial at 4.
     */
    final static String [] SQL_ENGINE_VALUES =
    {SQL_ENGINE_AUTO, SQL_ENGINE_SERVER, SQL_ENGINE_DIRECT, SQL_ENGINE_BROKER, SQL_ENGINE_DIRECT_SERIAL};

    /**
     * SQL_ENGINE_VALUES[0] is "Auto".
     */
    final static int SQL_ENGINE_AUTO_INDEX = 0;
    /**
     * SQL_ENGINE_VALUES[1] is "Server".
     */
    final static int SQL_ENGINE_SERVER_INDEX = 1;
    /**
     * SQL_ENGINE_VALUES[2] is "Direct".
     */
    final static int SQL_ENGINE_DIRECT_INDEX = 2;
    /**
     * SQL_ENGINE_VALUES[3] is "Broker".
     */
    final static int SQL_ENGINE_BROKER_INDEX = 3;
    /**
     * SQL_ENGINE_VALUES[4] is "DirectSerial", the highest slot and one below the array length of
     * 5.
     */
    final static int SQL_ENGINE_DIRECT_SERIAL_INDEX = 4;

    /**
     * Property key: SQL service.
     */
    public static final String SQL_SERVICE = "SQLService";

    /**
     * Property key: Statement call limit.
     */
    public static final String STMT_CALL_LIMIT = "StmtCallLimit";

    /**
     * Property key: Statement call limit behavior.
     */
    public static final String STMT_CALL_LIMIT_BEHAVIOR = "StmtCallLimitBehavior";

    /**
     * Property value: "Unused".
     */
    public static final String STMT_CALL_LIMIT_UNUSED = "Unused";

    /**
     * Property value: "ErrorAlways".
     */
    public static final String STMT_CALL_LIMIT_ERROR_ALWAYS = "ErrorAlways";

    /**
     * Property value: "ReturnResults".
     */
    public static final String STMT_CALL_LIMIT_RETURN_RESULTS = "ReturnResults";

    /**
     * List of valid values for Statement Call Limit Behavior.
     */
    final static String [] STMT_CALL_LIMIT_VALUES =
    {STMT_CALL_LIMIT_UNUSED, STMT_CALL_LIMIT_ERROR_ALWAYS, STMT_CALL_LIMIT_RETURN_RESULTS};

    /**
     * Value STMT_CALL_LIMIT_UNUSED_INDEX.
     */
    final static int STMT_CALL_LIMIT_UNUSED_INDEX = 0;

    /**
     * Value STMT_CALL_LIMIT_ERROR_ALWAYS_INDEX.
     */
    final static int STMT_CALL_LIMIT_ERROR_ALWAYS_INDEX = 1;

    /**
     * Value STMT_CALL_LIMIT_RETURN_RESULTS_INDEX.
     */
    final static int STMT_CALL_LIMIT_RETURN_RESULTS_INDEX = 2;

    /**
     * Property key: String truncation method.
     */
    public static final String STRING_TRUNCATION_METHOD = "StringTruncationMethod";

    /**
     * Property value: "Keep".
     */
    public static final String STRING_TRUNCATION_KEEP = "Keep";

    /**
     * Property value: "AsNull".
     */
    public static final String STRING_TRUNCATION_AS_NULL = "AsNull";

    /**
     * Property value: "Truncate".
     */
    public static final String STRING_TRUNCATION_TRUNCATE = "Truncate";

    /**
     * Property value: "Error".
     */
    public static final String STRING_TRUNCATION_ERROR = "Error";

    /**
     * List of String Truncation Method values.
     */
    final static String [] STRING_TRUNCATION_VALUES =
    {STRING_TRUNCATION_KEEP, STRING_TRUNCATION_AS_NULL,
            STRING_TRUNCATION_TRUNCATE, STRING_TRUNCATION_ERROR};

    /**
     * Value STRING_TRUNCATION_KEEP_INDEX.
     */
    final static int STRING_TRUNCATION_KEEP_INDEX = 0;

    /**
     * Value STRING_TRUNCATION_AS_NULL_INDEX.
     */
    final static int STRING_TRUNCATION_AS_NULL_INDEX = 1;

    /**
     * Value STRING_TRUNCATION_TRUNCATE_INDEX.
     */
    final static int STRING_TRUNCATION_TRUNCATE_INDEX = 2;

    /**
     * Value STRING_TRUNCATION_ERROR_INDEX.
     */
    final static int STRING_TRUNCATION_ERROR_INDEX = 3;

    /**
     * Property key: String truncation method for writes.
     */
    public static final String STRING_TRUNCATION_METHOD_FOR_WRITES = "StringTruncationMethodForWrites";

    /**
     * Property value: "Keep".
     */
    public static final String STRING_TRUNCATION_WRITES_KEEP = "Keep";

    /**
     * Property value: "Error".
     */
    public static final String STRING_TRUNCATION_WRITES_ERROR = "Error";

    /**
     * List of String Truncation Method for Writes values.
     */
    final static String [] STRING_TRUNCATION_WRITES_VALUES =
    {STRING_TRUNCATION_WRITES_KEEP, STRING_TRUNCATION_WRITES_ERROR};

    /**
     * Value STRING_TRUNCATION_WRITES_KEEP_INDEX.
     */
    final static int STRING_TRUNCATION_WRITES_KEEP_INDEX = 0;

    /**
     * Value STRING_TRUNCATION_WRITES_ERROR_INDEX.
     */
    final static int STRING_TRUNCATION_WRITES_ERROR_INDEX = 1;

    /**
     * Property key: Timestamp factor.
     */
    public static final String TIMESTAMP_FACTOR = "TimestampFactor";

    /**
     * Property key: Token URI.
     */
    public static final String TOKEN_URI = "TokenURI";

    /**
     * Property key: Transaction mode.
     */
    public static final String TRANSACTION_MODE = "TransactionMode";

    /**
     * Property value: "NoTransactions".
     */
    public static final String TRANSACTION_NONE = "NoTransactions";

    /**
     * Property value: "Ignore".
     */
    public static final String TRANSACTION_IGNORE = "Ignore";

    /**
     * Property value: "BatchEmulated".
     */
    public static final String TRANSACTION_BATCH_EMULATED = "BatchEmulated";

    /**
     * Property value: "Full".
     */
    public static final String TRANSACTION_FULL = "Full";

    /**
     * List of Transaction Mode values.
     */
    final static String [] TRANSACTION_VALUES =
    {TRANSACTION_NONE, TRANSACTION_IGNORE, TRANSACTION_BATCH_EMULATED,
            TRANSACTION_FULL};

    /**
     * Value TRANSACTION_NONE_INDEX.
     */
    final static int TRANSACTION_NONE_INDEX = 0;

    /**
     * Value TRANSACTION_IGNORE_INDEX.
     */
    final static int TRANSACTION_IGNORE_INDEX = 1;

    /**
     * Value TRANSACTION_BATCH_EMULATED_INDEX.
     */
    final static int TRANSACTION_BATCH_EMULATED_INDEX = 2;

    /**
     * Value TRANSACTION_FULL_INDEX.
     */
    final static int TRANSACTION_FULL_INDEX = 3;

    /**
     * Keys without Javadoc again. The string is the key name, so spelling and case matter.
     */
    public static final String TRUSTSTORE = "Truststore";
    public static final String TRUSTSTORE_PASSWORD = "TruststorePassword";
    public static final String USER = "User";
    public static final String USER_AGENT = "UserAgent";
    public static final String USE_SYSTEM_PROXY_OPTIONS = "UseSystemProxyOptions";
    public static final String VALIDATE_IS_CLOSED = "ValidateIsClosed";
    public static final String VALIDATE_SERVER_CERTIFICATE = "ValidateServerCertificate";
    public static final String WORKAROUNDS = "Workarounds";
    public static final String WORKAROUNDS2 = "Workarounds2";
    public static final String WS_COMPRESS_DATA = "WSCompressData";
    /**
     * The WS_COMPRESS_DATA_* texts are gathered in WS_COMPRESS_DATA_VALUES.
     */
    public static final String WS_COMPRESS_DATA_COMPRESS = "Compress";
    /**
     * Same text as AUTH_NONE and OAUTH_PROMPT_NONE.
     */
    public static final String WS_COMPRESS_DATA_NONE = "None";

    /**
     * Compress sits at slot 0 and None at slot 1. The indices below depend on this order.
     */
    final static String [] WS_COMPRESS_DATA_VALUES =
    {WS_COMPRESS_DATA_COMPRESS, WS_COMPRESS_DATA_NONE};

    /**
     * WS_COMPRESS_DATA_VALUES[0] is "Compress".
     */
    final static int WS_COMPRESS_DATA_COMPRESS_INDEX = 0;
    /**
     * WS_COMPRESS_DATA_VALUES[1] is "None", the last of 2 entries.
     */
    final static int WS_COMPRESS_DATA_NONE_INDEX = 1;

    public static final String WS_FETCH_SIZE = "WSFetchSize";
    public static final String WS_POOL_SIZE = "WSPoolSize";
    public static final String WS_RETRY_COUNT = "WSRetryCount";
    public static final String WS_TIMEOUT = "WSTimeout";
}
