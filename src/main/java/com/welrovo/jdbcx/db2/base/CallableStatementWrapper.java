package com.welrovo.jdbcx.db2.base;

/**
 * A callable statement of a pooled connection's wrapper (the shared wrapper).
 */
public class CallableStatementWrapper extends com.welrovo.jdbcx.ddcloud.base.WrappedCallableStatement
{
    public CallableStatementWrapper(BaseConnectionWrapper connection, java.sql.CallableStatement statement)
    {
        super(connection, statement);
    }
}
