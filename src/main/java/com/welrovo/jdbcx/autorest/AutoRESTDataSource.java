/*
 * Holds the connection settings for a REST-backed data source built on PhoenixDataSource, and
 * exposes each one through bean getters and setters. Several settings also have deprecated
 * accessor names that read and write the same field. Two overrides pass the settings on to the
 * superclass machinery. implAddProperties calls the superclass first, then writes each setting
 * into a JNDI Reference, usually skipping a setting that still holds its default.
 * implGetPropertyNameValuePairs appends every setting, defaults included, to the superclass's
 * name/value text. Both overrides use the same property key for each field, and the isDifferent
 * overloads decide, per type, whether a value has moved off its default.
 */
package com.welrovo.jdbcx.autorest;

import com.welrovo.jdbc.autorest.phoenix.jdbcx.PhoenixDataSource;

import java.net.URI;
import java.sql.SQLException;

import javax.naming.Reference;

/**
 * upsertReference and append are called unqualified and are not defined here, so they come from
 * PhoenixDataSource. This class adds fields, maps each one to a property key, and provides
 * accessors for them.
 */
public class AutoRESTDataSource extends PhoenixDataSource {

    private static final long serialVersionUID = 1L;

    /**
     * The fields have package access, so code in this package can set them directly and bypass the
     * setters. Every field uses a wrapper type, so it can hold null, and it starts as null unless
     * an initializer is given.
     */
    String accessKey;
    String accessToken;
    String authHeader;
    String authParam;
    String oauthAuthUri;
    /**
     * Each initializer from here on also serves as the default. implAddProperties compares against
     * a matching literal, so changing a value here without changing that literal makes the key
     * appear in the Reference even when nobody set it.
     */
    Integer brokerIdleTimeout = 600;
    Integer brokerPingInterval = 30;
    Integer brokerPortNumber = 1183;
    String claimsIssuer;
    String claimsSubject;
    /**
     * Only the exact text "Default" counts as unchanged, because the string check uses equals and
     * is case-sensitive.
     */
    String clientCredentialsMode = "Default";
    String clientId;
    String clientSecret;
    String customAuthParams;
    String debugPlayback;
    String debugRecord;
    String defaultQueryOptions;
    Boolean enableLogging = false;
    Boolean enableLoginPrompt = false;
    /**
     * Its property key starts with a lowercase letter in both overrides, unlike almost every other
     * key. Keep both spellings identical.
     */
    String encryptionMethod = "SSL";
    Integer fetchSize = 100;
    Integer fileTransferPartSize = 0;
    URI healthUri;
    Integer inValuesLimit = 100;
    String jwtCertAlias;
    String jwtCertPassword;
    String jwtCertStore;
    String oauthLogoffUri;
    Integer maxConnectionsPerServer = 1024;
    String oauthCode;
    String oauthPrompt = "None";
    String oauthState;
    Integer readAheadThreads = 0;
    Boolean readOnly = false;
    String oauthRedirUri;
    Boolean refreshDirtyCache = true;
    String refreshToken;
    String regionName;
    Boolean returnTokens = false;
    /**
     * The default here is -1, not 0. implAddProperties leaves out only -1, so 0 is a real setting
     * and gets written as "0".
     */
    Integer samplingFailureTolerance = -1;
    String oauthScope;
    String secretKey;
    String securityToken;
    Integer serverIdleTimeout = 300;
    Integer serverLaunchTimeout = 30;
    String serviceName;
    String sqlEngineMode = "Auto";
    Integer stmtCallLimit = 0;
    String stmtCallLimitBehavior = "ErrorAlways";
    String oauthTokenUri;
    String transactionMode = "NoTransactions";
    Integer wsFetchSize = 2000;
    Integer wsPoolSize = 1;
    Integer wsRetryCount = 5;
    Integer wsTimeout = 120;
    URI restConfiguration;
    /**
     * Stored as text rather than a number, so a value such as "1.5x" passes through unparsed. The
     * default check is an exact string comparison.
     */
    String defaultBinarySize = "1.5x";
    String defaultVarcharSize = "1.5x";
    Boolean detectBinaryTypes = true;
    String jsonRoot;
    String jsonType = "JSON";
    String keywordConflictSuffix = "_";
    Integer maxBinarySize = 4000;
    Integer maxVarcharSize = 4000;
    Integer minBinarySize = 1;
    Integer minVarcharSize = 64;
    String positionColumnName = "position";
    String qualifyNormalizedNames = "No";
    URI sampleUri;
    Boolean showInternalTables = true;
    String specialCharBehavior = "Strip";
    String sampleTablename;
    /**
     * This is the only Double setting. implAddProperties tests it with != 0.0 instead of calling
     * an isDifferent overload, so the comparison is numeric and -0.0 also counts as the default,
     * because -0.0 == 0.0 in Java.
     */
    Double typeThreshold = 0.0;
    Boolean upperCaseIdentifiers = true;
    /**
     * Written under the lowercase key "authenticationMethod", like encryptionMethod.
     */
    String authenticationMethod = "None";

