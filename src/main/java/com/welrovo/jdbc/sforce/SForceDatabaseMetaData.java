/*
 * Database metadata that inherits all its behaviour from the shared metadata base, except that
 * catalog support is switched on after the base constructor runs.
 */
package com.welrovo.jdbc.sforce;

import com.welrovo.jdbc.sforce.phoenix.api.PhoenixDatabaseMetaData;
import com.welrovo.jdbc.sforce.phoenix.jdbc.PhoenixConnection;

import java.sql.SQLException;

public class SForceDatabaseMetaData extends PhoenixDatabaseMetaData {
    public SForceDatabaseMetaData(PhoenixConnection connection) throws SQLException {
        super(connection);
        this.catalogsEnabled = Boolean.TRUE;
    }
}
