/*
 * Marks the Password property as secret through one shared stateless instance, so listings that
 * honour isSecret keep its value hidden.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** The type of the Password property. */
public final class PasswordProperty implements PropertyTypeBase {
    public static final PasswordProperty INSTANCE = new PasswordProperty();

    @Override
    public boolean isSecret() {
        return true;
    }
}
