package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Converts the escape nodes of the tree ({d ...}, {ts ...}, {fn ...}, {call ...}, ...) through the
 * connection's NativeExtension, innermost first. An escape the extension renders (non-null text)
 * becomes one node with that text; one it does not render stays as written.
 */
public class WhereClauseRewriter {

    public void rewrite(SqlNode root, NativeExtension connection, BaseExceptions exceptions) throws SQLException {
        if (root == null) {
            return;
        }
        // Set before the walk so that parseEscape reports errors through the caller's exceptions.
        connection.setExceptions(exceptions);
        rewriteNode(root, connection);
    }

    private void rewriteNode(SqlNode node, NativeExtension connection) throws SQLException {
        // Children come first, so an inner escape is already a text node when its outer escape is
        // parsed.
        for (SqlNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            rewriteNode(child, connection);
        }
        // Only kinds in the escape range are rewritten, and only while they still have children.
        if (node.kind >= EscapeContext.ESCAPE_NOOP_1 && node.kind <= EscapeContext.ESCAPE_TIMESTAMP
                && node.getFirstChild() != null) {
            connection.parseEscape(node, null);
            String text = connection.getEscapedSql();
            if (text != null) {
                // The node keeps its kind and carries the rendered text as its value.
                node.clearChildren();
                node.value = text;
            }
        }
    }
}
