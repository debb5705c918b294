package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;

/**
 * A holder of shared validators; it has only static fields.
 */
public class StandardValidators {
	/** CustomSuffix: the choice is given as is (Include/Strip). */
	public static final PropertyValidator SUFFIX = new TrimValidator();
}