    @Override
    protected void implAddProperties(Reference ref) {
        // The superclass writes its own properties into the Reference first. The calls below then
        // add this class's keys to the same Reference.
        super.implAddProperties(ref);
        // A setting with no initializer has no default to compare against, so it goes to
        // upsertReference on every call, null included. What happens to a null value is decided
        // inside upsertReference.
        upsertReference(ref, "AccessKey", this.accessKey);
        upsertReference(ref, "AccessToken", this.accessToken);
        upsertReference(ref, "AuthHeader", this.authHeader);
        upsertReference(ref, "AuthParam", this.authParam);
        upsertReference(ref, "AuthURI", this.oauthAuthUri);
        // The literal here must equal the initializer of brokerIdleTimeout. A null field counts as
        // different and is passed on as null.
        if (isDifferent(600, this.brokerIdleTimeout)) {
            // Example: if brokerIdleTimeout is 900, the check passes and the key receives the text
            // "900". If it is left at 600, the key is never touched, so the Reference stays
            // exactly as the superclass left it.
            upsertReference(ref, "BrokerIdleTimeout", this.brokerIdleTimeout == null ? null : this.brokerIdleTimeout.toString());
        }
        if (isDifferent(30, this.brokerPingInterval)) {
            upsertReference(ref, "BrokerPingInterval", this.brokerPingInterval == null ? null : this.brokerPingInterval.toString());
        }
        if (isDifferent(1183, this.brokerPortNumber)) {
            upsertReference(ref, "BrokerPortNumber", this.brokerPortNumber == null ? null : this.brokerPortNumber.toString());
        }
        upsertReference(ref, "ClaimsIssuer", this.claimsIssuer);
        upsertReference(ref, "ClaimsSubject", this.claimsSubject);
        // String defaults compare case-sensitively. "default" in lowercase is therefore written
        // out, and only "Default" is skipped.
        if (isDifferent("Default", this.clientCredentialsMode)) {
            upsertReference(ref, "ClientCredentialsMode", this.clientCredentialsMode);
        }
        upsertReference(ref, "ClientID", this.clientId);
        upsertReference(ref, "ClientSecret", this.clientSecret);
        upsertReference(ref, "CustomAuthParams", this.customAuthParams);
        upsertReference(ref, "DebugPlayback", this.debugPlayback);
        upsertReference(ref, "DebugRecord", this.debugRecord);
        upsertReference(ref, "DefaultQueryOptions", this.defaultQueryOptions);
        // Example: after setEnableLogging(true) the key gets "true". Boolean.FALSE unboxes to
        // false, matches the default, and nothing is written.
        if (isDifferent(false, this.enableLogging)) {
            upsertReference(ref, "EnableLogging", this.enableLogging == null ? null : this.enableLogging.toString());
        }
        if (isDifferent(false, this.enableLoginPrompt)) {
            upsertReference(ref, "EnableLoginPrompt", this.enableLoginPrompt == null ? null : this.enableLoginPrompt.toString());
        }
        if (isDifferent("SSL", this.encryptionMethod)) {
            // The lowercase key must match the one used in implGetPropertyNameValuePairs, so that
            // the two outputs name the setting the same way.
            upsertReference(ref, "encryptionMethod", this.encryptionMethod);
        }
        if (isDifferent(100, this.fetchSize)) {
            upsertReference(ref, "FetchSize", this.fetchSize == null ? null : this.fetchSize.toString());
        }
        if (isDifferent(0, this.fileTransferPartSize)) {
            upsertReference(ref, "FileTransferPartSize", this.fileTransferPartSize == null ? null : this.fileTransferPartSize.toString());
        }
        // A URI setting is stored as its toString form, and a null URI is passed on as null
        // without calling toString. The same pattern is used for Config and Sample.
        upsertReference(ref, "HealthURI", this.healthUri == null ? null : this.healthUri.toString());
        if (isDifferent(100, this.inValuesLimit)) {
            upsertReference(ref, "InValuesLimit", this.inValuesLimit == null ? null : this.inValuesLimit.toString());
        }
        upsertReference(ref, "JWTCertAlias", this.jwtCertAlias);
        upsertReference(ref, "JWTCertPassword", this.jwtCertPassword);
        upsertReference(ref, "JWTCertStore", this.jwtCertStore);
        upsertReference(ref, "LogoffURI", this.oauthLogoffUri);
        if (isDifferent(1024, this.maxConnectionsPerServer)) {
            upsertReference(ref, "MaxConnectionsPerServer", this.maxConnectionsPerServer == null ? null : this.maxConnectionsPerServer.toString());
        }
        upsertReference(ref, "OAuthCode", this.oauthCode);
        if (isDifferent("None", this.oauthPrompt)) {
            upsertReference(ref, "OAuthPrompt", this.oauthPrompt);
        }
        upsertReference(ref, "OAuthState", this.oauthState);
        if (isDifferent(0, this.readAheadThreads)) {
            // Several keys follow the public accessor name rather than the field name: "ReadAhead"
            // for readAheadThreads, and likewise Region, Config, DetectBinary, PositionName, Table
            // and Threshold. Keep the keys in step with the non-deprecated setter names.
            upsertReference(ref, "ReadAhead", this.readAheadThreads == null ? null : this.readAheadThreads.toString());
        }
        if (isDifferent(false, this.readOnly)) {
            upsertReference(ref, "ReadOnly", this.readOnly == null ? null : this.readOnly.toString());
        }
        upsertReference(ref, "RedirectURI", this.oauthRedirUri);
        if (isDifferent(true, this.refreshDirtyCache)) {
            upsertReference(ref, "RefreshDirtyCache", this.refreshDirtyCache == null ? null : this.refreshDirtyCache.toString());
        }
        upsertReference(ref, "RefreshToken", this.refreshToken);
        upsertReference(ref, "Region", this.regionName);
        if (isDifferent(false, this.returnTokens)) {
            upsertReference(ref, "ReturnTokens", this.returnTokens == null ? null : this.returnTokens.toString());
        }
        // Example: -1 matches the default and is skipped, while 0 differs and is written as "0".
        if (isDifferent(-1, this.samplingFailureTolerance)) {
            upsertReference(ref, "SamplingFailureTolerance", this.samplingFailureTolerance == null ? null : this.samplingFailureTolerance.toString());
        }
        upsertReference(ref, "Scope", this.oauthScope);
        upsertReference(ref, "SecretKey", this.secretKey);
        upsertReference(ref, "SecurityToken", this.securityToken);
        if (isDifferent(300, this.serverIdleTimeout)) {
            upsertReference(ref, "ServerIdleTimeout", this.serverIdleTimeout == null ? null : this.serverIdleTimeout.toString());
        }
        if (isDifferent(30, this.serverLaunchTimeout)) {
            upsertReference(ref, "ServerLaunchTimeout", this.serverLaunchTimeout == null ? null : this.serverLaunchTimeout.toString());
        }
        upsertReference(ref, "ServiceName", this.serviceName);
        if (isDifferent("Auto", this.sqlEngineMode)) {
            upsertReference(ref, "SQLEngineMode", this.sqlEngineMode);
        }
        if (isDifferent(0, this.stmtCallLimit)) {
            upsertReference(ref, "StmtCallLimit", this.stmtCallLimit == null ? null : this.stmtCallLimit.toString());
        }
        if (isDifferent("ErrorAlways", this.stmtCallLimitBehavior)) {
            upsertReference(ref, "StmtCallLimitBehavior", this.stmtCallLimitBehavior);
        }
        upsertReference(ref, "TokenURI", this.oauthTokenUri);
        if (isDifferent("NoTransactions", this.transactionMode)) {
            upsertReference(ref, "TransactionMode", this.transactionMode);
        }
        if (isDifferent(2000, this.wsFetchSize)) {
            upsertReference(ref, "WSFetchSize", this.wsFetchSize == null ? null : this.wsFetchSize.toString());
        }
        if (isDifferent(1, this.wsPoolSize)) {
            upsertReference(ref, "WSPoolSize", this.wsPoolSize == null ? null : this.wsPoolSize.toString());
        }
        if (isDifferent(5, this.wsRetryCount)) {
            upsertReference(ref, "WSRetryCount", this.wsRetryCount == null ? null : this.wsRetryCount.toString());
        }
        if (isDifferent(120, this.wsTimeout)) {
            upsertReference(ref, "WSTimeout", this.wsTimeout == null ? null : this.wsTimeout.toString());
        }
        // The Config URI has no default, so it always reaches upsertReference, whether or not it
        // is null.
        upsertReference(ref, "Config", this.restConfiguration == null ? null : this.restConfiguration.toString());
        if (isDifferent("1.5x", this.defaultBinarySize)) {
            upsertReference(ref, "DefaultBinarySize", this.defaultBinarySize);
        }
        if (isDifferent("1.5x", this.defaultVarcharSize)) {
            upsertReference(ref, "DefaultVarcharSize", this.defaultVarcharSize);
        }
        if (isDifferent(true, this.detectBinaryTypes)) {
            upsertReference(ref, "DetectBinary", this.detectBinaryTypes == null ? null : this.detectBinaryTypes.toString());
        }
        upsertReference(ref, "JSONRoot", this.jsonRoot);
        if (isDifferent("JSON", this.jsonType)) {
            upsertReference(ref, "JSONType", this.jsonType);
        }
        if (isDifferent("_", this.keywordConflictSuffix)) {
            upsertReference(ref, "KeywordConflictSuffix", this.keywordConflictSuffix);
        }
        if (isDifferent(4000, this.maxBinarySize)) {
            upsertReference(ref, "MaxBinarySize", this.maxBinarySize == null ? null : this.maxBinarySize.toString());
        }
        if (isDifferent(4000, this.maxVarcharSize)) {
            upsertReference(ref, "MaxVarcharSize", this.maxVarcharSize == null ? null : this.maxVarcharSize.toString());
        }
        if (isDifferent(1, this.minBinarySize)) {
            upsertReference(ref, "MinBinarySize", this.minBinarySize == null ? null : this.minBinarySize.toString());
        }
        if (isDifferent(64, this.minVarcharSize)) {
            upsertReference(ref, "MinVarcharSize", this.minVarcharSize == null ? null : this.minVarcharSize.toString());
        }
        if (isDifferent("position", this.positionColumnName)) {
            upsertReference(ref, "PositionName", this.positionColumnName);
        }
        if (isDifferent("No", this.qualifyNormalizedNames)) {
            upsertReference(ref, "QualifyNormalizedNames", this.qualifyNormalizedNames);
        }
        upsertReference(ref, "Sample", this.sampleUri == null ? null : this.sampleUri.toString());
        if (isDifferent(true, this.showInternalTables)) {
            upsertReference(ref, "ShowInternalTables", this.showInternalTables == null ? null : this.showInternalTables.toString());
        }
        if (isDifferent("Strip", this.specialCharBehavior)) {
            upsertReference(ref, "SpecialCharBehavior", this.specialCharBehavior);
        }
        upsertReference(ref, "Table", this.sampleTablename);
        // Example: a threshold of 0.25 is written as "0.25" through Double.toString. Exactly 0.0,
        // or -0.0, leaves the key out.
        if (this.typeThreshold != 0.0) {
            upsertReference(ref, "Threshold", Double.toString(this.typeThreshold));
        }
        if (isDifferent(true, this.upperCaseIdentifiers)) {
            upsertReference(ref, "UppercaseIdentifiers", this.upperCaseIdentifiers == null ? null : this.upperCaseIdentifiers.toString());
        }
        if ((!"AuthenticationMethod".equals(this.authenticationMethod))) {
            upsertReference(ref, "authenticationMethod", this.authenticationMethod);
        }
    }

