package com.welrovo.jdbc.mongodb.phoenix.api.props;

/**
 * Value names of the RandomGenerator option, indexed by its numeric value.
 */
public final class RandomProps {

    /**
     * Refers to the same array, not a copy, so both names always see the same values.
     */
    public static final String[] RANDOM_GENERATOR_NAMES = ConnectionPropertyKeys.RANDOM_GENERATOR_VALUES;

    private RandomProps() {
    }
}
