package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.extensions.ExtDataSource;
import com.welrovo.jdbc.mongodb.base.BaseConnection;
import com.welrovo.jdbc.mongodb.base.BaseConnectionProperties;
import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;
import com.welrovo.jdbc.mongodb.base.BaseDriverPropertyInfos;
import com.welrovo.jdbc.mongodb.base.BaseExceptions;
import com.welrovo.jdbc.mongodb.base.WrapperSupport;
import com.welrovo.jdbc.mongodb.util.UtilDebug;
import com.welrovo.jdbc.mongodb.util.Platform;
import com.welrovo.jdbc.mongodb.util.DigitWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * BaseDataSource holds the configuration data needed to establish new
 * connections: server name and port, database name, user and password, and
 * optional behaviors such as spy logging and the login timeout.
 * Each time getConnection is called, a new physical connection is created from
 * this configuration. It also serves pooled connections and JNDI references.
 * This class is meant to be subclassed by the concrete DataSources.
 */
public class BaseDataSource implements ExtDataSource, Serializable, Referenceable, ConnectionPoolDataSource,
        DataSource {
    /**
     * Every field marked transient is lost on serialization. After deserialization, the encrypted
     * user and password are null, so getUser and getPassword return null until they are set again.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The current exceptions class
     */
    protected transient BaseExceptions exceptions;

    /**
     * Debug settings created for the most recent connection
     */
    public transient UtilDebug debug;

    /**
     * The log writer set on this data source
     */
    private transient PrintWriter printWriter;

    /**
     * The Spy logger used by this connection pooled data source
     */
    protected transient Object spyLogger;

    /**
     * This is transient and initialized false; nothing shown here reads or changes it.
     */
    private transient boolean internalConnectionCallDoNotLog = false;

    /**
     * The query timeout
     */
    Integer queryTimeout = null;

    /**
     * The database name.
     */
    protected String databaseName;
    /**
     * This starts as "" rather than null, so getReference always includes it.
     */
    String dataSourceName = "";

    /**
     * Description for this databaseName
     */
    String description;

    /**
     * encrypted password
     */
    private transient char[] encryptedPassword;

    /**
     * An instance for default helper class instance for encryption
     */
    private transient BaseConnectionProperties cryptoHelper = null;

    /**
     * Store the deferred exception which would otherwise get thrown from getCryptoHelper()
     * We will throw this exception lazily when getConnection is called from the DataSource.
     */
    private transient volatile SQLException deferredUserCryptoError;
    /**
     * Each credential has its own deferred error, so a failure on one does not hide or clear the
     * other. Both are volatile because a setter may run on a different thread from getConnection.
     */
    private transient volatile SQLException deferredPasswordCryptoError;

    /**
     * Port number to be used for making connection
     */
    String portNumber;

    /**
     * Role name to be used for making connection
     */
    String roleName;

    /**
     * Host name to be used for making connections
     */
    String serverName;

    /**
     * Statement pool to import
     */
    String importStatementPool;

    /**
     * encrypted User name to be used for making connection
     */
    private transient char[] encryptedUser;

    /**
     * Extended Options
     */
    String extendedOptions;

    /**
     * The LoginTimeout
     */
    Integer loginTimeout = null;

    /**
     * Configured setting for batchPerformanceWorkaround
     */
    Boolean batchPerformanceWorkaround = null;

    /**
     * True - register StatementPool monitor MBean
     * False - unregister StatementPool monitor MBean
     */
    Boolean registerStatementPoolMonitorMBean = null;

    /**
     * The configured SpyAttributes for the connection pooled data source.
     */
    String spyAttributes;

    /**
     * Configured setting for the max number of pooled prepared statements
     */
    Integer maxPooledStatements = null;
    /**
     * Configured setting for connection pooling
     */
    Integer initialPoolSize = null;
    Integer minPoolSize = null;
    Integer maxPoolSize = null;
    Integer maxIdleTime = null;
    Integer propertyCycle = null;

    /**
     * Configuration setting for buffer size for insensitive result sets.
     */
    Integer insensitiveResultSetBufferSize = null;
    /**
     * Configured setting for the failover connection server list
     */
    String alternateServers;

    /**
     * Configured setting for the connect retry count
     */
    Integer connectionRetryCount = null;

    /**
     * Configured setting for the connect retry interval
     */
    Integer connectionRetryDelay = null;

    /**
     * Configured setting for load balancing
     */
    Boolean loadBalancing = null;

    /**
     * Configured setting for JavaDoubleToString
     */
    Boolean javaDoubleToString = null;

    /**
     * Configured setting for EnableBulkLoad
     */
    Boolean enableBulkLoad = null;

    /**
     * Configured setting for BulkLoadBatchSize
     */
    Integer bulkLoadBatchSize = null;

    /**
     * Configured setting for HostNameInCertificate
     */
    String hostNameInCertificate = null;

    /**
     * Configured setting for IsTLSTunnel
     */
    Boolean isTLSTunnel = null;

    /**
     * Configured setting for KeyPassword
     */
    String keyPassword = null;

    /**
     * Configured setting for Keystore
     */
    String keystore = null;

    /**
     * Configured setting for KeystorePassword
     */
    String keystorePassword = null;

    /**
     * Configured setting for Truststore
     */
    String truststore = null;

    /**
     * Configured setting for TruststorePassword
     */
    String truststorePassword = null;

    /**
     * Configured setting for UseSystemProxyOptions
     */
    Boolean useSystemProxyOptions = null;

    /**
     * Configured setting for validateIsClosed
     */
    Boolean validateIsClosed = null;

    /**
     * Configured setting for validateServerCertificate
     */
    Boolean validateServerCertificate = null;

    /**
     * Configured setting for ProxyHost
     */
    String proxyHost = null;

    /**
     * Configured setting for ProxyPort
     */
    Integer proxyPort = null;

    /**
     * Configured setting for ProxyUser
     */
    String proxyUser = null;

    /**
     * Configured setting for ProxyPassword
     */
    String proxyPassword = null;

    /**
     * Configured setting for EntraAccessToken
     */
    String entraAccessToken = null;

    /**
     * Configured setting for JDBCBehavior
     */
    Integer jdbcBehavior = null;


    /**
     * resultsetMetadataOptions
     */
    Integer resultsetMetaDataOptions = null;
    String initializationString;
    String loadLibraryPath;

    /**
     * The custom client application name (if any).
     */
    String clientAppName;

    /**
     * The custom client workstation name (if any).
     */
    String clientHostName;

    /**
     * The client user
     */
    String clientUser;

    /**
     * The client accounting string (if any).
     */
    String clientAcctInfo;

    /**
     * The client program id (if any).
     */
    String clientProgramID;

    /**
     * Support for workarounds
     */
    Integer workarounds = null;

    /**
     * Configured setting for convertNull
     */
    Integer convertNull = null;

    /**
     * Catalog options bitmask
     */
    Integer catalogOptions = null;

    /**
     * True means catalogIncludesSynonyms member is ignoring whatever was set to it by
     * setCatalogIncludesSynonyms and will be following whatever catalogOptions bitmask
     * value is set to (via setCatalogOptions that is)
     */
    boolean ignoreCatalogIncludesSynonymsSetting = false;

    /**
     * failoverMode data member is set to "connect" by default
     */
    String failoverMode = "connect";
    /**
     * This and failoverMode default to non-null strings, so both are always added to the URL and
     * the Reference unless they are set to null.
     */
    String failoverGranularity = "nonAtomic";

    /**
     * failoverPreconnect data member is unset by default, which reads as false
     */
    Boolean failoverPreconnect = null;

/**
 * Connection Properties File
 */
	protected Properties connectionPropertiesFile = null;

    /**
     * Configured setting for the crypto protocol version
     */
    String cryptoProtocolVersion;

    /**
     * Kerberos service name
     */
    String servicePrincipalName;
    
    /**
     * Kerberos login configuration name (JAAS domain name)
     */
    String loginConfigName;

    /**
     * Kerberos GSSCredentials
     */
    Object gssCredentials;
    
    /**
     * Always explicitly set the default value RANDOMGENERATOR property to SECURERANDOM
     */
    String randomGenerator = "SECURERANDOM";
    
    /**
     * Configured setting for the secure random algorithm
     */
    String secureRandomAlgorithm;

    /**
     * Gets the sub-protocol prefix for the data source.
     *
     * @return the sub-protocol
     */
    public static String getSubProtocolPrefix() {
        // The sub-protocol prefix is a fixed string; the URL built in getConnectionProperties also
        // starts with it.
        return "welrovo";
    }

    public BaseDataSource() {
    	
    	// Defaults from the properties file are applied in the constructor through the normal
    	// setters. Any value a caller sets later replaces them.
    	getUserDefaultConnectionPropertiesFile();
    	
    	// With no file or an empty file, every field keeps its declared value, and each getter
    	// falls back to its own default.
    	if( connectionPropertiesFile != null && !connectionPropertiesFile.isEmpty()) {
        	
            try {
                // Numeric and boolean values are parsed inside a try block. An unparsable value,
                // such as "abc" for a number, leaves the field null, and the getter's default
                // applies (here 0).
                String bulkLoadBatchSizeConfiguredValue = (String) connectionPropertiesFile.get("BULKLOADBATCHSIZE");
                if (bulkLoadBatchSizeConfiguredValue != null && bulkLoadBatchSizeConfiguredValue.length() > 0)
                {
                    // Values of zero or less pass the parse but are then ignored by
                    // setBulkLoadBatchSize.
                    setBulkLoadBatchSize(Integer.parseInt(bulkLoadBatchSizeConfiguredValue));
                    bulkLoadBatchSizeConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            // check to see if ALTERNATESERVERS property is set properly
            String alternateServersConfiguredValue = (String) connectionPropertiesFile.get("ALTERNATESERVERS");
            if (alternateServersConfiguredValue != null && alternateServersConfiguredValue.length() > 0)
            {
            	setAlternateServers( alternateServersConfiguredValue );
            	alternateServersConfiguredValue = null;
            }

            try {
                String batchPerformanceWorkaroundConfiguredValue = (String) connectionPropertiesFile.get("BATCHPERFORMANCEWORKAROUND");
                if (batchPerformanceWorkaroundConfiguredValue != null && batchPerformanceWorkaroundConfiguredValue.length() > 0)
                {
                    // This has no effect when the driver factory reports that batch performance is
                    // unsupported.
                    setBatchPerformanceWorkaround( DigitWriter.toBoolean(batchPerformanceWorkaroundConfiguredValue) );
                    batchPerformanceWorkaroundConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            try {
                String registerStatementPoolMonitorMBeanConfiguredValue = (String) connectionPropertiesFile.get("REGISTERSTATEMENTPOOLMONITORMBEAN");
                if (registerStatementPoolMonitorMBeanConfiguredValue != null && registerStatementPoolMonitorMBeanConfiguredValue.length() > 0)
                {
                    setRegisterStatementPoolMonitorMBean( DigitWriter.toBoolean(registerStatementPoolMonitorMBeanConfiguredValue) );
                    registerStatementPoolMonitorMBeanConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            	
            
            try {
                String maxPooledStatementsConfiguredValue = (String) connectionPropertiesFile.get("MAXPOOLEDSTATEMENTS");
                if (maxPooledStatementsConfiguredValue != null && maxPooledStatementsConfiguredValue.length() > 0)
                {
                    setMaxPooledStatements( Integer.parseInt(maxPooledStatementsConfiguredValue) );
                    maxPooledStatementsConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            // check to see if IMPORTSTATEMENTPOOL property is set properly
            String importStatementPoolConfiguredValue = (String) connectionPropertiesFile.get("IMPORTSTATEMENTPOOL");
            if (importStatementPoolConfiguredValue != null && importStatementPoolConfiguredValue.length() > 0)
            {
            	setImportStatementPool( importStatementPoolConfiguredValue );
            	importStatementPoolConfiguredValue = null;
            }
            
            try {
                String insensitiveResultSetBufferSizeConfiguredValue = (String) connectionPropertiesFile.get("INSENSITIVERESULTSETBUFFERSIZE");
                if (insensitiveResultSetBufferSizeConfiguredValue != null && insensitiveResultSetBufferSizeConfiguredValue.length() > 0)
                {
                    setInsensitiveResultSetBufferSize( Integer.parseInt(insensitiveResultSetBufferSizeConfiguredValue) );
                    insensitiveResultSetBufferSizeConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            try {
                // The key comes from the BaseConnection constant rather than a literal. It must
                // match the upper-cased file key to be found.
                String connectionRetryCountConfiguredValue = (String) connectionPropertiesFile.get(BaseConnection.CONNECTION_RETRY_COUNT_KEY);
                if (connectionRetryCountConfiguredValue != null && connectionRetryCountConfiguredValue.length() > 0)
                {
                    setConnectionRetryCount( Integer.parseInt(connectionRetryCountConfiguredValue) );
                    connectionRetryCountConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            try {
                String connectionRetryDelayConfiguredValue = (String) connectionPropertiesFile.get("CONNECTIONRETRYDELAY");
                if (connectionRetryDelayConfiguredValue != null && connectionRetryDelayConfiguredValue.length() > 0)
                {
                    setConnectionRetryDelay( Integer.parseInt(connectionRetryDelayConfiguredValue) );
                    connectionRetryDelayConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            // check to see if LOADBALANCING property is set properly
            try {
                String loadBalancingConfiguredValue = (String) connectionPropertiesFile.get("LOADBALANCING");
                if (loadBalancingConfiguredValue != null && loadBalancingConfiguredValue.length() > 0)
                {
                    setLoadBalancing( DigitWriter.toBoolean(loadBalancingConfiguredValue) );
                    loadBalancingConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }

            // check to see if RESULTSETMETADATAOPTIONS property is set properly
            try {
                String resultsetMetaDataOptionsConfiguredValue = (String) connectionPropertiesFile.get("RESULTSETMETADATAOPTIONS");
                if (resultsetMetaDataOptionsConfiguredValue != null && resultsetMetaDataOptionsConfiguredValue.length() > 0)
                {
                    setResultsetMetaDataOptions( Integer.parseInt(resultsetMetaDataOptionsConfiguredValue) );
                    resultsetMetaDataOptionsConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }

            try {
                String javaDoubleToStringConfiguredValue = (String) connectionPropertiesFile.get("JAVADOUBLETOSTRING");
                if (javaDoubleToStringConfiguredValue != null && javaDoubleToStringConfiguredValue.length() > 0)
                {
                    setJavaDoubleToString( DigitWriter.toBoolean(javaDoubleToStringConfiguredValue) );
                    javaDoubleToStringConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }

            // check to see if INITIALIZATIONSTRING property is set properly
            String initializationStringConfiguredValue = (String) connectionPropertiesFile.get("INITIALIZATIONSTRING");
            if (initializationStringConfiguredValue != null && initializationStringConfiguredValue.length() > 0)
            {
            	setInitializationString( initializationStringConfiguredValue);
            	initializationStringConfiguredValue = null;
            }
            
            // check to see if LOADLIBRARYPATH property is set properly
            String loadLibraryPathConfiguredValue = (String) connectionPropertiesFile.get("LOADLIBRARYPATH");
            if (loadLibraryPathConfiguredValue != null && loadLibraryPathConfiguredValue.length() > 0)
            {
                setLoadLibraryPath( loadLibraryPathConfiguredValue);
                loadLibraryPathConfiguredValue = null;
            }

            // using default WORKAROUNDS ?
            try {
                String workaroundsConfiguredValue = (String) connectionPropertiesFile.get("WORKAROUNDS");
                if (workaroundsConfiguredValue != null && workaroundsConfiguredValue.length() > 0)
                {
                    setWorkarounds( Integer.parseInt(workaroundsConfiguredValue) );
                    workaroundsConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            // using default CONVERTNULL ?
            try {
                String convertNullConfiguredValue = (String) connectionPropertiesFile.get("CONVERTNULL");
                if (convertNullConfiguredValue != null && convertNullConfiguredValue.length() > 0)
                {
                    // The file holds a boolean, but the field stores 1 for on and 0 for off.
                    setConvertNull( DigitWriter.toBoolean(convertNullConfiguredValue) ? 1 : 0 );
                    convertNullConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
             
            try {
                String queryTimeoutConfiguredValue = (String) connectionPropertiesFile.get("QUERYTIMEOUT");
                if (queryTimeoutConfiguredValue != null && queryTimeoutConfiguredValue.length() > 0)
                {
                    setQueryTimeout(Integer.parseInt(queryTimeoutConfiguredValue));
                    queryTimeoutConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            try {
                String catalogOptionsConfiguredValue = (String) connectionPropertiesFile.get("CATALOGOPTIONS");
                if (catalogOptionsConfiguredValue != null && catalogOptionsConfiguredValue.length() > 0)
                {
                    setCatalogOptions( Integer.parseInt(catalogOptionsConfiguredValue) );
                    catalogOptionsConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }
            
            // check to see if FailoverMode property is set properly
            String failoverModeConfiguredValue = (String) connectionPropertiesFile.get("FAILOVERMODE");
            if (failoverModeConfiguredValue != null && failoverModeConfiguredValue.length() > 0)
            {
            	setFailoverMode( failoverModeConfiguredValue);
            	failoverModeConfiguredValue = null;
            }

            try {
                String failoverPreconnectConfiguredValue = (String) connectionPropertiesFile.get("FAILOVERPRECONNECT");
                if (failoverPreconnectConfiguredValue != null && failoverPreconnectConfiguredValue.length() > 0)
                {
                    setFailoverPreconnect( DigitWriter.toBoolean(failoverPreconnectConfiguredValue) );
                    failoverPreconnectConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }

            String failoverGranularityConfiguredValue = (String) connectionPropertiesFile.get("FAILOVERGRANULARITY");
            if (failoverGranularityConfiguredValue != null && failoverGranularityConfiguredValue.length() > 0)
            {
            	setFailoverGranularity( failoverGranularityConfiguredValue);
            	failoverGranularityConfiguredValue = null;
            }
            
            // using default app name ?
            String applicationNameConfiguredValue = (String) connectionPropertiesFile.get("APPLICATIONNAME");
            if (applicationNameConfiguredValue != null && applicationNameConfiguredValue.length() > 0)
            {
                // APPLICATIONNAME fills clientAppName through the alias setter.
                setApplicationName( applicationNameConfiguredValue);
                applicationNameConfiguredValue = null;
            }
            
            String clientUserConfiguredValue = (String) connectionPropertiesFile.get("CLIENTUSER");
            if (clientUserConfiguredValue != null && clientUserConfiguredValue.length() > 0)
            {
                setClientUser( clientUserConfiguredValue );
                clientUserConfiguredValue = null;
            }
            
            String clientHostNameConfiguredValue = (String) connectionPropertiesFile.get("CLIENTHOSTNAME");
            if (clientHostNameConfiguredValue != null && clientHostNameConfiguredValue.length() > 0)
            {
                setClientHostName( clientHostNameConfiguredValue);
                clientHostNameConfiguredValue = null;
            }

            // using default account info ?
            String accountingInfoConfiguredValue = (String) connectionPropertiesFile.get("ACCOUNTINGINFO");
            if (accountingInfoConfiguredValue != null && (accountingInfoConfiguredValue.length() > 0))
            {
                setAccountingInfo( accountingInfoConfiguredValue );
                accountingInfoConfiguredValue = null;
            }

            // using default program id ?
            String programIdConfiguredValue = (String) connectionPropertiesFile.get("PROGRAMID");
            if (programIdConfiguredValue != null && programIdConfiguredValue.length() > 0)
            {
                setProgramID( programIdConfiguredValue );
                programIdConfiguredValue = null;
            }

            // check to see if JDBCBehavior property is set properly
            try {
                String jdbcBehaviorConfiguredValue = (String) connectionPropertiesFile.get("JDBCBEHAVIOR");
                if (jdbcBehaviorConfiguredValue != null && jdbcBehaviorConfiguredValue.length() > 0)
                {
                    // This is dropped unless the running Java version is at least 1.6.
                    setJDBCBehavior( Integer.parseInt(jdbcBehaviorConfiguredValue) );
                    jdbcBehaviorConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }

            // check to see if ENABLEBULKLOAD property is set properly
            try {
                String enableBulkLoadConfiguredValue = (String) connectionPropertiesFile.get("ENABLEBULKLOAD");
                if (enableBulkLoadConfiguredValue != null && enableBulkLoadConfiguredValue.length() > 0)
                {
                    setEnableBulkLoad(DigitWriter.toBoolean(enableBulkLoadConfiguredValue));
                    enableBulkLoadConfiguredValue = null;
                }
            } catch (Exception e) {
            	// invalid value, keep the default
            }

            // check to see if CRYPTOPROTOCOLVERSION property is set properly
            String cryptoProtocolVersionConfiguredValue = (String) connectionPropertiesFile.get("CRYPTOPROTOCOLVERSION");
            if (cryptoProtocolVersionConfiguredValue != null && cryptoProtocolVersionConfiguredValue.length() > 0)
            {
                setCryptoProtocolVersion(cryptoProtocolVersionConfiguredValue);
                cryptoProtocolVersionConfiguredValue = null;
            }
           
            // check to see if RANDOMGENERATOR property is set properly
            String randomGeneratorConfiguredValue = (String) connectionPropertiesFile.get("RANDOMGENERATOR");
            if (randomGeneratorConfiguredValue != null && randomGeneratorConfiguredValue.length() > 0)
            {
                setRandomGenerator(randomGeneratorConfiguredValue);
                randomGeneratorConfiguredValue = null;
            }
            
            // check to see if SECURERANDOMALGORITHM property is set properly
            String secureRandomAlgorithmConfiguredValue = (String) connectionPropertiesFile.get("SECURERANDOMALGORITHM");
            if (secureRandomAlgorithmConfiguredValue != null && secureRandomAlgorithmConfiguredValue.length() > 0)
            {
                setSecureRandomAlgorithm(secureRandomAlgorithmConfiguredValue);
                secureRandomAlgorithmConfiguredValue = null;
            }

            // check to see if HOSTNAMEINCERTIFICATE property is set properly
            String hostNameInCertificateConfiguredValue = (String) connectionPropertiesFile.get("HOSTNAMEINCERTIFICATE");
            if (hostNameInCertificateConfiguredValue != null && hostNameInCertificateConfiguredValue.length() > 0)
            {
                setHostNameInCertificate(hostNameInCertificateConfiguredValue);
                hostNameInCertificateConfiguredValue = null;
            }

            // check to see if ISTLSTUNNEL property is set properly
            String isTLSTunnelConfiguredValue = (String) connectionPropertiesFile.get("ISTLSTUNNEL");
            if (isTLSTunnelConfiguredValue != null && isTLSTunnelConfiguredValue.length() > 0)
            {
                setIsTLSTunnel(DigitWriter.toBoolean(isTLSTunnelConfiguredValue));
                isTLSTunnelConfiguredValue = null;
            }

            // check to see if KEYPASSWORD property is set properly
            String keyPasswordConfiguredValue = (String) connectionPropertiesFile.get("KEYPASSWORD");
            if (keyPasswordConfiguredValue != null && keyPasswordConfiguredValue.length() > 0)
            {
                setKeyPassword(keyPasswordConfiguredValue);
                keyPasswordConfiguredValue = null;
            }

            // check to see if KEYSTORE property is set properly
            String keystoreConfiguredValue = (String) connectionPropertiesFile.get("KEYSTORE");
            if (keystoreConfiguredValue != null && keystoreConfiguredValue.length() > 0)
            {
                setKeystore(keystoreConfiguredValue);
                keystoreConfiguredValue = null;
            }

            // check to see if KEYSTOREPASSWORD property is set properly
            String keystorePasswordConfiguredValue = (String) connectionPropertiesFile.get("KEYSTOREPASSWORD");
            if (keystorePasswordConfiguredValue != null && keystorePasswordConfiguredValue.length() > 0)
            {
                setKeystorePassword(keystorePasswordConfiguredValue);
                keystorePasswordConfiguredValue = null;
            }

            // check to see if TRUSTSTORE property is set properly
            String truststoreConfiguredValue = (String) connectionPropertiesFile.get("TRUSTSTORE");
            if (truststoreConfiguredValue != null && truststoreConfiguredValue.length() > 0)
            {
                setTruststore(truststoreConfiguredValue);
                truststoreConfiguredValue = null;
            }

            // check to see if TRUSTSTOREPASSWORD property is set properly
            String truststorePasswordConfiguredValue = (String) connectionPropertiesFile.get("TRUSTSTOREPASSWORD");
            if (truststorePasswordConfiguredValue != null && truststorePasswordConfiguredValue.length() > 0)
            {
                setTruststorePassword(truststorePasswordConfiguredValue);
                truststorePasswordConfiguredValue = null;
            }

            // check to see if PROXYHOST property is set properly
            String proxyHostConfiguredValue = (String) connectionPropertiesFile.get("PROXYHOST");
            if (proxyHostConfiguredValue != null && proxyHostConfiguredValue.length() > 0)
            {
                setProxyHost(proxyHostConfiguredValue);
                proxyHostConfiguredValue = null;
            }

            // check to see if PROXYPORT property is set properly
            String proxyPortConfiguredValue = (String) connectionPropertiesFile.get("PROXYPORT");
            if (proxyPortConfiguredValue != null && proxyPortConfiguredValue.length() > 0)
            {
                // A boolean or number for the proxy settings goes through the same setters used by
                // API callers.
                setProxyPort( Integer.parseInt(proxyPortConfiguredValue) );
                proxyPortConfiguredValue = null;
            }

            // check to see if PROXYUSER property is set properly
            String proxyUserConfiguredValue = (String) connectionPropertiesFile.get("PROXYUSER");
            if (proxyUserConfiguredValue != null && proxyUserConfiguredValue.length() > 0)
            {
                setProxyUser(proxyUserConfiguredValue);
                proxyUserConfiguredValue = null;
            }

            // check to see if PROXYPASSWORD property is set properly
            String proxyPasswordConfiguredValue = (String) connectionPropertiesFile.get("PROXYPASSWORD");
            if (proxyPasswordConfiguredValue != null && proxyPasswordConfiguredValue.length() > 0)
            {
                setProxyPassword(proxyPasswordConfiguredValue);
                proxyPasswordConfiguredValue = null;
            }

            // check to see if ENTRAACCESSTOKEN property is set properly
            String entraAccessTokenConfiguredValue = (String) connectionPropertiesFile.get("ENTRAACCESSTOKEN");
            if (entraAccessTokenConfiguredValue != null && entraAccessTokenConfiguredValue.length() > 0)
            {
                setEntraAccessToken(entraAccessTokenConfiguredValue);
                entraAccessTokenConfiguredValue = null;
            }

            // check to see if USESYSTEMPROXYOPTIONS property is set properly
            String useSystemProxyOptionsConfiguredValue = (String) connectionPropertiesFile.get("USESYSTEMPROXYOPTIONS");
            if (useSystemProxyOptionsConfiguredValue != null && useSystemProxyOptionsConfiguredValue.length() > 0)
            {
                setUseSystemProxyOptions(DigitWriter.toBoolean(useSystemProxyOptionsConfiguredValue));
                useSystemProxyOptionsConfiguredValue = null;
            }

            // check to see if VALIDATEISCLOSED property is set properly
            String validateIsClosedConfiguredValue = (String) connectionPropertiesFile.get("VALIDATEISCLOSED");
            if (validateIsClosedConfiguredValue != null && validateIsClosedConfiguredValue.length() > 0)
            {
                setValidateIsClosed(DigitWriter.toBoolean(validateIsClosedConfiguredValue));
                validateIsClosedConfiguredValue = null;
            }

            // check to see if VALIDATESERVERCERTIFICATE property is set properly
            String validateServerCertificateConfiguredValue = (String) connectionPropertiesFile.get("VALIDATESERVERCERTIFICATE");
            if (validateServerCertificateConfiguredValue != null && validateServerCertificateConfiguredValue.length() > 0)
            {
                setValidateServerCertificate(DigitWriter.toBoolean(validateServerCertificateConfiguredValue));
                validateServerCertificateConfiguredValue = null;
            }
        }
	}

	/**
     * Loads the "user" defaults property file, whose values modify the
     * defaults when initializing a new data source. Property names are
     * stored upper-cased.
     */
    private void getUserDefaultConnectionPropertiesFile()
    { 
    	InputStream ins = null;
	 	connectionPropertiesFile = new Properties();
	 	// The defaults file is read as a classpath resource. If it is absent, ins is null, the
	 	// Properties stays empty, and the constructor skips all overrides.
	 	ins = getClass().getResourceAsStream("/com/welrovo/jdbc/mongodb/util/userDefaults.properties");
        try
        {
        	if( null != ins ) {
        		connectionPropertiesFile.load(ins); 
        	}
        	
        	Enumeration listaPropriedades = Collections.enumeration(new ArrayList<Object>(connectionPropertiesFile.keySet())); // Salva lista com as propriedades dentro do arquivo de configuração
			
			// The keys are copied before the loop, so every original key is visited once even
			// though each pass removes one key and adds one back.
			while (listaPropriedades.hasMoreElements()) {
				
				String nomePropriedade = (String) listaPropriedades.nextElement();
				String valorPropriedade = (String) connectionPropertiesFile.get(nomePropriedade);
				
				// The key is removed and stored again in upper case, so the constructor's lookups
				// by upper-case names match whatever case the file used. For example,
				// "bulkLoadBatchSize=500" becomes "BULKLOADBATCHSIZE".
				connectionPropertiesFile.remove(nomePropriedade); // pegar nome da propriedade e colocar em CAPSLOCK
				
				nomePropriedade = nomePropriedade.toUpperCase();				
				connectionPropertiesFile.setProperty(nomePropriedade, valorPropriedade);
			}
        	
        }
        catch (IOException e)
        {
        	
        }
        finally
        {
            // Close failures are swallowed; the defaults are already loaded by this point.
            if (ins != null) try { ins.close(); } catch (Throwable T) {}
        }
	}


    /////////////////////////////////////////////////////////////////////
    // Base DataSource properties
    /////////////////////////////////////////////////////////////////////

    /**
     * Gets the catalogOptions property.
     *
     * @return the current catalog options.
     */
    public int getCatalogOptions() {
        // When unset, the mask reads as 2, but getCatalogIncludesSynonyms reports false, because
        // it checks the raw field rather than this getter.
        return catalogOptions != null ? catalogOptions .intValue()
                : 2;
    }

    /**
     * Sets the value of the catalogOptions datasource property. Bit 2 of this mask
     * holds the value that setCatalogIncludesSynonyms used to set. After this call,
     * setCatalogIncludesSynonyms has no effect.
     *
     * @param newCatalogOptions
     *        the catalog options.
     */
    public void setCatalogOptions(int newCatalogOptions) {
        // Once this is called, setCatalogIncludesSynonyms is ignored for the rest of this object's
        // life; nothing resets the flag.
        this.catalogOptions = new Integer(newCatalogOptions);
        ignoreCatalogIncludesSynonymsSetting = true;
    }

    /**
     * Determines whether bit 2 of catalogOptions is turned on, meaning a call to
     * DatabaseMetaData.getCatalogs() should also return synonyms along with databases.
     *
     * @deprecated @return true if bit 2 of catalogOptions is set. Returns false otherwise
     */
    @Deprecated
    public boolean getCatalogIncludesSynonyms() {
        if (catalogOptions == null)
            return false;
        // This tests the bit with value 2. For example, a mask of 3 returns true and a mask of 1
        // returns false.
        return ((catalogOptions.intValue() & 2) > 0);
    }

    /**
     * Sets bit 2 of catalogOptions, indicating whether a call to DatabaseMetaData.getCatalogs()
     * should also return synonyms along with databases. Ignored once setCatalogOptions was called.
     *
     * @param destable
     *        a boolean indicating whether calls to DatabaseMetaData.getCatalogs will also return
     *        synonyms along with databases or not.
     * @see #getCatalogIncludesSynonyms()
     *
     * @deprecated
     */
    @Deprecated
    public void setCatalogIncludesSynonyms(boolean destable) {
        if (!ignoreCatalogIncludesSynonymsSetting) {
            // This replaces the whole mask with 2 or 0, so any other bits are discarded.
            catalogOptions = new Integer(destable ? 2 : 0);
        }
    }

    /**
     * Gets the databaseName property.
     *
     * @return the current databaseName.
     */
    public final String getDatabaseName() {
        return databaseName;
    }

    /**
     * Sets the value of the databaseName datasource property.
     *
     * @param newDatabase
     *        the database.
     */
    public final void setDatabaseName(String newDatabase) {
        databaseName = newDatabase;
    }

    /**
     * The helper is created lazily and only once. The method is synchronized so concurrent first
     * calls share a single instance.
     */
    private synchronized BaseConnectionProperties getCryptoHelper() {
        if (cryptoHelper == null) {
            cryptoHelper = new BaseConnectionProperties();
        }
        return cryptoHelper;
    }

    /**
     * Gets the dataSourceName property.
     *
     * @return the dataSourceName.
     */
    public final String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Sets the value of the dataSourceName data source.
     *
     * @param newDataSourceName
     *        DataSourceName for the data source.
     */
    public final void setDataSourceName(String newDataSourceName) {
        dataSourceName = newDataSourceName;
    }

    /**
     * Gets the description property.
     *
     * @return the description value.
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Sets the description property.
     *
     * @param newDescription
     *        the new description.
     */
    public final void setDescription(String newDescription) {
        description = newDescription;
    }

    /**
     * Gets the password property.
     *
     * @return the password
     * @see setPassword
     */
    @Override
    public final String getPassword() {
        // A decryption failure returns null, which cannot be told apart from a user or password
        // that was never set.
        if (encryptedPassword == null) {
            return null;
        }
        try {
            // A new String is built from the decrypted chars, so the clear text lives on as an
            // immutable String.
            return new String(getCryptoHelper().decrypt(encryptedPassword, getRandomGenerator(), getSecureRandomAlgorithm()));
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Sets the value of the password property.
     *
     * @param newPassword
     *        the password as String
     */
    public final void setPassword(String newPassword) {
        if (newPassword != null) {
            try {
                // Encryption uses the random generator and algorithm current at this moment.
                // Decryption uses the values current when it runs, so changing either setting
                // between the two calls changes what decryption is given.
                encryptedPassword = getCryptoHelper().encrypt(newPassword.toCharArray(), getRandomGenerator(), getSecureRandomAlgorithm());
                deferredPasswordCryptoError = null;
            } catch (SQLException e) {
                // The failure is not thrown here. It is stored and thrown by the next
                // getConnection call, and the encrypted value is cleared so a stale value is never
                // sent.
                deferredPasswordCryptoError = e;
                // Clear any existing encrypted password
                encryptedPassword = null;
            }
        } else {
            // Setting null clears both the value and any pending error.
            encryptedPassword = null;
            deferredPasswordCryptoError = null;
        }
    }

    /**
     * Gets the portNumber property.
     *
     * @return the port number
     * @see setPortNumber
     */
    public int getPortNumber() {
        if (portNumber == null) {
            return 0;
        }
        // The field is only ever set from an int by setPortNumber, so parsing it back always
        // succeeds. An unset port reads as 0.
        return Integer.parseInt(portNumber);
    }

    /**
     * Sets the value of the portNumber property.
     *
     * @param newPortNumber
     *        the port number as int
     */
    public final void setPortNumber(int newPortNumber) {
        // The port is kept as a string so that it can be copied into the URL and the Reference
        // unchanged.
        portNumber = new Integer(newPortNumber).toString();
    }

    /**
     * Gets the rolename property.
     *
     * @return the rolename
     * @see setRoleName
     */
    public final String getRoleName() {
        return roleName;
    }

    /**
     * Sets the value of the rolename property.
     *
     * @param newRoleName
     *        the new role name to impersonate.
     */
    public final void setRoleName(String newRoleName) {
        roleName = newRoleName;
    }

    /**
     * Gets the serverName property.
     *
     * @return the server name.
     * @see setServerName
     */
    public final String getServerName() {
        return serverName;
    }

    /**
     * Sets the value of the serverName property.
     *
     * @param newServerName
     *        the new server name.
     */
    public final void setServerName(String newServerName) {
        serverName = newServerName;
    }

    /**
     * Gets the importStatementPool property.
     *
     * @return the importStatementPool
     * @see setImportStatementPool
     */
    public final String getImportStatementPool() {
        return importStatementPool;
    }

    /**
     * Sets the value of the importStatementPool property.
     *
     * @param newImportStatementPool
     *        the new import statement pool name.
     */
    public final void setImportStatementPool(String newImportStatementPool) {
        importStatementPool = newImportStatementPool;
    }

    /**
     * Gets the extendedOptions property.
     *
     * @return the extendedOptions String
     * @see setExtendedOptions
     */
    public final String getExtendedOptions() {
        return extendedOptions;
    }

    /**
     * Sets the value of the extendedOptions property.
     *
     * @param newExtendedOptions
     *        the new extended options value.
     */
    public final void setExtendedOptions(String newExtendedOptions) {
        extendedOptions = newExtendedOptions;
    }

    /**
     * Gets the user attribute.
     *
     * @return the user name.
     * @see setUser
     */
    @Override
    public final String getUser() {
        if (encryptedUser == null) {
            return null;
        }
        try {
            return new String(getCryptoHelper().decrypt(encryptedUser, getRandomGenerator(), getSecureRandomAlgorithm()));
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Sets the user property.
     *
     * @param newUser
     *        the user name.
     */
    public final void setUser(String newUser) {
        if (newUser != null) {
            try {
                encryptedUser = getCryptoHelper().encrypt(newUser.toCharArray(), getRandomGenerator(), getSecureRandomAlgorithm());
                deferredUserCryptoError = null;
            } catch (SQLException e) {
                deferredUserCryptoError = e;
                // Clear any existing encrypted user
                encryptedUser = null;
            }
        } else {
            encryptedUser = null;
            deferredUserCryptoError = null;
        }
    }

    /**
     * Gets the registerStatementPoolMonitorMBean property.
     *
     * @return the current registerStatementPoolMonitorMBean value.
     * @see setRegisterStatementPoolMonitorMBean
     */
    public final boolean getRegisterStatementPoolMonitorMBean() {
        return registerStatementPoolMonitorMBean != null ? registerStatementPoolMonitorMBean.booleanValue() : false;
    }

    /**
     * Sets the registerStatementPoolMonitorMBean property.
     *
     * @param register
     *        false unregister the StatementPool monitor MBean. True register the StatementPool monitor MBean.
     */
    public final void setRegisterStatementPoolMonitorMBean(boolean register) {
        registerStatementPoolMonitorMBean = new Boolean(register);
    }

    /**
     * Gets the batchPerformanceWorkaround property.
     *
     * @return the current batchPerformanceWorkaround value.
     * @see setBatchPerformanceWorkaround
     */
    public final boolean getBatchPerformanceWorkaround() {
        return batchPerformanceWorkaround != null ? batchPerformanceWorkaround.booleanValue() : false;
    }

    /**
     * Sets the batchPerformanceWorkaround property. Ignored when the driver factory
     * does not support it.
     *
     * @param aBatchPerformanceWorkaround
     *        the new batchPerformanceWorkaround value.
     */
    public final void setBatchPerformanceWorkaround(boolean aBatchPerformanceWorkaround) {
        if (BaseDriverFactory.lacksSunSql()) {
            this.batchPerformanceWorkaround = new Boolean(aBatchPerformanceWorkaround);
        }
    }

    /**
     * Sets the queryTimeout property.
     *
     * @param newQueryTimeout
     *        the query timeout in seconds.
     */
    public void setQueryTimeout(int newQueryTimeout) {
        queryTimeout = new Integer(newQueryTimeout);
    }

    /**
     * Gets the queryTimeout property.
     *
     * @return the query timeout in seconds
     * @see setQueryTimeout
     */
    public int getQueryTimeout() {
        if (queryTimeout != null) {
            return queryTimeout.intValue();
        } else {
            return 0;
        }
    }

    /**
     * Gets the loginTimeout attribute.
     *
     * @return the loginTimeout in seconds.
     * @see setLoginTimeout
     */
    @Override
    public final int getLoginTimeout() {
        return loginTimeout != null ? loginTimeout.intValue() : 0;
    }

    /**
     * Sets the loginTimeout property.
     *
     * @param newLoginTimeout
     *        the loginTimeout.
     */
    @Override
    public final void setLoginTimeout(int newLoginTimeout) {
        loginTimeout = new Integer(newLoginTimeout);
    }

    /**
     * Gets the spyAttributes property.
     *
     * @return the spyAttributes String
     * @see setSpyAttributes
     */
    public final String getSpyAttributes() {
        return spyAttributes;
    }

    /**
     * Sets the value of the spyAttributes property.
     *
     * @param newSpyAttributes
     *        the new SpyAttributes value.
     */
    public final void setSpyAttributes(String newSpyAttributes) {
        spyAttributes = newSpyAttributes;

        if (spyAttributes != null) {
            // At most one leading "(" and one trailing ")" are removed. For example, "(log=x)" is
            // stored as "log=x", and "((a))" as "(a)".
            if (spyAttributes.charAt(0) == '(') {
                spyAttributes = spyAttributes.substring(1);
            }
            if (spyAttributes.charAt(spyAttributes.length() - 1) == ')') {
                spyAttributes = spyAttributes.substring(0, spyAttributes.length() - 1);
            }
        }
    }

    /**
     * Sets the maxStatements property.
     *
     * @param newMaxStatements
     *        the maxStatements.
     */
    public void setMaxStatements(int newMaxStatements) {
        // This is an alias of setMaxPooledStatements; both write the same field.
        maxPooledStatements = new Integer(newMaxStatements);
    }

    /**
     * Sets the maxPooledStatements property.
     *
     * @param newMaxPooledStatements
     *        the maxPooledStatements.
     */
    public void setMaxPooledStatements(int newMaxPooledStatements) {
        maxPooledStatements = new Integer(newMaxPooledStatements);
    }

    /**
     * Gets the maxPooledStatements property.
     *
     * @return the maxPooledStatements.
     * @see setMaxPooledStatements
     */
    public int getMaxStatements() {
        // This reads the same field as getMaxPooledStatements.
        return maxPooledStatements != null ? maxPooledStatements.intValue() : 0;
    }

    public int getMaxPooledStatements() {
        return maxPooledStatements != null ? maxPooledStatements.intValue() : 0;
    }

    public void setInitialPoolSize(int newInitialPoolSize) {
        initialPoolSize = new Integer(newInitialPoolSize);
    }

    public int getInitialPoolSize() {
        return initialPoolSize != null ? initialPoolSize.intValue() : 0;
    }

    public void setMinPoolSize(int newMinPoolSize) {
        minPoolSize = new Integer(newMinPoolSize);
    }

    public int getMinPoolSize() {
        return minPoolSize != null ? minPoolSize.intValue() : 0;
    }

    public void setMaxPoolSize(int newMaxPoolSize) {
        maxPoolSize = new Integer(newMaxPoolSize);
    }

    public int getMaxPoolSize() {
        return maxPoolSize != null ? maxPoolSize.intValue() : 0;
    }

    public void setMaxIdleTime(int newMaxIdleTime) {
        maxIdleTime = new Integer(newMaxIdleTime);
    }

    public int getMaxIdleTime() {
        return maxIdleTime != null ? maxIdleTime.intValue() : 0;
    }

    public void setPropertyCycle(int newPropertyCycle) {
        propertyCycle = new Integer(newPropertyCycle);
    }

    public int getPropertyCycle() {
        return propertyCycle != null ? propertyCycle.intValue() : 0;
    }

    /**
     * Sets the value of the insensitiveResultSetBufferSize datasource property.
     *
     * @param propValue
     *        the buffer size.
     */
    public void setInsensitiveResultSetBufferSize(int propValue) {
        insensitiveResultSetBufferSize = new Integer(propValue);
    }

    /**
     * Gets the value of the insensitiveResultSetBufferSize datasource property.
     *
     * @return
     *        the buffer size.
     */
    public int getInsensitiveResultSetBufferSize() {
        // When unset, the buffer size reads as 2048.
        return insensitiveResultSetBufferSize != null ? insensitiveResultSetBufferSize.intValue() : 2048;
    }

    /**
     * Gets the alternateServers attribute.
     *
     * @return the failover server list.
     * @see setAlternateServers
     */
    public final String getAlternateServers() {
        return alternateServers;
    }

    /**
     * Sets the alternateServers property.
     *
     * @param newAlternateServers
     *        the failover server list.
     */
    public final void setAlternateServers(String newAlternateServers) {
        alternateServers = newAlternateServers;
    }

    /**
     * Sets the value of the connectionRetryCount property.
     *
     * @param propValue
     */
    public final void setConnectionRetryCount(int propValue) {
        connectionRetryCount = new Integer(propValue);
    }

    /**
     * Gets the value of the connectionRetryCount property.
     *
     * @return
     */
    public final int getConnectionRetryCount() {
        // When unset, the retry count reads as 5.
        return connectionRetryCount != null ? connectionRetryCount.intValue() : 5;
    }

    /**
     * Sets the value of the connectionRetryDelay property.
     *
     * @param propValue
     */
    public final void setConnectionRetryDelay(int propValue) {
        connectionRetryDelay = new Integer(propValue);
    }

    /**
     * Gets the value of the connectionRetryDelay property.
     *
     * @return
     */
    public final int getConnectionRetryDelay() {
        // When unset, the retry delay reads as 1.
        return connectionRetryDelay != null ? connectionRetryDelay.intValue() : 1;
    }

    /**
     * Sets the loadBalancing property.
     *
     * @param newLoadBalancing
     *        Load balance connection to host.
     */
    public final void setLoadBalancing(boolean newLoadBalancing) {
        loadBalancing = new Boolean(newLoadBalancing);
    }

    /**
     * Gets the loadBalancing property.
     *
     * @return the loadBalancing
     * @see setLoadBalancing
     */
    public final boolean getLoadBalancing() {
        return loadBalancing != null ? loadBalancing.booleanValue() : false;
    }

    /**
     * Sets the javaDoubleToString property.
     *
     * @param aJavaDoubleToString
     *        Use the specified JavaDoubleToString.
     */
    public final void setJavaDoubleToString(boolean aJavaDoubleToString) {
        javaDoubleToString = new Boolean(aJavaDoubleToString);
    }

    /**
     * Gets the javaDoubleToString property.
     *
     * @return the javaDoubleToString
     * @see setJavaDoubleToString
     */
    public final boolean getJavaDoubleToString() {
        return javaDoubleToString != null ? javaDoubleToString.booleanValue() : false;
    }

    /**
     * Sets the enableBulkLoad property
     *
     * @param aEnableBulkLoad
     *        Use the specified EnableBulkLoad
     */
    public final void setEnableBulkLoad(boolean aEnableBulkLoad) {
        enableBulkLoad = aEnableBulkLoad;
    }

    /**
     * Gets the EnableBulkLoad property
     *
     * @return the enableBulkLoad
     * @see setEnableBulkLoad
     */
    public final boolean getEnableBulkLoad() {
        return enableBulkLoad != null ? enableBulkLoad.booleanValue() : false;
    }

    /**
     * Gets the bulkLoadBatchSize property.
     *
     * @return the bulkLoadBatchSize Integer
     * see setBulkLoadBatchSize
     */
    public int getBulkLoadBatchSize() {
        return bulkLoadBatchSize != null ? bulkLoadBatchSize.intValue() : 0;
    }

    /**
     * Sets the bulkLoadBatchSize value; values that are not positive are ignored.
     *
     * @param newBulkLoadBatchSize
     *        bulkLoadBatchSize
     */
    public final void setBulkLoadBatchSize(int newBulkLoadBatchSize) {
        // Values of zero or less are ignored, and the previous value, or null, is kept.
        if (newBulkLoadBatchSize > 0)
            bulkLoadBatchSize = newBulkLoadBatchSize;
    }

    /**
     * Sets the JDBCBehavior property.
     *
     * @param propValue
     *        the data source property value.
     */
    public final void setJDBCBehavior(int propValue) {
        if (Platform.getJavaVersion() >= 1.6)
            jdbcBehavior = propValue;
    }

    /**
     * Gets the JDBCBehavior property.
     *
     * @return the current property value.
     */
    public final int getJDBCBehavior() {
        // When unset, JDBCBehavior reads as 1.
        return (jdbcBehavior != null) ? jdbcBehavior.intValue() : 1;
    }

    /**
     * Sets the resultsetMetaDataOptions property.
     *
     * @param propValue
     *        the data source property value.
     */
    public final void setResultsetMetaDataOptions(int propValue) {
        resultsetMetaDataOptions = propValue;
    }

    /**
     * Gets the resultsetMetaDataOptions property.
     *
     * @return the current property value.
     */
    public final int getResultsetMetaDataOptions() {
        return (resultsetMetaDataOptions != null) ? resultsetMetaDataOptions.intValue() : 0;
    }

    /**
     * Gets the initializationString property.
     *
     * @return the initializationString String
     * @see setInitializationString
     */
    public final String getInitializationString() {
        return initializationString;
    }

    /**
     * Sets the value of the initializationString property.
     *
     * @param newInitializationString
     *        the new InitializationString value.
     */
    public final void setInitializationString(String newInitializationString) {
        initializationString = newInitializationString;
    }

    /**
     * Gets the loadLibraryPath property.
     *
     * @return the loadLibraryPath String
     * @see setLoadLibraryPath
     */
    public final String getLoadLibraryPath() {
        return loadLibraryPath;
    }

    /**
     * Sets the value of the loadLibraryPath property.
     *
     * @param newLoadLibraryPath
     *        the new LoadLibraryPath value.
     */
    public final void setLoadLibraryPath(String newLoadLibraryPath) {
        loadLibraryPath = newLoadLibraryPath;
    }

    /**
     * Sets the client application name.
     *
     * @param appName
     *        the application name.
     */
    public final void setClientAppName(String appName) {
        clientAppName = appName;
    }

    public void setApplicationName(String appName) {
        // This is an alias of setClientAppName. It is not final, so a subclass may override it.
        clientAppName = appName;
    }

    /**
     * Gets the client application name (if any).
     *
     * @return the application name.
     */
    public final String getClientAppName() {
        return clientAppName;
    }

    public String getApplicationName() {
        return clientAppName;
    }

    /**
     * Sets the clientHostName property.
     *
     * @param hostName
     *        the desired workstation name.
     */
    public final void setClientHostName(String hostName) {
        clientHostName = hostName;
    }

    /**
     * Gets the clientHostName property.
     *
     * @return the workstation name.
     */
    public final String getClientHostName() {
        return clientHostName;
    }

    /**
     * Sets the clientUser property.
     *
     * @param client_user
     *        the user name.
     */
    public final void setClientUser(String client_user) {
        clientUser = client_user;
    }

    /**
     * Gets the clientUser property.
     *
     * @return the name of the client user.
     */
    public final String getClientUser() {
        return clientUser;
    }

    /**
     * Sets the account string (if any).
     *
     * @param acctInfo
     *        the account string
     */
    public final void setClientAcctInfo(String acctInfo) {
        clientAcctInfo = acctInfo;
    }

    public final void setAccountingInfo(String acctInfo) {
        // This is an alias of setClientAcctInfo and shares the same field.
        clientAcctInfo = acctInfo;
    }

    /**
     * Gets the account information string (if any).
     *
     * @return the account string
     */
    public final String getClientAcctInfo() {
        return clientAcctInfo;
    }

    public final String getAccountingInfo() {
        return clientAcctInfo;
    }

    /**
     * Sets the desired program id (if any).
     *
     * @param progId
     *        the program id string
     */
    public final void setClientProgramID(String progId) {
        clientProgramID = progId;
    }

    public final void setProgramID(String progId) {
        // This is an alias of setClientProgramID and shares the same field.
        clientProgramID = progId;
    }

    /**
     * Gets the program id  (if any).
     *
     * @return progId the program id string
     */
    public final String getClientProgramID() {
        return clientProgramID;
    }

    public final String getProgramID() {
        return clientProgramID;
    }

    /**
     * Gets the WORKAROUNDS property.
     *
     * @return the current WORKAROUNDS value.
     * @see setWorkarounds
     */
    public final int getWorkarounds() {
        return workarounds != null ? workarounds.intValue() : 0;
    }

    /**
     * Sets the value of the WORKAROUNDS property.
     *
     * @param propValue
     *        the workarounds.
     */
    public final void setWorkarounds(int propValue) {
        workarounds = new Integer(propValue);
    }

    /**
     * Gets the CONVERTNULL property.
     *
     * @return the current CONVERTNULL value.
     * @see setConvertNull
     */

    public int getConvertNull() {
        // When unset, convertNull reads as 1, which is on.
        return convertNull != null ? convertNull.intValue() : 1; // on is the default
    }

    /**
     * Sets the value of the convertNull property.
     *
     * @param astate
     *        On = true; Off = false.
     */
    public void setConvertNull(boolean astate) {
        convertNull = astate ? 1 : 0;
    }

    /**
     * Sets the value of the convertNull property.
     *
     * @param astate
     *        the convertNull value
     */
    public void setConvertNull(int astate) {
        convertNull = astate;
    }

    /**
     * Gets the failoverMode property.
     *
     * @return the failoverMode.
     */
    public final String getFailoverMode() {
        return failoverMode;
    }

    /**
     * Sets the value of the failoverMode property.
     *
     * @param propValue
     *        mode of failover
     */
    public final void setFailoverMode(String propValue) {
        failoverMode = propValue;
    }

    /**
     * Gets the failoverGranularity property.
     *
     * @return the failoverGranularity.
     */
    public final String getFailoverGranularity() {
        return failoverGranularity;
    }

    /**
     * Sets the value of the failoverGranularity property.
     *
     * @param propValue
     *        granularity of failover
     */
    public final void setFailoverGranularity(String propValue) {
        failoverGranularity = propValue;
    }

    /**
     * Gets the failoverPreconnect property.
     *
     * @return the failoverPreconnect.
     */
    public final boolean getFailoverPreconnect() {
        return failoverPreconnect != null ? failoverPreconnect.booleanValue() : false;
    }

    /**
     * Sets the value of the failoverPreconnect property.
     *
     * @param newFailoverPreconnect
     *        the failoverPreconnect property.
     */
    public final void setFailoverPreconnect(boolean newFailoverPreconnect) {
        failoverPreconnect = new Boolean(newFailoverPreconnect);
    }

    /**
     * Gets the cryptoProtocolVersion property.
     *
     * @return the cryptoProtocolVersion property.
     */
    public final String getCryptoProtocolVersion() {
        return cryptoProtocolVersion;
    }

    /**
     * Sets the cryptoProtocolVersion property.
     *
     * @param aVersion
     *        the new cryptoProtocolVersion value.
     */
    final public void setCryptoProtocolVersion(String aVersion) {
        cryptoProtocolVersion = aVersion;
    }

    public String getServicePrincipalName() {
        return servicePrincipalName;
    }

    public void setServicePrincipalName(String servicePrincipalName) {
        this.servicePrincipalName = servicePrincipalName;
    }

    public String getLoginConfigName() {
        return loginConfigName;
    }

    public void setLoginConfigName(String loginConfigName) {
        this.loginConfigName = loginConfigName;
    }

    public Object getGSSCredentials() {
        return gssCredentials;
    }

    public void setGSSCredentials(Object gssCredentials) {
        this.gssCredentials = gssCredentials;
    }

     /**
     * Sets the hostNameInCertificate property.
     *
     * @param aHostNameInCertificate
     *        the host name in certificate string.
     */
    public void setHostNameInCertificate(String aHostNameInCertificate)
    {
        hostNameInCertificate = aHostNameInCertificate;
    }

    /**
     * Gets the hostNameInCertificate property.
     *
     * @return the hostNameInCertificate.
     * @see setHostNameInCertificate
     */
    public String getHostNameInCertificate()
    {
        return hostNameInCertificate;
    }

    /**
     * Sets the isTLSTunnel property.
     *
     * @param anIsTLSTunnel
     *        anIsTLSTunnel boolean.
     */
    public void setIsTLSTunnel(boolean anIsTLSTunnel)
    {
        isTLSTunnel = anIsTLSTunnel;
    }

    /**
     * Gets the isTLSTunnel property.
     *
     * @return the isTLSTunnel.
     * @see setIsTLSTunnel
     */
    public boolean getIsTLSTunnel()
    {
        return isTLSTunnel != null ? isTLSTunnel.booleanValue() : false;
    }

    /**
     * Sets the KeyPassword property.
     *
     * @param newKeyPassword
     *        newKeyPassword string.
     */
    public void setKeyPassword(String newKeyPassword)
    {
        keyPassword = newKeyPassword;
    }

    /**
     * Gets the KeyPassword property.
     *
     * @return the KeyPassword.
     * @see setKeyPassword
     */
    public String getKeyPassword()
    {
        return keyPassword;
    }

    /**
     * Sets the Keystore property.
     *
     * @param newKeystore
     *        newKeystore string.
     */
    public void setKeystore(String newKeystore)
    {
        keystore = newKeystore;
    }

    /**
     * Gets the Keystore property.
     *
     * @return the Keystore.
     * @see setKeystore
     */
    public String getKeystore()
    {
        return keystore;
    }

    /**
     * Sets the Keystore password property.
     *
     * @param newKeystorePassword
     *        newKeystorePassword string.
     */
    public void setKeystorePassword(String newKeystorePassword)
    {
        keystorePassword = newKeystorePassword;
    }

    /**
     * Gets the Keystore password property.
     *
     * @return the Keystore password.
     * @see setKeystorePassword
     */
    public String getKeystorePassword()
    {
        return keystorePassword;
    }

    /**
     * Sets the Truststore property.
     *
     * @param newTruststore
     *        newTruststore string.
     */
    public void setTruststore(String newTruststore)
    {
        truststore = newTruststore;
    }

    /**
     * Gets the Truststore property.
     *
     * @return the Truststore.
     * @see setTruststore
     */
    public String getTruststore()
    {
        return truststore;
    }

    /**
     * Sets the Truststore password property.
     *
     * @param newTruststorePassword
     *        newTruststorePassword string.
     */
    public void setTruststorePassword(String newTruststorePassword)
    {
        truststorePassword = newTruststorePassword;
    }

    /**
     * Gets the Truststore password property.
     *
     * @return the Truststore password.
     * @see setTruststorePassword
     */
    public String getTruststorePassword()
    {
        return truststorePassword;
    }

    /**
     * Sets the ProxyHost property.
     *
     * @param newProxyHost
     *        newProxyHost string.
     */
    public void setProxyHost(String newProxyHost)
    {
        proxyHost = newProxyHost;
    }

    /**
     * Gets the ProxyHost property.
     *
     * @return the ProxyHost.
     * @see setProxyHost
     */
    public String getProxyHost()
    {
        return proxyHost;
    }

    /**
     * Sets the ProxyPort property.
     *
     * @param newProxyPort
     *        newProxyPort int.
     */
    public void setProxyPort(int newProxyPort)
    {
        proxyPort = newProxyPort;
    }

    /**
     * Gets the ProxyPort property.
     *
     * @return the ProxyPort.
     * @see setProxyPort
     */
    public Integer getProxyPort()
    {
        // This returns the boxed field, so an unset proxy port is null rather than 0.
        return proxyPort;
    }

    /**
     * Sets the ProxyUser property.
     *
     * @param newProxyUser
     *        newProxyUser string.
     */
    public void setProxyUser(String newProxyUser)
    {
        proxyUser = newProxyUser;
    }

    /**
     * Gets the ProxyUser property.
     *
     * @return the ProxyUser.
     * @see setProxyUser
     */
    public String getProxyUser()
    {
        return proxyUser;
    }

    /**
     * Sets the ProxyPassword property.
     *
     * @param newProxyPassword
     *        newProxyPassword string.
     */
    public void setProxyPassword(String newProxyPassword)
    {
        proxyPassword = newProxyPassword;
    }

    /**
     * Gets the ProxyPassword property.
     *
     * @return the ProxyPassword.
     * @see setProxyPassword
     */
    public String getProxyPassword()
    {
        return proxyPassword;
    }

    /**
     * Sets the EntraAccessToken property.
     *
     * @param newEntraAccessToken
     *        newEntraAccessToken string.
     */
    public void setEntraAccessToken(String newEntraAccessToken)
    {
        entraAccessToken = newEntraAccessToken;
    }

    /**
     * Gets the EntraAccessToken property.
     *
     * @return the EntraAccessToken.
     * @see setEntraAccessToken
     */
    public String getEntraAccessToken()
    {
        return entraAccessToken;
    }

    /**
     * Sets the UseSystemProxyOptions property.
     *
     * @param newUseSystemProxyOptions
     *        newUseSystemProxyOptions boolean.
     */
    public void setUseSystemProxyOptions(boolean newUseSystemProxyOptions)
    {
        useSystemProxyOptions = newUseSystemProxyOptions;
    }

    /**
     * Gets the UseSystemProxyOptions property.
     *
     * @return the UseSystemProxyOptions.
     * @see setUseSystemProxyOptions
     */
    public boolean getUseSystemProxyOptions()
    {
        return useSystemProxyOptions != null ? useSystemProxyOptions.booleanValue() : true;
    }

    /**
     * Sets the ValidateIsClosed property.
     *
     * @param newValidateIsClosed
     *        newValidateIsClosed boolean.
     */
    public void setValidateIsClosed(boolean newValidateIsClosed)
    {
        validateIsClosed = newValidateIsClosed;
    }

    /**
     * Gets the ValidateIsClosed property.
     *
     * @return the ValidateIsClosed.
     * @see setValidateIsClosed
     */
    public boolean getValidateIsClosed()
    {
        return validateIsClosed != null ? validateIsClosed.booleanValue() : false;
    }

    /**
     * Sets the ValidateServerCertificate property.
     *
     * @param newValidateServerCertificate
     *        newValidateServerCertificate boolean.
     */
    public void setValidateServerCertificate(boolean newValidateServerCertificate)
    {
        validateServerCertificate = newValidateServerCertificate;
    }

    /**
     * Gets the ValidateServerCertificate property.
     *
     * @return the ValidateServerCertificate.
     * @see setValidateServerCertificate
     */
    public boolean getValidateServerCertificate()
    {
        return validateServerCertificate != null ? validateServerCertificate.booleanValue() : true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // implementation
    ////////////////////////////////////////////////////////////////////////////
    protected BaseConnection getBaseConnection() throws SQLException {
        // Exception handling must exist before connecting, because the same object is passed to
        // getConnectionProperties, validate and initialize to build errors such as 6101.
        BaseExceptions e = setupExceptionHandling();

        BaseConnection conn = DataSourceHelper.connectFromDataSource(this);

        BaseDriverPropertyInfos drvPropInfos = conn.getPropertyInfos();

        // The order matters. Properties are built first, debug is created from them, they are
        // validated against the driver's property infos, and only then is the connection
        // initialized. If initialize ran first, it would see unvalidated settings.
        BaseConnectionProperties driverProperties = getConnectionProperties(drvPropInfos, conn, e);
        // This overwrites the public debug field, so it always reflects the most recent connection
        // made by this data source, whichever thread made it.
        debug = BaseDriver.createDebug(driverProperties);

        // Do some basic validations before doing the connections
        driverProperties.validate(drvPropInfos, e);
        conn.initialize(driverProperties, e, debug);

        return conn;
    }

    /**
     * This gets the username password from the calling function and overrides the configuration settings for the
     * datasource
     *
     * @param username
     * @param password
     * @return the connection
     * @throws java.sql.SQLException
     */
    protected BaseConnection getBaseConnection(String username, String password) throws SQLException {
        BaseExceptions e = setupExceptionHandling();
        BaseConnection conn = DataSourceHelper.connectFromDataSource(this);
        BaseDriverPropertyInfos drvPropInfos = conn.getPropertyInfos();

        BaseConnectionProperties driverProperties = getConnectionProperties(drvPropInfos, conn, e);

        // Caller-supplied credentials are set after the URL has been parsed into driverProperties,
        // so they override the user and password stored on the data source. A null argument keeps
        // the stored value.
        if (username != null)
            driverProperties.setUser(username.toCharArray());
        if (password != null)
            driverProperties.setPassword(password.toCharArray());

        debug = BaseDriver.createDebug(driverProperties);

        // Do some basic validations before doing the connections
        driverProperties.validate(drvPropInfos, e);
        conn.initialize(driverProperties, e, debug);

        return conn;
    }

    /**
     * @return Physical connection <p>
     */
    @Override
    public final Connection getConnection() throws SQLException {
        // Check if there has been any deferred exception to throw
        if (deferredUserCryptoError != null) {
            // Deferred crypto errors from setUser or setPassword are thrown before any logging or
            // connection attempt. The user error is checked before the password error.
            throw deferredUserCryptoError;
        }
        if (deferredPasswordCryptoError != null) {
            throw deferredPasswordCryptoError;
        }

        // Logging is re-initialized on every call, so a change to spyAttributes takes effect on
        // the next connection. A null spyAttributes leaves any earlier spyLogger in place.
        initializeLogging();
        if (null != spyLogger) {
            BaseLog.Println(spyLogger, "\nDataSource.getConnection()");
        }

        BaseConnection wrappedConn;
        try {
            wrappedConn = getBaseConnection();
        } catch (SQLException logEx) {
            if (null != spyLogger) {
                // With spy logging active, the exception is passed through the logger, and the
                // result is thrown instead of the original.
                throw BaseLog.GetSqlException(spyLogger, logEx);
            }
            throw logEx;
        }
        
        if (null == spyLogger)
            return wrappedConn;
        else {
            // The caller receives the spy wrapper, not the BaseConnection itself, whenever a spy
            // logger exists.
            Connection conn = BaseLog.GetSpyConnection(wrappedConn, spyLogger);
            BaseLog.Println(spyLogger, "OK (" + conn + ")");

            return conn;
        }
    }

    @Override
    public final Connection getConnection(String username, String password) throws SQLException {
        // Check if there has been any deferred exception to throw
        if (deferredUserCryptoError != null) {
            throw deferredUserCryptoError;
        }
        if (deferredPasswordCryptoError != null) {
            throw deferredPasswordCryptoError;
        }

        initializeLogging();
        if (null != spyLogger) {
            BaseLog.Println(spyLogger, "\nDataSource.getConnection(String user, String password)");
            BaseLog.Println(spyLogger, "user = " + username);
            // The password is never written to the spy log; only a mask is printed.
            BaseLog.Println(spyLogger, "password = ********");
        }

        BaseConnection wrappedConn;
        try {
            wrappedConn = getBaseConnection(username, password);
        } catch (SQLException logEx) {
            if (null != spyLogger) {
                throw BaseLog.GetSqlException(spyLogger, logEx);
            }
            throw logEx;
        }

        if (null == spyLogger)
            return wrappedConn;
        else {
            Connection conn = BaseLog.GetSpyConnection(wrappedConn, spyLogger);
            BaseLog.Println(spyLogger, "OK (" + conn + ")");

            return conn;
        }
    }

    /**
     * Initializes logging based up the spyAttributes string set on the
     * data source, if the high level string is not null. If the string
     * is null, no action is taken.
     */
    protected void initializeLogging() {
        if (null != spyAttributes) {
            spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
        }
    }

    /**
     * Gets the authenticated user for the configured user name.
     *
     * @return the result of getAuthenticatedUser(String) for the decrypted user name
     * @throws SQLException
     */
    public final String getAuthenticatedUser() throws SQLException {

        String decryptedUser = null;

        // Unlike getUser, a decryption failure here is thrown to the caller, not turned into null.
        if (null != encryptedUser)
            decryptedUser = new String(getCryptoHelper().decrypt(encryptedUser, getRandomGenerator(), getSecureRandomAlgorithm()));

        return getAuthenticatedUser(decryptedUser);
    }

    @Override
    public String getAuthenticatedUser(String Username) throws SQLException {
        // The base class always returns "". Subclasses that support authentication override this.
        return "";
    }

    // ConnectionPoolDataSource implementation
    @Override
    public final PooledConnection getPooledConnection() throws SQLException {
        initializeLogging();
        if (null != spyLogger) {
            BaseLog.Println(spyLogger, "\nDataSource.getPooledConnection()");
        }

        BasePooledConnection pooledConn;
        try {
            BaseConnection wrappedConn = getBaseConnection();
            // The pooled connection wraps a freshly built physical connection. These pooled paths
            // do not check the deferred crypto errors first.
            pooledConn = BaseDriverFactory.classCreator.createPooledConnection(wrappedConn);
        } catch (SQLException logEx) {
            if (null != spyLogger) {
                throw BaseLog.GetSqlException(spyLogger, logEx);
            }
            throw logEx;
        }

        if (null == spyLogger)
            return pooledConn;
        else {
            PooledConnection spyConn = BaseLog.GetSpyPooledConnection(pooledConn, spyLogger);
            BaseLog.Println(spyLogger, "OK (" + spyConn + ")");

            return spyConn;
        }
    }

    @Override
    public final PooledConnection getPooledConnection(String username, String password) throws SQLException {
        initializeLogging();
        if (null != spyLogger) {
            BaseLog.Println(spyLogger, "\nDataSource.getPooledConnection(String user, String password)");
            BaseLog.Println(spyLogger, "user = " + username);
            BaseLog.Println(spyLogger, "password = ********");
        }

        BasePooledConnection pooledConn;
        try {
            BaseConnection wrappedConn = getBaseConnection(username, password);
            pooledConn = BaseDriverFactory.classCreator.createPooledConnection(wrappedConn);
        } catch (SQLException logEx) {
            if (null != spyLogger) {
                throw BaseLog.GetSqlException(spyLogger, logEx);
            }
            throw logEx;
        }

        if (null == spyLogger)
            return pooledConn;
        else {
            PooledConnection spyConn = BaseLog.GetSpyPooledConnection(pooledConn, spyLogger);
            BaseLog.Println(spyLogger, "OK (" + spyConn + ")");

            return spyConn;
        }
    }

    @Override
    public final PrintWriter getLogWriter() throws SQLException {
        setupExceptionHandling();
        return printWriter;
    }

    @Override
    public final void setLogWriter(PrintWriter out) throws SQLException {
        setupExceptionHandling();
        printWriter = out;

        // Clearing the log writer also drops the spy logger, which turns spy wrapping off for
        // later connections.
        if (printWriter == null)
            spyLogger = null;
        else {
            // If a log writer is being set, get a new logger
            spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
        }
    }

    // Referenceable impl.
    @Override
    public final Reference getReference() throws NamingException {

        String subProtocol = DataSourceHelper.getDataSourceName(this);
        // The JNDI class name is derived from the sub-protocol. For example, "MongoDB" gives
        // "com.welrovo.jdbcx.mongodb.MongoDBDataSource", and the factory class is that name plus
        // "Factory".
        String className = "com.welrovo.jdbcx." + subProtocol.toLowerCase()
                + "." + subProtocol + "DataSource";
        String factoryClass = className + "Factory";

        // The factory location is null, so the factory class must be loadable from the classpath
        // of whoever looks up the reference.
        Reference ref = new Reference(className, factoryClass, null);

        if (null != databaseName) {
            ref.add(new StringRefAddr("databaseName", databaseName));
        }

        if (null != dataSourceName) {
            // dataSourceName defaults to "", so it is always added unless someone explicitly sets
            // it to null.
            ref.add(new StringRefAddr("dataSourceName", dataSourceName));
        }

        if (null != description) {
            ref.add(new StringRefAddr("description", description));
        }

        if (null != encryptedPassword) {
            // The stored password is decrypted and bound as plain text. If decryption fails,
            // getPassword returns null and the content is null.
            ref.add(new StringRefAddr("password", getPassword()));
        }

        if (null != portNumber) {
            ref.add(new StringRefAddr("portNumber", portNumber));
        }

        if (null != roleName) {
            ref.add(new StringRefAddr("roleName", roleName));
        }

        if (null != serverName) {
            ref.add(new StringRefAddr("serverName", serverName));
        }

        if (null != importStatementPool) {
            ref.add(new StringRefAddr("importStatementPool", importStatementPool));
        }

        if (null != encryptedUser) {
            ref.add(new StringRefAddr("user", getUser()));
        }

        if (null != loginTimeout) {
            ref.add(new StringRefAddr("loginTimeout", loginTimeout.toString()));
        }

        if (null != spyAttributes) {
            ref.add(new StringRefAddr("spyAttributes", spyAttributes));
        }

        if (null != alternateServers) {
            ref.add(new StringRefAddr("alternateServers", alternateServers));
        }

        if (null != resultsetMetaDataOptions) {
            ref.add(new StringRefAddr("resultsetMetaDataOptions", resultsetMetaDataOptions.toString()));
        }

        if (null != initializationString) {
            ref.add(new StringRefAddr("initializationString", initializationString));
        }

        if (null != loadLibraryPath) {
            ref.add(new StringRefAddr("loadLibraryPath", loadLibraryPath));
        }

        if (null != clientAppName) {
            ref.add(new StringRefAddr("applicationName", clientAppName));
        }

        if (null != clientHostName) {
            ref.add(new StringRefAddr("clientHostName", clientHostName));
        }

        if (null != clientUser) {
            ref.add(new StringRefAddr("clientUser", clientUser));
        }

        if (null != clientAcctInfo) {
            ref.add(new StringRefAddr("accountingInfo", clientAcctInfo));
        }

        if (null != clientProgramID) {
            ref.add(new StringRefAddr("programID", clientProgramID));
        }

        if (null != workarounds) {
            ref.add(new StringRefAddr("workarounds", workarounds.toString()));
        }

        if (null != connectionRetryCount) {
            ref.add(new StringRefAddr("connectionRetryCount", connectionRetryCount.toString()));
        }

        if (null != connectionRetryDelay) {
            ref.add(new StringRefAddr("connectionRetryDelay", connectionRetryDelay.toString()));
        }

        if (null != queryTimeout) {
            ref.add(new StringRefAddr("queryTimeout", queryTimeout.toString()));
        }

        if (null != loadBalancing) {
            ref.add(new StringRefAddr("loadBalancing", loadBalancing.toString()));
        }

        if (null != javaDoubleToString) {
            ref.add(new StringRefAddr("JavaDoubleToString", javaDoubleToString.toString()));
        }

        if (null != enableBulkLoad) {
            ref.add(new StringRefAddr("enableBulkLoad", enableBulkLoad.toString()));
        }

        if (null != bulkLoadBatchSize) {
            ref.add(new StringRefAddr("bulkLoadBatchSize", bulkLoadBatchSize.toString()));
        }

        if (null != jdbcBehavior) {
            ref.add(new StringRefAddr("JDBCBehavior", jdbcBehavior.toString()));
        }

        if (null != maxPooledStatements) {
            ref.add(new StringRefAddr("maxPooledStatements", maxPooledStatements.toString()));
        }

        if (null != initialPoolSize) {
            ref.add(new StringRefAddr("initialPoolSize", initialPoolSize.toString()));
        }

        if (null != minPoolSize) {
            ref.add(new StringRefAddr("minPoolSize", minPoolSize.toString()));
        }

        if (null != maxPoolSize) {
            ref.add(new StringRefAddr("maxPoolSize", maxPoolSize.toString()));
        }

        if (null != maxIdleTime) {
            ref.add(new StringRefAddr("maxIdleTime", maxIdleTime.toString()));
        }

        if (null != propertyCycle) {
            ref.add(new StringRefAddr("propertyCycle", propertyCycle.toString()));
        }

        if (null != insensitiveResultSetBufferSize) {
            ref.add(new StringRefAddr("insensitiveResultSetBufferSize",
                    insensitiveResultSetBufferSize.toString()));
        }

        if (null != convertNull) {
            ref.add(new StringRefAddr("convertNull", convertNull.toString()));
        }

        if (null != extendedOptions) {
            ref.add(new StringRefAddr("extendedOptions", extendedOptions));
        }

        if (null != catalogOptions) {
            ref.add(new StringRefAddr("catalogOptions", catalogOptions.toString()));
            // CatalogIncludesSynonyms is written as "false" whenever catalogOptions is present.
            // The mask, not the deprecated flag, carries the synonym bit.
            ref.add(new StringRefAddr("CatalogIncludesSynonyms", "false"));
        }

        // Creates a connection object for this data source; the result is not used here
        DataSourceHelper.connectFromDataSource(this);

        if (null != batchPerformanceWorkaround) {
            ref.add(new StringRefAddr("batchPerformanceWorkaround", batchPerformanceWorkaround.toString()));
        }

        if (null != registerStatementPoolMonitorMBean) {
            ref.add(new StringRefAddr("registerStatementPoolMonitorMBean", registerStatementPoolMonitorMBean.toString()));
        }

        if (null != failoverMode) {
            // failoverMode and failoverGranularity have non-null field defaults, so they always
            // appear unless they were set to null.
            ref.add(new StringRefAddr("failoverMode", failoverMode));
        }

        if (null != failoverGranularity) {
            ref.add(new StringRefAddr("failoverGranularity", failoverGranularity));
        }

        if (null != failoverPreconnect) {
            ref.add(new StringRefAddr("failoverPreconnect", failoverPreconnect.toString()));
        }

        if (null != cryptoProtocolVersion) {
            ref.add(new StringRefAddr("cryptoProtocolVersion", cryptoProtocolVersion));
        }

        if (null != servicePrincipalName) {
            ref.add(new StringRefAddr("servicePrincipalName", servicePrincipalName));
        }
        
        if (null != loginConfigName && !loginConfigName.equalsIgnoreCase("JDBC_DRIVER_01")) {
            ref.add(new StringRefAddr("loginConfigName", loginConfigName));
        }
        
        if (null != randomGenerator) {
            // randomGenerator defaults to "SECURERANDOM", so it is always written unless it was
            // cleared.
            ref.add(new StringRefAddr("randomGenerator", randomGenerator));
        }

        if (null != secureRandomAlgorithm) {
            ref.add(new StringRefAddr("secureRandomAlgorithm", secureRandomAlgorithm));
        }

        if (null != hostNameInCertificate) {
            ref.add(new StringRefAddr("hostNameInCertificate", hostNameInCertificate));
        }

        if (null != isTLSTunnel) {
            ref.add(new StringRefAddr("isTLSTunnel", isTLSTunnel.toString()));
        }

        if (null != keyPassword) {
            ref.add(new StringRefAddr("keyPassword", keyPassword));
        }

        if (null != keystore) {
            ref.add(new StringRefAddr("keystore", keystore));
        }

        if (null != keystorePassword) {
            ref.add(new StringRefAddr("keystorePassword", keystorePassword));
        }

        if (null != truststore) {
            ref.add(new StringRefAddr("truststore", truststore));
        }

        if (null != truststorePassword) {
            ref.add(new StringRefAddr("truststorePassword", truststorePassword));
        }

        if (null != proxyHost) {
            ref.add(new StringRefAddr("proxyHost", proxyHost));
        }

        if (null != proxyPort) {
            ref.add(new StringRefAddr("proxyPort", proxyPort.toString()));
        }

        if (null != proxyUser) {
            ref.add(new StringRefAddr("proxyUser", proxyUser));
        }

        if (null != proxyPassword) {
            ref.add(new StringRefAddr("proxyPassword", proxyPassword));
        }

        if (null != entraAccessToken) {
            ref.add(new StringRefAddr("entraAccessToken", entraAccessToken));
        }

        if (null != useSystemProxyOptions) {
            ref.add(new StringRefAddr("useSystemProxyOptions", useSystemProxyOptions.toString()));
        }

        if (null != validateIsClosed) {
            ref.add(new StringRefAddr("validateIsClosed", validateIsClosed.toString()));
        }

        if (null != validateServerCertificate) {
            ref.add(new StringRefAddr("validateServerCertificate", validateServerCertificate.toString()));
        }

        // The subclass hook runs after every base property is added, so its upserts can replace
        // base entries. Any plain adds it makes come last.
        implAddProperties(ref);
        return ref;
    }

    /**
     * This inserts or replaces a single address in a Reference. Subclasses can call it from
     * implAddProperties to override a value the base class already wrote, without creating a
     * duplicate type.
     */
    protected static final void upsertReference(Reference ref, String refType, String value) {
        int count = ref.size();
        boolean updated = false;

        // The loop only advances when there is no match, and it stops at the first type that
        // matches, ignoring case. Later duplicates of the same type are never touched.
        for (int i = 0; i < count; ) {
            RefAddr refAddr = ref.get(i);
            String type = refAddr.getType();
            if (type.equalsIgnoreCase(refType)) {
                // The reference comparison catches the same object or both null, and equals
                // catches equal strings. In those cases the entry is left as it is and no new
                // StringRefAddr is built.
                if (value != refAddr.getContent() && (value == null || !value.equals(refAddr.getContent()))) {
                    // The matching entry is removed and the new one is inserted at the same index,
                    // so the order of the Reference stays stable. The new entry takes the refType
                    // spelling passed in, not the old one. For example, upserting "PortNumber"
                    // over "portNumber" stores "PortNumber".
                    ref.remove(i);
                    ref.add(i, new StringRefAddr(refType, value));
                }
                updated = true;
                break;
            }
            ++i;
        }
        // No entry of that type exists yet, so the pair is appended at the end.
        if (!updated)
            ref.add(new StringRefAddr(refType, value));
    }

    /**
     * Hook for subclasses to add their own properties into the Reference object so that they are
     * available in the JNDI registry.
     *
     * @param ref
     */
    protected void implAddProperties(Reference ref) {
    }

    /**
     * Get the driver specific property name-value pairs
     */
    protected String implGetPropertyNameValuePairs() throws SQLException {
        return null;
    }

    /**
     * Hook for subclasses to merge the properties that are specific to them into the
     * driverProperties
     *
     * @param driverProperties
     * @throws SQLException
     */
    protected void mergeObjectConnectProperties(BaseConnectionProperties driverProperties) throws SQLException {
    }

    /**
     * Only the first call creates an exceptions object and caches it in the field. Every later
     * call returns a freshly recreated instance built from the cached data source name and
     * options, and leaves the field unchanged.
     */
    protected synchronized BaseExceptions setupExceptionHandling() throws SQLException {

        if (null == exceptions) {
            try {
                exceptions = BaseDriverFactory.classCreator
                        .createException(DataSourceHelper.getDataSourceName(this));
            }
            catch (SQLException e) {
                // This rethrows unchanged; the field stays null, so the next call tries to create
                // it again.
                throw e;
            }
        } else {
            try {
                return BaseDriverFactory.classCreator.createMessageException(exceptions
                        .getMessages(), exceptions.isReturnVendorCode());
            }
            catch (SQLException e
                    ) {
                throw e;
            }
        }
        return exceptions;
    }

    public BaseConnectionProperties getConnectionProperties(BaseDriverPropertyInfos drvPropInfos, BaseConnection conn, BaseExceptions e) throws SQLException {

        BaseConnectionProperties driverProperties = new BaseConnectionProperties();
        String subProtocol = DataSourceHelper.getDataSourceName(this);
        String url = "jdbc:welrovo:" + subProtocol + ":";

        if (null == serverName) {
            // A port without a server name is rejected with error 6101. A server without a port
            // just omits the ":port" part.
            if (portNumber != null)
                throw e.createByCode(6101);
        } else {
            url = url + "//" + serverName;

            if (portNumber != null) {
                url += ":" + portNumber;
            }
        }

        if (null != encryptedUser) {
            // User and password are decrypted and placed in the URL string in clear text, so the
            // URL must not be logged as is.
            url = url + ";user=" + getUser();
        }

        if (null != encryptedPassword) {
            url = url + ";password=" + getPassword();
        }

        if (null != databaseName) {
            url = url + ";databaseName=" + databaseName;
        }

        if (null != roleName) {
            url = url + ";RoleName=" + roleName;
        }

        if (null != loginTimeout) {
            url = url + ";loginTimeout=" + loginTimeout.toString();
        }

        if (null != maxPooledStatements) {
            url = url + ";maxPooledStatements=" + maxPooledStatements.toString();
        }

        if (null != importStatementPool) {
            url = url + ";importStatementPool=" + importStatementPool;
        }

        if (null != alternateServers) {
            url = url + ";alternateServers=" + alternateServers;
        }

        if (null != batchPerformanceWorkaround) {
            url = url + ";batchPerformanceWorkaround=" + batchPerformanceWorkaround.toString();
        }

        if (null != registerStatementPoolMonitorMBean) {
            url = url + ";registerStatementPoolMonitorMBean=" + registerStatementPoolMonitorMBean.toString();
        }

        if (null != insensitiveResultSetBufferSize) {
            url = url + ";insensitiveResultSetBufferSize=" + insensitiveResultSetBufferSize.toString();
        }

        if (null != connectionRetryCount) {
            url = url + ";connectionRetryCount=" + connectionRetryCount.toString();
        }

        if (null != connectionRetryDelay) {
            url = url + ";connectionRetryDelay=" + connectionRetryDelay.toString();
        }

        if (null != loadBalancing) {
            url = url + ";loadBalancing=" + loadBalancing.toString();
        }

        if (null != javaDoubleToString) {
            url = url + ";JavaDoubleToString=" + javaDoubleToString.toString();
        }

        if (null != enableBulkLoad) {
            url = url + ";enableBulkLoad=" + enableBulkLoad.toString();
        }

        if (null != bulkLoadBatchSize) {
            url = url + ";bulkLoadBatchSize=" + bulkLoadBatchSize.toString();
        }

        if (null != jdbcBehavior) {
            url = url + ";JDBCBehavior=" + jdbcBehavior.toString();
        }

        if (null != resultsetMetaDataOptions) {
            url = url + ";resultsetMetaDataOptions=" + resultsetMetaDataOptions.toString();
        }

        if (null != convertNull) {
            url = url + ";convertNull=" + convertNull.toString();
        }

        if (null != queryTimeout) {
            url = url + ";queryTimeout=" + queryTimeout.toString();
        }

        if (null != initializationString) {
            // The initialization string is wrapped in parentheses, so that semicolons inside it
            // are not taken as property separators when the URL is parsed.
            url = url + ";initializationString=" + "(" + initializationString + ")";
        }

        if (null != loadLibraryPath) {
            url = url + ";loadLibraryPath=" + loadLibraryPath;
        }

        if (null != clientAppName) {
            url = url + ";applicationName=" + clientAppName;
        }

        if (null != clientHostName) {
            url = url + ";clientHostName=" + clientHostName;
        }

        if (null != clientUser) {
            url = url + ";clientUser=" + clientUser;
        }

        if (null != clientAcctInfo) {
            url = url + ";accountingInfo=" + clientAcctInfo;
        }

        if (null != clientProgramID) {
            url = url + ";programID=" + clientProgramID;
        }

        if (null != workarounds) {
            url = url + ";workarounds=" + workarounds.toString();
        }

        if (null != extendedOptions) {
            // extendedOptions is appended raw after a semicolon. It must already be in
            // "name=value;name=value" form, and its entries are parsed like any other URL
            // property.
            url = url + ";" + extendedOptions;
        }

        // catalogOptions holds an Integer, and string concatenation turns it into its decimal
        // text.
        if (null != catalogOptions) {
            url = url + ";catalogOptions=" + catalogOptions;
        }

        if (null != failoverMode) {
            url = url + ";failoverMode=" + failoverMode;
        }

        if (null != failoverGranularity) {
            url = url + ";failoverGranularity=" + failoverGranularity;
        }

        if (null != failoverPreconnect) {
            url = url + ";failoverPreconnect=" + failoverPreconnect.toString();
        }

        if (null != cryptoProtocolVersion) {
            url = url + ";cryptoProtocolVersion=" + cryptoProtocolVersion;
        }
        
        if (null != servicePrincipalName) {
            url += ";servicePrincipalName=" + servicePrincipalName;
        }
        
        // A loginConfigName equal to "JDBC_DRIVER_01", in any case, is left out of the URL. The
        // same rule applies in getReference.
        if (null != loginConfigName && !loginConfigName.equalsIgnoreCase("JDBC_DRIVER_01")) {
            url += ";loginConfigName=" + loginConfigName;
        }
        
        if (null != gssCredentials) {
            // Credentials are an arbitrary object that cannot be carried in a URL string, so they
            // go straight into the property map under "GSSCREDENTIAL".
            driverProperties.put("GSSCREDENTIAL", getGSSCredentials());
        }
        
        if (null != randomGenerator) {
            url += ";randomGenerator=" + randomGenerator;
        }
        
        if (null != secureRandomAlgorithm) {
            url += ";secureRandomAlgorithm=" + secureRandomAlgorithm;
        }

        if (null != hostNameInCertificate) {
            url += ";hostNameInCertificate=" + hostNameInCertificate;
        }

        if (null != isTLSTunnel) {
            url += ";isTLSTunnel=" + isTLSTunnel;
        }

        if (null != keyPassword) {
            url += ";keyPassword=" + keyPassword;
        }

        if (null != keystore) {
            url += ";keystore=" + keystore;
        }

        if (null != keystorePassword) {
            url += ";keystorePassword=" + keystorePassword;
        }

        if (null != truststore) {
            url += ";truststore=" + truststore;
        }

        if (null != truststorePassword) {
            url += ";truststorePassword=" + truststorePassword;
        }

        if (null != proxyHost) {
            url += ";proxyHost=" + proxyHost;
        }

        if (null != proxyPort) {
            url += ";proxyPort=" + proxyPort;
        }

        if (null != proxyUser) {
            url += ";proxyUser=" + proxyUser;
        }

        if (null != proxyPassword) {
            url += ";proxyPassword=" + proxyPassword;
        }

        if (null != entraAccessToken) {
            url += ";entraAccessToken=" + entraAccessToken;
        }

        if (null != useSystemProxyOptions) {
            url += ";useSystemProxyOptions=" + useSystemProxyOptions;
        }

        if (null != validateIsClosed) {
            url += ";validateIsClosed=" + validateIsClosed;
        }

        if (null != validateServerCertificate) {
            url += ";validateServerCertificate=" + validateServerCertificate;
        }

        // Subclass pairs come after all base pairs. The base class returns null here, in which
        // case nothing is appended.
        String implPropNVP = implGetPropertyNameValuePairs();
        if (implPropNVP != null)
            url = url + ";" + implPropNVP;

        // Subclass properties are merged into driverProperties before the URL is parsed into the
        // same object.
        mergeObjectConnectProperties(driverProperties);

        // Parse the assembled URL into the driver properties
        BaseDriverFactory.newUrlParser(subProtocol).parse(subProtocol, url, driverProperties);

        // The connection's property handler runs after URL parsing, so it sees every property that
        // was set explicitly.
        conn.propertyHandler.applyProperties(driverProperties, conn, e);

        // Defaults are applied last, so they only fill properties that no earlier step set.
        driverProperties.applyDefaults(drvPropInfos);

        return driverProperties;
    }

    private String getBooleanString(boolean b) {
        // This converts a boolean to "true" or "false", the same text Boolean.toString gives.
        return (b) ? "true" : "false";
    }
    
    /////////////////////////////////////////////////////////////////////
    // random generator properties
    /////////////////////////////////////////////////////////////////////
    
    /**
     * Gets the random generator used in symmetric key encryption.
     *
     * @return the random generator used in symmetric key encryption.
     * @see setRandomGenerator
     */
    public String getRandomGenerator(){
        return randomGenerator;
    }

    /**
     * Sets the random generator used in symmetric key encryption.
     *
     * @param aRandomGenerator
     *        the random generator used in symmetric key encryption.
     */
    public void setRandomGenerator(String aRandomGenerator){
        randomGenerator = aRandomGenerator;
    }
    
    /**
     * Gets the secureRandomAlgorithm used in symmetric key encryption.
     *
     * @return the secureRandomAlgorithm used in symmetric key encryption.
     * @see setSecureRandomAlgorithm
     */
    public String getSecureRandomAlgorithm(){
        return secureRandomAlgorithm;
    }

    /**
     * Sets the secureRandomAlgorithm used in symmetric key encryption.
     *
     * @param aSecureRandomAlgorithm
     *        the secureRandomAlgorithm used in symmetric key encryption.
     */
    public void setSecureRandomAlgorithm(String aSecureRandomAlgorithm){
        secureRandomAlgorithm = aSecureRandomAlgorithm;
    }

    ////////////////////////////////////////////////////////////////////////////
    // java.sql.Wrapper
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if this either implements the interface argument or is directly or indirectly a wrapper
     * for an object that does. Returns false otherwise.
     *
     * @param iface a Class defining an interface.
     * @return true if this implements the interface or directly or indirectly
     * wraps an object that does.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    /**
     * Returns an object that implements the given interface to allow access to non-standard methods,
     * or standard methods not exposed by the proxy. If no such object is found, an
     * <code>SQLException</code> is thrown.
     *
     * @param iface A Class defining an interface that the result must implement.
     * @return an object that implements the interface. May be a proxy for the actual implementing object.
     * @throws java.sql.SQLException If no object found that implements the interface
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object unwrapped = WrapperSupport.unwrap(iface, this);
        // A null result from the wrapper support is turned into an SQLException with SQLState
        // HY000.
        if (null == unwrapped)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");

        return (T) unwrapped;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // This always throws; the data source never exposes a parent logger.
        throw new SQLFeatureNotSupportedException("DataSource.getParentLogger() not supported", "HY000");
    }

}
