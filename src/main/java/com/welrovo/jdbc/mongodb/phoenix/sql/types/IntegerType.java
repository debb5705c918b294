package com.welrovo.jdbc.mongodb.phoenix.sql.types;

import java.math.BigDecimal;

import org.hsqldb.types.NumberType;

/**
 * A numeric type (TINYINT ... BIGINT, DECIMAL, NUMERIC, DOUBLE) with its precision and scale.
 */
public class IntegerType extends Collator {

    /**
     * BigDecimal bounds of int and long, for range checks of exact numbers.
     */
    public static final BigDecimal MAX_INT_DECIMAL = NumberType.MAX_INT;
    public static final BigDecimal MIN_INT_DECIMAL = NumberType.MIN_INT;
    public static final BigDecimal MAX_LONG_DECIMAL = NumberType.MAX_LONG;
    public static final BigDecimal MIN_LONG_DECIMAL = NumberType.MIN_LONG;

    /**
     * True until set; only matters for numbers matched as text.
     */
    private boolean caseSensitive = true;
    /**
     * Null until setCollator is called.
     */
    private Collator collator;

    /**
     * Same as the four-argument form with native type id 0.
     */
    public IntegerType(int sqlType, long precision, int scale) {
        this(sqlType, precision, scale, 0);
    }

    public IntegerType(int sqlType, long precision, int scale, int nativeTypeId) {
        super(NumberType.getNumberType(engineCode(sqlType), precision, scale), nativeTypeId);
    }

    /**
     * Numbers whose native form is text are matched as text: case sensitivity and the collator
     * of that text.
     */
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isTextCaseSensitive() {
        return caseSensitive;
    }

    public void setCollator(Collator collator) {
        this.collator = collator;
    }

    public Collator getCollator() {
        return collator;
    }
}
