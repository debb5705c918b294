/*
 * Connects a data source to its matching driver. getDriver derives the driver class name from this
 * class's name and finds its registered instance in DriverManager. getURL builds the connection
 * URL from that driver's prefix, the server, the port and the property pairs. connect sends that
 * URL with the user and password to the driver.
 */
package com.welrovo.jdbc.eloqua.phoenix.jdbcx;

import com.welrovo.jdbc.eloqua.phoenix.api.PhoenixDriver;
import com.welrovo.jdbcx.eloqua.base.BaseDataSource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;

/**
 * The data source of a phoenix driver: connects through the driver of its part (NAMEDriver in
 * the jdbc package for NAMEDataSource in the jdbcx package) with the URL its properties make.
 */
public abstract class PhoenixDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getFactoryClassName() {
		// For example, a data source class FooDataSource names FooDataSourceFactory as its JNDI
		// factory.
		return getClass().getName() + "Factory";
	}

	protected PhoenixDriver getDriver() throws SQLException {
		// For example, a.jdbcx.FooDataSource becomes a.jdbc.FooDriver; only a trailing
		// "DataSource" is replaced.
		String name = getClass().getName().replace(".jdbcx.", ".jdbc.").replaceAll("DataSource$", "Driver");
		try {
			// Loading with initialization runs the class's static initializer before DriverManager
			// is searched for an instance of it.
			Class<?> c = Class.forName(name, true, getClass().getClassLoader());
			for (Driver d : Collections.list(DriverManager.getDrivers())) {
				if (c.isInstance(d)) {
					return (PhoenixDriver) d;
				}
			}
		} catch (ClassNotFoundException e) {
			throw new SQLException("Driver class not found: " + name, "08001", e);
		}
		throw new SQLException("Driver not registered: " + name, "08001");
	}

	/** jdbc:welrovo:NAME://SERVER[:PORT];PROPERTY=VALUE... */
	public String getURL() throws SQLException {
		StringBuilder sb = new StringBuilder(getDriver().getUrlPrefix());
		// Without a server name the port is left out too, so the URL is the prefix plus any pairs.
		if (serverName != null) {
			sb.append("//").append(serverName);
			// Port 0 counts as unset: server "h" with port 1234 and pairs "A=1" gives
			// PREFIX//h:1234;A=1, and with port 0 gives PREFIX//h;A=1.
			if (portNumber != 0) {
				sb.append(':').append(portNumber);
			}
		}
		String pairs = implGetPropertyNameValuePairs();
		if (!pairs.isEmpty()) {
			sb.append(';').append(pairs);
		}
		return sb.toString();
	}

	@Override
	protected Connection connect(String user, String password) throws SQLException {
		Properties p = new Properties();
		// Only non-null credentials are added, so a null user or password is absent from the
		// properties rather than empty.
		if (user != null) {
			p.setProperty("User", user);
		}
		if (password != null) {
			p.setProperty("Password", password);
		}
		return getDriver().connect(getURL(), p);
	}
}