    // A null value counts as different from the default.
    private static boolean isDifferent(boolean Default, Boolean value) {
        // The comparison runs only after the null check, because || short-circuits. Without that
        // order, unboxing a null Boolean for != would throw a NullPointerException. Example:
        // isDifferent(true, Boolean.TRUE) is false, and isDifferent(true, false) is true.
        return ((value == null)||(Default != value));
    }

    /**
     * Default is an int, so != unboxes value and compares numbers rather than Integer identity.
     * Example: isDifferent(600, 600) is false and isDifferent(600, 900) is true.
     */
    private static boolean isDifferent(int Default, Integer value) {
        return (value== null || Default != value);
    }

    /**
     * equals is called on Default, and every call site passes a non-null literal, so a null value
     * reaches the null check instead of throwing. Example: isDifferent("SSL", "ssl") is true,
     * because equals is case-sensitive.
     */
    private static boolean isDifferent(String Default, String value) {
        return (value == null || (!Default.equals(value)));
    }
    
    @Override
    protected String implGetPropertyNameValuePairs() throws SQLException {
        // Starts from the superclass's pairs, so this class's settings follow them in the returned
        // text.
        StringBuilder propsBuilder = new StringBuilder(super.implGetPropertyNameValuePairs());
        // Unlike implAddProperties, every setting is appended here whether or not it holds its
        // default. How each pair is formatted, and what happens to a null value, is decided by the
        // inherited append.
        append(propsBuilder, "AccessKey", this.accessKey);
        append(propsBuilder, "AccessToken", this.accessToken);
        append(propsBuilder, "AuthHeader", this.authHeader);
        append(propsBuilder, "AuthParam", this.authParam);
        append(propsBuilder, "AuthURI", this.oauthAuthUri);
        // Non-String settings are handed to append as objects. implAddProperties, by contrast,
        // converts them to text itself.
        append(propsBuilder, "BrokerIdleTimeout", this.brokerIdleTimeout);
        append(propsBuilder, "BrokerPingInterval", this.brokerPingInterval);
        append(propsBuilder, "BrokerPortNumber", this.brokerPortNumber);
        append(propsBuilder, "ClaimsIssuer", this.claimsIssuer);
        append(propsBuilder, "ClaimsSubject", this.claimsSubject);
        append(propsBuilder, "ClientCredentialsMode", this.clientCredentialsMode);
        append(propsBuilder, "ClientID", this.clientId);
        append(propsBuilder, "ClientSecret", this.clientSecret);
        append(propsBuilder, "CustomAuthParams", this.customAuthParams);
        append(propsBuilder, "DebugPlayback", this.debugPlayback);
        append(propsBuilder, "DebugRecord", this.debugRecord);
        append(propsBuilder, "DefaultQueryOptions", this.defaultQueryOptions);
        append(propsBuilder, "EnableLogging", this.enableLogging);
        append(propsBuilder, "EnableLoginPrompt", this.enableLoginPrompt);
        // The key starts lowercase here as well, matching implAddProperties.
        append(propsBuilder, "encryptionMethod", this.encryptionMethod);
        append(propsBuilder, "FetchSize", this.fetchSize);
        append(propsBuilder, "FileTransferPartSize", this.fileTransferPartSize);
        append(propsBuilder, "HealthURI", this.healthUri);
        append(propsBuilder, "InValuesLimit", this.inValuesLimit);
        append(propsBuilder, "JWTCertAlias", this.jwtCertAlias);
        append(propsBuilder, "JWTCertPassword", this.jwtCertPassword);
        append(propsBuilder, "JWTCertStore", this.jwtCertStore);
        append(propsBuilder, "LogoffURI", this.oauthLogoffUri);
        append(propsBuilder, "MaxConnectionsPerServer", this.maxConnectionsPerServer);
        append(propsBuilder, "OAuthCode", this.oauthCode);
        append(propsBuilder, "OAuthPrompt", this.oauthPrompt);
        append(propsBuilder, "OAuthState", this.oauthState);
        append(propsBuilder, "ReadAhead", this.readAheadThreads);
        append(propsBuilder, "ReadOnly", this.readOnly);
        append(propsBuilder, "RedirectURI", this.oauthRedirUri);
        append(propsBuilder, "RefreshDirtyCache", this.refreshDirtyCache);
        append(propsBuilder, "RefreshToken", this.refreshToken);
        append(propsBuilder, "Region", this.regionName);
        append(propsBuilder, "ReturnTokens", this.returnTokens);
        append(propsBuilder, "SamplingFailureTolerance", this.samplingFailureTolerance);
        append(propsBuilder, "Scope", this.oauthScope);
        append(propsBuilder, "SecretKey", this.secretKey);
        append(propsBuilder, "SecurityToken", this.securityToken);
        append(propsBuilder, "ServerIdleTimeout", this.serverIdleTimeout);
        append(propsBuilder, "ServerLaunchTimeout", this.serverLaunchTimeout);
        append(propsBuilder, "ServiceName", this.serviceName);
        append(propsBuilder, "SQLEngineMode", this.sqlEngineMode);
        append(propsBuilder, "StmtCallLimit", this.stmtCallLimit);
        append(propsBuilder, "StmtCallLimitBehavior", this.stmtCallLimitBehavior);
        append(propsBuilder, "TokenURI", this.oauthTokenUri);
        append(propsBuilder, "TransactionMode", this.transactionMode);
        append(propsBuilder, "WSFetchSize", this.wsFetchSize);
        append(propsBuilder, "WSPoolSize", this.wsPoolSize);
        append(propsBuilder, "WSRetryCount", this.wsRetryCount);
        append(propsBuilder, "WSTimeout", this.wsTimeout);
        append(propsBuilder, "Config", this.restConfiguration);
        append(propsBuilder, "DefaultBinarySize", this.defaultBinarySize);
        append(propsBuilder, "DefaultVarcharSize", this.defaultVarcharSize);
        append(propsBuilder, "DetectBinary", this.detectBinaryTypes);
        append(propsBuilder, "JSONRoot", this.jsonRoot);
        append(propsBuilder, "JSONType", this.jsonType);
        append(propsBuilder, "KeywordConflictSuffix", this.keywordConflictSuffix);
        append(propsBuilder, "MaxBinarySize", this.maxBinarySize);
        append(propsBuilder, "MaxVarcharSize", this.maxVarcharSize);
        append(propsBuilder, "MinBinarySize", this.minBinarySize);
        append(propsBuilder, "MinVarcharSize", this.minVarcharSize);
        append(propsBuilder, "PositionName", this.positionColumnName);
        append(propsBuilder, "QualifyNormalizedNames", this.qualifyNormalizedNames);
        append(propsBuilder, "Sample", this.sampleUri);
        append(propsBuilder, "ShowInternalTables", this.showInternalTables);
        append(propsBuilder, "SpecialCharBehavior", this.specialCharBehavior);
        append(propsBuilder, "Table", this.sampleTablename);
        append(propsBuilder, "Threshold", this.typeThreshold);
        append(propsBuilder, "UppercaseIdentifiers", this.upperCaseIdentifiers);
        append(propsBuilder, "authenticationMethod", this.authenticationMethod);
        // The result contains the superclass pairs followed by this class's pairs, in the order of
        // the calls above.
        return propsBuilder.toString();
    }

