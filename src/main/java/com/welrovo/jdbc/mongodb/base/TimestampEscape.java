package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/** An escape whose text after the keyword is passed on as it stands. */
public class TimestampEscape extends SqlNodeWalker {

    public TimestampEscape(SqlNode node, BaseExceptions exceptions) {
        super(node, exceptions);
    }

    /** The text between the escape keyword and the closing brace, trimmed. */
    public String getEscapeText() throws SQLException {
        StringBuilder sb = new StringBuilder();
        // The children are '{', the keyword, the arguments and '}'; the spaces before the first
        // argument were dropped.
        SqlNode keyword = node.getFirstChild().getNextSibling();
        for (SqlNode c = keyword == null ? null : keyword.getNextSibling(); c != null; c = c.getNextSibling()) {
            // Only a '}' that is the last child is skipped, so an unclosed escape is rendered to
            // its end.
            if (c.getNextSibling() == null && "}".equals(c.value)) {
                break;
            }
            sb.append(formatter.render(c, false, exceptions));
        }
        return sb.toString().trim();
    }
}
