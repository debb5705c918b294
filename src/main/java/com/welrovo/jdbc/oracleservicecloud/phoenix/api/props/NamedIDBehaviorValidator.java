package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/** The behaviour choices are checked by the property definition's value list. */
public class NamedIDBehaviorValidator implements PropertyValidator {
	/**
	 * One shared instance. No method is overridden, so the interface defaults apply.
	 */
	public static final NamedIDBehaviorValidator INSTANCE = new NamedIDBehaviorValidator();

}
