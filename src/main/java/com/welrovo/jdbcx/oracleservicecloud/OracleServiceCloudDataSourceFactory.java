/*
 * Copies Oracle Service Cloud settings from a JNDI Reference into a data source, after the base
 * factory has loaded the shared settings. Each setting is looked up by its address name and
 * written to the matching field. If an address is missing, that field keeps its current value.
 * Text settings are copied as is, boolean settings are parsed with Boolean.parseBoolean, and
 * numeric settings are parsed with Integer.parseInt. A private helper turns an address's content
 * into a URI.
 */
package com.welrovo.jdbcx.oracleservicecloud;

import com.welrovo.jdbc.oracleservicecloud.phoenix.jdbcx.BaseDataSourceFactory;
import com.welrovo.jdbcx.oracleservicecloud.base.BaseDataSource;

import java.net.URI;
import java.net.URISyntaxException;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
A factory for creating OracleServiceCloudDataSource objects. 
*/
public class OracleServiceCloudDataSourceFactory 
extends BaseDataSourceFactory 
{
	/** 
	Loads the Oracle Service Cloud specific properties from the reference.
	*/
	@Override protected void implLoadProperties(
		Reference ref,
		BaseDataSource ds
		){
		// The base properties load first, so the lookups below only add the Oracle-specific fields
		// on top of them.
		super.implLoadProperties(
			ref, 
			ds
			);
			OracleServiceCloudDataSource dataSource;
			// The caller must pass an OracleServiceCloudDataSource; any other BaseDataSource
			// subtype makes this cast throw ClassCastException.
			dataSource		= (OracleServiceCloudDataSource)ds;
			RefAddr refAddr;
			// A null result means the reference holds no address by that name, so the field is
			// skipped rather than cleared. The same pattern repeats for every setting below.
			refAddr			= raget(ref, "ConfigOptions");
			if (refAddr != null) {
				 dataSource.configOptions = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "CreateMap");
			if (refAddr != null) {
				 dataSource.createMap = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "DebugRecord");
			if (refAddr != null) {
				 dataSource.debugRecord = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "EnableAccessRequestHeader");
			if (refAddr != null) {
				 // Boolean.parseBoolean gives true only for "true" in any letter case. Null
				 // content, "yes" or "1" all give false.
				 dataSource.enableAccessRequestHeader = Boolean.parseBoolean((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "EnablePagingWithOrderByID");
			if (refAddr != null) {
				 dataSource.enablePagingWithOrderById = Boolean.parseBoolean((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "FetchSize");
			if (refAddr != null) {
				 // Null content maps to 0. Content "500" gives 500, while "abc" throws
				 // NumberFormatException, which escapes this method and stops the remaining
				 // settings from loading.
				 dataSource.fetchSize = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "LoginHost");
			if (refAddr != null) {
				 dataSource.loginHost = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "OracleServiceCloudDatabase");
			if (refAddr != null) {
				 dataSource.oracleServiceCloudDatabase = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "ReadOnly");
			if (refAddr != null) {
				 dataSource.readOnly = Boolean.parseBoolean((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "SchemaMap");
			if (refAddr != null) {
				 dataSource.schemaMap = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "SOAPAppIDString");
			if (refAddr != null) {
				 dataSource.soapAppidString = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "SQLEngineMode");
			if (refAddr != null) {
				 dataSource.sqlEngineMode = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "StmtCallLimit");
			if (refAddr != null) {
				 dataSource.stmtCallLimit = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "StmtCallLimitBehavior");
			if (refAddr != null) {
				 dataSource.stmtCallLimitBehavior = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "TransactionMode");
			if (refAddr != null) {
				 dataSource.transactionMode = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "WSCompressData");
			if (refAddr != null) {
				 dataSource.wsCompressData = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "WSFetchSize");
			if (refAddr != null) {
				 dataSource.wsFetchSize = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "WSPoolSize");
			if (refAddr != null) {
				 dataSource.wsPoolSize = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "WSRetryCount");
			if (refAddr != null) {
				 dataSource.wsRetryCount = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "WSTimeout");
			if (refAddr != null) {
				 dataSource.wsTimeout = refAddr.getContent() == null ? 0 : Integer.parseInt((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "AuditColumns");
			if (refAddr != null) {
				 dataSource.auditColumns = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "CustomSuffix");
			if (refAddr != null) {
				 dataSource.customSuffix = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "KeywordConflictSuffix");
			if (refAddr != null) {
				 dataSource.keywordConflictSuffix = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "ManagedObjects");
			if (refAddr != null) {
				 dataSource.managedObjects = (String) refAddr.getContent();
			}
			refAddr			= raget(ref, "MapCustomNamedIDFields");
			if (refAddr != null) {
				 dataSource.mapCustomNamedIdFields = Boolean.parseBoolean((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "MapSystemColumnNames");
			if (refAddr != null) {
				 dataSource.mapSystemColumnNames = Boolean.parseBoolean((String) refAddr.getContent());
			}
			refAddr			= raget(ref, "NamedIDBehavior");
			if (refAddr != null) {
				 dataSource.namedIdBehavior = (String) refAddr.getContent();
			}
			// The lookup key starts with a lowercase letter, unlike the other keys, so the
			// reference must use exactly "authenticationMethod".
			refAddr			= raget(ref, "authenticationMethod");
			if (refAddr != null) {
				 dataSource.authenticationMethod = (String) refAddr.getContent();
			}
		}
		
		/**
		 * Converts an address's content to a URI by way of its toString form. Null content gives
		 * null instead of an error.
		 */
		private static URI toURI(RefAddr ra
		) throws IllegalArgumentException {
			if (ra.getContent() == null) {
				return null;
			}
			try{
				// Malformed text such as "a b" fails URI parsing. The URISyntaxException is
				// rethrown wrapped in an unchecked IllegalArgumentException.
				return new URI(ra.getContent().toString());
			}catch(URISyntaxException e){
				throw new IllegalArgumentException(e);
			}
		}
	}
