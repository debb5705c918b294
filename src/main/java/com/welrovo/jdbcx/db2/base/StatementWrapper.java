package com.welrovo.jdbcx.db2.base;

/**
 * A statement of a pooled connection's wrapper (the shared wrapper).
 */
public class StatementWrapper extends com.welrovo.jdbcx.ddcloud.base.WrappedStatement
{
    public StatementWrapper(BaseConnectionWrapper connection, java.sql.Statement statement)
    {
        super(connection, statement);
    }
}
