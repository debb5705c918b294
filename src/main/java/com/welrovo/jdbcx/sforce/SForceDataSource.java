/*
 * Holds the connection settings of a data source built on PhoenixDataSource, each in a nullable
 * boxed field with a built-in default, and hands them to two superclass hooks. implAddProperties
 * passes the settings under fixed property names to upsertReference on a javax.naming.Reference;
 * most of them are skipped while they still equal their default. implGetPropertyNameValuePairs
 * appends every setting, default or not, after the superclass's own pairs. Both overrides call the
 * superclass first, so this class's entries follow the inherited ones. The setters and getters
 * only read and write the fields, and several settings also have a deprecated second spelling that
 * reaches the same field.
 */
package com.welrovo.jdbcx.sforce;

import com.welrovo.jdbc.sforce.phoenix.jdbcx.PhoenixDataSource;

import java.sql.SQLException;
import java.util.Objects;

import javax.naming.Reference;

/**
 * データソース.
 */
public class SForceDataSource extends PhoenixDataSource
	{

		/**
		 * Fixed serialization version number for this class; it stays 1 however many settings are
		 * added below.
		 */
		private static final long serialVersionUID = 1L;
        /**
         * Every setting is a boxed type so it can be null, and a field with no initializer starts
         * as null. The initializers are the defaults that implAddProperties compares against, so
         * changing one here also needs the matching literal changed there, or that default would
         * start being written into the Reference.
         */
        String accessToken;
        Boolean applyTolabel = false;
        Integer bulkFetchThreshold = 30000;
        Boolean bulkLoadAsync = false;
        String bulkLoadConcurrencyMode = "Parallel";
        Integer bulkLoadJobSize = 150000;
        Integer bulkLoadPollInterval = 10;
        Integer bulkLoadThreshold = 4000;
        String bulkLoadVersion = "V1";
        String claimsIssuer;
        String claimsSubject;
        String clientId;
        String clientSecret;
        String configOptions;
        String createMap = "NotExist";
        /**
         * The field name differs from its property name: it is written as EnableBulkFetch, and
         * both setEnableBulkFetch and the deprecated setSfEnableBulkFetch assign it.
         */
        Boolean sfEnableBulkFetch = true;
        Boolean enablePkChunking = true;
        Integer fetchSize = 100;
        Integer inValuesLimit = 200;
        String jwtCertAlias;
        String jwtCertPassword;
        String jwtCertStore;
        Boolean logSoap = false;
        Integer pkChunkSize = 100000;
        Boolean readOnly = false;
        Boolean refreshSchema = false;
        String refreshToken;
        String schemaMap;
        String securityToken;
        Integer stmtCallLimit = 100;
        String stmtCallLimitBehavior = "ErrorAlways";
        String transactionMode = "NoTransactions";
        String wsCompressData = "Compress";
        Integer wsFetchSize = 2000;
        Integer wsPoolSize = 1;
        Integer wsRetryCount = 0;
        Integer wsTimeout = 120;
        String auditColumns = "All";
        Boolean collateWithUtfValues = true;
        String customSuffix = "Include";
        String keywordConflictSuffix;
        Boolean mapSystemColumnNames = false;
        String numberFieldMapping = "EmulateInteger";
        String stringCollationMode = "Match";
        /**
         * Default UserIDPassword, but implAddProperties does not test against this default; its
         * check compares with a different literal, so this default is passed on.
         */
        String authenticationMethod = "UserIDPassword";

		/**
		 * Writes this class's settings into the Reference after the superclass has added its own,
		 * so a key such as AccessToken is added after any entries the superclass writes. Settings
		 * with a known default go through an isDifferent check first; the rest are passed every
		 * time.
		 */
		@Override
		protected void implAddProperties(final Reference ref)
		{
			// The superclass must run first so that its entries are already in the Reference
			// before this class's entries are added.
			super.implAddProperties(ref);
			// Credential and free-text settings have no default and no check, so they are passed
			// on every call, including when the field is still null.
			upsertReference(ref, "AccessToken", this.accessToken);
			// Boolean.valueOf(false) is unboxed to pick the boolean overload of isDifferent.
			// Trace: applyTolabel false gives false and nothing is written; true gives true and
			// "true" is passed; null gives true and Objects.toString(null, null) passes null, so a
			// cleared setting still reaches upsertReference.
			if(isDifferent(Boolean.valueOf(false), this.applyTolabel))
				upsertReference(ref, "ApplyToLabel", Objects.toString(this.applyTolabel, null));
			// Integer.valueOf(30000) is unboxed for the int overload. Example: 30000 is skipped,
			// 50000 is passed as the string "50000", and null is passed as null.
			if(isDifferent(Integer.valueOf(30000), this.bulkFetchThreshold))
				upsertReference(ref, "BulkFetchThreshold", Objects.toString(this.bulkFetchThreshold, null));
			// BulkLoadAsync has no default check, so it is passed on every call, as "false" for
			// the default, or as null.
			upsertReference(ref, "BulkLoadAsync", Objects.toString(this.bulkLoadAsync, null));
			// String defaults use a case-sensitive equals, so "parallel" counts as different from
			// "Parallel" and is written.
			if(isDifferent("Parallel", this.bulkLoadConcurrencyMode))
				upsertReference(ref, "BulkLoadConcurrencyMode", this.bulkLoadConcurrencyMode);
			if(isDifferent(Integer.valueOf(150000), this.bulkLoadJobSize))
				upsertReference(ref, "BulkLoadJobSize", Objects.toString(this.bulkLoadJobSize, null));
			if(isDifferent(Integer.valueOf(10), this.bulkLoadPollInterval))
				upsertReference(ref, "BulkLoadPollInterval", Objects.toString(this.bulkLoadPollInterval, null));
			if(isDifferent(Integer.valueOf(4000), this.bulkLoadThreshold))
				upsertReference(ref, "BulkLoadThreshold", Objects.toString(this.bulkLoadThreshold, null));
			if(isDifferent("V1", this.bulkLoadVersion))
				upsertReference(ref, "BulkLoadVersion", this.bulkLoadVersion);
			// As with AccessToken, these four settings are passed even when null because they have
			// no default to compare with.
			upsertReference(ref, "ClaimsIssuer", this.claimsIssuer);
			upsertReference(ref, "ClaimsSubject", this.claimsSubject);
			upsertReference(ref, "ClientID", this.clientId);
			upsertReference(ref, "ClientSecret", this.clientSecret);
			upsertReference(ref, "ConfigOptions", this.configOptions);
			// CreateMap is written only when it is not exactly NotExist; null is also written,
			// because isDifferent treats null as different.
			if(isDifferent("NotExist", this.createMap))
				upsertReference(ref, "CreateMap", this.createMap);
			// EnableBulkFetch and EnablePKChunking default to true, so they are written only when
			// false or null.
			if(isDifferent(Boolean.valueOf(true), this.sfEnableBulkFetch))
				upsertReference(ref, "EnableBulkFetch", Objects.toString(this.sfEnableBulkFetch, null));
			if(isDifferent(Boolean.valueOf(true), this.enablePkChunking))
				upsertReference(ref, "EnablePKChunking", Objects.toString(this.enablePkChunking, null));
			if(isDifferent(Integer.valueOf(100), this.fetchSize))
				upsertReference(ref, "FetchSize", Objects.toString(this.fetchSize, null));
			if(isDifferent(Integer.valueOf(200), this.inValuesLimit))
				upsertReference(ref, "InValuesLimit", Objects.toString(this.inValuesLimit, null));
			// The JWT certificate settings are passed as they are, with no default check, like the
			// other credentials.
			upsertReference(ref, "JWTCertAlias", this.jwtCertAlias);
			upsertReference(ref, "JWTCertPassword", this.jwtCertPassword);
			upsertReference(ref, "JWTCertStore", this.jwtCertStore);
			// LogSOAP is passed on every call, like BulkLoadAsync, even though its field has a
			// default of false.
			upsertReference(ref, "LogSOAP", Objects.toString(this.logSoap, null));
			// Skipped at 100000. Any other value, such as 50000, is passed as "50000".
			if(isDifferent(Integer.valueOf(100000), this.pkChunkSize))
				upsertReference(ref, "PKChunkSize", Objects.toString(this.pkChunkSize, null));
			// ReadOnly and RefreshSchema default to false, so each is written only when true or
			// null.
			if(isDifferent(Boolean.valueOf(false), this.readOnly))
				upsertReference(ref, "ReadOnly", Objects.toString(this.readOnly, null));
			if(isDifferent(Boolean.valueOf(false), this.refreshSchema))
				upsertReference(ref, "RefreshSchema", Objects.toString(this.refreshSchema, null));
			// RefreshToken, SchemaMap and SecurityToken have no default, so each is passed every
			// time, null included.
			upsertReference(ref, "RefreshToken", this.refreshToken);
			upsertReference(ref, "SchemaMap", this.schemaMap);
			upsertReference(ref, "SecurityToken", this.securityToken);
			// StmtCallLimit is written when not 100. The string setting after it is written when
			// not exactly ErrorAlways.
			if(isDifferent(Integer.valueOf(100), this.stmtCallLimit))
				upsertReference(ref, "StmtCallLimit", Objects.toString(this.stmtCallLimit, null));
			if(isDifferent("ErrorAlways", this.stmtCallLimitBehavior))
				upsertReference(ref, "StmtCallLimitBehavior", this.stmtCallLimitBehavior);
			// TransactionMode is passed unless it is exactly NoTransactions, with case counting.
			if(isDifferent("NoTransactions", this.transactionMode))
				upsertReference(ref, "TransactionMode", this.transactionMode);
			if(isDifferent("Compress", this.wsCompressData))
				upsertReference(ref, "WSCompressData", this.wsCompressData);
			// The WS settings each compare with their own default: 2000 for fetch size, 1 for pool
			// size, 0 for retries and 120 for timeout. For example, a retry count of 3 is written
			// as "3".
			if(isDifferent(Integer.valueOf(2000), this.wsFetchSize))
				upsertReference(ref, "WSFetchSize", Objects.toString(this.wsFetchSize, null));
			if(isDifferent(Integer.valueOf(1), this.wsPoolSize))
				upsertReference(ref, "WSPoolSize", Objects.toString(this.wsPoolSize, null));
			if(isDifferent(Integer.valueOf(0), this.wsRetryCount))
				upsertReference(ref, "WSRetryCount", Objects.toString(this.wsRetryCount, null));
			if(isDifferent(Integer.valueOf(120), this.wsTimeout))
				upsertReference(ref, "WSTimeout", Objects.toString(this.wsTimeout, null));
			// AuditColumns and CustomSuffix are written only when they differ from All and
			// Include; CollateWithUTFValues only when it is not true.
			if(isDifferent("All", this.auditColumns))
				upsertReference(ref, "AuditColumns", this.auditColumns);
			if(isDifferent(Boolean.valueOf(true), this.collateWithUtfValues))
				upsertReference(ref, "CollateWithUTFValues", Objects.toString(this.collateWithUtfValues, null));
			if(isDifferent("Include", this.customSuffix))
				upsertReference(ref, "CustomSuffix", this.customSuffix);
			// KeywordConflictSuffix has no default and is passed every time.
			upsertReference(ref, "KeywordConflictSuffix", this.keywordConflictSuffix);
			if(isDifferent(Boolean.valueOf(false), this.mapSystemColumnNames))
				upsertReference(ref, "MapSystemColumnNames", Objects.toString(this.mapSystemColumnNames, null));
			if(isDifferent("EmulateInteger", this.numberFieldMapping))
				upsertReference(ref, "NumberFieldMapping", this.numberFieldMapping);
			if(isDifferent("Match", this.stringCollationMode))
				upsertReference(ref, "StringCollationMode", this.stringCollationMode);
			// This check compares with the literal AuthenticationMethod, not with the field
			// default UserIDPassword. Trace: the default UserIDPassword does not equal it, so it
			// is passed; null also gives true through the negated equals. The key is spelled with
			// a lower-case first letter, the same as in implGetPropertyNameValuePairs.
			if(!"AuthenticationMethod".equals(this.authenticationMethod))
				upsertReference(ref, "authenticationMethod", this.authenticationMethod);
		}

		/**
		 * Reports whether a Boolean setting needs writing. Null counts as different, so a null
		 * setting is always passed on rather than treated as the default; a non-null value is
		 * written only when it differs from def.
		 */
		private static boolean isDifferent(final boolean def, final Boolean v)
		{
			return (v == null ? true : def != v.booleanValue());
		}

		/**
		 * Same rule for Integer settings. Comparing unboxed ints avoids the identity comparison
		 * that != on two Integer objects would make, so 30000 matches 30000 even when the boxes
		 * are different objects.
		 */
		private static boolean isDifferent(int def, final Integer v)
		{
			return (v == null ? true : def != v.intValue());
		}

		/**
		 * Same rule for String settings. The default is always a non-null literal at every call
		 * site, so def.equals cannot throw; a null v returns true before equals is reached.
		 */
		private static boolean isDifferent(String def, final String v)
		{
			return (v == null ? true : !def.equals(v));
		}

		/**
		 * Builds the property text from the superclass's pairs followed by every setting of this
		 * class, in a fixed order that matches implAddProperties. Unlike that method, no default
		 * is filtered out here, so the output lists all 45 names whatever their values.
		 */
		@Override
		protected String implGetPropertyNameValuePairs() throws SQLException
		{
			// The superclass output is placed first, and the StringBuilder starts with it, so each
			// append adds to the end of the inherited text.
			final StringBuilder sb = new StringBuilder(super.implGetPropertyNameValuePairs());
			append(sb, "AccessToken", this.accessToken);
			append(sb, "ApplyToLabel", this.applyTolabel);
			append(sb, "BulkFetchThreshold", this.bulkFetchThreshold);
			append(sb, "BulkLoadAsync", this.bulkLoadAsync);
			append(sb, "BulkLoadConcurrencyMode", this.bulkLoadConcurrencyMode);
			append(sb, "BulkLoadJobSize", this.bulkLoadJobSize);
			append(sb, "BulkLoadPollInterval", this.bulkLoadPollInterval);
			append(sb, "BulkLoadThreshold", this.bulkLoadThreshold);
			append(sb, "BulkLoadVersion", this.bulkLoadVersion);
			append(sb, "ClaimsIssuer", this.claimsIssuer);
			append(sb, "ClaimsSubject", this.claimsSubject);
			append(sb, "ClientID", this.clientId);
			append(sb, "ClientSecret", this.clientSecret);
			append(sb, "ConfigOptions", this.configOptions);
			append(sb, "CreateMap", this.createMap);
			// Uses the property name EnableBulkFetch, not the field name sfEnableBulkFetch, the
			// same as implAddProperties.
			append(sb, "EnableBulkFetch", this.sfEnableBulkFetch);
			append(sb, "EnablePKChunking", this.enablePkChunking);
			append(sb, "FetchSize", this.fetchSize);
			append(sb, "InValuesLimit", this.inValuesLimit);
			append(sb, "JWTCertAlias", this.jwtCertAlias);
			append(sb, "JWTCertPassword", this.jwtCertPassword);
			append(sb, "JWTCertStore", this.jwtCertStore);
			append(sb, "LogSOAP", this.logSoap);
			append(sb, "PKChunkSize", this.pkChunkSize);
			append(sb, "ReadOnly", this.readOnly);
			append(sb, "RefreshSchema", this.refreshSchema);
			append(sb, "RefreshToken", this.refreshToken);
			append(sb, "SchemaMap", this.schemaMap);
			append(sb, "SecurityToken", this.securityToken);
			append(sb, "StmtCallLimit", this.stmtCallLimit);
			append(sb, "StmtCallLimitBehavior", this.stmtCallLimitBehavior);
			append(sb, "TransactionMode", this.transactionMode);
			append(sb, "WSCompressData", this.wsCompressData);
			append(sb, "WSFetchSize", this.wsFetchSize);
			append(sb, "WSPoolSize", this.wsPoolSize);
			append(sb, "WSRetryCount", this.wsRetryCount);
			append(sb, "WSTimeout", this.wsTimeout);
			append(sb, "AuditColumns", this.auditColumns);
			append(sb, "CollateWithUTFValues", this.collateWithUtfValues);
			append(sb, "CustomSuffix", this.customSuffix);
			append(sb, "KeywordConflictSuffix", this.keywordConflictSuffix);
			append(sb, "MapSystemColumnNames", this.mapSystemColumnNames);
			append(sb, "NumberFieldMapping", this.numberFieldMapping);
			append(sb, "StringCollationMode", this.stringCollationMode);
			// Same lower-case key as in implAddProperties, so both outputs name this setting the
			// same way.
			append(sb, "authenticationMethod", this.authenticationMethod);
			return sb.toString();
		}

	    // Getter/Setter

			/**
			 * AccessToken プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setAccessToken(String v) { this.accessToken = v; }

			/**
			 * AccessToken プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getAccessToken() { return this.accessToken; }

			/**
			 * ApplyToLabel プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setApplyToLabel(Boolean v) { this.applyTolabel = v; }

			/**
			 * ApplyToLabel プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getApplyToLabel() { return this.applyTolabel; }

			/**
			 * Second spelling of setApplyToLabel. It writes the same field, so whichever of the
			 * two setters runs last decides the value.
			 */
			@Deprecated
			public void setApplyTolabel(Boolean v) { this.applyTolabel = v; }

			/**
			 * Returns the same field as getApplyToLabel, so both getters always agree.
			 */
			@Deprecated
			public Boolean getApplyTolabel() { return this.applyTolabel; }

			/**
			 * BulkFetchThreshold プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setBulkFetchThreshold(Integer v) { this.bulkFetchThreshold = v; }

			/**
			 * BulkFetchThreshold プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getBulkFetchThreshold() { return this.bulkFetchThreshold; }

			/**
			 * BulkLoadAsync プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setBulkLoadAsync(Boolean v) { this.bulkLoadAsync = v; }

			/**
			 * BulkLoadAsync プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getBulkLoadAsync() { return this.bulkLoadAsync; }

			/**
			 * BulkLoadConcurrencyMode プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setBulkLoadConcurrencyMode(String v) { this.bulkLoadConcurrencyMode = v; }

			/**
			 * BulkLoadConcurrencyMode プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getBulkLoadConcurrencyMode() { return this.bulkLoadConcurrencyMode; }

			/**
			 * BulkLoadJobSize プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setBulkLoadJobSize(Integer v) { this.bulkLoadJobSize = v; }

			/**
			 * BulkLoadJobSize プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getBulkLoadJobSize() { return this.bulkLoadJobSize; }

			/**
			 * BulkLoadPollInterval プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setBulkLoadPollInterval(Integer v) { this.bulkLoadPollInterval = v; }

			/**
			 * BulkLoadPollInterval プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getBulkLoadPollInterval() { return this.bulkLoadPollInterval; }

			/**
			 * BulkLoadThreshold プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setBulkLoadThreshold(Integer v) { this.bulkLoadThreshold = v; }

			/**
			 * BulkLoadThreshold プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getBulkLoadThreshold() { return this.bulkLoadThreshold; }

			/**
			 * BulkLoadVersion プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setBulkLoadVersion(String v) { this.bulkLoadVersion = v; }

			/**
			 * BulkLoadVersion プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getBulkLoadVersion() { return this.bulkLoadVersion; }

			/**
			 * ClaimsIssuer プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setClaimsIssuer(String v) { this.claimsIssuer = v; }

			/**
			 * ClaimsIssuer プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getClaimsIssuer() { return this.claimsIssuer; }

			/**
			 * ClaimsSubject プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setClaimsSubject(String v) { this.claimsSubject = v; }

			/**
			 * ClaimsSubject プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getClaimsSubject() { return this.claimsSubject; }

			/**
			 * ClientID プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setClientID(String v) { this.clientId = v; }

			/**
			 * ClientID プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getClientID() { return this.clientId; }

			/**
			 * Writes the same field as setClientID; the property is still written under the name
			 * ClientID.
			 */
			@Deprecated
			public void setClientId(String v) { this.clientId = v; }

			@Deprecated
			public String getClientId() { return this.clientId; }

			/**
			 * ClientSecret プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setClientSecret(String v) { this.clientSecret = v; }

			/**
			 * ClientSecret プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getClientSecret() { return this.clientSecret; }

			/**
			 * ConfigOptions プロパティを設定.
			 *
			 * @param v 値
			 */
			@Deprecated
			public void setConfigOptions(String v) { this.configOptions = v; }

			/**
			 * ConfigOptions プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			@Deprecated
			public String getConfigOptions() { return this.configOptions; }

			/**
			 * CreateMap プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setCreateMap(String v) { this.createMap = v; }

			/**
			 * CreateMap プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getCreateMap() { return this.createMap; }

			/**
			 * EnableBulkFetch プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setEnableBulkFetch(Boolean v) { this.sfEnableBulkFetch = v; }

			/**
			 * EnableBulkFetch プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getEnableBulkFetch() { return this.sfEnableBulkFetch; }

			/**
			 * Old spelling that writes the field behind EnableBulkFetch, so a value set here is
			 * written under that name.
			 */
			@Deprecated
			public void setSfEnableBulkFetch(Boolean v) { this.sfEnableBulkFetch = v; }

			@Deprecated
			public Boolean getSfEnableBulkFetch() { return this.sfEnableBulkFetch; }

			/**
			 * EnablePKChunking プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setEnablePKChunking(Boolean v) { this.enablePkChunking = v; }

			/**
			 * EnablePKChunking プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getEnablePKChunking() { return this.enablePkChunking; }

			/**
			 * Shares its field with setEnablePKChunking; the last call of either one wins.
			 */
			@Deprecated
			public void setEnablePkChunking(Boolean v) { this.enablePkChunking = v; }

			@Deprecated
			public Boolean getEnablePkChunking() { return this.enablePkChunking; }

			/**
			 * FetchSize プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setFetchSize(Integer v) { this.fetchSize = v; }

			/**
			 * FetchSize プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getFetchSize() { return this.fetchSize; }

			/**
			 * InValuesLimit プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setInValuesLimit(Integer v) { this.inValuesLimit = v; }

			/**
			 * InValuesLimit プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getInValuesLimit() { return this.inValuesLimit; }

			/**
			 * JWTCertAlias プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setJWTCertAlias(String v) { this.jwtCertAlias = v; }

			/**
			 * JWTCertAlias プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getJWTCertAlias() { return this.jwtCertAlias; }

			/**
			 * Alias of setJWTCertAlias that writes the same field.
			 */
			@Deprecated
			public void setJwtCertAlias(String v) { this.jwtCertAlias = v; }

			@Deprecated
			public String getJwtCertAlias() { return this.jwtCertAlias; }

			/**
			 * JWTCertPassword プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setJWTCertPassword(String v) { this.jwtCertPassword = v; }

			/**
			 * JWTCertPassword プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getJWTCertPassword() { return this.jwtCertPassword; }

			/**
			 * Alias of setJWTCertPassword that writes the same field.
			 */
			@Deprecated
			public void setJwtCertPassword(String v) { this.jwtCertPassword = v; }

			@Deprecated
			public String getJwtCertPassword() { return this.jwtCertPassword; }

			/**
			 * JWTCertStore プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setJWTCertStore(String v) { this.jwtCertStore = v; }

			/**
			 * JWTCertStore プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getJWTCertStore() { return this.jwtCertStore; }

			/**
			 * Alias of setJWTCertStore that writes the same field.
			 */
			@Deprecated
			public void setJwtCertStore(String v) { this.jwtCertStore = v; }

			@Deprecated
			public String getJwtCertStore() { return this.jwtCertStore; }

			/**
			 * LogSOAP プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setLogSOAP(Boolean v) { this.logSoap = v; }

			/**
			 * LogSOAP プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getLogSOAP() { return this.logSoap; }

			/**
			 * Writes the field behind LogSOAP, which implAddProperties passes on every call
			 * whatever this setter stored.
			 */
			@Deprecated
			public void setLogSoap(Boolean v) { this.logSoap = v; }

			@Deprecated
			public Boolean getLogSoap() { return this.logSoap; }

			/**
			 * PKChunkSize プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setPKChunkSize(Integer v) { this.pkChunkSize = v; }

			/**
			 * PKChunkSize プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getPKChunkSize() { return this.pkChunkSize; }

			/**
			 * Shares its field with setPKChunkSize, so the 100000 default check applies to values
			 * set through either one.
			 */
			@Deprecated
			public void setPkChunkSize(Integer v) { this.pkChunkSize = v; }

			@Deprecated
			public Integer getPkChunkSize() { return this.pkChunkSize; }

			/**
			 * ReadOnly プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setReadOnly(Boolean v) { this.readOnly = v; }

			/**
			 * ReadOnly プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getReadOnly() { return this.readOnly; }

			/**
			 * RefreshSchema プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setRefreshSchema(Boolean v) { this.refreshSchema = v; }

			/**
			 * RefreshSchema プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getRefreshSchema() { return this.refreshSchema; }

			/**
			 * RefreshToken プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setRefreshToken(String v) { this.refreshToken = v; }

			/**
			 * RefreshToken プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getRefreshToken() { return this.refreshToken; }

			/**
			 * SchemaMap プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setSchemaMap(String v) { this.schemaMap = v; }

			/**
			 * SchemaMap プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getSchemaMap() { return this.schemaMap; }

			/**
			 * SecurityToken プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setSecurityToken(String v) { this.securityToken = v; }

			/**
			 * SecurityToken プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getSecurityToken() { return this.securityToken; }

			/**
			 * StmtCallLimit プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setStmtCallLimit(Integer v) { this.stmtCallLimit = v; }

			/**
			 * StmtCallLimit プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getStmtCallLimit() { return this.stmtCallLimit; }

			/**
			 * StmtCallLimitBehavior プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setStmtCallLimitBehavior(String v) { this.stmtCallLimitBehavior = v; }

			/**
			 * StmtCallLimitBehavior プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getStmtCallLimitBehavior() { return this.stmtCallLimitBehavior; }

			/**
			 * TransactionMode プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setTransactionMode(String v) { this.transactionMode = v; }

			/**
			 * TransactionMode プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getTransactionMode() { return this.transactionMode; }

			/**
			 * WSCompressData プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setWSCompressData(String v) { this.wsCompressData = v; }

			/**
			 * WSCompressData プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getWSCompressData() { return this.wsCompressData; }

			/**
			 * Alias of setWSCompressData; the value is compared with Compress, case-sensitive,
			 * before it is written.
			 */
			@Deprecated
			public void setWsCompressData(String v) { this.wsCompressData = v; }

			@Deprecated
			public String getWsCompressData() { return this.wsCompressData; }

			/**
			 * WSFetchSize プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setWSFetchSize(Integer v) { this.wsFetchSize = v; }

			/**
			 * WSFetchSize プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getWSFetchSize() { return this.wsFetchSize; }

			/**
			 * Alias of setWSFetchSize that writes the same field.
			 */
			@Deprecated
			public void setWsFetchSize(Integer v) { this.wsFetchSize = v; }

			@Deprecated
			public Integer getWsFetchSize() { return this.wsFetchSize; }

			/**
			 * WSPoolSize プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setWSPoolSize(Integer v) { this.wsPoolSize = v; }

			/**
			 * WSPoolSize プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getWSPoolSize() { return this.wsPoolSize; }

			/**
			 * Alias of setWSPoolSize that writes the same field.
			 */
			@Deprecated
			public void setWsPoolSize(Integer v) { this.wsPoolSize = v; }

			@Deprecated
			public Integer getWsPoolSize() { return this.wsPoolSize; }

			/**
			 * WSRetryCount プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setWSRetryCount(Integer v) { this.wsRetryCount = v; }

			/**
			 * WSRetryCount プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getWSRetryCount() { return this.wsRetryCount; }

			/**
			 * Alias of setWSRetryCount; a value of 0 set here is still skipped as the default.
			 */
			@Deprecated
			public void setWsRetryCount(Integer v) { this.wsRetryCount = v; }

			@Deprecated
			public Integer getWsRetryCount() { return this.wsRetryCount; }

			/**
			 * WSTimeout プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setWSTimeout(Integer v) { this.wsTimeout = v; }

			/**
			 * WSTimeout プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Integer getWSTimeout() { return this.wsTimeout; }

			/**
			 * Alias of setWSTimeout that writes the same field.
			 */
			@Deprecated
			public void setWsTimeout(Integer v) { this.wsTimeout = v; }

			@Deprecated
			public Integer getWsTimeout() { return this.wsTimeout; }

			/**
			 * AuditColumns プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setAuditColumns(String v) { this.auditColumns = v; }

			/**
			 * AuditColumns プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getAuditColumns() { return this.auditColumns; }

			/**
			 * CollateWithUTFValues プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setCollateWithUTFValues(Boolean v) { this.collateWithUtfValues = v; }

			/**
			 * CollateWithUTFValues プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getCollateWithUTFValues() { return this.collateWithUtfValues; }

			/**
			 * Shares its field with setCollateWithUTFValues; passing null makes implAddProperties
			 * pass the setting on as null.
			 */
			@Deprecated
			public void setCollateWithUtfValues(Boolean v) { this.collateWithUtfValues = v; }

			@Deprecated
			public Boolean getCollateWithUtfValues() { return this.collateWithUtfValues; }

			/**
			 * CustomSuffix プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setCustomSuffix(String v) { this.customSuffix = v; }

			/**
			 * CustomSuffix プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getCustomSuffix() { return this.customSuffix; }

			/**
			 * KeywordConflictSuffix プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setKeywordConflictSuffix(String v) { this.keywordConflictSuffix = v; }

			/**
			 * KeywordConflictSuffix プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getKeywordConflictSuffix() { return this.keywordConflictSuffix; }

			/**
			 * MapSystemColumnNames プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setMapSystemColumnNames(Boolean v) { this.mapSystemColumnNames = v; }

			/**
			 * MapSystemColumnNames プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public Boolean getMapSystemColumnNames() { return this.mapSystemColumnNames; }

			/**
			 * NumberFieldMapping プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setNumberFieldMapping(String v) { this.numberFieldMapping = v; }

			/**
			 * NumberFieldMapping プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getNumberFieldMapping() { return this.numberFieldMapping; }

			/**
			 * StringCollationMode プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setStringCollationMode(String v) { this.stringCollationMode = v; }

			/**
			 * StringCollationMode プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getStringCollationMode() { return this.stringCollationMode; }

			/**
			 * authenticationMethod プロパティを設定.
			 *
			 * @param v 値
			 */
			public void setAuthenticationMethod(String v) { this.authenticationMethod = v; }

			/**
			 * authenticationMethod プロパティを取得.
			 *
			 * @return 設定されたプロパティの値
			 */
			public String getAuthenticationMethod() { return this.authenticationMethod; }

	}
