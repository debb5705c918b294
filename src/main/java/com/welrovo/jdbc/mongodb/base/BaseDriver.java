/*
 * Implements the JDBC Driver contract for concrete subclasses. The root name computed in the
 * constructor selects the URL parser, connection class, exception handler and messages through
 * BaseDriverFactory. connect parses the URL into connection properties, merges the caller's
 * properties, resolves the SpyAttributes setting, lets the connection validate and open itself,
 * and may wrap the result in a spy logger. acceptsURL and getPropertyInfo use the same parser.
 * Static helpers print the version, register with DriverManager, build debug output and expose the
 * lists of secret and file-valued property names.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.StandardOutputLogger;
import com.welrovo.jdbc.mongodb.util.UtilDebug;
import com.welrovo.jdbcspy.mongodb.SpyClassUtility;
import com.welrovo.jdbcspy.mongodb.SpyLoggerForDriver;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;
import com.ellefen.portal.api.CachedConnectionAPI;
import com.ellefen.portal.api.DriverAPI;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class BaseDriver implements DriverAPI, Driver {

    /**
     * Created lazily by setupExceptionHandling and then shared by every connect call. Its session
     * key and value are used to build a new handler for each connection.
     */
    public BaseExceptions exceptions;
    private final String driverRootName;

    protected BaseDriver() {
        // Computed once from this instance; every factory lookup below is keyed by this value.
        driverRootName = BaseDriverFactory.computeRootName(this);
    }

    @Override
    public String getDriverRootName() {
        return driverRootName;
    }

    @Override
    public String getDriverFullName() {
        // Produces "jdbc:<prefix>:<root>:" with the root lowercased, so a root name of "MongoDB"
        // ends the result with "mongodb:".
        return String.format("jdbc:%s:%s:", BaseDataSource.getSubProtocolPrefix(), driverRootName.toLowerCase());
    }

    private BaseCachedConnection cachedConnection = null;
    @Override
    public CachedConnectionAPI getCachedConnection() {
        // Created on the first request; later calls return the same instance.
        if (cachedConnection == null) {
            cachedConnection = new BaseCachedConnection();
        }
        return cachedConnection;
    }

    /**
     * Builds message 6016 with the version reported for a throwaway connection. If any step
     * throws, the error text goes to standard error and null is returned.
     */
    public static String getVersionMessage(String rootName) {
        String version = null;
        try {
            BaseMessages messages = new BaseMessages(rootName);
            BaseConnection con = BaseDriverFactory.createConnection(rootName);
            String driverVersion = BaseDriverFactory.classCreator.resolveDriver(con, null).getDriverVersion();
            version = messages.getMessage(6016, new String[] {
                    driverVersion
            }, false);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return version;
    }

    /**
     * Same lookup as getVersionMessage, but the message is printed to standard output and flushed
     * instead of being returned.
     */
    public static void printVersion(BaseDriver driver) {
        try {
            String driverRootName = driver.getDriverRootName();
            BaseMessages messages = new BaseMessages(driverRootName);
            BaseConnection con = BaseDriverFactory.createConnection(driverRootName);
            String driverVersion = BaseDriverFactory.classCreator.resolveDriver(con, null).getDriverVersion();
            System.out.println(messages.getMessage(6016, new String[] {
                    driverVersion
            }, false));
            System.out.flush();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    protected static void registerDriver(BaseDriver driver) {
        try {
            // Any exception from registration is swallowed, so this call never throws.
            java.sql.DriverManager.registerDriver(driver);
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean acceptsURL(String url) throws SQLException {
        // Passing null properties makes the parser only check whether the URL has this driver's
        // form, without collecting anything.
        return BaseDriverFactory.getUrlParser(driverRootName).parse(driverRootName, url, null);
    }

    @Override
    public final Connection connect(String url, Properties info) throws SQLException {
        // Whitespace around the URL is removed before it is parsed.
        url = url.trim();

        BaseConnection con = BaseDriverFactory.createConnection(driverRootName);
        BaseConnectionProperties connproperties = new BaseConnectionProperties();

        String resolvedSpyAttributes = null;
        // Every connect call gets its own handler, built from the shared exceptions object.
        BaseExceptions handler = setupExceptionHandling();
        BaseURLParser parser = BaseDriverFactory.getUrlParser(driverRootName);
        if (parser.parse(driverRootName, url, connproperties)) {
            // Resolve the connection properties
            //
            // First, read any spy attributes from the connection URL.
            final String spyAttrURLValue = connproperties.getSafeProperty("SpyAttributes");
            String spyAttrPropertyValue = null;

            // Second, search through properties for case insensitive spy attributes.
            if (info != null) {
                // Keys are trimmed and compared ignoring case. If several keys match, whichever
                // the enumeration yields last supplies the value.
                for (Enumeration<?> e = info.propertyNames(); e.hasMoreElements();) {
                    final String key = (String) e.nextElement();
                    if (key.trim().equalsIgnoreCase("SPYATTRIBUTES")) {
                        spyAttrPropertyValue = info.getProperty(key);
                    }
                }
            }

            // Third, remove the spy attributes from the URL properties; a value from the
            // info properties takes precedence over the URL value.
            if (spyAttrURLValue != null) {
                // If both sources set it, the info value wins. For example, URL "(log=a)" and info
                // "(log=b)" resolve to "(log=b)". When the URL has none, the info value is used,
                // or null if info has none either.
                connproperties.remove("SpyAttributes");
                resolvedSpyAttributes = (spyAttrPropertyValue != null) ? spyAttrPropertyValue : spyAttrURLValue;
            } else
                resolvedSpyAttributes = spyAttrPropertyValue;

            // Step 1: Merge properties derived from the url (if any) with those from the info parameter
            if (info != null) {
                connproperties.copyFrom(info);
            }
            // Runs after the merge, so a subclass sees the URL and info properties combined.
            resolvedSpyAttributes = processSpyAttributes(resolvedSpyAttributes, connproperties);

            // Step 2: Check if we have a "loginTimeout" property specified so we know we shouldn't set it from the DriverManager.
            String loginTimeout = connproperties.getSafeProperty("loginTimeout");

            // Step 3: Let the connection validate the parsed properties, then get its PropertyInfos.
            con.connectionSupport.validate(connproperties, con, handler);
            BaseDriverPropertyInfos driverProperties = con.getPropertyInfos();

            // Step 4: Apply the property defaults.
            connproperties.applyDefaults(driverProperties);

            // If the user hasn't set the loginTimeout as a property, retrieve it from the DriverManager if set. Otherwise, default it to 0.
            if (loginTimeout == null) {
                // DriverManager's global timeout is used only when the caller set none. For
                // example, after DriverManager.setLoginTimeout(30), LOGINTIMEOUT becomes "30".
                int timeout = java.sql.DriverManager.getLoginTimeout();
                if (timeout != 0) {
                    connproperties.setValue("LOGINTIMEOUT", String.valueOf(timeout));
                } else if (driverProperties.getPropertyInfoByName("loginTimeout") == null) {
                    // Only default loginTimeout when the driver doesn't define it as a property.
                    connproperties.setValue("loginTimeout", "0");
                }
            }

            // Step 5: Now make sure that the property values supplied are valid.
            try {
                connproperties.validate(driverProperties, handler);

                // Step 6: Ask the connection to open itself.
                con.open(connproperties, handler, createDebug(connproperties));
            } catch (SQLException e) {
                // If validation or opening fails, the partly opened connection is closed. A
                // failure while closing is chained onto the original exception, and the original
                // exception is rethrown.
                try {
                    con.close();
                } catch (SQLException sqlEx) {
                    e.setNextException(sqlEx);
                }
                throw e;
            }
        } else {
            // The full parse failed. A second parse without properties tells the two cases apart.
            // If the URL form is still accepted, its properties were at fault: error 6204 is
            // raised when none were collected, otherwise 6030.
            if (parser.parse(driverRootName, url, null)) {
                throw handler.createException(connproperties.isEmpty() ? 6204 : 6030);
            }
            // A null return tells DriverManager that this URL belongs to another driver.
            con = null;
        }

        // perform potential spy logger wrapping
        if (resolvedSpyAttributes != null) {
            // This point is reached with a non-null value only after the connection opened,
            // because the unrecognized-URL branch leaves the spy attributes null.
            try {
                connproperties.setValue("SPYATTRIBUTES", resolvedSpyAttributes);

                // One leading '(' and one trailing ')' are stripped, so "(log=x;level=1)" becomes
                // "log=x;level=1" before the options are parsed.
                if (resolvedSpyAttributes.charAt(0) == '(')
                    resolvedSpyAttributes = resolvedSpyAttributes.substring(1);
                if (resolvedSpyAttributes.charAt(resolvedSpyAttributes.length() - 1) == ')')
                    resolvedSpyAttributes = resolvedSpyAttributes.substring(0, resolvedSpyAttributes.length() - 1);

                SpyLoggerForDriver logger = new SpyLoggerForDriver();
                logger.setOptions(BaseConnection.parseOptions(resolvedSpyAttributes));
                return SpyClassUtility.wrapConnection(con, logger);
            } catch (Exception e) {
                // Any failure here, including an empty attribute string that makes charAt throw,
                // returns the plain connection instead.
                return con;
            }
        }
        return con;
    }

    @Override
    public final int getMajorVersion() {
        // Both version numbers and the service pack are read by key from BaseDatabaseMetaData for
        // this driver.
        return BaseDatabaseMetaData.getVersionProperty("driverMajorVersion", this);
    }

    @Override
    public final int getMinorVersion() {
        return BaseDatabaseMetaData.getVersionProperty("driverMinorVersion", this);
    }

    public int getServicePackNumber() {
        return BaseDatabaseMetaData.getVersionProperty("servicePackNumber", this);
    }

    @Override
    public final DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        DriverPropertyInfo[] result = null;
        BaseURLParser parser = BaseDriverFactory.getUrlParser(driverRootName);

        // Connection properties are only collected when the URL carries properties.
        boolean hasProperties = (url != null) ? url.contains(";") : false;

        BaseConnectionProperties connproperties = null;
        if (hasProperties) {
            connproperties = new BaseConnectionProperties();
        }

        // When the URL is not accepted, the result stays null.
        if (parser.parse(driverRootName, url, connproperties)) {
            // Apply the parsed properties to the driver's PropertyInfos
            result = BaseDriverFactory.getConnectionProperties(this).applyDefaults(connproperties).getPropertyInfoArray();
        }

        return result;
    }

    @Override
    public final boolean jdbcCompliant() {
        return true;
    }

    // ////////////////////private interface//////////////////////////////////

    private synchronized BaseExceptions setupExceptionHandling() throws SQLException {
        // Synchronized so the shared exceptions object is created at most once, even when several
        // threads connect at the same time.
        if (exceptions == null) {
            try {
                exceptions = BaseDriverFactory.classCreator.createExceptionHandler(driverRootName);
            } catch (SQLException x) {
                throw x;
            }
        }
        BaseExceptions handler = null;
        try {
            // A new handler is built on every call from the shared session key and value.
            handler = BaseDriverFactory.classCreator.createHandler(exceptions.getSessionKey(), exceptions.getSessionValue());
        } catch (SQLException x) {
            throw x;
        }
        return handler;
    }

    public static UtilDebug createDebug(BaseConnectionProperties connprops) {
        // Returns a new debug object with a standard-output logger added. If an exception is
        // thrown while configuring it, the object is returned as built so far.
        UtilDebug debug = new UtilDebug();

        try {
            String debugNumLinesStr = connprops.getSafeProperty("debug_to_standard_out");
            if (debugNumLinesStr != null) {
                if (debugNumLinesStr.equalsIgnoreCase("true")) {
                }
            }
            debug.addOutput(new StandardOutputLogger());
        } catch (Exception e) {
        }
        return debug;
    }

    // A static array of properties that contain secret information such as passwords
    // and security keys that should not be included with traces or logs.
    private final static String[] secretPropertyNames = new String[] {
            "AccessKey",
            "AccessToken",
            "APIKey",
            "ClientID",
            "ClientSecret",
            "CustomAuthParams",
            "EntraAccessToken",
            "JWTCertPassword",
            "KeyPassword",
            "KeystorePassword",
            "OAuthCode",
            "Password",
            "PrivateKeyContent",
            "PrivateKeyPassphrase",
            "ProxyPassword",
            "RefreshToken",
            "SecretKey",
            "SecurityToken",
            "ServerProxyPassword",
            "TruststorePassword",
    };

    /**
     * Returns the static array itself. listSecretPropertyNames hands out the same array through an
     * instance.
     */
    public static String[] getSecretPropertyNames() {
        return secretPropertyNames;
    }

    public String[] listSecretPropertyNames() {
        return getSecretPropertyNames();
    }

    // A static array of properties where the value is the name of a file.
    private final static String[] debugFileProperties = new String[] {
            "DDTDBG.JITTraceFile",
            "DebugPlayback",
            "DebugRecord",
            "JWTCertStore",
            "Keystore",
            "PrivateKeyFile",
            "SchemaMap",
            "Truststore",
    };

    /**
     * Like the secret names, this is the shared static array, not a copy.
     */
    public static String[] getDebugFileProperties() {
        return debugFileProperties;
    }

    public String[] listDebugFileProperties() {
        return getDebugFileProperties();
    }

    /*
     * Hook for subclasses to process spy attributes against the supplied connection properties.
     *
     * Default implementation returns the attributes unchanged.
     */
    protected String processSpyAttributes(String spyAttributes, BaseConnectionProperties connectionProperties) throws SQLException {
        return spyAttributes;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // This driver never provides a parent logger, so the call always throws.
        throw new SQLFeatureNotSupportedException();
    }
}
