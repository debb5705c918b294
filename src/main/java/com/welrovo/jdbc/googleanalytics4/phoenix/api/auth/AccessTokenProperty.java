/*
 * A property type that marks an access token value as secret; callers share the one INSTANCE.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.auth;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** An OAuth access token, kept secret. */
public final class AccessTokenProperty implements PropertyTypeBase {
    public static final AccessTokenProperty INSTANCE = new AccessTokenProperty();

    @Override
    public boolean isSecret() {
        return true;
    }
}
