package com.welrovo.jdbc.mongodb.util;

import java.util.Properties;

/**
 * Reads a properties resource that sits beside an anchor class (see PropertiesLoader).
 */
public class ResourcePropertyReader extends PropertiesLoader {
	private static String footprint = "$Revision$";

	public ResourcePropertyReader(Class anchorClass, String resourceName) {
		super(anchorClass, resourceName);
	}

	/** The resource's entries; a missing or unreadable resource fails with its util code. */
	public Properties read() throws UtilException {
		try {
			return loadProperties();
		} catch (BufferException e) {
			// A UtilException passes through unchanged; other errors are wrapped, keeping only
			// their first parameter.
			throw UtilException.of(e);
		}
	}
}
