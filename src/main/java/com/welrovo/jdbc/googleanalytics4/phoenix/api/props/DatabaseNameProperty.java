/*
 * Marks the DatabaseName property as not secret through one shared stateless instance; validation
 * and alias mapping keep the interface defaults.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** The type of the DatabaseName property. */
public final class DatabaseNameProperty implements PropertyTypeBase {
    public static final DatabaseNameProperty INSTANCE = new DatabaseNameProperty();

    @Override
    public boolean isSecret() {
        return false;
    }
}
