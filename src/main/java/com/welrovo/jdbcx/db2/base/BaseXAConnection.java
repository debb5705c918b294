package com.welrovo.jdbcx.db2.base;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * A pooled connection that also takes part in distributed transactions through the XA resource of
 * its physical connection.
 */
public class BaseXAConnection extends BasePooledConnection implements XAConnection
{
    private final XAResource resource;

    public BaseXAConnection(Connection physical, BaseImplXAResource impl)
    {
        super(physical);
        resource = impl.asXAResource();
    }

    @Override
    public XAResource getXAResource() throws SQLException
    {
        return resource;
    }
}
