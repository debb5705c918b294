package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * Reads an argument of a driver metadata command as QuoteUtil wrote it: NULL is a missing value,
 * a quoted literal its text with doubled quotes made single; any other token stands for itself.
 */
public final class TokenUtil {

    private TokenUtil() {
    }

    public static String parseValue(String token) {
        // NULL is matched ignoring case, so null and Null also mean a missing value.
        if (token == null || QuoteUtil.NULL_TOKEN.equalsIgnoreCase(token)) {
            return null;
        }
        // At least two characters are needed, so a lone quote is returned as it is. For example
        // 'it''s' gives it's.
        if (token.length() >= 2 && token.charAt(0) == '\'' && token.charAt(token.length() - 1) == '\'') {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        return token;
    }
}