    /**
     * The setters in this class do no validation. Each stores its argument as given, null
     * included, and the matching getter returns that same reference.
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAuthHeader(String authHeader) {
        this.authHeader = authHeader;
    }

    public String getAuthHeader() {
        return authHeader;
    }

    public void setAuthParam(String authParam) {
        this.authParam = authParam;
    }

    public String getAuthParam() {
        return authParam;
    }
    
    /**
     * setAuthURI, setAuthUri and setOauthAuthUri all write oauthAuthUri. Whichever runs last wins,
     * and the value is always emitted under the key "AuthURI".
     */
    public void setAuthURI(String oauthAuthUri) {
        this.oauthAuthUri = oauthAuthUri;
    }
    public String getAuthURI() {
        return oauthAuthUri;
    }
    /**
     * This deprecated alias shares the field with setAuthURI, so nothing is stored separately and
     * no conflict between the names can arise.
     */
    @Deprecated
    public void setAuthUri(String oauthAuthUri) {
        this.oauthAuthUri = oauthAuthUri;
    }
    @Deprecated
    public String getAuthUri() {
        return oauthAuthUri;
    }
    @Deprecated
    public void setOauthAuthUri(String oauthAuthUri) {
        this.oauthAuthUri = oauthAuthUri;
    }
    @Deprecated
    public String getOauthAuthUri() {
        return oauthAuthUri;
    }

