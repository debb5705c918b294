package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * Bulk load of a connection: load(ResultSet) inserts the rows of a result set into the table
 * named, with a prepared INSERT run in batches of getBatchSize rows, from getStartPosition and at
 * most getNumRows rows (the Informix part's loader, with this driver's error).
 */
public class BaseBulkLoad extends com.welrovo.jdbc.informix.base.BulkLoader
{
    private final BaseConnection connection;

    public BaseBulkLoad(BaseConnection connection)
    {
        super(connection);
        // Kept as BaseConnection to reach implConnection's exceptions when building the error
        // below.
        this.connection = connection;
    }

    @Override
    protected SQLException noTableName()
    {
        // Built by this connection's exceptions, so the error carries this driver's messages.
        return connection.implConnection.exceptions.createException(6009, new String[] { "No table name." });
    }
}
