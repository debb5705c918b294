package com.welrovo.jdbcx.hive.honeycomb;

import com.welrovo.jdbc.hive.base.BaseConnection;

import java.sql.SQLException;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA over a connection's local transaction: start opens a transaction (auto-commit off) for one
 * branch at a time, commit and rollback end it on the connection. With no two-phase commit in the
 * session, prepare only checks the branch and answers XA_OK, and recover finds no prepared
 * branches.
 */
public class HiveBaseXAResource implements XAResource
{
  private final BaseConnection connection;
  private Xid current;
  private boolean suspended;
  private int timeout;

  public HiveBaseXAResource(BaseConnection con)
  {
    this.connection = con;
  }

  private void check(Xid xid) throws XAException
  {
    if (xid == null) throw new XAException(XAException.XAER_INVAL);
    if (current == null || !same(current, xid)) throw new XAException(XAException.XAER_NOTA);
  }

  /** Two Xids name the same branch when format, global id and branch qualifier are equal. */
  private static boolean same(Xid a, Xid b)
  {
    return a.getFormatId() == b.getFormatId() && Arrays.equals(a.getGlobalTransactionId(), b.getGlobalTransactionId())
        && Arrays.equals(a.getBranchQualifier(), b.getBranchQualifier());
  }

  private static XAException failed(SQLException e)
  {
    XAException x = new XAException(XAException.XAER_RMERR);
    x.initCause(e);
    return x;
  }

  public void start(Xid xid, int flags) throws XAException
  {
    if ((flags & (TMJOIN | TMRESUME)) != 0)
    {
      check(xid);
      suspended = false;
      return;
    }
    if (xid == null) throw new XAException(XAException.XAER_INVAL);
    if (current != null) throw new XAException(XAException.XAER_PROTO);
    try
    {
      connection.setAutoCommit(false);
    }
    catch (SQLException e)
    {
      throw failed(e);
    }
    current = xid;
  }

  public void end(Xid xid, int flags) throws XAException
  {
    check(xid);
    suspended = (flags & TMSUSPEND) != 0;
  }

  public int prepare(Xid xid) throws XAException
  {
    check(xid);
    if (suspended) throw new XAException(XAException.XAER_PROTO);
    return XA_OK;
  }

  public void commit(Xid xid, boolean onePhase) throws XAException
  {
    check(xid);
    try
    {
      // Turning auto-commit back on commits the branch's work (Connection.setAutoCommit).
      connection.setAutoCommit(true);
    }
    catch (SQLException e)
    {
      throw failed(e);
    }
    current = null;
  }

  public void rollback(Xid xid) throws XAException
  {
    check(xid);
    try
    {
      connection.rollback();
      connection.setAutoCommit(true);
    }
    catch (SQLException e)
    {
      throw failed(e);
    }
    current = null;
  }

  public Xid[] recover(int flag)
  {
    return new Xid[0];
  }

  public void forget(Xid xid) throws XAException
  {
    check(xid);
    current = null;
  }

  public boolean isSameRM(XAResource other)
  {
    return other instanceof HiveBaseXAResource && ((HiveBaseXAResource) other).connection == connection;
  }

  public int getTransactionTimeout()
  {
    return timeout;
  }

  public boolean setTransactionTimeout(int seconds) throws XAException
  {
    if (seconds < 0) throw new XAException(XAException.XAER_INVAL);
    timeout = seconds;
    return true;
  }
}
