/*
 * Holds the connection settings for an Eloqua data source as JavaBean properties, and writes them
 * into a JNDI Reference and a name-value string. implAddProperties first adds the superclass
 * entries, then one entry per Eloqua setting. Settings that have an initializer are skipped while
 * they still equal it, so on restore they keep that initializer.
 * EloquaDataSourceFactory.implLoadProperties reads the same keys back into these package-private
 * fields, so the key names on both sides must match exactly. Several settings also have deprecated
 * accessor pairs that read and write the same field as the current ones.
 */
package com.welrovo.jdbcx.eloqua;

import com.welrovo.jdbc.eloqua.phoenix.jdbcx.PhoenixDataSource;

import java.sql.SQLException;
import java.util.Objects;

import javax.naming.Reference;

/**
 * 
 * DataSource for connecting to Eloqua.
 *
 */
public class EloquaDataSource extends PhoenixDataSource {
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private so EloquaDataSourceFactory, in the same package, can assign them directly. A
	 * field with an initializer keeps it when the reference has no matching entry.
	 */
	String accessToken;
	String clientId;
	String clientSecret;
	String company;
	/**
	 * The initializers "NotExist", 100, "Auto", 0, "ErrorAlways", 0 and 120 are the literals
	 * implAddProperties compares against, so changing one means changing that comparison too.
	 */
	String createMap = "NotExist";
	String debugRecord;
	Integer fetchSize = 100;
	String oauthCode;
	String refreshToken;
	String schemaMap;
	String oauthScope;
	String securityToken;
	String sqlEngineMode = "Auto";
	Integer stmtCallLimit = 0;
	String stmtCallLimitBehavior = "ErrorAlways";
	Integer wsRetryCount = 0;
	Integer wsTimeout = 120;
	String authenticationMethod = "UserIDPassword";

	/**
	 * String settings without a default are always upserted, and defaulted settings only when
	 * isDifferent says so. For example, fetchSize 100 adds no FetchSize entry, while 250 adds
	 * "250".
	 */
	@Override
	protected void implAddProperties(Reference ref) { // MUST be same as EloquaDataSourceFactory.implLoadProperties()
		super.implAddProperties(ref);
		upsertReference(ref, "AccessToken", accessToken);
		upsertReference(ref, "ClientID", clientId);
		upsertReference(ref, "ClientSecret", clientSecret);
		upsertReference(ref, "Company", company);
		if (isDifferent("NotExist", createMap)) {
			upsertReference(ref, "CreateMap", createMap);
		}
		upsertReference(ref, "DebugRecord", debugRecord);
		// Null also counts as different, so a cleared fetchSize is passed on as null.
		if (isDifferent(100, fetchSize)) {
			upsertReference(ref, "FetchSize", Objects.toString(fetchSize, null));
		}
		upsertReference(ref, "OAuthCode", oauthCode);
		upsertReference(ref, "RefreshToken", refreshToken);
		upsertReference(ref, "SchemaMap", schemaMap);
		upsertReference(ref, "Scope", oauthScope);
		upsertReference(ref, "SecurityToken", securityToken);
		if (isDifferent("Auto", sqlEngineMode)) {
			upsertReference(ref, "SQLEngineMode", sqlEngineMode);
		}
		if (isDifferent(0, stmtCallLimit)) {
			// Integers are stored as text through Objects.toString, which gives null for a null
			// field; the factory parses that text back with Integer.parseInt.
			upsertReference(ref, "StmtCallLimit", Objects.toString(stmtCallLimit, null));
		}
		if (isDifferent("ErrorAlways", stmtCallLimitBehavior)) {
			upsertReference(ref, "StmtCallLimitBehavior", stmtCallLimitBehavior);
		}
		if (isDifferent(0, wsRetryCount)) {
			upsertReference(ref, "WSRetryCount", Objects.toString(wsRetryCount, null));
		}
		if (isDifferent(120, wsTimeout)) {
			upsertReference(ref, "WSTimeout", Objects.toString(wsTimeout, null));
		}
		if (!"AuthenticationMethod".equals(authenticationMethod)) {
			upsertReference(ref, "authenticationMethod", authenticationMethod);
		}
	}
	
	/**
	 * The null check comes first so intValue is never called on null, and any null counts as
	 * different and gets stored. For example, isDifferent(0, null) is true and isDifferent(0, 0)
	 * is false.
	 */
	private static boolean isDifferent(int x, Integer i) {
		return i == null || x != i.intValue();
	}
	/**
	 * equals is called on the literal x, so a null s is never dereferenced and counts as
	 * different.
	 */
	private static boolean isDifferent(String x, String s) {
		return s == null || !x.equals(s);
	}
	
