package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** Passwords are taken exactly as given (no trimming). */
public final class PasswordValidator {
    /**
     * Overrides nothing; it is not TRIM, so surrounding blanks stay part of the password.
     */
    public static final PropertyValidator INSTANCE = new PropertyValidator() { };

    private PasswordValidator() {
    }
}
