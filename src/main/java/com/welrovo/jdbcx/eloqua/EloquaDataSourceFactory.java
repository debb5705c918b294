/*
 * Restores the Eloqua settings of an EloquaDataSource from a JNDI Reference after the superclass
 * has loaded its own. Each key written by EloquaDataSource.implAddProperties is looked up in turn.
 * A missing entry leaves the field at its initializer, and a present one overwrites it. String
 * entries are cast straight from the content, and integer entries are parsed from their text.
 */
package com.welrovo.jdbcx.eloqua;

import com.welrovo.jdbc.eloqua.phoenix.jdbcx.PhoenixDataSourceFactory;
import com.welrovo.jdbcx.eloqua.base.BaseDataSource;

import java.net.URI;
import java.net.URISyntaxException;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Restores an EloquaDataSource from a JNDI reference.
 */
public class EloquaDataSourceFactory extends PhoenixDataSourceFactory {
	@Override
	protected void implLoadProperties(Reference ref, BaseDataSource webds) { // MUST be same as EloquaDataSource.implAddProperties()
		super.implLoadProperties(ref, webds);
		// The cast throws ClassCastException if the superclass passes any other BaseDataSource.
		EloquaDataSource webDataSource = (EloquaDataSource) webds;
		
		// A missing entry keeps the default, and a present entry with null content sets the string
		// field to null. For example, no "CreateMap" entry leaves createMap as "NotExist".
		RefAddr refAddr = raget(ref, "AccessToken");
		if (null != refAddr) {
			webDataSource.accessToken = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "ClientID");
		if (null != refAddr) {
			webDataSource.clientId = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "ClientSecret");
		if (null != refAddr) {
			webDataSource.clientSecret = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "Company");
		if (null != refAddr) {
			webDataSource.company = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "CreateMap");
		if (null != refAddr) {
			webDataSource.createMap = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "DebugRecord");
		if (null != refAddr) {
			webDataSource.debugRecord = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "FetchSize");
		if (null != refAddr) {
			// A present entry with null content gives 0, not the initializer 100, so a null
			// fetchSize saved by implAddProperties comes back as 0, and non-numeric text throws
			// NumberFormatException. StmtCallLimit, WSRetryCount and WSTimeout below follow the
			// same rule, so a stored null WSTimeout becomes 0 rather than 120.
			webDataSource.fetchSize = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
		}
		refAddr = raget(ref, "OAuthCode");
		if (null != refAddr) {
			webDataSource.oauthCode = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "RefreshToken");
		if (null != refAddr) {
			webDataSource.refreshToken = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "SchemaMap");
		if (null != refAddr) {
			webDataSource.schemaMap = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "Scope");
		if (null != refAddr) {
			webDataSource.oauthScope = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "SecurityToken");
		if (null != refAddr) {
			webDataSource.securityToken = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "SQLEngineMode");
		if (null != refAddr) {
			webDataSource.sqlEngineMode = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "StmtCallLimit");
		if (null != refAddr) {
			webDataSource.stmtCallLimit = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
		}
		refAddr = raget(ref, "StmtCallLimitBehavior");
		if (null != refAddr) {
			webDataSource.stmtCallLimitBehavior = (String) refAddr.getContent();
		}
		refAddr = raget(ref, "WSRetryCount");
		if (null != refAddr) {
			webDataSource.wsRetryCount = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
		}
		refAddr = raget(ref, "WSTimeout");
		if (null != refAddr) {
			webDataSource.wsTimeout = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
		}
		// The lowercase key matches the one implAddProperties writes.
		refAddr = raget(ref, "authenticationMethod");
		if (null != refAddr) {
			webDataSource.authenticationMethod = (String) refAddr.getContent();
		}
	}
	
	private static URI toURI(RefAddr refAddr) throws IllegalArgumentException {
		if (null == refAddr.getContent()) {
			return null;
		}
		try {
			return new URI(refAddr.getContent().toString());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
