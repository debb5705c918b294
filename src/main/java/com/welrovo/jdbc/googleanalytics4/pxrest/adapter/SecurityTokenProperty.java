/*
 * Marks a connection property as secret through isSecret, and the shared INSTANCE serves as that
 * property type.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** A security token, kept secret. */
public final class SecurityTokenProperty implements PropertyTypeBase {
    public static final SecurityTokenProperty INSTANCE = new SecurityTokenProperty();

    @Override
    public boolean isSecret() {
        return true;
    }
}
