/*
 * Converts between BigDecimal and the two-long bit layout of BSON decimal128. The public
 * constructor rounds the value, fits its exponent into range and packs sign, biased exponent and
 * coefficient into high and low. bigDecimalValue unpacks them again. fromReturnedBytes goes
 * through the private constructor, so bytes from the server are decoded as they are, without
 * rounding or clamping.
 */
package com.welrovo.jdbc.mongodb.adapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * BSON decimal128 value (IEEE 754-2008 decimal128, binary integer decimal encoding): a 113-bit
 * coefficient, a 14-bit biased exponent and a sign, held as two 64-bit halves.
 */
public class MongoDBDecimal128 {

    /**
     * The stored exponent is exponent + 6176, so MIN_EXPONENT becomes 0 and MAX_EXPONENT becomes
     * 12287, which fits in 14 bits.
     */
    private static final int EXPONENT_BIAS = 6176;
    private static final int MIN_EXPONENT = -6176;
    private static final int MAX_EXPONENT = 6111;
    /**
     * 34 digits is the most a decimal128 coefficient can hold; a longer value is rounded half-even
     * here.
     */
    private static final MathContext PRECISION = new MathContext(34, RoundingMode.HALF_EVEN);
    private static final long INFINITY_OR_NAN = 0x7800000000000000L;
    private static final long LARGE_FORM = 0x6000000000000000L;
    /**
     * 49 coefficient bits in high plus the 64 bits of low give the 113-bit coefficient.
     */
    private static final long COEFFICIENT_HIGH_MASK = 0x1FFFFFFFFFFFFL;
    private static final BigInteger LOW_MASK = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    private final long high;
    private final long low;

    public MongoDBDecimal128(BigDecimal value) {
        BigDecimal v = value.round(PRECISION);
        int exponent = -v.scale();
        if (exponent < MIN_EXPONENT) {
            // Drops digits below 10^-6176, so 1E-6180 becomes 0E-6176 instead of failing.
            v = v.setScale(-MIN_EXPONENT, RoundingMode.HALF_EVEN);
            exponent = -v.scale();
        }
        if (exponent > MAX_EXPONENT) {
            // clamp: move the exponent into range by padding the coefficient with zeros
            int diff = exponent - MAX_EXPONENT;
            // Example: coefficient 12 with exponent 6113 gives diff 2 and 2 + 2 digits, so it
            // becomes 1200 with exponent 6111. Zero always fits.
            if (v.precision() + diff > 34 && v.signum() != 0) {
                throw new ArithmeticException("Value out of range for decimal128: " + value);
            }
            // Raising the scale only appends zeros, so no rounding mode is needed.
            v = v.setScale(-MAX_EXPONENT);
            exponent = MAX_EXPONENT;
        }
        BigInteger coefficient = v.unscaledValue().abs();
        long h = coefficient.shiftRight(64).longValue() & COEFFICIENT_HIGH_MASK;
        // The exponent field sits at bits 49 to 62 of high.
        h |= ((long) (exponent + EXPONENT_BIAS)) << 49;
        if (v.signum() < 0) {
            // BigDecimal has no negative zero, so a zero is always stored with a clear sign bit.
            h |= Long.MIN_VALUE;
        }
        this.high = h;
        this.low = coefficient.and(LOW_MASK).longValue();
    }

    private MongoDBDecimal128(long high, long low) {
        this.high = high;
        this.low = low;
    }

    public long getHigh() {
        return high;
    }

    public long getLow() {
        return low;
    }

    public BigDecimal bigDecimalValue() {
        // Both Infinity and NaN set all four of these combination bits.
        if ((high & INFINITY_OR_NAN) == INFINITY_OR_NAN) {
            throw new NumberFormatException("decimal128 Infinity or NaN has no BigDecimal value");
        }
        int exponent;
        BigInteger coefficient;
        if ((high & LARGE_FORM) == LARGE_FORM) {
            // coefficients of this form exceed 10^34 - 1, which makes them non-canonical zeros
            exponent = (int) ((high >>> 47) & 0x3FFF) - EXPONENT_BIAS;
            coefficient = BigInteger.ZERO;
        } else {
            exponent = (int) ((high >>> 49) & 0x3FFF) - EXPONENT_BIAS;
            coefficient = BigInteger.valueOf(high & COEFFICIENT_HIGH_MASK).shiftLeft(64)
                    .or(BigInteger.valueOf(low).and(LOW_MASK));
        }
        BigDecimal result = new BigDecimal(coefficient, -exponent);
        return high < 0 ? result.negate() : result;
    }

    /**
     * Decodes the 16 little-endian bytes of a decimal128 value at offset, as the server returns
     * them (low 64 bits first).
     */
    public static BigDecimal fromReturnedBytes(byte[] buffer, int offset) {
        // The last 8 bytes hold high, the first 8 hold low.
        return new MongoDBDecimal128(readLong(buffer, offset + 8), readLong(buffer, offset)).bigDecimalValue();
    }

    private static long readLong(byte[] b, int offset) {
        long v = 0;
        // Reads from byte 7 down, so the byte at offset ends up least significant.
        for (int i = 7; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xFF);
        }
        return v;
    }

    @Override
    public String toString() {
        // Throws NumberFormatException for Infinity or NaN.
        return bigDecimalValue().toString();
    }
}
