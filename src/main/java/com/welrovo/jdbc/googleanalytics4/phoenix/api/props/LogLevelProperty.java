/*
 * Turns a java.util.logging level name or number into its standard name, so " fine " becomes
 * "FINE" and "800" becomes "INFO"; Level.parse throws IllegalArgumentException on anything else.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import java.util.logging.Level;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** A java.util.logging level name. */
public final class LogLevelProperty implements PropertyTypeBase {
    public static final LogLevelProperty INSTANCE = new LogLevelProperty();

    @Override
    public String validate(String name, String value) {
        return Level.parse(value.trim().toUpperCase()).getName();
    }
}
