package com.welrovo.jdbc.oracleservicecloud.base;

/** What a driver connection knows of the driver that made it: name and version. */
public class BaseConnection {
	private final String driverName;
	private final String driverVersion;

	public BaseConnection(String driverName, String driverVersion) {
		this.driverName = driverName;
		this.driverVersion = driverVersion;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}
}
