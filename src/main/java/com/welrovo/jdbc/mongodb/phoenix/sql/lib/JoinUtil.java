package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import org.hsqldb.lib.StringUtil;

/**
 * Joins strings into one list, as the engine writes its lists.
 */
public final class JoinUtil {

    private JoinUtil() {
    }

    /**
     * @param items     the strings
     * @param separator put between two items
     * @param quote     put before and after each item
     */
    public static String join(String[] items, String separator, String quote) {
        // For example items {"a", "b"}, separator "," and quote "'" give 'a','b'.
        return StringUtil.getList(items, separator, quote);
    }
}
