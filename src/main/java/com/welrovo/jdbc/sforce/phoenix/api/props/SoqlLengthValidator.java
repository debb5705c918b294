package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** MaxSOQLLength: the definition's range is the whole rule. */
public final class SoqlLengthValidator {
    public static final PropertyValidator INSTANCE = new PropertyValidator() { };

    private SoqlLengthValidator() {
    }
}
