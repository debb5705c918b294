package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * <p>
 * Walk all of the children recursively, visiting each child after its own children
 */
public final class ChildWalker extends TreeTraversal {

    private static String footprint = "$Revision$";

    /**
     * Walks the children of a certain node and calls the visitor
     *
     * @param node the root node to recurse for children
     * @return false if the visitor stopped the walk
     * @throws SQLException
     */
    public boolean walkChildren(SqlNode node) throws SQLException {

        boolean continueWalking = true;
        SqlNode child;

        // Children are visited at one more than the depth at the call.
        this.depth++;
        if (node != null && continueWalking) {

            child = node.getFirstChild();
            while (child != null && continueWalking) {
                continueWalking = walkChildren(child) && visit(child, depth);
                child = child.getNextSibling();
            }
        }
        this.depth--;
        return continueWalking;
    }
}
