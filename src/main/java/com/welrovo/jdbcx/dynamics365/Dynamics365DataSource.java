package com.welrovo.jdbcx.dynamics365;

import com.welrovo.jdbc.dynamics365.phoenix.jdbcx.PhoenixDataSource;

import java.sql.SQLException;

import javax.naming.Reference;

/**
 * Holds the Dynamics 365 connection settings as bean properties. Each deprecated accessor pair is
 * an alias that reads and writes the same field as its primary accessor, so the last setter called
 * wins.
 */
public class Dynamics365DataSource extends PhoenixDataSource {

  private static final long serialVersionUID = 1L;


  
    /**
     * The access token used with the OAuth 2.0 authentication standard.
     */
    String accessToken;
    /**
     * AuthURI specifies the authorization URI used to initiate authorization.
     */
    String oauthAuthUri;
    /**
     * Number of entities to batch when inserting, updating, or deleting entities during 'executeBatch' method call.
     */
    Integer batchUpdateChunkSize = 200;
    /**
     * Registered client ID value for the OAuth application.
     */
    String clientId;
    /**
     * Registered client secret value for the OAuth application.
     */
    String clientSecret;
    /**
     * Specify the behavior expected when inserting or updating entities
     */
    String createMap = "OnChange";
    /**
     * Enable retrieval of data across all companies.
     */
    Boolean crossCompany = false;
    /**
     * The maximum number of rows to retrieve in a single request.
     */
    Integer fetchSize = 100;
    /**
     * The domain used to authenticate when using NTLM authentication.
     */
    String ntlmDomain;
    /**
     * Prevent creating, updating, or deleting data from the system
     */
    Boolean readOnly = false;
    /**
     * Schema discovery will be rebuilt on next connection.
     */
    Boolean refreshSchema = false;
    /**
     * The refresh token issued by the OAuth server for obtaining new access tokens.
     */
    String refreshToken;
    /**
     * SchemaMap specifies the path to a schema map file.
     */
    String schemaMap;
    /**
     * A space-delimited list of scope values indicating the required scope of the access token for accessing the requested
     * service.
     */
    String oauthScope;
    /**
     * Specifies the URL used by the connector to create an HTTP request.
     */
    String serviceUrl;
    /**
     * EngineMode specifies the behavior for engine considerations
     */
    String sqlEngineMode = "Auto";
    /**
     * Limit of external requests per statement
     */
    Integer stmtCallLimit = 0;
    /**
     * Takes action depending on StmtCallLimit
     */
    String stmtCallLimitBehavior = "ErrorAlways";
    /**
     * TokenURI specifies the URI used to retrieve an access token after initial authentication and authorization.
     */
    String oauthTokenUri;
    /**
     * Transaction behavior for Insert and Save operations.
     */
    String transactionMode = "NoTransactions";
    /**
     * Compress data as it goes across the wire.
     */
    String wsCompressData = "Compress";
    /**
     * Timeout duration for querying WebServices
     */
    Integer wsTimeout = 300;
    /**
     * This property defines options related to custom field prefixes.
     */
    String customPrefix = "Include";
    /**
     * The name of the custom prefix.
     */
    String customPrefixName = "new_";
    /**
     * Whether option lists are fetched.
     */
    Boolean fetchOptionLists = true;
    /**
     * A suffix that may be appended to any API name that conflicts with a SQL keyword.
     */
    String keywordConflictSuffix;
    /**
     * Include Name-suffixed columns in table definitions.
     */
    Boolean showNameColumns = false;
    /**
     * Use entity type names to build the schema.
     */
    Boolean useEntityTypeNames = false;
    /**
     * Use lookup names.
     */
    Boolean useLookupNames = false;
    /**
     * The authentication method used to connect.
     */
    String authenticationMethod = "OAuth2";

