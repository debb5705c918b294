/*
 * Connection metadata that reuses the base constructor, then overwrites the reported product name
 * and version fields, with major 1 and minor 4 matching the version string.
 */
package com.welrovo.jdbc.oracleservicecloud;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixDatabaseMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.jdbc.BaseJdbcConnection;

import java.sql.SQLException;

public class OracleServiceCloudDatabaseMetaData extends PhoenixDatabaseMetaData {
	public OracleServiceCloudDatabaseMetaData(BaseJdbcConnection connection) throws SQLException {
		super(connection);
		super.databaseProductVersion = "1.4.0.0";
		super.databaseMajorVersion = 1;
		super.databaseMinorVersion = 4;
		super.databaseProductName = "Oracle Service Cloud";
	}
}
