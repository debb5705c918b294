/*
 * Logs each XAConnection call through spyLogger and forwards it to the wrapped connection, which
 * also fills the superclass's pooled-connection field. The XAResource it returns is wrapped in
 * SpyXAResource so that its calls are logged too.
 */
package com.welrovo.jdbcspy.dynamics365;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class SpyXAConnection extends SpyPooledConnection implements XAConnection
{
    private static String footprint = "$Revision$";

    private int id;
    private XAConnection realXAConnection;

    /**
     * Leaves every field unset, so initialize must be called before any method that uses
     * spyLogger.
     */
    public SpyXAConnection()
    {
    }

    public SpyXAConnection(XAConnection realXAConnection, SpyLoggerForDataSource spyLogger)
    {
        initialize(realXAConnection, spyLogger);
    }

    /**
     * Sets the value for the member instance fields
     * of this object.
     */
    public void initialize(XAConnection realXAConnection, SpyLoggerForDataSource spyLogger)
    {
        this.realXAConnection = realXAConnection;
        this.realPooledConnection = realXAConnection;
        this.spyLogger = spyLogger;
        hash = new Hashtable();
        // Takes the next number from the static counter, so the first connection prints as
        // XAConnection[1].
        id = ++Id;
    }

    // interface methods

    public XAResource getXAResource() throws SQLException
    {
        spyLogger.println("\n" + this + ".getXAResource()");
        XAResource xar;
        try {
            xar = realXAConnection.getXAResource();
        } catch (Throwable t) {
            // A failed real call is rethrown as the SQLException that spyLogger builds, and no
            // SpyXAResource is created.
            throw spyLogger.sqlException(t);
        }
        xar = new SpyXAResource(xar, spyLogger);
        spyLogger.println("OK (" + xar + ")");
        return xar;
    }

    public final String toString()
    {
        return "XAConnection[" + id + "]";
    }

    private static int Id = 0;

} // class SpyXAConnection
