package com.welrovo.jdbcx.db2.base;

import java.sql.Connection;

/**
 * A pooled connection over a physical DB2 connection (the shared pooled connection).
 */
public class BasePooledConnection extends com.welrovo.jdbcx.ddcloud.base.BasePooledConnection
{
    public BasePooledConnection(Connection physicalConnection)
    {
        super(physicalConnection);
    }
}
