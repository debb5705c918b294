package com.welrovo.jdbcx.sforce;

import com.welrovo.jdbc.sforce.phoenix.jdbcx.BaseDataSourceFactory;
import com.welrovo.jdbcx.sforce.base.BaseDataSource;

import java.net.URI;
import java.net.URISyntaxException;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Copies the JNDI reference addresses of a Salesforce data source into an SForceDataSource, on top
 * of the properties the base factory already loads.
 */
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
		// The base properties go first, so anything set here is applied after them.
		super.implLoadProperties(ref, ds);
		// The cast assumes the caller always hands over an SForceDataSource; any other
		// BaseDataSource fails with ClassCastException.
		SForceDataSource wds = (SForceDataSource) ds;
		
		RefAddr o1;

		// Each property is set only when its address is present, so an absent key leaves the data
		// source's existing value untouched.
		if ((o1 = raget(ref, "AccessToken")) != null) {
			wds.accessToken = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "ApplyToLabel")) != null) {
			// Only the text "true", in any case, gives true; null, empty or any other text such as
			// "yes" or "1" gives false.
			wds.applyTolabel  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "BulkFetchThreshold")) != null) {
			// A present address with null content sets 0, while non-numeric or out-of-range text
			// makes parseInt throw NumberFormatException, an IllegalArgumentException. For example
			// "500" gives 500 and "5e2" throws.
			wds.bulkFetchThreshold = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "BulkLoadAsync")) != null) {
			wds.bulkLoadAsync = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "BulkLoadConcurrencyMode")) != null) {
			// String properties are stored as given, including null or empty content; no trimming
			// or validation happens here.
			wds.bulkLoadConcurrencyMode = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "BulkLoadJobSize")) != null) {
			wds.bulkLoadJobSize = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "BulkLoadPollInterval")) != null) {
			wds.bulkLoadPollInterval = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "BulkLoadThreshold")) != null) {
			wds.bulkLoadThreshold = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "BulkLoadVersion")) != null) {
			wds.bulkLoadVersion = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "ClaimsIssuer")) != null) {
			wds.claimsIssuer = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "ClaimsSubject")) != null) {
			wds.claimsSubject = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "ClientID")) != null) {
			wds.clientId = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "ClientSecret")) != null) {
			wds.clientSecret = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "ConfigOptions")) != null) {
			wds.configOptions = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "CreateMap")) != null) {
			wds.createMap = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "EnableBulkFetch")) != null) {
			wds.sfEnableBulkFetch  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "EnablePKChunking")) != null) {
			wds.enablePkChunking  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "FetchSize")) != null) {
			wds.fetchSize = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "InValuesLimit")) != null) {
			wds.inValuesLimit = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "JWTCertAlias")) != null) {
			wds.jwtCertAlias = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "JWTCertPassword")) != null) {
			wds.jwtCertPassword = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "JWTCertStore")) != null) {
			wds.jwtCertStore = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "LogSOAP")) != null) {
			wds.logSoap  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "PKChunkSize")) != null) {
			wds.pkChunkSize = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "ReadOnly")) != null) {
			wds.readOnly  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "RefreshSchema")) != null) {
			wds.refreshSchema  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "RefreshToken")) != null) {
			wds.refreshToken = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "SchemaMap")) != null) {
			wds.schemaMap = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "SecurityToken")) != null) {
			wds.securityToken = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "StmtCallLimit")) != null) {
			wds.stmtCallLimit = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "StmtCallLimitBehavior")) != null) {
			wds.stmtCallLimitBehavior = (String) o1.getContent();
		}

		if ((o1 = raget(ref, "TransactionMode")) != null) {
			wds.transactionMode = (String) o1.getContent();
		}
		if ((o1 = raget(ref, "WSCompressData")) != null) {
			wds.wsCompressData = (String)o1.getContent();
		}
		if ((o1 = raget(ref, "WSFetchSize")) != null) {
			wds.wsFetchSize = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "WSPoolSize")) != null) {
			wds.wsPoolSize = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "WSRetryCount")) != null) {
			wds.wsRetryCount = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}
		if ((o1 = raget(ref, "WSTimeout")) != null) {
			wds.wsTimeout = (o1.getContent() == null) ? 0: Integer.parseInt((String) o1.getContent()) ;
		}

		if ((o1 = raget(ref, "AuditColumns")) != null) {
			wds.auditColumns = (String)o1.getContent();
		}
		
		if ((o1 = raget(ref, "CollateWithUTFValues")) != null) {
			wds.collateWithUtfValues  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}

		if ((o1 = raget(ref, "CustomSuffix")) != null) {
			wds.customSuffix = (String)o1.getContent();
		}

		if ((o1 = raget(ref, "KeywordConflictSuffix")) != null) {
			wds.keywordConflictSuffix  = (String)o1.getContent();
		}

		if ((o1 = raget(ref, "MapSystemColumnNames")) != null) {
			wds.mapSystemColumnNames  = ("true".equalsIgnoreCase((String) o1.getContent())) ? true: false;
		}
		if ((o1 = raget(ref, "NumberFieldMapping")) != null) {
			wds.numberFieldMapping = (String)o1.getContent();
		}

		if ((o1 = raget(ref, "StringCollationMode")) != null) {
			wds.stringCollationMode  = (String)o1.getContent();
		}
		
		// This key is looked up in lower camel case, unlike every other key in this method, so the
		// reference must use exactly this spelling.
		if ((o1 = raget(ref, "authenticationMethod")) != null) {
			wds.authenticationMethod  = (String)o1.getContent();
		}

	}
	
	/**
	 * Turns an address's content into a URI: null content gives null, and malformed text is
	 * rethrown as IllegalArgumentException wrapping the URISyntaxException.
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
