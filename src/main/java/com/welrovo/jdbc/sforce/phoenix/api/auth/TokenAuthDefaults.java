package com.welrovo.jdbc.sforce.phoenix.api.auth;

import com.welrovo.jdbc.sforce.phoenix.api.props.PropertyTemplate;
import com.welrovo.jdbc.sforce.portal.impl.props.PropertyValidator;

/**
 * Shared settings of token authentication; the class cannot be instantiated.
 */
public final class TokenAuthDefaults {
    /** Access tokens are trimmed; an empty token counts as unset. */
    public static final PropertyValidator ACCESS_TOKEN_VALIDATOR = PropertyTemplate.Validators.TRIM;

    private TokenAuthDefaults() {
    }
}
