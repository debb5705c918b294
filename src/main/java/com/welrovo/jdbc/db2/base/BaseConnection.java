package com.welrovo.jdbc.db2.base;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A DB2 connection as the driver makes it: opened by connect with the connection properties, and
 * holding the execution context that connection errors (SQL state class 08) move to the broken
 * state and close.
 */
public abstract class BaseConnection
{
    public ExecutionContext executionContext;

    /** Opens the connection with the given properties and returns it to the application. */
    public abstract Connection connect(BaseConnectionProperties properties, BaseExceptions exceptions) throws SQLException;

    /** Declares the connection properties the connection reads. */
    protected void addDriverPropertyInfos(BaseDriverPropertyInfos propertiesInfoFactory)
    {
    }
}
