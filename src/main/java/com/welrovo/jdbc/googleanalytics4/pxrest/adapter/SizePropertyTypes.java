/*
 * Holds size property types. MULTIPLIER_SIZE accepts a value only if, after trimming and dropping
 * one trailing x or X, Double.parseDouble reads it; for " 1.5x " the number 1.5 parses and "1.5x"
 * is returned.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertyTypeBase;

/** Size property types: MULTIPLIER_SIZE takes a number or a multiplier such as 1.5x. */
public final class SizePropertyTypes {
    public static final PropertyTypeBase MULTIPLIER_SIZE = new PropertyTypeBase() {
        @Override
        public String validate(String name, String value) {
            String v = value.trim();
            String number = v.endsWith("x") || v.endsWith("X") ? v.substring(0, v.length() - 1) : v;
            try {
                Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid size '" + value + "' for property " + name);
            }
            return v;
        }
    };

    private SizePropertyTypes() {
    }
}
