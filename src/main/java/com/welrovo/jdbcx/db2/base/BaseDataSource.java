package com.welrovo.jdbcx.db2.base;

import com.welrovo.jdbc.db2.base.BaseConnection;
import com.welrovo.jdbc.db2.base.BaseConnectionProperties;
import com.welrovo.jdbc.extensions.ExtDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * The data source of the DB2 part, on the shared one (server, port, database, user, password,
 * JNDI Reference, URL jdbc:welrovo:db2://server:port;DatabaseName=...;[the part's properties]).
 * Property values that are not text (mergeObjectConnectProperties) go to the driver beside the
 * URL; XA connections carry the XA resource the part makes for the physical connection.
 */
public abstract class BaseDataSource extends com.welrovo.jdbcx.ddcloud.base.BaseDataSource
        implements XADataSource, ExtDataSource
{
    private static final long serialVersionUID = 1L;

    /** Adds the properties whose values are objects, not text. */
    protected void mergeObjectConnectProperties(BaseConnectionProperties properties) throws SQLException
    {
    }

    /** The part's XA calls on one physical connection. */
    protected abstract BaseImplXAResource createImplXAResource(BaseConnection connection) throws SQLException;

    public abstract boolean getValidateServerCertificate();

    public abstract void setValidateServerCertificate(boolean validate);

    public abstract String getHostNameInCertificate();

    public abstract void setHostNameInCertificate(String hostName);

    public abstract String getKeyPassword();

    public abstract void setKeyPassword(String keyPassword);

    @Override
    public abstract String getAuthenticatedUser(String password);

    /** Opens a physical connection through the driver, with the text and the object properties. */
    protected Connection connectPhysical(String user, String password) throws SQLException
    {
        final Properties info = new Properties();
        if (user != null)
            info.setProperty("user", user);
        if (password != null)
            info.setProperty("password", password);
        if (loginTimeout > 0)
            info.setProperty("LoginTimeout", Integer.toString(loginTimeout));
        mergeObjectConnectProperties(new BaseConnectionProperties()
        {
            @Override
            public void put(String name, Object value)
            {
                if (value != null)
                    info.put(name, value);
            }
        });
        String url = getURL();
        Connection connection = getDriver().connect(url, info);
        if (connection == null)
            throw new SQLException("The driver does not accept " + url, "08001");
        return connection;
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException
    {
        return connectPhysical(user, password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException
    {
        return new BasePooledConnection(connectPhysical(user, password));
    }

    @Override
    public XAConnection getXAConnection() throws SQLException
    {
        return getXAConnection(user, password);
    }

    @Override
    public XAConnection getXAConnection(String user, String password) throws SQLException
    {
        Connection physical = connectPhysical(user, password);
        try
        {
            BaseConnection connection = physical instanceof BaseConnection ? (BaseConnection) physical
                    : physical.unwrap(BaseConnection.class);
            // an XA connection works in sync point mode: the connection itself neither commits
            // nor rolls back while a transaction branch is open on it
            connection.implConnection.sppMode = true;
            BaseImplXAResource resource = createImplXAResource(connection);
            resource.open();
            return new BaseXAConnection(physical, resource);
        }
        catch (SQLException | RuntimeException e)
        {
            physical.close();
            throw e;
        }
    }
}
