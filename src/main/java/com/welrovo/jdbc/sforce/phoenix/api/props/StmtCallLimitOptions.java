package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** StmtCallLimitBehavior: only the listed values are accepted. */
public final class StmtCallLimitOptions {
    public static final PropertyValidator VALIDATOR = new PropertyValidator() { };

    private StmtCallLimitOptions() {
    }
}
