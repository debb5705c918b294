package com.welrovo.jdbcx.sforce.base;

/** A callable statement of a logical (pooled) connection, with the connection wrapper it belongs to. */
public class CallableStatementWrapper {
    private final BaseConnectionWrapper connectionWrapper;
    private final java.sql.CallableStatement target;

    public CallableStatementWrapper(BaseConnectionWrapper connectionWrapper, java.sql.CallableStatement target) {
        this.connectionWrapper = connectionWrapper;
        this.target = target;
    }

    public BaseConnectionWrapper getConnectionWrapper() {
        return connectionWrapper;
    }

    public java.sql.CallableStatement getTarget() {
        return target;
    }
}
