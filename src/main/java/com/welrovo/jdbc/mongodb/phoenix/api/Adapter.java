package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.CallGovernor;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

import java.util.logging.Logger;

/**
 * What a SQL session holds of the adapters serving it: their executors, the call governor that
 * limits service calls per statement, and the warnings raised before the session was bound.
 */
public interface Adapter {

    int getTableCount();

    AbstractSqlExecutor getTable(int index);

    Logger getLogger();

    /**
     * Warnings recorded before this call are the ones the interface holds for the session.
     */
    void setOwnerSession(Session connection);

    Session getOwnerSession();

    /** Starts a new call governor; returns the previous one for popCallGovernor. */
    Object pushCallGovernor(int limit, int maxDepth);

    /**
     * Takes the value pushCallGovernor returned.
     */
    void popCallGovernor(Object chain);

    CallGovernor getCallGovernor();

    void setLimit(int limit);

    void setMaxDepth(int maxDepth);

    int checkServiceStmtCallLimit(int expense) throws SqlException;

    void recordWarning(ConversionException warning);

    SqlException[] drainWarnings();

    void addWarning(ConversionException warning);
}
