/*
 * Reports whether anything other than a keyword, space or parenthesis follows a negation in a
 * parse tree. isComplex resets both flags and registers itself as the visitor of a SqlTreeWalker,
 * which visits each node before its children. It then returns the complex flag that visit sets
 * during the walk.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

// Checks whether a "not" is followed by anything other than keywords, spaces or parentheses
final class ComplexityChecker implements BaseSQLTreeTraversalVisitor {

    private static String footprint = "$Revision$";

    private boolean complex = false;
    private boolean sawNot = false;
    private BaseExceptions exceptions;

    public boolean isComplex(SqlNode node, BaseExceptions exceptions) throws SQLException {
        complex = false;
        sawNot = false;
        SqlTreeWalker walker = new SqlTreeWalker();
        this.exceptions = exceptions;
        walker.setExceptions(exceptions);
        walker.setVisitor(this);
        walker.walkIterative(node);
        return complex;
    }

    @Override
    public boolean visit(SqlNode node, int depth) throws SQLException {
        if (node.kind == SqlNode.kindNot) {
            sawNot = true;
        } else if (sawNot && node.kind != SqlNode.kindKeyword
                && node.kind != SqlNode.kindSpace
                && node.kind != SqlNode.kindParen) {
            complex = true;
            // Returning false ends the walk at the first such node. sawNot is never cleared during
            // a walk, so any node visited after the first not counts, not only its siblings.
            return false;
        }
        return true;
    }
}
