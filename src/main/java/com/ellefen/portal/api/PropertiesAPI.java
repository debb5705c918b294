package com.ellefen.portal.api;

import java.util.Properties;

/**
 * A driver's configuration, as read by the Configuration Manager.
 */
public interface PropertiesAPI {

	/**
	 * Properties keys and values are strings; getProperty returns null for a missing key.
	 */
	public Properties getProperties();
}
