/*
 * Reads connection options for authentication from the driver options, treating an empty value
 * like an absent one.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.auth;

import com.welrovo.jdbc.eloqua.portal.impl.props.DriverOptions;

/** The connection options an authentication model reads. */
public class AuthOptions {
	private final DriverOptions options;

	public AuthOptions(DriverOptions options) {
		this.options = options;
	}

	public String get(String name) {
		String v = options.getString(name);
		// Empty text counts as unset, so callers test only for null.
		return v == null || v.isEmpty() ? null : v;
	}
}
