/*
 * Accepts an unset or empty LogLevel. Otherwise the value must be accepted by Level.parse after
 * trimming and upper-casing, and a failure throws error 9087 naming LogLevel.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.ellefen.portal.api.FactoryAPI;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyScope;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

import java.util.logging.Level;

/** LogLevel must name a java.util.logging level. */
public class LogLevelValidator implements PropertyValidator {
	public static final LogLevelValidator INSTANCE = new LogLevelValidator();

	@Override
	public void validate(FactoryAPI api, PropertyScope scope, ConnectionProperties props) throws ServiceException {
		String level = props.getString("LogLevel");
		if (level == null || level.isEmpty()) {
			return;
		}
		try {
			// Level.parse also accepts integer strings, so " fine " and "500" both pass while
			// "verbose" fails.
			Level.parse(level.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw ErrorUtils.createException(9087, "LogLevel");
		}
	}
}
