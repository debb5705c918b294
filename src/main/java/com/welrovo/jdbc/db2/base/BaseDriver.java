package com.welrovo.jdbc.db2.base;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The JDBC driver of the DB2 part, on the shared driver (name, URL prefix jdbc:welrovo:db2:,
 * versions, registration). A connection is made by the implementation connection class named
 * after the driver in its package (DB2Driver: DB2ImplConnection).
 */
public abstract class BaseDriver extends com.welrovo.jdbc.ddcloud.base.BaseDriver
{
    private final BaseExceptions driverExceptions = new BaseExceptions();

    protected BaseDriver()
    {
        try
        {
            driverExceptions.configure(new BaseMessages(getDriverRootName()), false);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the driver with DriverManager. */
    public static void registerDriver(BaseDriver driver)
    {
        register(driver);
    }

    /** Names of the properties whose values are secrets. */
    public abstract String[] getSensitiveKeys();

    /** Names of the properties whose values are file paths. */
    public abstract String[] getPathKeys();

    @Override
    public String[] getSensitiveProperties()
    {
        return getSensitiveKeys();
    }

    @Override
    public String[] getFileProperties()
    {
        return getPathKeys();
    }

    protected BaseConnection createConnection() throws SQLException
    {
        // Resolved against the concrete subclass's package, not this one: root name "DB2" in
        // package p gives "p.DB2ImplConnection".
        String className = getClass().getPackage().getName() + "." + getDriverRootName() + "ImplConnection";
        try
        {
            // The class needs an accessible no-argument constructor.
            return new BaseConnection((BaseImplConnection) Class.forName(className).getDeclaredConstructor().newInstance());
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            // Lookup, instantiation and linkage failures all become error 6009 naming the class,
            // with the original kept as cause.
            SQLException ex = driverExceptions.createException(6009, new String[] { className });
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        // Returning null for a foreign URL lets DriverManager try other drivers.
        if (!acceptsURL(url))
            return null;
        BaseConnectionProperties props = BaseConnectionProperties.parse(url.substring(getDriverFullName().length()), info);
        // A null parse result means the URL could not be read, reported with SQLState 08001.
        if (props == null)
            throw driverExceptions.createSQLException(6014, new String[] { url }, "08001", 6014);
        return createConnection().connect(props, driverExceptions);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
        // The URL and info are not used; only the connection's fixed property list is reported.
        createConnection().addDriverPropertyInfos(infos);
        return infos.toArray();
    }
}
