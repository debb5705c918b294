package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/**
 * Validator of AuditColumns and CustomSuffix. The values are checked against their lists by the
 * definitions; no combination of the two is rejected here.
 */
final class SfIncompatibleOptionsValidator implements PropertyValidator {
    /**
     * The one shared instance. The private constructor keeps it the only one.
     */
    static final SfIncompatibleOptionsValidator INSTANCE = new SfIncompatibleOptionsValidator();

    private SfIncompatibleOptionsValidator() {
    }
}
