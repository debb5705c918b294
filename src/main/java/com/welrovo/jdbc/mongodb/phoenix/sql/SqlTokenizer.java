package com.welrovo.jdbc.mongodb.phoenix.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a driver command (DDMETADATA JDBC 4.0 COLUMNS 'cat' 'sch' NULL ...) into its tokens at
 * white space; a quoted literal is one token, kept with its quotes, and may hold white space and
 * doubled quotes.
 */
public final class SqlTokenizer {

    private SqlTokenizer() {
    }

    public static String[] tokenize(String sql) {
        List<String> tokens = new ArrayList<String>();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int start = i;
            if (c == '\'') {
                i++;
                // A literal with no closing quote runs to the end of the text.
                while (i < n) {
                    if (sql.charAt(i) == '\'') {
                        // A doubled quote is an escaped quote and stays in the token, so 'it''s x'
                        // is one token, quotes included.
                        if (i + 1 < n && sql.charAt(i + 1) == '\'') {
                            i += 2;
                            continue;
                        }
                        // The closing quote ends the token even with no white space after it, so
                        // 'a'b gives 'a' and b.
                        i++;
                        break;
                    }
                    i++;
                }
            } else {
                while (i < n && !Character.isWhitespace(sql.charAt(i))) {
                    i++;
                }
            }
            tokens.add(sql.substring(start, i));
        }
        // Empty or all-blank text gives an empty array.
        return tokens.toArray(new String[tokens.size()]);
    }
}
