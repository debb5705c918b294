package com.welrovo.jdbcx.informix.base;

import com.welrovo.jdbc.informix.base.BaseConnection;
import com.welrovo.jdbcspy.informix.SpyLoggerForDataSource;
import com.welrovo.jdbcspy.informix.SpyXAResource;

import java.sql.SQLException;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * A pooled connection that also takes part in distributed transactions through its XAResource
 * (the engine's XA calls, logged when the data source has spy attributes).
 */
public class BaseXAConnection extends BasePooledConnection implements XAConnection
{
  private final XAResource resource;

  public BaseXAConnection (BaseConnection physical, ImplXAResourceBase impl, SpyLoggerForDataSource spyLogger)
  {
    super (physical, spyLogger);
    XAResource r = impl.asXAResource ();
    resource = spyLogger == null ? r : new SpyXAResource (r, spyLogger);
  }

  @Override
  public XAResource getXAResource () throws SQLException
  {
    return resource;
  }
}
