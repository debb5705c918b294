package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection;
import com.welrovo.jdbc.mongodb.phoenix.jdbc.MetadataQueryBuilder;

import java.sql.SQLException;

/**
 * The database metadata a driver part implements; it answers from the framework's metadata
 * queries and lets the product switch capabilities off.
 */
public class BaseImplDatabaseMetaData extends MetadataQueryBuilder {

    /** Whether the product has catalogs; null leaves the framework's answers. */
    protected Boolean supportsCatalogs;

    /**
     * The connection goes straight to the framework's metadata queries. supportsCatalogs stays
     * null until a subclass sets it.
     */
    public BaseImplDatabaseMetaData(DriverConnection connection) throws SQLException {
        super(connection);
    }
}
