/*
 * Builds connections for a driver part from bean properties. getURL assembles the URL, getDriver
 * loads the driver class by reflection from the package and class names, and connect passes user,
 * password and login timeout as Properties. getConnection and getPooledConnection each open a new
 * physical connection and wrap it in a spy wrapper when a spy logger exists. getReference writes
 * the same properties as text for the JNDI factory. The spy logger is built lazily on connect and
 * dropped whenever spyAttributes or the log writer change, so the next connect rebuilds it.
 */
package com.welrovo.jdbcx.ddcloud.base;

import com.welrovo.jdbcspy.ddcloud.SpyConnection;
import com.welrovo.jdbcspy.ddcloud.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.ddcloud.SpyPooledConnection;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * A data source of a driver part: the driver is the class named after the data source
 * (jdbcx.ddcloud.DDCloudDataSource uses jdbc.ddcloud.DDCloudDriver), the URL is built from the
 * properties. With spyAttributes set (log=System.out or log=(file)path), connections and pooled
 * connections log their calls.
 */
public class BaseDataSource implements DataSource, ConnectionPoolDataSource, Referenceable, Serializable
{
    private static final long serialVersionUID = 1L;

    protected String serverName;
    protected int portNumber;
    protected String databaseName;
    protected String user;
    protected String password;
    protected String description;
    protected String spyAttributes;
    protected int loginTimeout;
    private transient PrintWriter logWriter;
    private transient SpyLoggerForDataSource spyLogger;

    /** The part's root name: the class name without "DataSource" (DDCloud). */
    protected String getRootName()
    {
        // Example: BaseDB2DataSource loses "Base" to become DB2DataSource, then loses "DataSource"
        // to give DB2.
        String name = getClass().getSimpleName();
        if (name.startsWith("Base"))
            name = name.substring(4);
        return name.endsWith("DataSource") ? name.substring(0, name.length() - "DataSource".length()) : name;
    }

    /** The sub-protocol of the URLs of all parts. */
    public static String getSubProtocolPrefix()
    {
        return "welrovo";
    }

    protected Driver getDriver() throws SQLException
    {
        // Example: com.welrovo.jdbcx.ddcloud.DDCloudDataSource gives
        // com.welrovo.jdbc.ddcloud.DDCloudDriver. A new driver instance is made on each call, and
        // any reflective failure becomes SQLState 08001.
        String className = getClass().getPackage().getName().replace(".jdbcx.", ".jdbc.") + "." + getRootName() + "Driver";
        try {
            return (Driver) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new SQLException("Cannot load the driver " + className, "08001", e);
        }
    }

    /** jdbc:welrovo:part://server:port;DatabaseName=...;[the part's properties] */
    public String getURL() throws SQLException
    {
        StringBuilder url = new StringBuilder("jdbc:").append(getSubProtocolPrefix()).append(':')
                .append(getRootName().toLowerCase(Locale.ROOT)).append("://").append(serverName == null ? "localhost" : serverName);
        // A port of zero or less is left out of the URL.
        if (portNumber > 0)
            url.append(':').append(portNumber);
        if (databaseName != null)
            url.append(";DatabaseName=").append(databaseName);
        String pairs = implGetPropertyNameValuePairs();
        // A null or empty result adds nothing, so the URL never ends in a bare ';'.
        if (pairs != null && !pairs.isEmpty())
            url.append(';').append(pairs);
        return url.toString();
    }

    /** The part's own properties as name=value pairs separated by ';'. */
    protected String implGetPropertyNameValuePairs() throws SQLException
    {
        return "";
    }

    /** Adds the part's own properties to the Reference. */
    protected void implAddProperties(Reference ref)
    {
    }

    /** Sets up the spy logger from spyAttributes. */
    protected void initializeLogging()
    {
        // Built only when spyAttributes is set and no logger exists yet. The logger is then reused
        // by later connects until a setter clears it.
        if (spyAttributes != null && spyLogger == null)
            spyLogger = SpyLoggerForDataSource.fromAttributes(spyAttributes, logWriter);
    }

    private Connection connect(String user, String password) throws SQLException
    {
        // Runs before the connection is opened, so getConnection and getPooledConnection see the
        // current logger when they decide whether to wrap.
        initializeLogging();
        Properties props = new Properties();
        if (user != null)
            props.setProperty("user", user);
        if (password != null)
            props.setProperty("password", password);
        // A null user or password and a timeout of zero or less are left out of the properties
        // rather than sent as empty values.
        if (loginTimeout > 0)
            props.setProperty("LoginTimeout", Integer.toString(loginTimeout));
        String url = getURL();
        Connection connection = getDriver().connect(url, props);
        // Driver.connect returns null for a URL the driver does not handle, which is turned into
        // SQLState 08001 here.
        if (connection == null)
            throw new SQLException("The driver does not accept " + url, "08001");
        return connection;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        return getConnection(user, password);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException
    {
        Connection connection = connect(user, password);
        // Without spyAttributes the driver's connection is returned as is.
        return spyLogger == null ? connection : SpyConnection.wrap(connection, spyLogger);
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException
    {
        return getPooledConnection(user, password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException
    {
        // The pooled connection holds the plain physical connection, and the spy wrapper, when
        // present, goes around the pooled connection.
        PooledConnection pooled = new BasePooledConnection(connect(user, password));
        if (spyLogger != null)
            return new SpyPooledConnection(pooled, spyLogger);
        return pooled;
    }

    @Override
    public Reference getReference() throws NamingException
    {
        // The factory class name is the data source class name plus "Factory", e.g.
        // DDCloudDataSource gives DDCloudDataSourceFactory.
        Reference ref = new Reference(getClass().getName(), getClass().getName() + "Factory", null);
        add(ref, "serverName", serverName);
        // Port and login timeout are written only when positive; when they are absent, the factory
        // leaves them at 0.
        if (portNumber > 0)
            add(ref, "portNumber", Integer.toString(portNumber));
        add(ref, "databaseName", databaseName);
        add(ref, "user", user);
        add(ref, "password", password);
        add(ref, "description", description);
        add(ref, "spyAttributes", spyAttributes);
        if (loginTimeout > 0)
            add(ref, "loginTimeout", Integer.toString(loginTimeout));
        implAddProperties(ref);
        return ref;
    }

    private static void add(Reference ref, String name, String value)
    {
        // Null values are skipped, so the factory reads them back as null.
        if (value != null)
            ref.add(new StringRefAddr(name, value));
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public int getPortNumber()
    {
        return portNumber;
    }

    public void setPortNumber(int portNumber)
    {
        this.portNumber = portNumber;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getSpyAttributes()
    {
        return spyAttributes;
    }

    public void setSpyAttributes(String spyAttributes)
    {
        this.spyAttributes = spyAttributes;
        // Clearing the logger makes the next connect build one from the new attributes, or none if
        // they are null.
        this.spyLogger = null;
    }

    @Override
    public PrintWriter getLogWriter()
    {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out)
    {
        this.logWriter = out;
        // The spy logger is built with this writer, so it is cleared to be rebuilt with the new
        // one.
        this.spyLogger = null;
    }

    @Override
    public void setLoginTimeout(int seconds)
    {
        this.loginTimeout = seconds;
    }

    @Override
    public int getLoginTimeout()
    {
        return loginTimeout;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        // Returns a logger and never throws, although the signature allows it.
        return Logger.getLogger("com.welrovo.jdbcx");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        // This data source wraps nothing, so any type it does not implement fails.
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        return iface.isInstance(this);
    }
}
