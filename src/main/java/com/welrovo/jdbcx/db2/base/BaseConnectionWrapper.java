package com.welrovo.jdbcx.db2.base;

/**
 * The connection a pooled connection hands to the application (the shared wrapper).
 */
public class BaseConnectionWrapper extends com.welrovo.jdbcx.ddcloud.base.BaseConnectionWrapper
{
    public BaseConnectionWrapper(BasePooledConnection pooledConnection)
    {
        super(pooledConnection);
    }
}
