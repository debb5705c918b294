package com.welrovo.jdbc.ddcloud.base;

import com.ellefen.portal.api.DriverAPI;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of a part. Its root name comes from the class name (DDCloudDriver gives
 * DDCloud), which gives the URL prefix jdbc:welrovo:ddcloud: and the implementation connection
 * class, DDCloudImplConnection in the driver's package.
 */
public abstract class BaseDriver implements Driver, DriverAPI
{
    public static final String SUB_PROTOCOL = "welrovo";
    public static final int MAJOR_VERSION = 6;
    public static final int MINOR_VERSION = 0;

    private final String rootName;
    protected final BaseExceptions exceptions;

    protected BaseDriver()
    {
        // The root name is the simple class name less a trailing "Driver": DDCloudDriver gives
        // DDCloud, a class named Other keeps Other. The messages put this name in their prefix.
        String name = getClass().getSimpleName();
        rootName = name.endsWith("Driver") ? name.substring(0, name.length() - "Driver".length()) : name;
        exceptions = new BaseExceptions(new BaseMessages(rootName));
    }

    /** Registers the driver with DriverManager. */
    protected static void register(Driver driver)
    {
        try {
            DriverManager.registerDriver(driver);
        }
        catch (SQLException e) {
            // A registration failure is rethrown unchecked; thrown from a static initializer, it
            // stops the class from loading.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getDriverRootName()
    {
        return rootName;
    }

    @Override
    public String getDriverFullName()
    {
        // Lower-cased in the root locale, so DDCloud always gives jdbc:welrovo:ddcloud: whatever
        // the default locale.
        return "jdbc:" + SUB_PROTOCOL + ":" + rootName.toLowerCase(Locale.ROOT) + ":";
    }

    public BaseExceptions getExceptions()
    {
        return exceptions;
    }

    @Override
    public boolean acceptsURL(String url)
    {
        // The prefix is matched ignoring case, so JDBC:WELROVO:DDCLOUD:... is accepted; a null URL
        // is refused instead of failing.
        return url != null && url.regionMatches(true, 0, getDriverFullName(), 0, getDriverFullName().length());
    }

    /** The properties of a URL this driver accepts, with the given ones added. */
    public BaseConnectionProperties parseURL(String url, Properties info) throws SQLException
    {
        // The caller must already have checked the prefix; only the rest of the URL is parsed. A
        // null result gives error 6014 with state 08001.
        BaseConnectionProperties props = BaseConnectionProperties.parse(url.substring(getDriverFullName().length()), info);
        if (props == null)
            throw exceptions.createException(6014, new String[] { url }, "08001", null);
        return props;
    }

    /** A new implementation connection: the class named after the driver, in its package. */
    protected BaseImplConnection createImplConnection() throws SQLException
    {
        // With root name DDCloud this names DDCloudImplConnection in the driver class's own
        // package, which needs a no-argument constructor the driver can call.
        String className = getClass().getPackage().getName() + "." + rootName + "ImplConnection";
        try {
            return (BaseImplConnection) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            // A missing class, an inaccessible constructor or one that throws all give error
            // 18008, with the reflective exception kept as the cause.
            SQLException ex = exceptions.createException(18008, new String[] { className });
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        // Returning null for a foreign URL lets DriverManager try its other drivers.
        if (!acceptsURL(url))
            return null;
        BaseConnectionProperties props = parseURL(url, info);
        BaseConnection connection = new BaseConnection(createImplConnection(), props, exceptions);
        String logConfig = getLogConfigUrl(url, props);
        // A log configuration equal to the URL means there is none. It is set before the
        // connection is opened.
        if (logConfig != null && !logConfig.equals(url))
            connection.setLogConfiguration(logConfig);
        connection.implConnection.open(connection, props);
        return connection;
    }

    /** The logging configuration of a connection; the URL itself when there is none. */
    protected String getLogConfigUrl(String url, BaseConnectionProperties configFromProperties) throws SQLException
    {
        return url;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        BaseConnectionProperties props = acceptsURL(url) ? parseURL(url, info) : new BaseConnectionProperties();
        String[] names = { "User", "Password", "DatabaseName", "ServerName", "PortNumber", "LoginTimeout" };
        DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new DriverPropertyInfo(names[i], props.getProperty(names[i]));
            // Only the first two names, User and Password, are marked required, so the order of
            // names matters.
            result[i].required = i < 2;
        }
        return result;
    }

    /** Names of the properties whose values are secrets, kept out of logs and screens. */
    public String[] getSensitiveProperties()
    {
        return new String[] { "Password" };
    }

    /** Names of the properties whose values are file paths. */
    public String[] getFileProperties()
    {
        return new String[0];
    }

    @Override
    public int getMajorVersion()
    {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion()
    {
        return MINOR_VERSION;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return Logger.getLogger("com.welrovo.jdbc." + rootName.toLowerCase(Locale.ROOT));
    }
}
