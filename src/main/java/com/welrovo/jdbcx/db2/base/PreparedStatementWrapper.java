package com.welrovo.jdbcx.db2.base;

/**
 * A prepared statement of a pooled connection's wrapper (the shared wrapper).
 */
public class PreparedStatementWrapper extends com.welrovo.jdbcx.ddcloud.base.WrappedPreparedStatement
{
    public PreparedStatementWrapper(BaseConnectionWrapper connection, java.sql.PreparedStatement statement)
    {
        super(connection, statement);
    }
}