  /**
   * Adds this data source's settings to the JNDI reference after the superclass ones. Flag and
   * numeric settings whose value equals the field default are left out. Credentials, URIs and
   * other settings with no default go through upsertReference unconditionally, even when null.
   */
  @Override
  protected void implAddProperties(Reference ref) {
    super.implAddProperties(ref);
    upsertReference(ref, "AccessToken", accessToken);
    upsertReference(ref, "AuthURI", oauthAuthUri);
    // Each literal here must match the field initializer above; if the two drift apart, a default
    // value gets written or a changed value gets dropped. For example, setting
    // batchUpdateChunkSize to 200 writes nothing, while 500 writes "500".
    if (isDifferent(200, batchUpdateChunkSize))
      upsertReference(ref, "BatchUpdateChunkSize", Integer.toString(batchUpdateChunkSize));
    upsertReference(ref, "ClientID", clientId);
    upsertReference(ref, "ClientSecret", clientSecret);
    if (isDifferent("OnChange", createMap))
      upsertReference(ref, "CreateMap", createMap);
    if (isDifferent(false, crossCompany))
      upsertReference(ref, "CrossCompany", Boolean.toString(crossCompany));
    if (isDifferent(100, fetchSize))
      upsertReference(ref, "FetchSize", Integer.toString(fetchSize));
    upsertReference(ref, "NTLMDomain", ntlmDomain);
    if (isDifferent(false, readOnly))
      upsertReference(ref, "ReadOnly", Boolean.toString(readOnly));
    if (isDifferent(false, refreshSchema))
      upsertReference(ref, "RefreshSchema", Boolean.toString(refreshSchema));
    upsertReference(ref, "RefreshToken", refreshToken);
    upsertReference(ref, "SchemaMap", schemaMap);
    upsertReference(ref, "Scope", oauthScope);
    upsertReference(ref, "ServiceURL", serviceUrl);
    if (isDifferent("Auto", sqlEngineMode))
      upsertReference(ref, "SQLEngineMode", sqlEngineMode);
    if (isDifferent(0, stmtCallLimit))
      upsertReference(ref, "StmtCallLimit", Integer.toString(stmtCallLimit));
    if (isDifferent("ErrorAlways", stmtCallLimitBehavior))
      upsertReference(ref, "StmtCallLimitBehavior", stmtCallLimitBehavior);
    upsertReference(ref, "TokenURI", oauthTokenUri);
    if (isDifferent("NoTransactions", transactionMode))
      upsertReference(ref, "TransactionMode", transactionMode);
    if (isDifferent("Compress", wsCompressData))
      upsertReference(ref, "WSCompressData", wsCompressData);
    if (isDifferent(300, wsTimeout))
      upsertReference(ref, "WSTimeout", Integer.toString(wsTimeout));
    if (isDifferent("Include", customPrefix))
      upsertReference(ref, "CustomPrefix", customPrefix);
    if (isDifferent("new_", customPrefixName))
      upsertReference(ref, "CustomPrefixName", customPrefixName);
    if (isDifferent(true, fetchOptionLists))
      upsertReference(ref, "FetchOptionLists", Boolean.toString(fetchOptionLists));
    upsertReference(ref, "KeywordConflictSuffix", keywordConflictSuffix);
    if (isDifferent(false, showNameColumns))
      upsertReference(ref, "ShowNameColumns", Boolean.toString(showNameColumns));
    if (isDifferent(false, useEntityTypeNames))
      upsertReference(ref, "UseEntityTypeNames", Boolean.toString(useEntityTypeNames));
    if (isDifferent(false, useLookupNames))
      upsertReference(ref, "UseLookupNames", Boolean.toString(useLookupNames));
    // Unlike the other properties, this compares the value with the text "AuthenticationMethod"
    // rather than with its "OAuth2" default, so the default "OAuth2" is still written to the
    // reference. The key here is "authenticationMethod", with a lowercase first letter, the same
    // key used in the name/value pairs.
    if (!"AuthenticationMethod".equals(authenticationMethod))
      upsertReference(ref, "authenticationMethod", authenticationMethod);
  }

  /**
   * Returns false when the value is null, so a cleared Boolean property is left out of the
   * reference and never reaches Boolean.toString(boolean).
   */
  private static boolean isDifferent(boolean initialValue, Boolean currentValue) {
      return currentValue == null ? false : initialValue != currentValue;
  }
  
  /**
   * Returns false when the value is null, so a cleared Integer property is left out of the
   * reference and never reaches Integer.toString(int). The comparison itself unboxes only after the
   * null check.
   */
  private static boolean isDifferent(int initialValue, Integer currentValue) {
      return currentValue == null ? false : initialValue != currentValue;
  }
  
  /**
   * Returns true when the value is null; the default must be non-null because equals is called on
   * it. The comparison is exact, so "onchange" differs from "OnChange" and is written.
   */
  private static boolean isDifferent(String initialValue, String currentValue) {
      return currentValue == null ? true : !initialValue.equals(currentValue);
  }
  
