package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Formatting names for binary literals in queries, compared by identity with
 * BaseType.getFormatting().
 */
public final class QueryFormatting {
    /**
     * Identity comparison works only because these are BaseType's own string instances.
     */
    public static final String HEX_LITERAL = BaseType.HEX_LITERAL;
    public static final String BASE64_LITERAL = BaseType.BASE64_LITERAL;

    private QueryFormatting() {
    }
}
