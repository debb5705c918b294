/*
 * Fills an SForceDataSource from a JNDI Reference by looking up named RefAddr entries and copying
 * each one found into the matching data source field. The base factory's implLoadProperties runs
 * first, and then each key is checked in turn. A key that raget does not return leaves its field
 * at whatever value it already had. Values are read in three ways: as raw strings, as booleans
 * that are true only for a case-insensitive "true", and as ints parsed from strings, with null
 * content meaning 0. A private helper converts a RefAddr's content to a URI.
 */
package com.welrovo.jdbcx.sforce;

import com.welrovo.jdbc.sforce.phoenix.jdbcx.BaseDataSourceFactory;
import com.welrovo.jdbcx.sforce.base.BaseDataSource;

import java.net.URI;
import java.net.URISyntaxException;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class SForceDataSourceFactory extends BaseDataSourceFactory{

	/**
	 * Takes a reference and loads it into the datasource.
	 *
	 * @param ref
	 *            retrieved from the JNDI server
	 * @param ds
	 *            DataSource to fill it
	 * @throws IllegalArgumentException
	 *             if a numeric value is not an Integer
	 */
	@Override
	protected void implLoadProperties(Reference ref, BaseDataSource ds)
	{
		// Runs the base loading before any of the keys below; ds must actually be an
		// SForceDataSource, or the cast on the next line throws ClassCastException.
		super.implLoadProperties(ref, ds);
		SForceDataSource wds = (SForceDataSource) ds;
		
		// Reused for every lookup: each if assigns the raget result and tests it for null in one
		// step.
		RefAddr addr;

		// String rule, used for every text key below: the content is cast to String and stored as
		// is, null included; content of any other type throws ClassCastException.
		if ((addr = raget(ref, "AccessToken")) != null) {
			wds.accessToken = (String) addr.getContent();
		}
		// Boolean rule, used for every flag below: "TRUE" or "true" gives true; "yes", "1" or null
		// content gives false, since equalsIgnoreCase returns false for null.
		if ((addr = raget(ref, "ApplyToLabel")) != null) {
			wds.applyTolabel  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		// Integer rule, used for every count below: null content gives 0 and "500" gives 500. A
		// non-numeric string such as "abc" makes Integer.parseInt throw NumberFormatException,
		// which is an IllegalArgumentException; loading then stops with the later keys unread,
		// while fields set earlier keep their new values.
		if ((addr = raget(ref, "BulkFetchThreshold")) != null) {
			wds.bulkFetchThreshold = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "BulkLoadAsync")) != null) {
			wds.bulkLoadAsync = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		if ((addr = raget(ref, "BulkLoadConcurrencyMode")) != null) {
			wds.bulkLoadConcurrencyMode = (String) addr.getContent();
		}
		if ((addr = raget(ref, "BulkLoadJobSize")) != null) {
			wds.bulkLoadJobSize = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "BulkLoadPollInterval")) != null) {
			wds.bulkLoadPollInterval = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "BulkLoadThreshold")) != null) {
			wds.bulkLoadThreshold = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "BulkLoadVersion")) != null) {
			wds.bulkLoadVersion = (String) addr.getContent();
		}
		if ((addr = raget(ref, "ClaimsIssuer")) != null) {
			wds.claimsIssuer = (String)addr.getContent();
		}
		if ((addr = raget(ref, "ClaimsSubject")) != null) {
			wds.claimsSubject = (String)addr.getContent();
		}
		if ((addr = raget(ref, "ClientID")) != null) {
			wds.clientId = (String)addr.getContent();
		}
		if ((addr = raget(ref, "ClientSecret")) != null) {
			wds.clientSecret = (String)addr.getContent();
		}
		if ((addr = raget(ref, "ConfigOptions")) != null) {
			wds.configOptions = (String)addr.getContent();
		}
		if ((addr = raget(ref, "CreateMap")) != null) {
			wds.createMap = (String)addr.getContent();
		}
		// The key EnableBulkFetch fills the field sfEnableBulkFetch, so the key and field names
		// differ here.
		if ((addr = raget(ref, "EnableBulkFetch")) != null) {
			wds.sfEnableBulkFetch  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		if ((addr = raget(ref, "EnablePKChunking")) != null) {
			wds.enablePkChunking  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		if ((addr = raget(ref, "FetchSize")) != null) {
			wds.fetchSize = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "InValuesLimit")) != null) {
			wds.inValuesLimit = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "JWTCertAlias")) != null) {
			wds.jwtCertAlias = (String) addr.getContent();
		}
		if ((addr = raget(ref, "JWTCertPassword")) != null) {
			wds.jwtCertPassword = (String) addr.getContent();
		}
		if ((addr = raget(ref, "JWTCertStore")) != null) {
			wds.jwtCertStore = (String) addr.getContent();
		}
		if ((addr = raget(ref, "LogSOAP")) != null) {
			wds.logSoap  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		if ((addr = raget(ref, "PKChunkSize")) != null) {
			wds.pkChunkSize = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "ReadOnly")) != null) {
			wds.readOnly  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		if ((addr = raget(ref, "RefreshSchema")) != null) {
			wds.refreshSchema  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		if ((addr = raget(ref, "RefreshToken")) != null) {
			wds.refreshToken = (String) addr.getContent();
		}
		if ((addr = raget(ref, "SchemaMap")) != null) {
			wds.schemaMap = (String)addr.getContent();
		}
		if ((addr = raget(ref, "SecurityToken")) != null) {
			wds.securityToken = (String)addr.getContent();
		}
		if ((addr = raget(ref, "StmtCallLimit")) != null) {
			wds.stmtCallLimit = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "StmtCallLimitBehavior")) != null) {
			wds.stmtCallLimitBehavior = (String) addr.getContent();
		}

		if ((addr = raget(ref, "TransactionMode")) != null) {
			wds.transactionMode = (String) addr.getContent();
		}
		if ((addr = raget(ref, "WSCompressData")) != null) {
			wds.wsCompressData = (String)addr.getContent();
		}
		// WSFetchSize is a separate key from FetchSize and fills its own field, so setting one
		// leaves the other unchanged.
		if ((addr = raget(ref, "WSFetchSize")) != null) {
			wds.wsFetchSize = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "WSPoolSize")) != null) {
			wds.wsPoolSize = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "WSRetryCount")) != null) {
			wds.wsRetryCount = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}
		if ((addr = raget(ref, "WSTimeout")) != null) {
			wds.wsTimeout = (addr.getContent() == null) ? 0: Integer.parseInt((String) addr.getContent()) ;
		}

		if ((addr = raget(ref, "AuditColumns")) != null) {
			wds.auditColumns = (String)addr.getContent();
		}
		
		if ((addr = raget(ref, "CollateWithUTFValues")) != null) {
			wds.collateWithUtfValues  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}

		if ((addr = raget(ref, "CustomSuffix")) != null) {
			wds.customSuffix = (String)addr.getContent();
		}

		if ((addr = raget(ref, "KeywordConflictSuffix")) != null) {
			wds.keywordConflictSuffix  = (String)addr.getContent();
		}

		if ((addr = raget(ref, "MapSystemColumnNames")) != null) {
			wds.mapSystemColumnNames  = ("true".equalsIgnoreCase((String) addr.getContent())) ? true: false;
		}
		if ((addr = raget(ref, "NumberFieldMapping")) != null) {
			wds.numberFieldMapping = (String)addr.getContent();
		}

		if ((addr = raget(ref, "StringCollationMode")) != null) {
			wds.stringCollationMode  = (String)addr.getContent();
		}
		
		// This key starts with a lowercase letter, unlike the others, and is passed to raget
		// exactly as written.
		if ((addr = raget(ref, "authenticationMethod")) != null) {
			wds.authenticationMethod  = (String)addr.getContent();
		}

	}
	
	/**
	 * Returns null when the content is null. Otherwise it parses the content's toString as a URI
	 * and wraps a URISyntaxException in IllegalArgumentException, so content "a b", which contains
	 * a space, throws.
	 */
	private static URI toURI(RefAddr refaddr) throws IllegalArgumentException {
        if (refaddr.getContent() == null) {
            return null;
        } else {
            try {
                return new URI(refaddr.getContent().toString());
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }


}