    /**
     * Passing 600 makes implAddProperties skip the key, exactly as if the setter had never been
     * called. Passing null does not restore the default, because null counts as a change.
     */
    public void setBrokerIdleTimeout(Integer brokerIdleTimeout) {
        this.brokerIdleTimeout = brokerIdleTimeout;
    }

    public Integer getBrokerIdleTimeout() {
        return brokerIdleTimeout;
    }

    public void setBrokerPingInterval(Integer brokerPingInterval) {
        this.brokerPingInterval = brokerPingInterval;
    }

    public Integer getBrokerPingInterval() {
        return brokerPingInterval;
    }

    /**
     * There is no range check, so any Integer is stored, including values outside the usual TCP
     * port range.
     */
    public void setBrokerPortNumber(Integer brokerPortNumber) {
        this.brokerPortNumber = brokerPortNumber;
    }

    public Integer getBrokerPortNumber() {
        return brokerPortNumber;
    }

    public void setClaimsIssuer(String claimsIssuer) {
        this.claimsIssuer = claimsIssuer;
    }

    public String getClaimsIssuer() {
        return claimsIssuer;
    }

    public void setClaimsSubject(String claimsSubject) {
        this.claimsSubject = claimsSubject;
    }

    public String getClaimsSubject() {
        return claimsSubject;
    }

    /**
     * Only the exact text "Default" keeps this setting out of the Reference.
     */
    public void setClientCredentialsMode(String clientCredentialsMode) {
        this.clientCredentialsMode = clientCredentialsMode;
    }

    public String getClientCredentialsMode() {
        return clientCredentialsMode;
    }

    /**
     * setClientID and the deprecated setClientId write the same field, and both lead to the single
     * key "ClientID".
     */
    public void setClientID(String clientId) {
        this.clientId = clientId;
    }

    public String getClientID() {
        return clientId;
    }

    @Deprecated
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Deprecated
    public String getClientId() {
        return clientId;
    }

    /**
     * The secret is kept as a plain String. It is copied into the Reference unconditionally and is
     * also included in the name/value text.
     */
    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setCustomAuthParams(String customAuthParams) {
        this.customAuthParams = customAuthParams;
    }

    public String getCustomAuthParams() {
        return customAuthParams;
    }

    public void setDebugPlayback(String debugPlayback) {
        this.debugPlayback = debugPlayback;
    }

    public String getDebugPlayback() {
        return debugPlayback;
    }

    public void setDebugRecord(String debugRecord) {
        this.debugRecord = debugRecord;
    }

    public String getDebugRecord() {
        return debugRecord;
    }

    public void setDefaultQueryOptions(String defaultQueryOptions) {
        this.defaultQueryOptions = defaultQueryOptions;
    }

    public String getDefaultQueryOptions() {
        return defaultQueryOptions;
    }

    /**
     * Passing false has the same effect on the Reference as never calling the setter. Passing null
     * causes the key to be written.
     */
    public void setEnableLogging(Boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    public Boolean getEnableLogging() {
        return enableLogging;
    }

    public void setEnableLoginPrompt(Boolean enableLoginPrompt) {
        this.enableLoginPrompt = enableLoginPrompt;
    }

    public Boolean getEnableLoginPrompt() {
        return enableLoginPrompt;
    }

    /**
     * Any text other than exactly "SSL" is written out under the lowercase key.
     */
    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    /**
     * The default is 100, and only that exact number is left out of the Reference.
     */
    public void setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize;
    }

    public Integer getFetchSize() {
        return fetchSize;
    }

    /**
     * The default is 0, so setting 0 again removes nothing but also adds no key.
     */
    public void setFileTransferPartSize(Integer fileTransferPartSize) {
        this.fileTransferPartSize = fileTransferPartSize;
    }

    public Integer getFileTransferPartSize() {
        return fileTransferPartSize;
    }
    
    /**
     * The URI object is stored by reference, and setHealthUri writes the same field.
     */
    public void setHealthURI(URI healthUri) {
        this.healthUri = healthUri;
    }
    public URI getHealthURI() {
        return healthUri;
    }
    @Deprecated
    public void setHealthUri(URI healthUri) {
        this.healthUri = healthUri;
    }
    @Deprecated
    public URI getHealthUri() {
        return healthUri;
    }

    public void setInValuesLimit(Integer inValuesLimit) {
        this.inValuesLimit = inValuesLimit;
    }

    public Integer getInValuesLimit() {
        return inValuesLimit;
    }

    /**
     * The uppercase JWT accessors are the current names. Their deprecated mixed-case twins just
     * below read and write the same fields.
     */
    public void setJWTCertAlias(String jwtCertAlias) {
        this.jwtCertAlias = jwtCertAlias;
    }

    public String getJWTCertAlias() {
        return jwtCertAlias;
    }

    @Deprecated
    public void setJwtCertAlias(String jwtCertAlias) {
        this.jwtCertAlias = jwtCertAlias;
    }

    @Deprecated
    public String getJwtCertAlias() {
        return jwtCertAlias;
    }

    public void setJWTCertPassword(String jwtCertPassword) {
        this.jwtCertPassword = jwtCertPassword;
    }

    public String getJWTCertPassword() {
        return jwtCertPassword;
    }

    @Deprecated
    public void setJwtCertPassword(String jwtCertPassword) {
        this.jwtCertPassword = jwtCertPassword;
    }

