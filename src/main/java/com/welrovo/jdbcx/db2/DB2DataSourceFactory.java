/*
 * Rebuilds a DB2DataSource's settings from a JNDI Reference when the data source is looked up. The
 * base factory calls implLoadProperties with the Reference and a data source it has already
 * created. Each known address name is read in turn, and its string content is converted to the
 * property's type and stored through a setter or a field. A name missing from the Reference leaves
 * the property unchanged, except stripNewlines, which falls back to true.
 */
package com.welrovo.jdbcx.db2;

import com.welrovo.jdbcx.db2.base.BaseDataSource;
import com.welrovo.jdbcx.db2.base.BaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Supplies only the DB2-specific property mapping; the base factory decides when it is called.
 */
public class DB2DataSourceFactory extends BaseDataSourceFactory {

    /**
     * Revision identifier string embedded in the class file.
     **/
    private static String footprint = "$Revision$";

    /**
     * Every property is handled on its own, so the order of the checks does not matter, and a
     * Reference holding only some names restores only those.
     */
    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource ds) 
    {
        // Reused by each lookup below; the assignment inside each condition both fetches the
        // address and tests whether it is present.
        RefAddr refAddr;
        
        // A data source of any other type fails here with ClassCastException before any property
        // is read.
        DB2DataSource ds2 = (DB2DataSource) ds;
        
        // Each address's content is cast to String, so a Reference built with non-String content
        // fails with ClassCastException at that property.
        if ((refAddr = ref.get("collectionId")) != null)
        	ds2.setCollectionId((String) refAddr.getContent());
        if ((refAddr = ref.get("packageCollection")) != null)
        	ds2.setPackageCollection((String) refAddr.getContent());
        // Boolean.parseBoolean returns true only for "true" in any letter case; "yes", "1" or an
        // empty string all give false rather than an error.
        if ((refAddr = ref.get("createDefaultPackage")) != null)
        	ds2.setCreateDefaultPackage(Boolean
        			.parseBoolean((String) refAddr.getContent()));
        if ((refAddr = ref.get("forceFixRow")) != null)
        	ds2.setForceFixRow(Boolean.parseBoolean((String) refAddr.getContent()));
        if ((refAddr = ref.get("locationName")) != null)
        	ds2.setLocationName((String) refAddr.getContent());
        if ((refAddr = ref.get("password")) != null) 
        	ds2.setPassword((String) refAddr.getContent());
        // Integer.parseInt rejects surrounding spaces or non-digits: "50000" gives 50000, while "
        // 50000" throws NumberFormatException and stops the remaining properties from loading.
        if ((refAddr = ref.get("portNumber")) != null)
        	ds2.setPortNumber(Integer.parseInt((String) refAddr.getContent()));
        
        if ((refAddr = ref.get("packageName")) != null) 
        	ds2.setPackageName((String) refAddr.getContent());
        if ((refAddr = ref.get("serverName")) != null) 
        	ds2.setServerName((String) refAddr.getContent());
        if ((refAddr = ref.get("user")) != null) 
        	ds2.setUser((String) refAddr.getContent());
        
        if ((refAddr = ref.get("withHoldCursors")) != null)
        	ds2.setWithHoldCursors(Boolean.parseBoolean((String) refAddr
        			.getContent()));

        if ((refAddr = ref.get("isolationLevel")) != null) 
        	ds2.setIsolationLevel((String) refAddr.getContent());
        if ((refAddr = ref.get("addToCreateTable")) != null)  
        	ds2.setAddToCreateTable((String) refAddr.getContent());
        // Parsed like portNumber, so a non-numeric value also aborts the rest of the load.
        if ((refAddr = ref.get("dynamicSections")) != null) 
        	ds2.setDynamicSections(Integer.parseInt((String) refAddr.getContent()));

        if ((refAddr = ref.get("grantExecute")) != null)
            ds2.setGrantExecute(Boolean.parseBoolean((String) refAddr.getContent()));
        if ((refAddr = ref.get("grantee")) != null) 
        	ds2.setGrantee((String) refAddr.getContent());
        if ((refAddr = ref.get("packageOwner")) != null) 
        	ds2.setPackageOwner((String) refAddr.getContent());
        if ((refAddr = ref.get("defaultQualifier")) != null) 
        	ds2.setDefaultQualifier((String) refAddr.getContent());
        if ((refAddr = ref.get("replacePackage")) != null) 
        	ds2.setReplacePackage(Boolean.parseBoolean((String) refAddr.getContent()));
        if ((refAddr = ref.get("versionName")) != null) 
        	ds2.setVersionName((String) refAddr.getContent());
        if ((refAddr = ref.get("dropDefaultPackage")) != null) 
        	ds2.setDropDefaultPackage(Boolean.parseBoolean((String) refAddr.getContent()));

        if ((refAddr = ref.get("alternateID")) != null) 
        	ds2.setAlternateID((String) refAddr.getContent());
        if ((refAddr = ref.get("allowImplicitResultSetCloseForXA")) != null) 
        	ds2.setAllowImplicitResultSetCloseForXA(Boolean.parseBoolean((String) refAddr.getContent()));
        // Unlike every other property, an absent stripNewlines is not left alone: the else branch
        // sets it to true on every load without this name.
        if ((refAddr = ref.get("stripNewlines")) != null)
        	ds2.setStripNewlines(Boolean.parseBoolean((String) refAddr.getContent()));
        else
        	ds2.setStripNewlines(true);
        if ((refAddr = ref.get("sendStreamAsBlob")) != null) 
        	ds2.setSendStreamAsBlob(Boolean.parseBoolean((String) refAddr.getContent()));
        if ((refAddr = ref.get("codePageOverride")) != null) 
        	ds2.setCodePageOverride((String) refAddr.getContent());

        if ((refAddr = ref.get("securityMechanism")) != null) 
        	ds2.setSecurityMechanism((String) refAddr.getContent());
        if ((refAddr = ref.get("authenticationMethod")) != null) 
        	ds2.setAuthenticationMethod((String) refAddr.getContent());

        if ((refAddr = ref.get("charSetFor65535")) != null) 
        	ds2.setCharSetFor65535((String) refAddr.getContent());
        if ((refAddr = ref.get("catalogSchema")) != null) 
        	ds2.setCatalogSchema((String) refAddr.getContent());

        if ((refAddr = ref.get("useCurrentSchema")) != null) 
        	ds2.setUseCurrentSchema(Boolean.parseBoolean((String) refAddr.getContent()));
        if ((refAddr = ref.get("enableCancelTimeout")) != null) 
        	ds2.setEnableCancelTimeout(Boolean.parseBoolean((String) refAddr.getContent()));

        if ((refAddr = ref.get("encryptionMethod")) != null) 
        	ds2.setEncryptionMethod((String) refAddr.getContent());
        if ((refAddr = ref.get("XMLDescribeType")) != null) 
        	ds2.setXMLDescribeType((String) refAddr.getContent());
        
        // From here some values go straight into package-visible fields instead of through
        // setters, so any checks or side effects in a setter do not run for them.
        if ((refAddr = ref.get("keyStore")) != null) 
        	ds2.keyStore = (String) refAddr.getContent();
        if ((refAddr = ref.get("keyStorePassword")) != null) 
        	ds2.keyStorePassword = (String) refAddr.getContent();
        if ((refAddr = ref.get("keyPassword")) != null) 
        	ds2.keyPassword = (String) refAddr.getContent();
	if ((refAddr = ref.get("trustStore")) != null) 
	    ds2.trustStore = (String) refAddr.getContent();
        if ((refAddr = ref.get("trustStorePassword")) != null) 
        	ds2.trustStorePassword = (String) refAddr.getContent();
        // The raw string is stored for the other certificate settings, but this one is converted
        // to a boolean with the same parseBoolean rule as above.
        if ((refAddr = ref.get("validateServerCertificate")) != null) 
        	ds2.validateServerCertificate = Boolean.parseBoolean((String) refAddr.getContent());
        if ((refAddr = ref.get("hostNameInCertificate")) != null) 
            ds2.hostNameInCertificate = (String) refAddr.getContent();
        
        if ((refAddr = ref.get("currentFunctionPath")) != null) 
        	ds2.currentFunctionPath = (String) refAddr.getContent();
        if ((refAddr = ref.get("lobStreamingProtocol")) != null) 
        	ds2.lobStreamingProtocol = (String) refAddr.getContent();
        if ((refAddr = ref.get("concurrentAccessResolution")) != null) 
        	ds2.concurrentAccessResolution = (String) refAddr.getContent();
        // Another integer property; a bad value throws NumberFormatException just as portNumber
        // does.
        if ((refAddr = ref.get("longDataCacheSize")) != null) 
        	ds2.setLongDataCacheSize(Integer.parseInt((String) refAddr.getContent()));

        if ((refAddr = ref.get("currentQueryOptimization")) != null) 
        	ds2.setCurrentQueryOptimization(Integer.parseInt((String) refAddr.getContent()));
        if ((refAddr = ref.get("optimizationProfile")) != null) 
        	ds2.optimizationProfile = (String) refAddr.getContent();
        if ((refAddr = ref.get("optimizationProfileToFlush")) != null) 
        	ds2.optimizationProfileToFlush = (String) refAddr.getContent();

        // The address name and the field name differ: "FetchTSWTZasTimestamp" is stored unparsed
        // in FetchTSWTZasTimestampString, so a new writer of the Reference must use the address
        // name.
        if ((refAddr = ref.get("FetchTSWTZasTimestamp")) != null) 
        	ds2.FetchTSWTZasTimestampString = (String) refAddr.getContent();
        // Goes through a setter, unlike its neighbours, which assign fields directly.
        if ((refAddr = ref.get("timestampScaleGT9Behavior")) != null) 
        	ds2.setTimestampScaleGT9Behavior((String) refAddr.getContent());
        if ((refAddr = ref.get("batchMechanism")) != null) 
        	ds2.batchMechanism = (String) refAddr.getContent();

        if ((refAddr = ref.get("keepAlive")) != null) 
        	ds2.setKeepAlive(Boolean.parseBoolean((String) refAddr.getContent()));
        // Last property read; a new property needs a matching address name here and in whatever
        // builds the Reference.
        if ((refAddr = ref.get("gssPluginName")) != null) 
            ds2.gssPluginName = (String) refAddr.getContent();

    }

}
