package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Iterates a SQL tree node and calls visitor based
 * on visitor return.  The visitor returning true
 * descends into the node; false ends the walk.
 */
public final class SqlTreeWalker extends TreeTraversal {

    private static String footprint = "$Revision$";

    /** Whether to descend iterating */
    private boolean descended;

    /**
     * Walks the node, visiting each node before its children.
     *
     * @param node
     * @return always false
     * @throws SQLException
     */
    public boolean walkIterative(SqlNode node) throws SQLException {

        if (node == null) {
            return false;
        }

        depth = 0;
        walk:
        while (true) {

            descended = true;

            // This "while" also determines whether we keep walking the tree
            while (visit(node, depth)) {

                if (node.firstChild == null) {
                    descended = false;  // can't descend, no children
                } else {
                    node = node.firstChild;
                    depth++;
                }

                if (!descended) {
                    // Move up the tree and then over
                    while (node.nextSibling == null && depth != 0) {
                        node = node.parent;
                        depth--;
                    }
                    node = node.nextSibling;
                    // At depth 0 the node is a sibling of the start node, so the start node's
                    // siblings are never visited.
                    if (depth == 0) {
                        return false;   // the tree traversal completed
                    }
                    continue walk;
                }
            }
            return false; // the visitor ended early 
        }
    }

    /** Same as walkIterative. */
    public boolean walk(SqlNode node) throws SQLException {
        return walkIterative(node);
    }
}
