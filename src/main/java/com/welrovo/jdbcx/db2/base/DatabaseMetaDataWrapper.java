package com.welrovo.jdbcx.db2.base;

import java.sql.DatabaseMetaData;

/**
 * The database metadata of a pooled connection's wrapper (the shared wrapper).
 */
public class DatabaseMetaDataWrapper extends com.welrovo.jdbcx.ddcloud.base.WrappedDatabaseMetaData
{
    public DatabaseMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connection)
    {
        super(metaData, connection);
    }
}
