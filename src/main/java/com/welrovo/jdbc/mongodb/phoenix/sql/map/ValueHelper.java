package com.welrovo.jdbc.mongodb.phoenix.sql.map;

import java.math.BigDecimal;

import org.hsqldb.map.ValuePool;

/**
 * Values as the engine keeps them, shared through the engine's value pool where it pools them.
 */
public final class ValueHelper {

    private ValueHelper() {
    }

    /** a BOOLEAN value */
    public static Boolean ce(boolean value) {
        // Boolean.valueOf gives the shared TRUE or FALSE, never a new object.
        return Boolean.valueOf(value);
    }

    /** a DOUBLE value from its IEEE 754 bits */
    public static Double aG(long bits) {
        // bits is the raw pattern, as Double.doubleToLongBits(1.0) gives it for 1.0.
        return ValuePool.getDouble(bits);
    }

    /** a DECIMAL value */
    public static BigDecimal g(BigDecimal value) {
        return ValuePool.getBigDecimal(value);
    }

    public static String getString(String value) {
        // An equal string from the pool may be returned instead of the argument.
        return ValuePool.getString(value);
    }
}