  /**
   * Builds the name/value list after the superclass part and appends every property, defaults and
   * nulls included, in the same order as the field declarations. ClientSecret, AccessToken and
   * RefreshToken are part of the output.
   */
  @Override
  protected String implGetPropertyNameValuePairs() throws SQLException {
    StringBuilder buf = new StringBuilder(super.implGetPropertyNameValuePairs());
    append(buf, "AccessToken", accessToken);
    append(buf, "AuthURI", oauthAuthUri);
    append(buf, "BatchUpdateChunkSize", batchUpdateChunkSize);
    append(buf, "ClientID", clientId);
    append(buf, "ClientSecret", clientSecret);
    append(buf, "CreateMap", createMap);
    append(buf, "CrossCompany", crossCompany);
    append(buf, "FetchSize", fetchSize);
    append(buf, "NTLMDomain", ntlmDomain);
    append(buf, "ReadOnly", readOnly);
    append(buf, "RefreshSchema", refreshSchema);
    append(buf, "RefreshToken", refreshToken);
    append(buf, "SchemaMap", schemaMap);
    append(buf, "Scope", oauthScope);
    append(buf, "ServiceURL", serviceUrl);
    append(buf, "SQLEngineMode", sqlEngineMode);
    append(buf, "StmtCallLimit", stmtCallLimit);
    append(buf, "StmtCallLimitBehavior", stmtCallLimitBehavior);
    append(buf, "TokenURI", oauthTokenUri);
    append(buf, "TransactionMode", transactionMode);
    append(buf, "WSCompressData", wsCompressData);
    append(buf, "WSTimeout", wsTimeout);
    append(buf, "CustomPrefix", customPrefix);
    append(buf, "CustomPrefixName", customPrefixName);
    append(buf, "FetchOptionLists", fetchOptionLists);
    append(buf, "KeywordConflictSuffix", keywordConflictSuffix);
    append(buf, "ShowNameColumns", showNameColumns);
    append(buf, "UseEntityTypeNames", useEntityTypeNames);
    append(buf, "UseLookupNames", useLookupNames);
    // The key is spelled in lowercase camel case here as well, and it must match the key in
    // implAddProperties.
    append(buf, "authenticationMethod", authenticationMethod);
    return buf.toString();
  }

  /**
   Sets the value of the AccessToken property.
   @param accessToken - The AccessToken property accepts a string.
  */
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   Retrieves the value of the AccessToken property.
   return String - The AccessToken property return a string.
  */
  public String getAccessToken() {
    return accessToken;
  }

  /**
   Sets the value of the AuthURI property.
   @param oauthAuthUri - The AuthURI property accepts a string.
  */
  public void setAuthURI(String oauthAuthUri) {
    this.oauthAuthUri = oauthAuthUri;
  }

  /**
   Retrieves the value of the AuthURI property.
   return String - The AuthURI property return a string.
  */
  public String getAuthURI() {
    return oauthAuthUri;
  }

  /**
   * An alias for AuthURI.
  */
  @Deprecated
  public void setAuthUri(String oauthAuthUri) {
    this.oauthAuthUri = oauthAuthUri;
  }

  /**
   * An alias for AuthURI.
  */
  @Deprecated
  public String getAuthUri() {
    return oauthAuthUri;
  }

  /**
   * An alias for AuthURI.
  */
  @Deprecated
  public void setOauthAuthUri(String oauthAuthUri) {
    this.oauthAuthUri = oauthAuthUri;
  }

  /**
   * An alias for AuthURI.
  */
  @Deprecated
  public String getOauthAuthUri() {
    return oauthAuthUri;
  }

  /**
   Sets the value of the BatchUpdateChunkSize property.
   @param batchUpdateChunkSize - The BatchUpdateChunkSize property accepts an integer.
  */
  public void setBatchUpdateChunkSize(Integer batchUpdateChunkSize) {
    this.batchUpdateChunkSize = batchUpdateChunkSize;
  }

  /**
   Retrieves the value of the BatchUpdateChunkSize property.
   return Integer - The BatchUpdateChunkSize property return an integer.
  */
  public Integer getBatchUpdateChunkSize() {
    return batchUpdateChunkSize;
  }

  /**
   Sets the value of the ClientID property.
   @param clientId - The ClientID property accepts a string.
  */
  public void setClientID(String clientId) {
    this.clientId = clientId;
  }

  /**
   Retrieves the value of the ClientID property.
   return String - The ClientID property return a string.
  */
  public String getClientID() {
    return clientId;
  }

