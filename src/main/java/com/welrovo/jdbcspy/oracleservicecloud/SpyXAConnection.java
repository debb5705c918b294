/*
 * Logs calls on a wrapped XAConnection by printing each call and its outcome to a data-source
 * logger. initialize stores the wrapped connection both as the XA delegate and in the inherited
 * pooled-connection field. getXAResource wraps the real resource in a SpyXAResource, so the
 * transaction calls made on it are logged too.
 */
package com.welrovo.jdbcspy.oracleservicecloud;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * SpyXAConnection
 */
public class SpyXAConnection extends SpyPooledConnection implements XAConnection {

    static private String footprint = "$Revision$";

    private XAConnection delegate;

    private int id;

  /**
   * Constructor
   */
  public SpyXAConnection () {}

  public SpyXAConnection (XAConnection conn, SpyLoggerForDataSource log) {
        initialize(conn, log);
  }

  public void initialize (XAConnection conn, SpyLoggerForDataSource log) {

        this.delegate = conn;
        this.realPooledConnection = conn;
        this.spyLogger = log;

        this.hash = new Hashtable ();

        // Takes the next value of the class-wide counter, so the first connection initialized is
        // labelled XAConnection[1] in log lines.
        this.id = ++Id;
  }

  public XAResource getXAResource () throws SQLException {

        this.spyLogger.println("\n" + this + ".getXAResource()");
        XAResource res;
        try {
            res = this.delegate.getXAResource();
        }
        catch (Throwable ex) {
            throw this.spyLogger.sqlException(ex);
        }
        SpyXAResource spyXAResource = new SpyXAResource(res, spyLogger);
        this.spyLogger.println("OK" + " (" + spyXAResource + ")");
        return spyXAResource;
  }

  public final String toString () {
        return "XAConnection[" + this.id + "]";
  }

  private static int Id = 0;

}
