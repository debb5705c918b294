package com.welrovo.jdbc.oracleservicecloud.portal.impl.props;

/** Values after the validators have completed them (defaults and derived values filled in). */
public class NormalizedProperties extends ConnectionProperties {
	public NormalizedProperties(PropertyScope scope) {
		super(scope);
	}

	/**
	 * Goes through the same conversion and checks as setValue.
	 */
	public void setString(String name, String value) throws PropertyException {
		setValue(name, value);
	}
}
