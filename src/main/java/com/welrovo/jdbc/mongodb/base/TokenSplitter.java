package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Reads the select list names and the parameter markers per statement. */
public class TokenSplitter {

    /**
     * The name of each select item: its alias (the last word after AS, or a trailing word after
     * an expression), else its text. keepQuotes false strips the quotes of a quoted name.
     */
    public List splitTokens(SqlNode root, boolean keepQuotes, BaseExceptions exceptions) throws SQLException {
        ArgumentCounter counter = new ArgumentCounter();
        int count = counter.countArguments(root, exceptions);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            LongList tokens = counter.getTokens(i);
            SqlNode last = (SqlNode) tokens.get(tokens.size() - 1);
            String name;
            // A trailing word after other tokens is the alias, so "a AS b" and "a b" both give b.
            // "count(x)" ends in ')' and keeps its whole text.
            if (tokens.size() > 1 && last.kind == SqlNode.kindIdentifier) {
                name = last.value;
            } else {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < tokens.size(); j++) {
                    sb.append(((SqlNode) tokens.get(j)).value);
                }
                name = sb.toString();
            }
            // This strips the first and last character of a name opening with ", ` or [, so
            // [total] gives total. Single quotes stay.
            if (!keepQuotes && name.length() > 1 && "\"`[".indexOf(name.charAt(0)) >= 0) {
                name = name.substring(1, name.length() - 1);
            }
            names.add(name);
        }
        return names;
    }

    /** The number of parameter markers in each statement. */
    public List<Integer> getCounts(SqlNode root, BaseExceptions exceptions) throws SQLException {
        List<Integer> counts = new ArrayList<>();
        for (SqlNode stmt = root.getFirstChild(); stmt != null; stmt = stmt.getNextSibling()) {
            if (stmt.kind == SqlTokenFactory.NODE_STATEMENT) {
                // Only 1002 nodes count, so the ';' leaves add no entry. The list order is the
                // statement order.
                counts.add(new LiteralCollector().collectTokens(stmt, exceptions).size());
            }
        }
        return counts;
    }
}
