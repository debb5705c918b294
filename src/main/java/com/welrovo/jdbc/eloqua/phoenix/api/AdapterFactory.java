package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.core.DriverProperties;

import java.io.IOException;
import java.io.InputStream;

/**
 * The factory of an adapter; its table definitions are the resource NAME.properties in the
 * package of the factory class.
 */
public abstract class AdapterFactory extends DriverFactory {
	private final String driver;
	private DriverProperties properties;

	protected AdapterFactory(String driver) {
		this.driver = driver;
	}

	@Override
	public String getDriver() {
		return driver;
	}

	@Override
	public synchronized DriverProperties getProperties() {
		// Read once, then cached. The lock keeps concurrent first calls from reading the file
		// twice.
		if (properties == null) {
			DriverProperties p = new DriverProperties();
			try (InputStream in = getClass().getResourceAsStream(driver + ".properties")) {
				// A missing resource gives empty definitions, not an error.
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				// DriverException is unchecked, so the IOException leaves the getter wrapped.
				throw DriverExceptions.wrap(e, "Cannot read the table definitions of " + driver);
			}
			properties = p;
		}
		return properties;
	}
}
