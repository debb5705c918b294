package com.welrovo.jdbc.mongodb.phoenix.api.zephyr.type;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.BaseColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;

/**
 * 64-bit floating point type: like DoubleConverter, but text is parsed at full double precision.
 */
public class DoubleConverter2 extends DoubleConverter {

    /** Shared singleton instance of this type. */
    public static final DoubleConverter2 INSTANCE = new DoubleConverter2();

    @Override
    public Double parseDouble(Object o, BaseColumn column, AbstractPhoenixSession session) {
        try {
            // o must be a String; Double.valueOf trims blanks and accepts forms like "1e3", "NaN"
            // and "Infinity". A null o throws NullPointerException, which is not caught.
            return Double.valueOf((String) o);
        } catch (NumberFormatException nfe) {
            // Ignorable columns yield null instead of a syntax error, as in DoubleConverter.
            if (column.canIgnoreError() || column.getNativeType().isErrorIgnorable())
                return null;
            throw ErrorFactory2.fieldSyntaxError(session, column, nfe, null);
        }
    }
}