  /**
   * An alias for ClientID.
  */
  @Deprecated
  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  /**
   * An alias for ClientID.
  */
  @Deprecated
  public String getClientId() {
    return clientId;
  }

  /**
   Sets the value of the ClientSecret property.
   @param clientSecret - The ClientSecret property accepts a string.
  */
  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  /**
   Retrieves the value of the ClientSecret property.
   return String - The ClientSecret property return a string.
  */
  public String getClientSecret() {
    return clientSecret;
  }

  /**
   Sets the value of the CreateMap property.
   @param createMap - The CreateMap property accepts a string.
  */
  public void setCreateMap(String createMap) {
    this.createMap = createMap;
  }

  /**
   Retrieves the value of the CreateMap property.
   return String - The CreateMap property return a string.
  */
  public String getCreateMap() {
    return createMap;
  }

  /**
   Sets the value of the CrossCompany property.
   @param crossCompany - The CrossCompany property accepts a boolean.
  */
  public void setCrossCompany(Boolean crossCompany) {
    this.crossCompany = crossCompany;
  }

  /**
   Retrieves the value of the CrossCompany property.
   return Boolean - The CrossCompany property return a boolean.
  */
  public Boolean getCrossCompany() {
    return crossCompany;
  }

  /**
   Sets the value of the FetchSize property.
   @param fetchSize - The FetchSize property accepts an integer.
  */
  public void setFetchSize(Integer fetchSize) {
    this.fetchSize = fetchSize;
  }

  /**
   Retrieves the value of the FetchSize property.
   return Integer - The FetchSize property return an integer.
  */
  public Integer getFetchSize() {
    return fetchSize;
  }

  /**
   Sets the value of the NTLMDomain property.
   @param ntlmDomain - The NTLMDomain property accepts a string.
  */
  public void setNTLMDomain(String ntlmDomain) {
    this.ntlmDomain = ntlmDomain;
  }

  /**
   Retrieves the value of the NTLMDomain property.
   return String - The NTLMDomain property return a string.
  */
  public String getNTLMDomain() {
    return ntlmDomain;
  }

  /**
   * An alias for NTLMDomain.
  */
  @Deprecated
  public void setNtlmDomain(String ntlmDomain) {
    this.ntlmDomain = ntlmDomain;
  }

  /**
   * An alias for NTLMDomain.
  */
  @Deprecated
  public String getNtlmDomain() {
    return ntlmDomain;
  }

