package com.welrovo.jdbcx.db2.base;

import java.sql.ResultSet;

/**
 * A result set of a pooled connection's wrapper (the shared wrapper).
 */
public class ResultSetWrapper extends com.welrovo.jdbcx.ddcloud.base.WrappedResultSet
{
    public ResultSetWrapper(StatementWrapper statement, ResultSet resultSet)
    {
        super(statement, resultSet);
    }
}
