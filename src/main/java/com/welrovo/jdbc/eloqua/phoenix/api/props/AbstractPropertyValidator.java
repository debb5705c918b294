package com.welrovo.jdbc.eloqua.phoenix.api.props;

import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyValidator;

/** Base of the validators that rewrite a value in normalize. */
public abstract class AbstractPropertyValidator implements PropertyValidator {
}
