package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** Debug option text is trimmed; an empty value counts as unset. */
public final class DebugOptions {
    /**
     * The same instance as Validators.TRIM.
     */
    public static final PropertyValidator VALIDATOR = PropertyTemplate.Validators.TRIM;

    private DebugOptions() {
    }
}
