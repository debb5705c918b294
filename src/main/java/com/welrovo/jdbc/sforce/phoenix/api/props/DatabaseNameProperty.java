package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** Database names are trimmed; an empty name counts as unset. */
public final class DatabaseNameProperty {
    /**
     * The same instance as Validators.TRIM.
     */
    public static final PropertyValidator VALIDATOR = PropertyTemplate.Validators.TRIM;

    private DatabaseNameProperty() {
    }
}
