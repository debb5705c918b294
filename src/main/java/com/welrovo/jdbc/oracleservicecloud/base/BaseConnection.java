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

	/** Options written "(name=value;name=value)" (the parentheses may be left out). */
	public static java.util.Properties parseProperties(String options) {
		java.util.Properties props = new java.util.Properties();
		if (options == null) {
			return props;
		}
		String s = options.trim();
		if (s.startsWith("(") && s.endsWith(")")) {
			s = s.substring(1, s.length() - 1);
		}
		for (String pair : s.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				props.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return props;
	}
}
