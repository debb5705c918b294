/*
 * Exposes the shared trimming validator for log level names, so blank input ends up unset.
 */
package com.welrovo.jdbc.sforce.phoenix.api.props;

import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/** Log level names are trimmed. */
public final class JitLogLevelValidator {
    public static final PropertyValidator INSTANCE = PropertyTemplate.Validators.TRIM;

    private JitLogLevelValidator() {
    }
}
