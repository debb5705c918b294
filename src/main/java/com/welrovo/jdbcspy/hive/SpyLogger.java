package com.welrovo.jdbcspy.hive;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * The spy logger of this part: the logging itself is the PostgreSQL part's spy logger; this class
 * gives its XA helpers the names this part's spy classes call.
 */
public abstract class SpyLogger extends com.welrovo.jdbcspy.postgresql.SpyLogger
{
  /**
   * Each method only forwards to the superclass helper under the name this part's classes call.
   * Being final keeps the two names from diverging in a subclass.
   */
  public final XAException xaException(Throwable t)
  {
    return toXAException(t);
  }

  public final String xidToString(Xid xid)
  {
    return formatXid(xid);
  }

  public final String xaFlagsToString(int flags)
  {
    return formatXAFlags(flags);
  }

  public final String prepareResultToString(int rc)
  {
    return formatPrepareResult(rc);
  }
}
