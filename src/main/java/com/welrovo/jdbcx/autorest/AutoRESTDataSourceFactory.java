/*
 * Rebuilds an AutoREST data source's settings from a JNDI Reference when the data source is looked
 * up. implLoadProperties first lets the base factory load the shared properties, then reads one
 * named address after another and copies each value into the matching field of the
 * AutoRESTDataSource. Text values are stored as they are, numbers are parsed as int or double,
 * flags are parsed as booleans, and a few location values are turned into URI objects by toURI. A
 * field whose address is missing from the Reference keeps the value it already had.
 */
package com.welrovo.jdbcx.autorest;

import com.welrovo.jdbc.autorest.phoenix.jdbcx.BaseDataSourceFactory;
import com.welrovo.jdbcx.autorest.base.BaseDataSource;

import java.net.URI;
import java.net.URISyntaxException;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Adds only the AutoREST-specific property names to the inherited loading logic, plus a small
 * helper that turns an address's content into a URI.
 */
public class AutoRESTDataSourceFactory extends BaseDataSourceFactory 
{
	/**
	 * Sets the {@link AutoRESTDataSource} specific properties from the
	 * specified {@link Reference} instance, after the base properties.
	 */
	@Override
	protected void implLoadProperties(Reference ref, BaseDataSource inst) {
		// The base properties are loaded before the cast and the specific reads, so a bad base
		// value fails before any AutoREST field is changed.
		super.implLoadProperties(ref, inst);
		// The cast fails with ClassCastException unless the base factory passes an
		// AutoRESTDataSource, so this factory only works with instances of that class.
		AutoRESTDataSource c = (AutoRESTDataSource) inst;

		// Every block below follows this pattern: a null result from raget means the name is
		// absent, so the field is left untouched; otherwise the content replaces the field.
		RefAddr adr = raget(ref, "AccessKey");
		if (adr != null) {
			c.accessKey = (String) adr.getContent();
		}

		adr = raget(ref, "AccessToken");
		if (adr != null) {
			c.accessToken = (String) adr.getContent();
		}

		adr = raget(ref, "AuthHeader");
		if (adr != null) {
			c.authHeader = (String) adr.getContent();
		}

		adr = raget(ref, "AuthParam");
		if (adr != null) {
			c.authParam = (String) adr.getContent();
		}

		adr = raget(ref, "AuthURI");
		if (adr != null) {
			c.oauthAuthUri = (String) adr.getContent();
		}

		adr = raget(ref, "BrokerIdleTimeout");
		if (adr != null) {
			// For every int property, null content becomes 0, "30" becomes 30, and text such as
			// "abc" throws NumberFormatException out of implLoadProperties, leaving the fields
			// read so far already set.
			c.brokerIdleTimeout = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "BrokerPingInterval");
		if (adr != null) {
			c.brokerPingInterval = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "BrokerPortNumber");
		if (adr != null) {
			c.brokerPortNumber = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "ClaimsIssuer");
		if (adr != null) {
			c.claimsIssuer = (String) adr.getContent();
		}

		adr = raget(ref, "ClaimsSubject");
		if (adr != null) {
			c.claimsSubject = (String) adr.getContent();
		}

		adr = raget(ref, "ClientCredentialsMode");
		if (adr != null) {
			c.clientCredentialsMode = (String) adr.getContent();
		}

		adr = raget(ref, "ClientID");
		if (adr != null) {
			c.clientId = (String) adr.getContent();
		}

		adr = raget(ref, "ClientSecret");
		if (adr != null) {
			c.clientSecret = (String) adr.getContent();
		}

		adr = raget(ref, "CustomAuthParams");
		if (adr != null) {
			c.customAuthParams = (String) adr.getContent();
		}

		adr = raget(ref, "DebugPlayback");
		if (adr != null) {
			c.debugPlayback = (String) adr.getContent();
		}

		adr = raget(ref, "DebugRecord");
		if (adr != null) {
			c.debugRecord = (String) adr.getContent();
		}

		adr = raget(ref, "DefaultQueryOptions");
		if (adr != null) {
			c.defaultQueryOptions = (String) adr.getContent();
		}

		adr = raget(ref, "EnableLogging");
		if (adr != null) {
			// Boolean.parseBoolean ignores case, so "TRUE" gives true, while null, "yes" or "1"
			// all give false; a present address therefore always overwrites the field, even with
			// false.
			c.enableLogging = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "EnableLoginPrompt");
		if (adr != null) {
			c.enableLoginPrompt = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "encryptionMethod");
		if (adr != null) {
			c.encryptionMethod = (String) adr.getContent();
		}

		adr = raget(ref, "FetchSize");
		if (adr != null) {
			c.fetchSize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "FileTransferPartSize");
		if (adr != null) {
			c.fileTransferPartSize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "HealthURI");
		if (adr != null) {
			// Unlike the plain string reads, this value goes through toURI, so null content stores
			// null and malformed text raises IllegalArgumentException.
			c.healthUri = toURI(adr);
		}

		adr = raget(ref, "InValuesLimit");
		if (adr != null) {
			c.inValuesLimit = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "JWTCertAlias");
		if (adr != null) {
			c.jwtCertAlias = (String) adr.getContent();
		}

		adr = raget(ref, "JWTCertPassword");
		if (adr != null) {
			c.jwtCertPassword = (String) adr.getContent();
		}

		adr = raget(ref, "JWTCertStore");
		if (adr != null) {
			c.jwtCertStore = (String) adr.getContent();
		}

		adr = raget(ref, "LogoffURI");
		if (adr != null) {
			c.oauthLogoffUri = (String) adr.getContent();
		}

		adr = raget(ref, "MaxConnectionsPerServer");
		if (adr != null) {
			c.maxConnectionsPerServer = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "OAuthCode");
		if (adr != null) {
			c.oauthCode = (String) adr.getContent();
		}

		adr = raget(ref, "OAuthPrompt");
		if (adr != null) {
			c.oauthPrompt = (String) adr.getContent();
		}

		adr = raget(ref, "OAuthState");
		if (adr != null) {
			c.oauthState = (String) adr.getContent();
		}

		adr = raget(ref, "ReadAhead");
		if (adr != null) {
			// The Reference name and the field name differ here, as they do for AuthURI, Region,
			// Table, Threshold and Sample; renaming a field does not change the name that is read.
			c.readAheadThreads = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "ReadOnly");
		if (adr != null) {
			c.readOnly = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "RedirectURI");
		if (adr != null) {
			c.oauthRedirUri = (String) adr.getContent();
		}

		adr = raget(ref, "RefreshDirtyCache");
		if (adr != null) {
			c.refreshDirtyCache = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "RefreshToken");
		if (adr != null) {
			c.refreshToken = (String) adr.getContent();
		}

		adr = raget(ref, "Region");
		if (adr != null) {
			c.regionName = (String) adr.getContent();
		}

		adr = raget(ref, "ReturnTokens");
		if (adr != null) {
			c.returnTokens = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "SamplingFailureTolerance");
		if (adr != null) {
			c.samplingFailureTolerance = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "Scope");
		if (adr != null) {
			c.oauthScope = (String) adr.getContent();
		}

		adr = raget(ref, "SecretKey");
		if (adr != null) {
			c.secretKey = (String) adr.getContent();
		}

		adr = raget(ref, "SecurityToken");
		if (adr != null) {
			c.securityToken = (String) adr.getContent();
		}

		adr = raget(ref, "ServerIdleTimeout");
		if (adr != null) {
			c.serverIdleTimeout = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "ServerLaunchTimeout");
		if (adr != null) {
			c.serverLaunchTimeout = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "ServiceName");
		if (adr != null) {
			c.serviceName = (String) adr.getContent();
		}

		adr = raget(ref, "SQLEngineMode");
		if (adr != null) {
			c.sqlEngineMode = (String) adr.getContent();
		}

		adr = raget(ref, "StmtCallLimit");
		if (adr != null) {
			c.stmtCallLimit = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "StmtCallLimitBehavior");
		if (adr != null) {
			c.stmtCallLimitBehavior = (String) adr.getContent();
		}

		adr = raget(ref, "TokenURI");
		if (adr != null) {
			c.oauthTokenUri = (String) adr.getContent();
		}

		adr = raget(ref, "TransactionMode");
		if (adr != null) {
			c.transactionMode = (String) adr.getContent();
		}

		adr = raget(ref, "WSFetchSize");
		if (adr != null) {
			c.wsFetchSize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "WSPoolSize");
		if (adr != null) {
			c.wsPoolSize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "WSRetryCount");
		if (adr != null) {
			c.wsRetryCount = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "WSTimeout");
		if (adr != null) {
			c.wsTimeout = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "Config");
		if (adr != null) {
			// Config is stored as a URI, through the same conversion as HealthURI and Sample.
			c.restConfiguration = toURI(adr);
		}

		adr = raget(ref, "DefaultBinarySize");
		if (adr != null) {
			// The default sizes are kept as raw strings, unlike the min and max sizes below, which
			// are parsed to int.
			c.defaultBinarySize = (String) adr.getContent();
		}

		adr = raget(ref, "DefaultVarcharSize");
		if (adr != null) {
			c.defaultVarcharSize = (String) adr.getContent();
		}

		adr = raget(ref, "DetectBinary");
		if (adr != null) {
			c.detectBinaryTypes = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "JSONRoot");
		if (adr != null) {
			c.jsonRoot = (String) adr.getContent();
		}

		adr = raget(ref, "JSONType");
		if (adr != null) {
			c.jsonType = (String) adr.getContent();
		}

		adr = raget(ref, "KeywordConflictSuffix");
		if (adr != null) {
			c.keywordConflictSuffix = (String) adr.getContent();
		}

		adr = raget(ref, "MaxBinarySize");
		if (adr != null) {
			c.maxBinarySize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "MaxVarcharSize");
		if (adr != null) {
			c.maxVarcharSize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "MinBinarySize");
		if (adr != null) {
			c.minBinarySize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "MinVarcharSize");
		if (adr != null) {
			c.minVarcharSize = adr.getContent() == null ? 0 : Integer.parseInt((String) adr.getContent());
		}

		adr = raget(ref, "PositionName");
		if (adr != null) {
			c.positionColumnName = (String) adr.getContent();
		}

		adr = raget(ref, "QualifyNormalizedNames");
		if (adr != null) {
			c.qualifyNormalizedNames = (String) adr.getContent();
		}

		adr = raget(ref, "Sample");
		if (adr != null) {
			c.sampleUri = toURI(adr);
		}

		adr = raget(ref, "ShowInternalTables");
		if (adr != null) {
			c.showInternalTables = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "SpecialCharBehavior");
		if (adr != null) {
			c.specialCharBehavior = (String) adr.getContent();
		}

		adr = raget(ref, "Table");
		if (adr != null) {
			c.sampleTablename = (String) adr.getContent();
		}

		adr = raget(ref, "Threshold");
		if (adr != null) {
			// The only floating-point property: null content gives 0.0, "0.5" gives 0.5, and text
			// that is not a number throws NumberFormatException.
			c.typeThreshold = adr.getContent() == null ? 0.0 : Double.parseDouble((String) adr.getContent());
		}

		adr = raget(ref, "UppercaseIdentifiers");
		if (adr != null) {
			c.upperCaseIdentifiers = Boolean.parseBoolean((String) adr.getContent());
		}

		adr = raget(ref, "authenticationMethod");
		if (adr != null) {
			c.authenticationMethod = (String) adr.getContent();
		}

	}

	/**
	 * Turns an address's content into a URI, returning null when the content is null. A
	 * URISyntaxException is wrapped in the unchecked IllegalArgumentException, so
	 * implLoadProperties does not have to declare it. For example, the text "a b" fails because of
	 * its space.
	 */
	private static URI toURI(RefAddr adr) throws IllegalArgumentException 
	{
		if (adr.getContent() == null) {
			return null;
		}
		try {
			// toString is used instead of a String cast, so content of any type is accepted here,
			// while the other properties require String content.
			return new URI(adr.getContent().toString());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
