/*
 * Gives parameter values in the engine's form by passing each one straight to ValueHelper, which
 * boxes booleans and takes doubles, decimals and strings from the engine's value pool.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.map;

import java.math.BigDecimal;

/**
 * Parameter values as the engine keeps them (see ValueHelper).
 */
public final class ValueEncoder {

    private ValueEncoder() {
    }

    public static Boolean fromBoolean(boolean value) {
        return ValueHelper.ce(value);
    }

    public static Double fromDoubleBits(long bits) {
        // The argument is the raw bit pattern of the double, not a numeric long value.
        return ValueHelper.aG(bits);
    }

    public static BigDecimal fromDecimal(BigDecimal value) {
        return ValueHelper.g(value);
    }

    public static String getString(String value) {
        return ValueHelper.getString(value);
    }
}
