package com.welrovo.jdbc.sforce.phoenix.api.type;

/** Aggregate functions, with the codes the query layer uses for them. */
public enum AggregateFunction {
    /**
     * Codes 71 to 75 do not overlap the expression kind or operator codes.
     */
    COUNT(71), SUM(72), MIN(73), MAX(74), AVG(75);

    private final int code;

    AggregateFunction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Searches linearly; an unknown code gives null.
     */
    public static AggregateFunction forCode(int code) {
        for (AggregateFunction f : values()) {
            if (f.code == code) {
                return f;
            }
        }
        return null;
    }
}
