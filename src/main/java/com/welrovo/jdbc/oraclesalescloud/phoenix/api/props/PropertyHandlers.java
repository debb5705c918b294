package com.welrovo.jdbc.oraclesalescloud.phoenix.api.props;

import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.PropertyHandler;

/**
 * Holds shared property handlers as static members only, so the constructor is private.
 */
public final class PropertyHandlers {
	private PropertyHandlers() {
	}

	/** CustomSuffix: the choice as written, blanks dropped. */
	public static final PropertyHandler CUSTOM_SUFFIX = (name, value) -> value.trim();
}
