package com.welrovo.jdbc.mongodb.phoenix.api.props;

/**
 * Value names of choice options, indexed by the option's numeric value.
 */
public final class PropertyConstants {

    /** Values of SpecialCharBehavior: 0 strip, 1 include, 2 replace. */
    public static final String[] SPECIAL_CHAR_BEHAVIOR_NAMES = PropertyKeys.SPECIAL_CHAR_OPTIONS;

    /**
     * Not instantiable; only the shared name array is used.
     */
    private PropertyConstants() {
    }
}
