/*
 * Gives a session its configuration options; getIntOption reads one named option from them as an
 * int.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api.io;

import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConfigOptions;

/** The option values a session reads. */
public interface SessionOptions {
	ConfigOptions getConfigOptions();

	default int getIntOption(String name) {
		return getConfigOptions().getInt(name);
	}
}
