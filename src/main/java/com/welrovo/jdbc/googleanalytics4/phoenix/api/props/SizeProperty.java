/*
 * Turns a size with an optional K or M suffix, in any case and with spaces allowed, into a plain
 * whole number written as a decimal string.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.props;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** A size: a whole number, optionally followed by K or M (1024 or 1048576 times). */
public final class SizeProperty implements PropertyTypeBase {
    public static final SizeProperty INSTANCE = new SizeProperty();

    @Override
    public String validate(String name, String value) {
        // For example, " 2 m " trims and upper-cases to "2 M", loses the M for a factor of
        // 1048576, trims again to "2" and yields "2097152"; "4K" yields "4096".
        String v = value.trim().toUpperCase();
        long factor = 1;
        if (v.endsWith("K")) {
            factor = 1024;
            v = v.substring(0, v.length() - 1);
        } else if (v.endsWith("M")) {
            factor = 1024 * 1024;
            v = v.substring(0, v.length() - 1);
        }
        try {
            return String.valueOf(Long.parseLong(v.trim()) * factor);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid size '" + value + "' for property " + name);
        }
    }
}
