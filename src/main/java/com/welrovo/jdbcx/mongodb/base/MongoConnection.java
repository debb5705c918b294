package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.BaseConnection;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * A pooled connection that also takes part in distributed transactions. While a transaction
 * branch is active the connection is in an XA transaction; its properties are frozen except while
 * the XA resource works on them.
 */
public class MongoConnection extends BasePooledConnection implements XAConnection {

    private static String footprint = "$Revision$";

    protected XAConnectionSource source;
    private XAResourceWrapper xaResource;
    private boolean inXaTransaction;
    private boolean propertiesFrozen;

    public MongoConnection() {
    }

    public MongoConnection(XAConnectionSource source, BaseConnection connection) throws SQLException {
        init(source, connection);
    }

    public void init(XAConnectionSource source, BaseConnection connection) throws SQLException {
        super.init(connection);
        this.source = source;
    }

    @Override
    public synchronized XAResource getXAResource() throws SQLException {
        if (xaResource == null) {
            MongoXaResource resource = source.createXaResource(this);
            resource.xaState = this;
            xaResource = new XAResourceWrapper(this, resource);
        }
        return xaResource;
    }

    public boolean isInXaTransaction() {
        return inXaTransaction;
    }

    /**
     * A connection inside a transaction branch does not commit on its own, so auto-commit is off
     * for as long as the branch is active and on again afterwards.
     */
    public void setInXaTransaction(boolean inXaTransaction) throws SQLException {
        if (this.inXaTransaction != inXaTransaction) {
            connection.setAutoCommit(!inXaTransaction);
            this.inXaTransaction = inXaTransaction;
        }
    }

    public boolean arePropertiesFrozen() {
        return propertiesFrozen;
    }

    public void freezeProperties() throws SQLException {
        propertiesFrozen = true;
    }

    public void unfreezeProperties() throws SQLException {
        propertiesFrozen = false;
    }
}
