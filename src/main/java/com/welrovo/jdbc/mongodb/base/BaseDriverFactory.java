package com.welrovo.jdbc.mongodb.base;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class is used to obtain various objects required for the functioning of the driver.
 * It is a central factory class that gives out specific objects as required at
 * different points for getting proper implementations of objects satisfying the JDBC
 * interfaces.
 */
public class BaseDriverFactory {

	public static BaseClassCreator classCreator = null;

	static {
		// Only "false", in any case, selects DirectClassCreator; an absent or unreadable property
		// selects WrapperFactory.
		String includeFinalizers = getSystemProperty("ELLEFEN" + "." + "includeFinalizers");
		boolean b = true;
		if ("FALSE".equalsIgnoreCase(includeFinalizers)) {
			b = false;
		}
		if (b) {
			classCreator = new WrapperFactory();
		} else {
			classCreator = new DirectClassCreator();
		}
	}

	private static String getSystemProperty(final String name) {
		try {
			// A failure to read, such as a refused permission, yields null and so the default
			// creator.
			return AccessController.doPrivileged(new PrivilegedAction<String>() {
				public String run() {
					return System.getProperty(name);
				}
			});
		} catch (Throwable t) {
			return null;
		}
	}

	protected static String getDriverName(BaseDriver baseDriver) {

		// For a class a.b.FooDriver this gives "Foo"; a class name without the suffix makes
		// substring throw.
		return stripSuffix(baseDriver.getClass().getName(), "Driver");

	}

	protected static BaseConnection connectionForDriver(BaseDriver baseDriver) {

		return createConnection(getDriverName(baseDriver));

	}

	/**
	 * Creates a connection and attaches the implementation connection whose
	 * class name is derived from the driver name.
	 * 
	 * @param driverName
	 *            name of the driver
	 * @return the new connection
	 */
	public static BaseConnection createConnection(String driverName) {
		BaseConnection connectionBase = classCreator.getConnection();

		
		// Stays null if the implementation class cannot be loaded, which TrackedReader treats as
		// an unusable connection.
		connectionBase.implConnection = newConnectionImpl(driverName);
		// The driver validates the properties through the handler aliases before the connection
		// opens, so they point at the handler from the start.
		if (connectionBase.implConnection != null) {
			connectionBase.attach(connectionBase.implConnection);
		}


		connectionBase.driverName = driverName;

		return connectionBase;
	}

	public static AbstractProtocolHandler newConnectionImpl(String drivername) {
		try {
			// For "Foo" this loads com.welrovo.jdbc.foo.FooImplConnection.
			return (AbstractProtocolHandler) Class.forName(
					"com.welrovo.jdbc."
					+ drivername.toLowerCase() + '.'
							+ drivername + "ImplConnection")
					.newInstance();
		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * Instantiates the driver specific URL parser, or the generic one when no
	 * driver specific class exists.
	 * 
	 * @param driverName
	 *            name of the driver
	 * @return a URL parser
	 */
	public static BaseURLParser newUrlParser(String driverName) {

		BaseURLParser parser = null;
		try {

			parser = (BaseURLParser) Class.forName(
							"com.welrovo.jdbc."
									+ driverName.toLowerCase()
									+ '.' + driverName + "URLParser")
					.newInstance();
		} catch (ClassNotFoundException cnf) {
			// Only a missing class falls back to the generic parser; instantiation or access
			// errors return null.
			parser = new BaseURLParserConnectDrivers();
		} catch (InstantiationException ie) {
		} catch (IllegalAccessException ie) {
		}

		return parser;
	}

	/** The root name of a driver: for a class a.b.FooDriver, "Foo". */
	public static String computeRootName(BaseDriver baseDriver) {
		return getDriverName(baseDriver);
	}

	/** Same as newUrlParser. */
	public static BaseURLParser getUrlParser(String driverName) {
		return newUrlParser(driverName);
	}

	/** The property descriptions of the driver's connections, with their default values. */
	public static BaseDriverPropertyInfos getConnectionProperties(BaseDriver baseDriver) {
		return connectionForDriver(baseDriver).getPropertyInfos();
	}

	public static String stripSuffix(String originalString, String suffix) {

		return originalString.substring(originalString.lastIndexOf('.') + 1,
				originalString.lastIndexOf(suffix));
	}

	public static boolean containsSunSql() {
		// The literal contains no "sun.sql", so this always returns false.
		return ("com.welrovo").indexOf("sun.sql") != -1;
	}

	public static boolean lacksSunSql() {
		return ("com.welrovo").indexOf("sun.sql") == -1;
	}

}
