package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/** Database names are checked against the allowed list by the property definition itself. */
public class DatabaseNameValidator implements PropertyValidator {
	/**
	 * One shared instance. No method is overridden, so the interface defaults apply.
	 */
	public static final DatabaseNameValidator INSTANCE = new DatabaseNameValidator();

}