    @Deprecated
    public String getJwtCertPassword() {
        return jwtCertPassword;
    }

    public void setJWTCertStore(String jwtCertStore) {
        this.jwtCertStore = jwtCertStore;
    }

    public String getJWTCertStore() {
        return jwtCertStore;
    }

    @Deprecated
    public void setJwtCertStore(String jwtCertStore) {
        this.jwtCertStore = jwtCertStore;
    }

    @Deprecated
    public String getJwtCertStore() {
        return jwtCertStore;
    }
    
    /**
     * Three setter names share oauthLogoffUri, and the last call wins. The key is always
     * "LogoffURI".
     */
    public void setLogoffURI(String oauthLogoffUri) {
        this.oauthLogoffUri = oauthLogoffUri;
    }
    public String getLogoffURI() {
        return oauthLogoffUri;
    }
    @Deprecated
    public void setLogoffUri(String oauthLogoffUri) {
        this.oauthLogoffUri = oauthLogoffUri;
    }
    @Deprecated
    public String getLogoffUri() {
        return oauthLogoffUri;
    }
    @Deprecated
    public void setOauthLogoffUri(String oauthLogoffUri) {
        this.oauthLogoffUri = oauthLogoffUri;
    }
    @Deprecated
    public String getOauthLogoffUri() {
        return oauthLogoffUri;
    }

    /**
     * The default is 1024, and only that exact number is skipped by implAddProperties.
     */
    public void setMaxConnectionsPerServer(Integer maxConnectionsPerServer) {
        this.maxConnectionsPerServer = maxConnectionsPerServer;
    }

    public Integer getMaxConnectionsPerServer() {
        return maxConnectionsPerServer;
    }
    
