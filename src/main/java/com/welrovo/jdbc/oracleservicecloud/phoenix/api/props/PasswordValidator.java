package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/** Passwords are taken as given; the validator marks the property as secret. */
public class PasswordValidator implements PropertyValidator {
	/**
	 * One shared instance. No method is overridden, so the interface defaults apply.
	 */
	public static final PasswordValidator INSTANCE = new PasswordValidator();

}
