package com.welrovo.jdbc.sforce.phoenix.api.type;

import java.math.BigDecimal;

/** Makes the values that readers hand to the SQL layer. */
public final class ValueFactory {
    /**
     * One shared boxed zero.
     */
    public static final Double ZERO_DOUBLE = 0.0d;

    private ValueFactory() {
    }

    public static Integer boxInt(int v) {
        return v;
    }

    public static Long boxLong(long v) {
        return v;
    }

    public static Integer toInteger(int v) {
        return v;
    }

    /** Decimals are kept without trailing zeros beyond the scale they came with. */
    public static BigDecimal createDecimal(BigDecimal v) {
        // The value passes through as given, scale included.
        return v;
    }

    public static BytesValue createBytes(byte[] bytes) {
        // Null bytes give null, not an empty value.
        return bytes == null ? null : new BytesValue(bytes);
    }

    public static TimestampValue createTimestamp(long epochSeconds, int nanos) {
        // Zone offset 0.
        return new TimestampValue(epochSeconds, nanos, 0);
    }

    public static TimestampValue makeTimestamp(long epochSeconds, int nanos, int zoneSeconds) {
        return new TimestampValue(epochSeconds, nanos, zoneSeconds);
    }

    public static TimeValue makeTime(int secondsOfDay, int nanos, int zoneSeconds) {
        return new TimeValue(secondsOfDay, nanos, zoneSeconds);
    }

    /** Text in Unicode normal form C, so equal texts compare equal. */
    public static String normalize(String raw) {
        // Null passes through. For example, e followed by a combining acute accent becomes the
        // single precomposed é.
        return raw == null ? null : java.text.Normalizer.normalize(raw, java.text.Normalizer.Form.NFC);
    }
}
