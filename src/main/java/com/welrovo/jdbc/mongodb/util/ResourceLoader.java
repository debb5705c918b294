package com.welrovo.jdbc.mongodb.util;

import java.util.Properties;

/**
 * Reads a properties resource that sits beside an anchor class (see PropertiesLoader).
 */
public class ResourceLoader extends PropertiesLoader {
	public ResourceLoader(Class anchorClass, String resourceName) {
		super(anchorClass, resourceName);
	}

	/** The resource's entries; a missing or unreadable resource fails with its util code. */
	public Properties load() throws ResourceException {
		try {
			return loadProperties();
		} catch (BufferException e) {
			// Callers see a ResourceException with the same number and parameters, and the
			// original as cause.
			throw new ResourceException(e, e.getErrorNumber(), e.getParameters());
		}
	}
}
