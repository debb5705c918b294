/*
 * Database metadata for MongoDB connections that reports no catalog and no stored-procedure
 * support and otherwise relies on BaseImplDatabaseMetaData.
 */
package com.welrovo.jdbc.mongodb;

import com.welrovo.jdbc.mongodb.phoenix.api.BaseImplDatabaseMetaData;
import com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection;

import java.sql.SQLException;

class MongoDBImplDatabaseMetaData extends BaseImplDatabaseMetaData {
    private static String footprint = "$Revision$";

    public MongoDBImplDatabaseMetaData(DriverConnection connection) throws SQLException {
        super(connection);
        // Agrees with the connection's getCatalogName, which returns null.
        this.supportsCatalogs = Boolean.FALSE;
        this.supportsStoredProcedures = Boolean.FALSE;
    }
}
