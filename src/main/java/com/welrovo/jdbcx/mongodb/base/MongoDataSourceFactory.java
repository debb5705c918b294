/*
 * Acts as a JNDI object factory that turns a Reference back into a configured BaseDataSource.
 * getObjectInstance builds the expected data source class name from getDriverName and only answers
 * references whose class name matches it exactly; others get null. On a match it instantiates the
 * class with a "40" suffix when that loads, otherwise the plain class, then
 * loadDataSourceAttributes copies each recognised reference address onto the new instance. Each
 * address is found by raget, a case-insensitive scan of the Reference, and string contents are
 * parsed into ints and booleans where a field needs them; implLoadProperties runs last as a hook
 * for subclasses.
 */
package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.BaseDriverFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class MongoDataSourceFactory implements ObjectFactory {

    @Override
    public Object getObjectInstance(Object refObj, Name name, Context ctx,
            Hashtable<?, ?> env) throws Exception {
        // Stays null unless the reference's class name matches, and a null result tells JNDI this
        // factory cannot build the object.
        BaseDataSource ds = null;
        // A refObj that is not a Reference fails here with ClassCastException; a null refObj fails
        // at the getClassName call below.
        Reference ref = (Reference) refObj;

        // The name comes from this factory's toString text, so the data source class served
        // depends on what toString returns.
        String dataSourceClassName = getDriverName();
        // The expected class name is com.welrovo.jdbcx.<lowercased name>.<name>DataSource. For
        // example, a name of "Mongo" gives com.welrovo.jdbcx.mongo.MongoDataSource.
        dataSourceClassName = "com.welrovo.jdbcx." + dataSourceClassName.toLowerCase()
                + "." + dataSourceClassName + "DataSource";

        // Exact, case-sensitive comparison, unlike the case-insensitive address lookups in raget.
        if (ref.getClassName().equals(dataSourceClassName)) {
            /*
             * Try the "40" variant of the data source class first and fall
             * back to the plain class if it cannot be found.
             */
            Class oSDS = null;
            try {
                // Only ClassNotFoundException triggers the fallback; instantiation errors, or a
                // class that is not a BaseDataSource, propagate out of the method.
                oSDS = Class.forName(dataSourceClassName + "40");
                ds = (BaseDataSource) oSDS.newInstance();
            } catch (ClassNotFoundException e) {
                // If the plain class is missing too, its ClassNotFoundException reaches the
                // caller.
                oSDS = Class.forName(dataSourceClassName);
                ds = (BaseDataSource) oSDS.newInstance();
            }
            // Apply all the reference attributes to the new data source
            loadDataSourceAttributes(ref, ds);
        }

        return ds;
    }

    /**
     * Each address is independent: an absent one leaves the field at whatever the new instance
     * already holds. Contents are cast to String, so non-String content throws ClassCastException,
     * and a malformed number throws NumberFormatException, which stops the load and escapes
     * getObjectInstance with the later fields unset.
     */
    private void loadDataSourceAttributes(Reference ref, BaseDataSource ds) {
        RefAddr addr = null;

        // raget matches types ignoring case, so an address typed DATABASENAME also fills
        // databaseName.
        addr = raget(ref, "databaseName");
        if (addr != null)
            ds.databaseName = (String) addr.getContent();

        addr = raget(ref, "dataSourceName");
        if (addr != null)
            ds.dataSourceName = (String) addr.getContent();

        addr = raget(ref, "description");
        if (addr != null)
            ds.description = (String) addr.getContent();

        addr = raget(ref, "password");
        // Password and user go through setters rather than direct field writes, unlike most
        // entries here.
        if (addr != null)
            ds.setPassword((String) addr.getContent());

        addr = raget(ref, "portNumber");
        // portNumber is kept as the raw string, with no numeric check at this point.
        if (addr != null)
            ds.portNumber = (String) addr.getContent();

        addr = raget(ref, "roleName");
        if (addr != null)
            ds.roleName = (String) addr.getContent();

        addr = raget(ref, "serverName");
        if (addr != null)
            ds.serverName = (String) addr.getContent();

        addr = raget(ref, "user");
        if (addr != null)
            ds.setUser((String) addr.getContent());

        addr = raget(ref, "spyAttributes");
        if (addr != null)
            ds.spyAttributes = (String) addr.getContent();

        addr = raget(ref, "loginTimeout");
        // Parsed as a decimal int: "30" gives 30, while "30s" or an empty string throws
        // NumberFormatException.
        if (addr != null)
            ds.loginTimeout = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "alternateServers");
        if (addr != null)
            ds.alternateServers = (String) addr.getContent();

        addr = raget(ref, "connectionRetryCount");
        // Boxed through the Integer constructor, which rejects bad text with the same
        // NumberFormatException as parseInt.
        if (addr != null)
            ds.connectionRetryCount = new Integer((String) addr.getContent());

        addr = raget(ref, "connectionRetryDelay");
        if (addr != null)
            ds.connectionRetryDelay = Integer.parseInt((String) addr
                    .getContent());

        addr = raget(ref, "loadBalancing");
        // parseBoolean yields true only for "true" in any case, so "TRUE" gives true and "yes" or
        // "1" silently give false.
        if (addr != null)
            ds.loadBalancing = Boolean.parseBoolean((String) addr.getContent());

        // The mixed-case type name still matches any casing because raget compares ignoring case.
        addr = raget(ref, "JavaDoubleToString");
        if (addr != null)
            ds.javaDoubleToString = Boolean.parseBoolean((String) addr
                    .getContent());

        addr = raget(ref, "enableBulkLoad");
        if (addr != null)
            ds.enableBulkLoad = Boolean
                    .parseBoolean((String) addr.getContent());

        addr = raget(ref, "bulkLoadBatchSize");
        if (addr != null)
            ds.bulkLoadBatchSize = new Integer((String) addr.getContent());

        addr = raget(ref, "JDBCBehavior");
        // The parsed int is passed through setJDBCBehavior instead of being stored directly.
        if (addr != null)
            ds.setJDBCBehavior(Integer.parseInt((String) addr.getContent()));

        addr = raget(ref, "batchPerformanceWorkaround");
        if (addr != null)
            ds.batchPerformanceWorkaround = Boolean.parseBoolean((String) addr
                    .getContent());

        addr = raget(ref, "registerStatementPoolMonitorMBean");
        if (addr != null)
            ds.registerStatementPoolMonitorMBean = Boolean
                    .parseBoolean((String) addr.getContent());

        addr = raget(ref, "maxPooledStatements");
        if (addr != null)
            ds.maxPooledStatements = Integer
                    .parseInt((String) addr.getContent());

        addr = raget(ref, "importStatementPool");
        if (addr != null)
            ds.importStatementPool = (String) addr.getContent();

        addr = raget(ref, "initialPoolSize");
        if (addr != null)
            ds.initialPoolSize = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "minPoolSize");
        if (addr != null)
            ds.minPoolSize = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "maxPoolSize");
        if (addr != null)
            ds.maxPoolSize = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "maxIdleTime");
        if (addr != null)
            ds.maxIdleTime = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "propertyCycle");
        if (addr != null)
            ds.propertyCycle = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "insensitiveResultSetBufferSize");
        if (addr != null)
            ds.insensitiveResultSetBufferSize = Integer
                    .parseInt((String) addr.getContent());

        addr = raget(ref, "extendedOptions");
        if (addr != null)
            ds.extendedOptions = (String) addr.getContent();

        addr = raget(ref, "resultsetMetaDataOptions");
        if (addr != null)
            ds.resultsetMetaDataOptions = Integer.parseInt((String) addr
                    .getContent());

        addr = raget(ref, "initializationString");
        if (addr != null)
            ds.initializationString = (String) addr.getContent();

        addr = raget(ref, "loadLibraryPath");
        if (addr != null)
            ds.loadLibraryPath = (String) addr.getContent();

        // From here several address types differ from their field names: applicationName fills
        // clientAppName, accountingInfo fills clientAcctInfo and programID fills clientProgramID.
        addr = raget(ref, "applicationName");
        if (addr != null)
            ds.clientAppName = (String) addr.getContent();

        addr = raget(ref, "clientHostName");
        if (addr != null)
            ds.clientHostName = (String) addr.getContent();

        addr = raget(ref, "clientUser");
        if (addr != null)
            ds.clientUser = (String) addr.getContent();

        addr = raget(ref, "accountingInfo");
        if (addr != null)
            ds.clientAcctInfo = (String) addr.getContent();

        addr = raget(ref, "programID");
        if (addr != null)
            ds.clientProgramID = (String) addr.getContent();

        addr = raget(ref, "workarounds");
        if (addr != null)
            ds.workarounds = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "convertNull");
        if (addr != null)
            ds.convertNull = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "queryTimeout");
        if (addr != null)
            ds.queryTimeout = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "failoverMode");
        if (addr != null)
            ds.failoverMode = (String) addr.getContent();

        addr = raget(ref, "failoverGranularity");
        if (addr != null)
            ds.failoverGranularity = (String) addr.getContent();

        addr = raget(ref, "failoverPreconnect");
        if (addr != null)
            ds.failoverPreconnect = Boolean.parseBoolean((String) addr
                    .getContent());

        // catalogOptions wins when present; catalogIncludesSynonyms is read only as a fallback.
        // For example, with only catalogIncludesSynonyms set to "False" the field becomes 0, while
        // "true", "no" or any other text gives 2.
        addr = raget(ref, "catalogOptions");
        if (addr != null) {
            ds.catalogOptions = new Integer((String) addr.getContent());
        } else {
            addr = raget(ref, "catalogIncludesSynonyms");
            if (addr != null) {
                ds.catalogOptions = ((String) addr.getContent())
                        .equalsIgnoreCase("FALSE") ? 0
                        : 2;
            }
        }

        addr = raget(ref, "cryptoProtocolVersion");
        if (addr != null)
            ds.cryptoProtocolVersion = (String) addr.getContent();

        addr = raget(ref, "servicePrincipalName");
        if (addr != null)
            ds.servicePrincipalName = (String) addr.getContent();

        addr = raget(ref, "loginConfigName");
        if (addr != null)
            ds.loginConfigName = (String) addr.getContent();

        addr = raget(ref, "randomGenerator");
        if (addr != null)
            ds.randomGenerator = (String) addr.getContent();

        addr = raget(ref, "secureRandomAlgorithm");
        if (addr != null)
            ds.secureRandomAlgorithm = (String) addr.getContent();

        addr = raget(ref, "hostNameInCertificate");
        if (addr != null)
            ds.hostNameInCertificate = (String) addr.getContent();

        addr = raget(ref, "isTLSTunnel");
        if (addr != null)
            ds.isTLSTunnel = Boolean.parseBoolean((String) addr.getContent());

        addr = raget(ref, "keyPassword");
        if (addr != null)
            ds.keyPassword = (String) addr.getContent();

        addr = raget(ref, "keystore");
        if (addr != null)
            ds.keystore = (String) addr.getContent();

        addr = raget(ref, "keystorePassword");
        if (addr != null)
            ds.keystorePassword = (String) addr.getContent();

        addr = raget(ref, "truststore");
        if (addr != null)
            ds.truststore = (String) addr.getContent();

        addr = raget(ref, "truststorePassword");
        if (addr != null)
            ds.truststorePassword = (String) addr.getContent();

        addr = raget(ref, "proxyHost");
        if (addr != null)
            ds.proxyHost = (String) addr.getContent();

        // Parsed like the other ints, so a non-numeric proxy port stops the whole load.
        addr = raget(ref, "proxyPort");
        if (addr != null)
            ds.proxyPort = Integer.parseInt((String) addr.getContent());

        addr = raget(ref, "proxyUser");
        if (addr != null)
            ds.proxyUser = (String) addr.getContent();

        addr = raget(ref, "proxyPassword");
        if (addr != null)
            ds.proxyPassword = (String) addr.getContent();

        addr = raget(ref, "entraAccessToken");
        if (addr != null)
            ds.entraAccessToken = (String) addr.getContent();

        addr = raget(ref, "useSystemProxyOptions");
        if (addr != null)
            ds.useSystemProxyOptions = Boolean.parseBoolean((String) addr
                    .getContent());

        addr = raget(ref, "validateIsClosed");
        if (addr != null)
            ds.validateIsClosed = Boolean.parseBoolean((String) addr
                    .getContent());

        addr = raget(ref, "validateServerCertificate");
        if (addr != null)
            ds.validateServerCertificate = Boolean
                    .parseBoolean((String) addr.getContent());
        // Runs after every built-in address has been applied, so a subclass override can read or
        // overwrite any of those fields.
        implLoadProperties(ref, ds);
    }

    /**
     * Empty by default; a subclass overrides it to load addresses specific to its data source.
     */
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
    }

    /**
     * Hands this object's toString text to BaseDriverFactory.stripSuffix with the suffix
     * DataSourceFactory; the returned name feeds the class name built in getObjectInstance.
     */
    public String getDriverName() {
        String className = toString();
        return BaseDriverFactory.stripSuffix(className, "DataSourceFactory");
    }

    /**
     * Declared final so subclasses share the same lookup rule; returns null when no address type
     * matches.
     */
    final protected RefAddr raget(Reference ref, String type) {
        int size = ref.size();
        // Scans in address order and returns on the first match, so with duplicate types the
        // earliest address wins.
        for (int iv = 0; iv < size; iv++) {
            RefAddr addr = ref.get(iv);
            // Only the type is compared; contents are never read during the search.
            if (addr.getType().equalsIgnoreCase(type)) {
                return addr;
            }
        }
        return null;
    }

}
