/*
 * Wraps an XAConnection so that each XAResource it hands out is itself wrapped and logged. init
 * stores the real connection both here and in the inherited pooled-connection field, so calls
 * handled by SpyPooledConnection reach the same object. getXAResource logs the call and delegates,
 * turns any failure into an exception through the logger, and returns a SpyXAResource that shares
 * this logger.
 */
package com.welrovo.jdbcspy.postgresql;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * SpyXAConnection
 * An implementation of a javax.sql.XAConnection interface for spying on database access
 * Delegates all calls.
 *
 */
public class SpyXAConnection extends SpyPooledConnection implements XAConnection {
    private static String footprint = "$Revision$";

    private XAConnection xaConnection;

    private int id;

    public SpyXAConnection() {
    }

    public SpyXAConnection(XAConnection xaconnection, SpyLoggerForDataSource spylogger) {
        init(xaconnection, spylogger);
    }

    public void init(XAConnection xaconnection, SpyLoggerForDataSource spylogger) {
        xaConnection = xaconnection;
        realPooledConnection = xaConnection;
        spyLogger = spylogger;
        hash = new Hashtable();
        // The shared static counter is pre-incremented, so the first instance gets id 1; the
        // no-argument constructor leaves id at 0 until init is called.
        id = ++Id;
    }

    /**
     * Creates an XAResource Object wrapped in a SpyXAResource.
     */
    @Override
    public XAResource getXAResource() throws SQLException {
        XAResource xaResource;

        spyLogger.println("\n" + this + ".getXAResource()");
        try {
            xaResource = xaConnection.getXAResource();
        } catch (Throwable e) {
            throw spyLogger.sqlException(e);
        }
        SpyXAResource xaresource = new SpyXAResource(xaResource, spyLogger);
        spyLogger.println("OK (" + xaresource + ")");

        return xaresource;
    }

    @Override
    public final String toString() {
        return "XAConnection[" + id + "]";
    }

    private static int Id = 0;
}