  /**
   Sets the value of the ReadOnly property.
   @param readOnly - The ReadOnly property accepts a boolean.
  */
  public void setReadOnly(Boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   Retrieves the value of the ReadOnly property.
   return Boolean - The ReadOnly property return a boolean.
  */
  public Boolean getReadOnly() {
    return readOnly;
  }

  /**
   Sets the value of the RefreshSchema property.
   @param refreshSchema - The RefreshSchema property accepts a boolean.
  */
  public void setRefreshSchema(Boolean refreshSchema) {
    this.refreshSchema = refreshSchema;
  }

  /**
   Retrieves the value of the RefreshSchema property.
   return Boolean - The RefreshSchema property return a boolean.
  */
  public Boolean getRefreshSchema() {
    return refreshSchema;
  }

  /**
   Sets the value of the RefreshToken property.
   @param refreshToken - The RefreshToken property accepts a string.
  */
  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  /**
   Retrieves the value of the RefreshToken property.
   return String - The RefreshToken property return a string.
  */
  public String getRefreshToken() {
    return refreshToken;
  }

  /**
   Sets the value of the SchemaMap property.
   @param schemaMap - The SchemaMap property accepts a string.
  */
  public void setSchemaMap(String schemaMap) {
    this.schemaMap = schemaMap;
  }

  /**
   Retrieves the value of the SchemaMap property.
   return String - The SchemaMap property return a string.
  */
  public String getSchemaMap() {
    return schemaMap;
  }

  /**
   Sets the value of the Scope property.
   @param oauthScope - The Scope property accepts a string.
  */
  public void setScope(String oauthScope) {
    this.oauthScope = oauthScope;
  }

  /**
   Retrieves the value of the Scope property.
   return String - The Scope property return a string.
  */
  public String getScope() {
    return oauthScope;
  }

  /**
   * An alias for Scope.
  */
  @Deprecated
  public void setOauthScope(String oauthScope) {
    this.oauthScope = oauthScope;
  }

  /**
   * An alias for Scope.
  */
  @Deprecated
  public String getOauthScope() {
    return oauthScope;
  }

  /**
   Sets the value of the ServiceURL property.
   @param serviceUrl - The ServiceURL property accepts a string.
  */
  public void setServiceURL(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  /**
   Retrieves the value of the ServiceURL property.
   return String - The ServiceURL property return a string.
  */
  public String getServiceURL() {
    return serviceUrl;
  }

  /**
   * An alias for ServiceURL.
  */
  @Deprecated
  public void setServiceUrl(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  /**
   * An alias for ServiceURL.
  */
  @Deprecated
  public String getServiceUrl() {
    return serviceUrl;
  }

  /**
   Sets the value of the SQLEngineMode property.
   @param sqlEngineMode - The SQLEngineMode property accepts a string.
  */
  public void setSQLEngineMode(String sqlEngineMode) {
    this.sqlEngineMode = sqlEngineMode;
  }

  /**
   Retrieves the value of the SQLEngineMode property.
   return String - The SQLEngineMode property return a string.
  */
  public String getSQLEngineMode() {
    return sqlEngineMode;
  }

  /**
   Sets the value of the StmtCallLimit property.
   @param stmtCallLimit - The StmtCallLimit property accepts an integer.
  */
  public void setStmtCallLimit(Integer stmtCallLimit) {
    this.stmtCallLimit = stmtCallLimit;
  }

  /**
   Retrieves the value of the StmtCallLimit property.
   return Integer - The StmtCallLimit property return an integer.
  */
  public Integer getStmtCallLimit() {
    return stmtCallLimit;
  }

  /**
   Sets the value of the StmtCallLimitBehavior property.
   @param stmtCallLimitBehavior - The StmtCallLimitBehavior property accepts a string.
  */
  public void setStmtCallLimitBehavior(String stmtCallLimitBehavior) {
    this.stmtCallLimitBehavior = stmtCallLimitBehavior;
  }

  /**
   Retrieves the value of the StmtCallLimitBehavior property.
   return String - The StmtCallLimitBehavior property return a string.
  */
  public String getStmtCallLimitBehavior() {
    return stmtCallLimitBehavior;
  }

  /**
   Sets the value of the TokenURI property.
   @param oauthTokenUri - The TokenURI property accepts a string.
  */
  public void setTokenURI(String oauthTokenUri) {
    this.oauthTokenUri = oauthTokenUri;
  }

  /**
   Retrieves the value of the TokenURI property.
   return String - The TokenURI property return a string.
  */
  public String getTokenURI() {
    return oauthTokenUri;
  }

  /**
   * An alias for TokenURI.
  */
  @Deprecated
  public void setTokenUri(String oauthTokenUri) {
    this.oauthTokenUri = oauthTokenUri;
  }

  /**
   * An alias for TokenURI.
  */
  @Deprecated
  public String getTokenUri() {
    return oauthTokenUri;
  }

  /**
   * An alias for TokenURI.
  */
  @Deprecated
  public void setOauthTokenUri(String oauthTokenUri) {
    this.oauthTokenUri = oauthTokenUri;
  }

  /**
   * An alias for TokenURI.
  */
  @Deprecated
  public String getOauthTokenUri() {
    return oauthTokenUri;
  }

  /**
   Sets the value of the TransactionMode property.
   @param transactionMode - The TransactionMode property accepts a string.
  */
  public void setTransactionMode(String transactionMode) {
    this.transactionMode = transactionMode;
  }

  /**
   Retrieves the value of the TransactionMode property.
   return String - The TransactionMode property return a string.
  */
  public String getTransactionMode() {
    return transactionMode;
  }

  /**
   Sets the value of the WSCompressData property.
   @param wsCompressData - The WSCompressData property accepts a string.
  */
  public void setWSCompressData(String wsCompressData) {
    this.wsCompressData = wsCompressData;
  }

  /**
   Retrieves the value of the WSCompressData property.
   return String - The WSCompressData property return a string.
  */
  public String getWSCompressData() {
    return wsCompressData;
  }

  /**
   * An alias for WSCompressData.
  */
  @Deprecated
  public void setWsCompressData(String wsCompressData) {
    this.wsCompressData = wsCompressData;
  }

  /**
   * An alias for WSCompressData.
  */
  @Deprecated
  public String getWsCompressData() {
    return wsCompressData;
  }

  /**
   Sets the value of the WSTimeout property.
   @param wsTimeout - The WSTimeout property accepts an integer.
  */
  public void setWSTimeout(Integer wsTimeout) {
    this.wsTimeout = wsTimeout;
  }

  /**
   Retrieves the value of the WSTimeout property.
   return Integer - The WSTimeout property return an integer.
  */
  public Integer getWSTimeout() {
    return wsTimeout;
  }

  /**
   * An alias for WSTimeout.
  */
  @Deprecated
  public void setWsTimeout(Integer wsTimeout) {
    this.wsTimeout = wsTimeout;
  }

  /**
   * An alias for WSTimeout.
  */
  @Deprecated
  public Integer getWsTimeout() {
    return wsTimeout;
  }

  /**
   Sets the value of the CustomPrefix property.
   @param customPrefix - The CustomPrefix property accepts a string.
  */
  public void setCustomPrefix(String customPrefix) {
    this.customPrefix = customPrefix;
  }

  /**
   Retrieves the value of the CustomPrefix property.
   return String - The CustomPrefix property return a string.
  */
  public String getCustomPrefix() {
    return customPrefix;
  }

  /**
   Sets the value of the CustomPrefixName property.
   @param customPrefixName - The CustomPrefixName property accepts a string.
  */
  public void setCustomPrefixName(String customPrefixName) {
    this.customPrefixName = customPrefixName;
  }

  /**
   Retrieves the value of the CustomPrefixName property.
   return String - The CustomPrefixName property return a string.
  */
  public String getCustomPrefixName() {
    return customPrefixName;
  }

  /**
   Sets the value of the FetchOptionLists property.
   @param fetchOptionLists - The FetchOptionLists property accepts a boolean.
  */
  public void setFetchOptionLists(Boolean fetchOptionLists) {
    this.fetchOptionLists = fetchOptionLists;
  }

  /**
   Retrieves the value of the FetchOptionLists property.
   return Boolean - The FetchOptionLists property return a boolean.
  */
  public Boolean getFetchOptionLists() {
    return fetchOptionLists;
  }

  /**
   Sets the value of the KeywordConflictSuffix property.
   @param keywordConflictSuffix - The KeywordConflictSuffix property accepts a string.
  */
  public void setKeywordConflictSuffix(String keywordConflictSuffix) {
    this.keywordConflictSuffix = keywordConflictSuffix;
  }

  /**
   Retrieves the value of the KeywordConflictSuffix property.
   return String - The KeywordConflictSuffix property return a string.
  */
  public String getKeywordConflictSuffix() {
    return keywordConflictSuffix;
  }

  /**
   Sets the value of the ShowNameColumns property.
   @param showNameColumns - The ShowNameColumns property accepts a boolean.
  */
  public void setShowNameColumns(Boolean showNameColumns) {
    this.showNameColumns = showNameColumns;
  }

  /**
   Retrieves the value of the ShowNameColumns property.
   return Boolean - The ShowNameColumns property return a boolean.
  */
  public Boolean getShowNameColumns() {
    return showNameColumns;
  }

  /**
   Sets the value of the UseEntityTypeNames property.
   @param useEntityTypeNames - The UseEntityTypeNames property accepts a boolean.
  */
  public void setUseEntityTypeNames(Boolean useEntityTypeNames) {
    this.useEntityTypeNames = useEntityTypeNames;
  }

  /**
   Retrieves the value of the UseEntityTypeNames property.
   return Boolean - The UseEntityTypeNames property return a boolean.
  */
  public Boolean getUseEntityTypeNames() {
    return useEntityTypeNames;
  }

  /**
   Sets the value of the UseLookupNames property.
   @param useLookupNames - The UseLookupNames property accepts a boolean.
  */
  public void setUseLookupNames(Boolean useLookupNames) {
    this.useLookupNames = useLookupNames;
  }

  /**
   Retrieves the value of the UseLookupNames property.
   return Boolean - The UseLookupNames property return a boolean.
  */
  public Boolean getUseLookupNames() {
    return useLookupNames;
  }

  /**
   Sets the value of the AuthenticationMethod property.
   @param authenticationMethod - The AuthenticationMethod property accepts a string.
  */
  public void setAuthenticationMethod(String authenticationMethod) {
    this.authenticationMethod = authenticationMethod;
  }

  /**
   Retrieves the value of the AuthenticationMethod property.
   return String - The AuthenticationMethod property return a string.
  */
  public String getAuthenticationMethod() {
    return authenticationMethod;
  }

}
