package com.welrovo.jdbc.oraclesalescloud.portal.impl.props;

/** Checks and normalizes the value given for a property; throws IllegalArgumentException if it is wrong. */
public interface PropertyHandler {
	/**
	 * Runs before the property's own rule, which then checks what this returns.
	 */
	String normalize(String name, String value);
}
