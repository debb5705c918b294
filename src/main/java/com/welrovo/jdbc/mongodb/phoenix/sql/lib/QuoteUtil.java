package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import org.hsqldb.lib.StringConverter;

/**
 * Writes the arguments of a driver metadata command (DDMETADATA ...): a value as an SQL string
 * literal, embedded quotes doubled, and a missing value as NULL. TokenUtil.parseValue reads them
 * back.
 */
public final class QuoteUtil {

    public static final String NULL_TOKEN = "NULL";

    private QuoteUtil() {
    }

    public static String quote(String value) {
        // For example it's becomes 'it''s'; null becomes NULL without quotes, so the text "NULL"
        // comes out as 'NULL' and stays apart from it.
        return value == null ? NULL_TOKEN : StringConverter.toQuotedString(value, '\'', true);
    }
}
