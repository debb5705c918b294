package com.welrovo.jdbcx.db2.base;

import java.sql.SQLException;

/**
 * The part's XA calls on one physical connection (start, end, prepare, commit, rollback, recover
 * ...); asXAResource gives them as the XAResource a transaction manager uses. open is called once
 * when the XA connection is made.
 */
public abstract class BaseImplXAResource extends com.welrovo.jdbcx.informix.base.ImplXAResourceBase
{
    protected void open() throws SQLException
    {
    }
}
