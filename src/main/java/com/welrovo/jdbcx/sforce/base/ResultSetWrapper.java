package com.welrovo.jdbcx.sforce.base;

/** A result set of a logical (pooled) connection, with the connection wrapper it belongs to. */
public class ResultSetWrapper {
    private final BaseConnectionWrapper connectionWrapper;
    private final java.sql.ResultSet target;

    public ResultSetWrapper(BaseConnectionWrapper connectionWrapper, java.sql.ResultSet target) {
        this.connectionWrapper = connectionWrapper;
        this.target = target;
    }

    public BaseConnectionWrapper getConnectionWrapper() {
        return connectionWrapper;
    }

    public java.sql.ResultSet getTarget() {
        return target;
    }
}