	/**
	 * Appends all eighteen Eloqua settings whatever their value, unlike implAddProperties, which
	 * skips those equal to their initializer.
	 */
	@Override
	protected String implGetPropertyNameValuePairs() throws SQLException {
		StringBuilder pvp = new StringBuilder(super.implGetPropertyNameValuePairs());
		append(pvp, "AccessToken", accessToken);
		append(pvp, "ClientID", clientId);
		append(pvp, "ClientSecret", clientSecret);
		append(pvp, "Company", company);
		append(pvp, "CreateMap", createMap);
		append(pvp, "DebugRecord", debugRecord);
		append(pvp, "FetchSize", fetchSize);
		append(pvp, "OAuthCode", oauthCode);
		append(pvp, "RefreshToken", refreshToken);
		append(pvp, "SchemaMap", schemaMap);
		append(pvp, "Scope", oauthScope);
		append(pvp, "SecurityToken", securityToken);
		append(pvp, "SQLEngineMode", sqlEngineMode);
		append(pvp, "StmtCallLimit", stmtCallLimit);
		append(pvp, "StmtCallLimitBehavior", stmtCallLimitBehavior);
		append(pvp, "WSRetryCount", wsRetryCount);
		append(pvp, "WSTimeout", wsTimeout);
		append(pvp, "authenticationMethod", authenticationMethod);
		return pvp.toString();
	}
	
	// ==================== JavaBean style Accessor APIs ====================
	
	
	public void setAccessToken(String value) {
		accessToken = value;
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * setClientID and the deprecated setClientId write the same clientId field, so the last call
	 * wins.
	 */
	public void setClientID(String value) {
		clientId = value;
	}
	
	public String getClientID() {
		return clientId;
	}
	
	@Deprecated
	public void setClientId(String value) {
		clientId = value;
	}
	
	@Deprecated
	public String getClientId() {
		return clientId;
	}
	
	public void setClientSecret(String value) {
		clientSecret = value;
	}
	
	public String getClientSecret() {
		return clientSecret;
	}
	
	public void setCompany(String value) {
		company = value;
	}
	
	public String getCompany() {
		return company;
	}
	
	public void setCreateMap(String value) {
		createMap = value;
	}
	
	public String getCreateMap() {
		return createMap;
	}
	
	public void setDebugRecord(String value) {
		debugRecord = value;
	}
	
	public String getDebugRecord() {
		return debugRecord;
	}
	
	public void setFetchSize(Integer value) {
		fetchSize = value;
	}
	
	public Integer getFetchSize() {
		return fetchSize;
	}
	
	/**
	 * setOAuthCode, setCode and setOauthCode all write oauthCode, which is stored under the key
	 * "OAuthCode".
	 */
	public void setOAuthCode(String value) {
		oauthCode = value;
	}
	
	public String getOAuthCode() {
		return oauthCode;
	}
	
	@Deprecated
	public void setCode(String value) {
		oauthCode = value;
	}
	
	@Deprecated
	public String getCode() {
		return oauthCode;
	}
	
	@Deprecated
	public void setOauthCode(String value) {
		oauthCode = value;
	}
	
	@Deprecated
	public String getOauthCode() {
		return oauthCode;
	}
	
	public void setRefreshToken(String value) {
		refreshToken = value;
	}
	
	public String getRefreshToken() {
		return refreshToken;
	}
	
	public void setSchemaMap(String value) {
		schemaMap = value;
	}
	
	public String getSchemaMap() {
		return schemaMap;
	}
	
	/**
	 * Both Scope accessor pairs use oauthScope, which is stored under the key "Scope" rather than
	 * a name matching the field.
	 */
	public void setScope(String value) {
		oauthScope = value;
	}
	
	public String getScope() {
		return oauthScope;
	}
	
	@Deprecated
	public void setOauthScope(String value) {
		oauthScope = value;
	}
	
	@Deprecated
	public String getOauthScope() {
		return oauthScope;
	}
	
	public void setSecurityToken(String value) {
		securityToken = value;
	}
	
	public String getSecurityToken() {
		return securityToken;
	}
	
	public void setSQLEngineMode(String value) {
		sqlEngineMode = value;
	}
	
	public String getSQLEngineMode() {
		return sqlEngineMode;
	}
	
	public void setStmtCallLimit(Integer value) {
		stmtCallLimit = value;
	}
	
	public Integer getStmtCallLimit() {
		return stmtCallLimit;
	}
	
	public void setStmtCallLimitBehavior(String value) {
		stmtCallLimitBehavior = value;
	}
	
	public String getStmtCallLimitBehavior() {
		return stmtCallLimitBehavior;
	}
	
	/**
	 * The WS and Ws spellings share wsRetryCount, and those below share wsTimeout.
	 */
	public void setWSRetryCount(Integer value) {
		wsRetryCount = value;
	}
	
	public Integer getWSRetryCount() {
		return wsRetryCount;
	}
	
	@Deprecated
	public void setWsRetryCount(Integer value) {
		wsRetryCount = value;
	}
	
	@Deprecated
	public Integer getWsRetryCount() {
		return wsRetryCount;
	}
	
	public void setWSTimeout(Integer value) {
		wsTimeout = value;
	}
	
	public Integer getWSTimeout() {
		return wsTimeout;
	}
	
	@Deprecated
	public void setWsTimeout(Integer value) {
		wsTimeout = value;
	}
	
	@Deprecated
	public Integer getWsTimeout() {
		return wsTimeout;
	}
	
	/**
	 * Stored under the lowercase key "authenticationMethod", unlike the capitalized keys of the
	 * other settings.
	 */
	public void setAuthenticationMethod(String value) {
		authenticationMethod = value;
	}
	
	public String getAuthenticationMethod() {
		return authenticationMethod;
	}
	
}
