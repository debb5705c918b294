package com.welrovo.jdbc.oracleservicecloud.phoenix.api.props;

import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyValidator;

/** The suffix choices are checked by the property definition's value list. */
public class SuffixValidator implements PropertyValidator {
	/**
	 * One shared instance. No method is overridden, so the interface defaults apply.
	 */
	public static final SuffixValidator INSTANCE = new SuffixValidator();

}
