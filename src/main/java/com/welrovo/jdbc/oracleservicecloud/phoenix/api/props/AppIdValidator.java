package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/** The application id is free text sent with every call. */
public class AppIdValidator implements PropertyValidator {
	/**
	 * One shared instance. No method is overridden, so the interface defaults apply.
	 */
	public static final AppIdValidator INSTANCE = new AppIdValidator();

}
