package com.welrovo.jdbc.eloqua.phoenix.api.core;

import java.util.Properties;

/** The table and column definitions of a driver (name*key=value entries). */
public class DriverProperties extends Properties {
	/**
	 * Properties is Serializable, so the id is fixed rather than computed.
	 */
	private static final long serialVersionUID = 1L;
}
