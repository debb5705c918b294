package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection;
import com.welrovo.jdbc.mongodb.phoenix.jdbc.MetadataQueryBuilder;

import java.sql.SQLException;

/**
 * The database metadata a driver part implements; it answers from the framework's metadata
 * queries and lets the product switch capabilities off.
 */
public class BaseImplDatabaseMetaData extends MetadataQueryBuilder {

    public BaseImplDatabaseMetaData(DriverConnection connection) throws SQLException {
        super(connection);
    }
}
