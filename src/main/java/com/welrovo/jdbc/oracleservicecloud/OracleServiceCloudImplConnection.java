/*
 * Connection subclass that reports a fixed product name, looks up native type names through the
 * type factory singleton and supplies its own metadata object. During initialize it rewrites the
 * SOAP application ID property so that the value carries the driver version.
 */
package com.welrovo.jdbc.oracleservicecloud;

import com.welrovo.jdbc.oracleservicecloud.adapter.OracleServiceCloudTypeFactory;
import com.welrovo.jdbc.oracleservicecloud.base.BaseConnection;
import com.welrovo.jdbc.oracleservicecloud.base.BaseConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.base.BaseExceptions;
import com.welrovo.jdbc.oracleservicecloud.base.BaseImplDatabaseMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.PhoenixConnection;

import java.sql.SQLException;

public class OracleServiceCloudImplConnection extends PhoenixConnection {
	private static final String ddMarker = "[dd]";

	@Override
	public String getProductName() {
		return "OracleServiceCloud";
	}

	@Override
	public String getNativeTypeName(int dataType) {
		return (OracleServiceCloudTypeFactory.INSTANCE.getType(dataType)).getExternalNativeName();
	}

	@Override
	protected BaseImplDatabaseMetaData createDatabaseMetaData() throws SQLException {
		return new OracleServiceCloudDatabaseMetaData(this);
	}

	@Override
	public void initialize(BaseConnectionProperties propertyDefinitionTable, BaseConnection connection,
			BaseExceptions contextText) throws SQLException {
		// The base initialization runs first. The app ID is then read with a fallback default and
		// written back under the uppercased key SOAPAPPIDSTRING.
		super.initialize(propertyDefinitionTable, connection, contextText);
		String key = "SOAPAppIDString";
		String soapAppIdString = propertyDefinitionTable.getProperty(key, "DataDirect_JDBC");
		propertyDefinitionTable.set(key.toUpperCase(), appIdWithVersion(soapAppIdString, connection));
	}

	private String appIdWithVersion(String soapAppIdString, BaseConnection connection) throws SQLException {
		// The marker is ddMarker without its first and last characters, uppercased, so "[dd]"
		// gives "DD".
		String marker = ddMarker.substring(1, ddMarker.length() - 1).toUpperCase();
		if (marker.equals("WL")) {
			soapAppIdString = "Connect_JDBC";
		}
		// With a connection, its driver version is appended after an underscore and everything
		// from the first " (" onward is dropped. For example, version "5.1 (B2)" turns "App" into
		// "App_5.1".
		if (connection != null) {
			soapAppIdString += "_" + connection.getDriverVersion();
			int openParenIndex = soapAppIdString.indexOf(" (");
			if (openParenIndex > 0) {
				soapAppIdString = soapAppIdString.substring(0, openParenIndex);
			}
		}
		return soapAppIdString;
	}
}