    /**
     * setOAuthCode, setCode and setOauthCode all write oauthCode, which has no default and is
     * always passed to the Reference.
     */
    public void setOAuthCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }
    public String getOAuthCode() {
        return oauthCode;
    }
    @Deprecated
    public void setCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }
    @Deprecated
    public String getCode() {
        return oauthCode;
    }
    @Deprecated
    public void setOauthCode(String oauthCode) {
        this.oauthCode = oauthCode;
    }
    @Deprecated
    public String getOauthCode() {
        return oauthCode;
    }
    
    /**
     * Only the exact text "None" is treated as the default here. All three accessor names act on
     * oauthPrompt.
     */
    public void setOAuthPrompt(String oauthPrompt) {
        this.oauthPrompt = oauthPrompt;
    }
    public String getOAuthPrompt() {
        return oauthPrompt;
    }
    @Deprecated
    public void setPrompt(String oauthPrompt) {
        this.oauthPrompt = oauthPrompt;
    }
    @Deprecated
    public String getPrompt() {
        return oauthPrompt;
    }
    @Deprecated
    public void setOauthPrompt(String oauthPrompt) {
        this.oauthPrompt = oauthPrompt;
    }
    @Deprecated
    public String getOauthPrompt() {
        return oauthPrompt;
    }

    /**
     * setOAuthState, setState and setOauthState share one field, and it is emitted under
     * "OAuthState".
     */
    public void setOAuthState(String oauthState) {
        this.oauthState = oauthState;
    }
    public String getOAuthState() {
        return oauthState;
    }
    @Deprecated
    public void setState(String oauthState) {
        this.oauthState = oauthState;
    }
    @Deprecated
    public String getState() {
        return oauthState;
    }
    @Deprecated
    public void setOauthState(String oauthState) {
        this.oauthState = oauthState;
    }
    @Deprecated
    public String getOauthState() {
        return oauthState;
    }
    
    /**
     * The current accessor name matches the key "ReadAhead". Setting 0 makes implAddProperties
     * leave the key out.
     */
    public void setReadAhead(Integer readAheadThreads) {
        this.readAheadThreads = readAheadThreads;
    }
    public Integer getReadAhead() {
        return readAheadThreads;
    }
    @Deprecated
    public void setReadAheadThreads(Integer readAheadThreads) {
        this.readAheadThreads = readAheadThreads;
    }
    @Deprecated
    public Integer getReadAheadThreads() {
        return readAheadThreads;
    }

    /**
     * False is the default, and only a non-false value or null reaches the Reference.
     */
    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }
    
    /**
     * All three redirect accessors write oauthRedirUri, and the value always goes out under
     * "RedirectURI".
     */
    public void setRedirectURI(String oauthRedirUri) {
        this.oauthRedirUri = oauthRedirUri;
    }
    public String getRedirectURI() {
        return oauthRedirUri;
    }
    @Deprecated
    public void setRedirUri(String oauthRedirUri) {
        this.oauthRedirUri = oauthRedirUri;
    }
    @Deprecated
    public String getRedirUri() {
        return oauthRedirUri;
    }
    @Deprecated
    public void setOauthRedirUri(String oauthRedirUri) {
        this.oauthRedirUri = oauthRedirUri;
    }
    @Deprecated
    public String getOauthRedirUri() {
        return oauthRedirUri;
    }

    /**
     * This Boolean defaults to true, so only false or null is written out.
     */
    public void setRefreshDirtyCache(Boolean refreshDirtyCache) {
        this.refreshDirtyCache = refreshDirtyCache;
    }

    public Boolean getRefreshDirtyCache() {
        return refreshDirtyCache;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * setRegion and setRegionName write the same field. The key "Region" follows the current name.
     */
    public void setRegion(String regionName) {
        this.regionName = regionName;
    }

    public String getRegion() {
        return regionName;
    }

    @Deprecated
    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Deprecated
    public String getRegionName() {
        return regionName;
    }

    /**
     * The default is false, and setting true causes "ReturnTokens" to be written as "true".
     */
    public void setReturnTokens(Boolean returnTokens) {
        this.returnTokens = returnTokens;
    }

    public Boolean getReturnTokens() {
        return returnTokens;
    }

    public void setSamplingFailureTolerance(Integer samplingFailureTolerance) {
        this.samplingFailureTolerance = samplingFailureTolerance;
    }

    public Integer getSamplingFailureTolerance() {
        return samplingFailureTolerance;
    }

    /**
     * setScope and setOauthScope share oauthScope, which is emitted under "Scope".
     */
    public void setScope(String oauthScope) {
        this.oauthScope = oauthScope;
    }
    public String getScope() {
        return oauthScope;
    }
    @Deprecated
    public void setOauthScope(String oauthScope) {
        this.oauthScope = oauthScope;
    }
    @Deprecated
    public String getOauthScope() {
        return oauthScope;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    /**
     * The default is 300. Any other value, including 0, is written as text.
     */
    public void setServerIdleTimeout(Integer serverIdleTimeout) {
        this.serverIdleTimeout = serverIdleTimeout;
    }

    public Integer getServerIdleTimeout() {
        return serverIdleTimeout;
    }

    /**
     * The default is 30, the same number as brokerPingInterval, but the two are compared
     * separately.
     */
    public void setServerLaunchTimeout(Integer serverLaunchTimeout) {
        this.serverLaunchTimeout = serverLaunchTimeout;
    }

    public Integer getServerLaunchTimeout() {
        return serverLaunchTimeout;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Only the exact text "Auto" is skipped by implAddProperties.
     */
    public void setSQLEngineMode(String sqlEngineMode) {
        this.sqlEngineMode = sqlEngineMode;
    }

    public String getSQLEngineMode() {
        return sqlEngineMode;
    }

    /**
     * 0 is the default, and any non-zero limit is written as its decimal text.
     */
    public void setStmtCallLimit(Integer stmtCallLimit) {
        this.stmtCallLimit = stmtCallLimit;
    }

    public Integer getStmtCallLimit() {
        return stmtCallLimit;
    }

    /**
     * Only the exact text "ErrorAlways" is treated as unchanged.
     */
    public void setStmtCallLimitBehavior(String stmtCallLimitBehavior) {
        this.stmtCallLimitBehavior = stmtCallLimitBehavior;
    }

    public String getStmtCallLimitBehavior() {
        return stmtCallLimitBehavior;
    }

    /**
     * All three token accessors write oauthTokenUri, and the key is always "TokenURI".
     */
    public void setTokenURI(String oauthTokenUri) {
        this.oauthTokenUri = oauthTokenUri;
    }
    public String getTokenURI() {
        return oauthTokenUri;
    }
    @Deprecated
    public void setTokenUri(String oauthTokenUri) {
        this.oauthTokenUri = oauthTokenUri;
    }
    @Deprecated
    public String getTokenUri() {
        return oauthTokenUri;
    }
    @Deprecated
    public void setOauthTokenUri(String oauthTokenUri) {
        this.oauthTokenUri = oauthTokenUri;
    }
    @Deprecated
    public String getOauthTokenUri() {
        return oauthTokenUri;
    }

    /**
     * Only the exact text "NoTransactions" keeps this key out of the Reference.
     */
    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    /**
     * The uppercase WS accessors are current. The mixed-case ones below are deprecated aliases for
     * the same fields.
     */
    public void setWSFetchSize(Integer wsFetchSize) {
        this.wsFetchSize = wsFetchSize;
    }

    public Integer getWSFetchSize() {
        return wsFetchSize;
    }

    @Deprecated
    public void setWsFetchSize(Integer wsFetchSize) {
        this.wsFetchSize = wsFetchSize;
    }

    @Deprecated
    public Integer getWsFetchSize() {
        return wsFetchSize;
    }

    /**
     * The default pool size is 1, and only that exact number is skipped.
     */
    public void setWSPoolSize(Integer wsPoolSize) {
        this.wsPoolSize = wsPoolSize;
    }

    public Integer getWSPoolSize() {
        return wsPoolSize;
    }

    @Deprecated
    public void setWsPoolSize(Integer wsPoolSize) {
        this.wsPoolSize = wsPoolSize;
    }

    @Deprecated
    public Integer getWsPoolSize() {
        return wsPoolSize;
    }

    /**
     * The default is 5 retries. 0 differs from 5 and is therefore written.
     */
    public void setWSRetryCount(Integer wsRetryCount) {
        this.wsRetryCount = wsRetryCount;
    }

    public Integer getWSRetryCount() {
        return wsRetryCount;
    }

    @Deprecated
    public void setWsRetryCount(Integer wsRetryCount) {
        this.wsRetryCount = wsRetryCount;
    }

    @Deprecated
    public Integer getWsRetryCount() {
        return wsRetryCount;
    }

    /**
     * The default is 120, and only that number is left out of the Reference.
     */
    public void setWSTimeout(Integer wsTimeout) {
        this.wsTimeout = wsTimeout;
    }

    public Integer getWSTimeout() {
        return wsTimeout;
    }

    @Deprecated
    public void setWsTimeout(Integer wsTimeout) {
        this.wsTimeout = wsTimeout;
    }

    @Deprecated
    public Integer getWsTimeout() {
        return wsTimeout;
    }

    /**
     * setConfig and setRestConfiguration share restConfiguration, which goes out under the key
     * "Config".
     */
    public void setConfig(URI restConfiguration) {
        this.restConfiguration = restConfiguration;
    }

    public URI getConfig() {
        return restConfiguration;
    }

    @Deprecated
    public void setRestConfiguration(URI restConfiguration) {
        this.restConfiguration = restConfiguration;
    }

    @Deprecated
    public URI getRestConfiguration() {
        return restConfiguration;
    }

    /**
     * Takes free text. Only the exact string "1.5x" is skipped, so a value such as "2x" is
     * written.
     */
    public void setDefaultBinarySize(String defaultBinarySize) {
        this.defaultBinarySize = defaultBinarySize;
    }

    public String getDefaultBinarySize() {
        return defaultBinarySize;
    }

    public void setDefaultVarcharSize(String defaultVarcharSize) {
        this.defaultVarcharSize = defaultVarcharSize;
    }

    public String getDefaultVarcharSize() {
        return defaultVarcharSize;
    }

    /**
     * setDetectBinary matches the key "DetectBinary", and setDetectBinaryTypes writes the same
     * field.
     */
    public void setDetectBinary(Boolean detectBinaryTypes) {
        this.detectBinaryTypes = detectBinaryTypes;
    }

    public Boolean getDetectBinary() {
        return detectBinaryTypes;
    }

    @Deprecated
    public void setDetectBinaryTypes(Boolean detectBinaryTypes) {
        this.detectBinaryTypes = detectBinaryTypes;
    }

    @Deprecated
    public Boolean getDetectBinaryTypes() {
        return detectBinaryTypes;
    }

    /**
     * setJSONRoot and setJsonRoot share jsonRoot, which has no default and is always passed on.
     */
    public void setJSONRoot(String jsonRoot) {
        this.jsonRoot = jsonRoot;
    }

    public String getJSONRoot() {
        return jsonRoot;
    }

    @Deprecated
    public void setJsonRoot(String jsonRoot) {
        this.jsonRoot = jsonRoot;
    }

    @Deprecated
    public String getJsonRoot() {
        return jsonRoot;
    }

    /**
     * Only the exact text "JSON" counts as the default for this setting.
     */
    public void setJSONType(String jsonType) {
        this.jsonType = jsonType;
    }

    public String getJSONType() {
        return jsonType;
    }

    @Deprecated
    public void setJsonType(String jsonType) {
        this.jsonType = jsonType;
    }

    @Deprecated
    public String getJsonType() {
        return jsonType;
    }

    /**
     * The default is a single underscore, and any other text, the empty string included, is
     * written.
     */
    public void setKeywordConflictSuffix(String keywordConflictSuffix) {
        this.keywordConflictSuffix = keywordConflictSuffix;
    }

    public String getKeywordConflictSuffix() {
        return keywordConflictSuffix;
    }

    /**
     * Not checked against minBinarySize. The two bounds are stored and emitted independently.
     */
    public void setMaxBinarySize(Integer maxBinarySize) {
        this.maxBinarySize = maxBinarySize;
    }

    public Integer getMaxBinarySize() {
        return maxBinarySize;
    }

    public void setMaxVarcharSize(Integer maxVarcharSize) {
        this.maxVarcharSize = maxVarcharSize;
    }

    public Integer getMaxVarcharSize() {
        return maxVarcharSize;
    }

    /**
     * The default is 1, and setting 1 leaves "MinBinarySize" out of the Reference.
     */
    public void setMinBinarySize(Integer minBinarySize) {
        this.minBinarySize = minBinarySize;
    }

    public Integer getMinBinarySize() {
        return minBinarySize;
    }

    /**
     * The default is 64, and any other value is written as text.
     */
    public void setMinVarcharSize(Integer minVarcharSize) {
        this.minVarcharSize = minVarcharSize;
    }

    public Integer getMinVarcharSize() {
        return minVarcharSize;
    }

    /**
     * setPositionName matches the key "PositionName". Only the exact text "position" is skipped.
     */
    public void setPositionName(String positionColumnName) {
        this.positionColumnName = positionColumnName;
    }

    public String getPositionName() {
        return positionColumnName;
    }

    @Deprecated
    public void setPositionColumnName(String positionColumnName) {
        this.positionColumnName = positionColumnName;
    }

    @Deprecated
    public String getPositionColumnName() {
        return positionColumnName;
    }

    /**
     * Only the exact text "No" is treated as the default.
     */
    public void setQualifyNormalizedNames(String qualifyNormalizedNames) {
        this.qualifyNormalizedNames = qualifyNormalizedNames;
    }

    public String getQualifyNormalizedNames() {
        return qualifyNormalizedNames;
    }
    
    /**
     * setSample and setSampleUri share sampleUri, which is written under "Sample" via its
     * toString.
     */
    public void setSample(URI sampleUri) {
        this.sampleUri = sampleUri;
    }
    public URI getSample() {
        return sampleUri;
    }
    @Deprecated
    public void setSampleUri(URI sampleUri) {
        this.sampleUri = sampleUri;
    }
    @Deprecated
    public URI getSampleUri() {
        return sampleUri;
    }

    public void setShowInternalTables(Boolean showInternalTables) {
        this.showInternalTables = showInternalTables;
    }

    public Boolean getShowInternalTables() {
        return showInternalTables;
    }

    /**
     * Only the exact text "Strip" keeps this key out of the Reference.
     */
    public void setSpecialCharBehavior(String specialCharBehavior) {
        this.specialCharBehavior = specialCharBehavior;
    }

    public String getSpecialCharBehavior() {
        return specialCharBehavior;
    }

    /**
     * setTable matches the key "Table", and setSampleTablename writes the same field.
     */
    public void setTable(String sampleTablename) {
        this.sampleTablename = sampleTablename;
    }

    public String getTable() {
        return sampleTablename;
    }

    @Deprecated
    public void setSampleTablename(String sampleTablename) {
        this.sampleTablename = sampleTablename;
    }

    @Deprecated
    public String getSampleTablename() {
        return sampleTablename;
    }

    /**
     * setThreshold and setTypeThreshold share typeThreshold. A value of 0.0 keeps "Threshold" out
     * of the Reference.
     */
    public void setThreshold(Double typeThreshold) {
        this.typeThreshold = typeThreshold;
    }

    public Double getThreshold() {
        return typeThreshold;
    }

    @Deprecated
    public void setTypeThreshold(Double typeThreshold) {
        this.typeThreshold = typeThreshold;
    }

    @Deprecated
    public Double getTypeThreshold() {
        return typeThreshold;
    }

    /**
     * The default is true, so only false or null is written under "UppercaseIdentifiers".
     * setUpperCaseIdentifiers writes the same field.
     */
    public void setUppercaseIdentifiers(Boolean upperCaseIdentifiers) {
        this.upperCaseIdentifiers = upperCaseIdentifiers;
    }

    public Boolean getUppercaseIdentifiers() {
        return upperCaseIdentifiers;
    }

    @Deprecated
    public void setUpperCaseIdentifiers(Boolean upperCaseIdentifiers) {
        this.upperCaseIdentifiers = upperCaseIdentifiers;
    }

    @Deprecated
    public Boolean getUpperCaseIdentifiers() {
        return upperCaseIdentifiers;
    }

    /**
     * Unlike most settings, this one has no deprecated alias, so this getter and setter are its
     * only accessors.
     */
    public void setAuthenticationMethod(String authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    public String getAuthenticationMethod() {
        return authenticationMethod;
    }

}
