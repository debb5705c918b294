package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.MetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.type.TypeFactory;

import java.util.Properties;

/** What a driver's adapter provides: its name, its service settings and its types. */
public abstract class AbstractAdapterFactory {
	private final String driver;
	private final Properties properties;

	protected AbstractAdapterFactory(String driver) {
		this.driver = driver;
		// Read once when the factory is built; every caller of getProperties gets this same
		// object.
		this.properties = MetaData.getDriverConfiguration(driver);
	}

	public String getDriver() {
		return driver;
	}

	/** The driver's service settings (see MetaData.getDriverConfiguration). */
	public Properties getProperties() {
		return properties;
	}

	public abstract TypeFactory<?> getTypeFactory();
}
