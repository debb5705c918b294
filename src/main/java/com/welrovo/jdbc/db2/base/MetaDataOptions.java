package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * The database metadata of an implementation connection, as the connection hands it out
 * (getImplDatabaseMetaData) before it is tied to the connection the application holds.
 */
public interface MetaDataOptions
{
    void initialize(BaseConnection baseConnection) throws SQLException;

    /** The java.sql.DatabaseMetaData the application is given. */
    java.sql.DatabaseMetaData getDatabaseMetaData();
}
