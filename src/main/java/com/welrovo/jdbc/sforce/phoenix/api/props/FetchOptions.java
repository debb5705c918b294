package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** Fetch and pool sizes: the definition's range is the whole rule. */
public final class FetchOptions {
    /**
     * Overrides nothing, so only the inherited PropertyValidator behavior applies.
     */
    public static final PropertyValidator VALIDATOR = new PropertyValidator() { };

    private FetchOptions() {
    }
}
