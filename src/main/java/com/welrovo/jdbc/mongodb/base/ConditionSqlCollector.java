/*
 * Finds the condition nodes below a given node and builds, for each one, SQL strings of the form
 * "select <operand> <from text>" for the other operands of its comparison. visit fills
 * collectedConditions during a ChildWalker pass, and the loop then reads that list by index. The
 * first child of the condition's kindEnd ancestor decides how operands are located.
 * renderColumnSql turns each operand into a string by climbing to the enclosing kindFrom node. The
 * result holds one list per condition, or null when collection is aborted or an SQLException
 * occurs.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;

final class ConditionSqlCollector implements BaseSQLTreeTraversalVisitor {

    private static String footprint = "$Revision$";

    private LongList collectedConditions = new LongList();
    private BaseExceptions exceptions;

    LongList collectConditionSql(SqlNode sqlNode, BaseExceptions exceptions) {

        try{

            // Collects the condition nodes below the given node
            this.exceptions = exceptions;

            // ChildWalker visits only the descendants of sqlNode, each after its own children. The
            // root is never collected, and nested conditions are collected before the conditions
            // that enclose them.
            ChildWalker walker = new ChildWalker();
            walker.setExceptions(exceptions);
            walker.setVisitor(this);
            walker.walkChildren(sqlNode);

            // For each condition, builds a list of select statements for its operands
            String col, asql;
            LongList ret = new LongList();
            boolean stillBuilding = true;
            LongList li;
            SqlNode whereList;
            SqlNode n, where, tempNode2;
            for (int i = 0, limit = collectedConditions.size(); i < limit && stillBuilding; i++) {

                li = new LongList();
                // The list is added before it is filled, so every condition gets an entry even
                // when nothing renders. With the default case the entry is an empty list, and ret
                // stays index-aligned with collectedConditions.
                ret.add(li);
                where = n = (SqlNode) collectedConditions.get(i);

                while (n != null && n.kind != SqlNode.kindEnd) {
                    n = n.getParent();
                }

                // A condition with no kindEnd ancestor aborts the whole collection, and the method
                // returns null rather than the partial lists.
                if (n == null) {
                    stillBuilding = false;
                    break;
                }

                whereList = n.getFirstChild();

                switch (whereList.kind) {
                    case SqlNode.kindColumnCompare:
                        n = where;
                        // The condition must have a kindComparison ancestor, because each step
                        // dereferences the parent it reaches.
                        do {
                            n = n.getParent();
                        } while (n.kind != SqlNode.kindComparison);

                        // The operand is taken from the other side of the operator. With children
                        // [a, =, b], a comparison at b has no next sibling, so a is used. A
                        // comparison at a skips "=" and uses b.
                        if (n.getNextSibling() == null) {
                            tempNode2 = n.getParent().getFirstChild();
                        } else {
                            tempNode2 = n.getNextSibling().getNextSibling();
                        }

                        col = renderColumnSql(tempNode2) ;
                        // Only this case aborts everything on an unrenderable operand; the other
                        // cases just leave it out.
                        if (col == null) {
                            stillBuilding = false;
                        } else {
                            li.add(col);
                        }
                        break;

                    case SqlNode.kindLikeCompare:
                        // A like comparison always starts its list with the "charish" marker,
                        // followed by at most one rendered operand.
                        li.add("charish");
                        n = where;
                        do {
                            n = n.getParent();
                        } while (n.kind != SqlNode.kindComparison);

                        tempNode2 = null;
                        // A following "like" puts the pattern two nodes on, and "not like" puts it
                        // three on. Otherwise the comparison is the pattern side, and the operand
                        // is the parent's first child.
                        if (n.getNextSibling() != null
                                && (n.getNextSibling().value.equalsIgnoreCase("like")
                                || n.getNextSibling().value.equalsIgnoreCase("not"))) {

                            if (n.getNextSibling().value.equalsIgnoreCase("not")) {
                                tempNode2 = n.getNextSibling().getNextSibling().getNextSibling();
                            } else {
                                tempNode2 = n.getNextSibling().getNextSibling();
                            }
                        } else {

                            tempNode2 = n.getParent().getFirstChild();
                        }

                        col = renderColumnSql(tempNode2);
                        if (col != null) {
                            li.add(col);
                        }
                        break;

                    case SqlNode.kindInCompare: {
                        SqlNode tmp2 = whereList;
                        boolean renderFirstCol = false;
                        boolean stillChecking = false;

                        n = where;
                        do {
                            n = n.getParent();
                        } while (n.kind != SqlNode.kindComparison);

                        // Both branches set stillChecking, so the value list is always scanned.
                        // renderFirstCol is set only when no "in" or "not" follows the comparison,
                        // and then the left operand is rendered as well.
                        if (n.getNextSibling() != null
                                && (n.getNextSibling().value.equalsIgnoreCase("in")
                                || n.getNextSibling().value.equalsIgnoreCase("not"))) {

                            stillChecking = true;
                        } else {
                            stillChecking = true;
                            renderFirstCol = true;
                        }

                        asql = "";

                        if (renderFirstCol) {

                            // operands containing parameter markers are skipped
                            col = renderColumnSql(tmp2.getFirstChild());
                            if (col != null && col.indexOf('?') == -1) {
                                li.add(col);
                            } else {
                                stillChecking = true;
                            }
                        }

                        if (stillChecking) {

                            // Skip over "in" or "not in" to the value list
                            if (tmp2.getFirstChild().getNextSibling().value.equalsIgnoreCase("not")) {

                                // For "x not in (...)" the list node is three siblings after x;
                                // for "x in (...)" it is two.
                                tmp2 = tmp2.getFirstChild().getNextSibling()
                                        .getNextSibling().getNextSibling();
                            } else {

                                tmp2 = tmp2.getFirstChild().getNextSibling().getNextSibling();
                            }
                            tmp2 = tmp2.getFirstChild().getNextSibling(); // first element of the list

                            // Use the first list element without parameter markers
                            while (stillChecking && tmp2.getNextSibling() != null) {
                                // Commas are not rendered. The loop requires a next sibling, so
                                // the last node in the run is never examined.
                                if (tmp2.kind != SqlNode.kindComma) {
                                    col = renderColumnSql(tmp2);
                                    if (col != null && col.indexOf('?') == -1) {
                                        // Only the first element that renders without '?' is
                                        // added; clearing stillChecking ends the scan.
                                        stillChecking = false;
                                        li.add(col);
                                    }
                                }
                                tmp2 = tmp2.getNextSibling();
                            }
                        }
                        break;
                    }

                    case SqlNode.kindRangeCompare: {
                        // 1: render the operand, 0: skip it
                        int renderFirstCol = 0, renderLastCol = 0, renderMiddleCol = 0;
                        SqlNode tmp3;
                        SqlNode operand;

                        n = where;
                        do {
                            n = n.getParent();
                        } while (n.kind != SqlNode.kindComparison);

                        // Each branch renders the two operands other than the one holding the
                        // condition. For [x, between, 1, and, 10], a comparison at 10 is the last
                        // sibling, so x and 1 are rendered. A comparison at x is the first child,
                        // so 1 and 10 are rendered. Any other position is the lower bound, so x
                        // and 10 are rendered.
                        if (n.getNextSibling() == null) {
                            renderFirstCol = 1;
                            renderMiddleCol = 1;
                            renderLastCol = 0;
                        } else if (n == n.getParent().getFirstChild()) {
                            renderFirstCol = 0;
                            renderMiddleCol = 1;
                            renderLastCol = 1;
                        } else {
                            renderFirstCol = 1;
                            renderMiddleCol = 0;
                            renderLastCol = 1;
                        }

                        tmp3 = n.getParent();
                        if (renderFirstCol != 0) {
                            col = renderColumnSql(tmp3.getFirstChild());
                            if (col != null) {
                                li.add(col);
                            }
                        }

                        if (renderMiddleCol != 0) {
                            operand = tmp3.getFirstChild().getNextSibling().getNextSibling();
                            // With "not between", the lower bound is one node further on. An
                            // operand that still isn't a kindComparison is left out.
                            if (operand.kind != SqlNode.kindComparison) {
                                operand = operand.getNextSibling();
                            }
                            if (operand.kind == SqlNode.kindComparison) {
                                col = renderColumnSql(operand);
                            } else {
                                col = null;
                            }

                            if (col != null) {
                                li.add(col);
                            }
                        }

                        if (renderLastCol != 0) {
                            operand = tmp3.getFirstChild().getNextSibling().getNextSibling().getNextSibling();
                            // If the node is not "and" (shifted by "not"), it moves one step. A
                            // further step then reaches the upper bound.
                            if (operand.value == null || !operand.value.equalsIgnoreCase("and")) {
                                operand = operand.getNextSibling();
                            }
                            operand = operand.getNextSibling();
                            if (operand.kind == SqlNode.kindComparison) {
                                col = renderColumnSql(operand);
                            } else {
                                col = null;
                            }

                            if (col != null) {
                                li.add(col);
                            }
                        }
                        break;
                    }

                    default:
                        break;

                }
            }

            // Clearing stillBuilding discards every list built so far.
            if (!stillBuilding) {
                return null;
            }

            return ret;

        } catch (SQLException se) {
            return null;
        }
    }

    // Builds "select <operand> <from clause>" for an operand
    private String renderColumnSql(SqlNode selectFrom) {
        try {
            SqlNode selectNode;
            SqlNodeFormatter formatter;

            selectNode = selectFrom.getFirstChild();
            StringBuilder b;
            // When the operand is a function whose first grandchild is a subquery, that subquery
            // is rendered on its own with "where 0 = 1", and no from text is appended.
            if (selectNode.kind == SqlNode.kindFunction) {
                selectNode = selectNode.getFirstChild().getFirstChild();
                if (selectNode != null
                        && selectNode.kind == SqlNode.kindSubquery) {
                    formatter = new SqlNodeFormatter();
                    return formatter.renderEmpty(selectNode, exceptions);
                }
            }

            b = new StringBuilder("select ");
            formatter = new SqlNodeFormatter();
            b.append(formatter.render(selectFrom, false, exceptions));
            b.append(' ');

            // move up to the from clause
            do {
                // An operand with no kindFrom ancestor yields null.
                selectFrom = selectFrom.getParent();
            } while (selectFrom != null && selectFrom.kind != SqlNode.kindFrom);

            if (selectFrom == null) {
                return null;
            } else {

                // The appended text is rendered from the node two siblings after the from node's
                // first grandchild.
                selectFrom = selectFrom.getFirstChild().getFirstChild().getNextSibling().getNextSibling();
                b.append(formatter.render(selectFrom, false, exceptions));
                return b.toString();
            }
        } catch (SQLException se) {
            // Rendering failures also yield null, which callers treat as an unrenderable operand.
            return null;
        }
    }

    @Override
    public boolean visit(SqlNode node, int depth) throws SQLException {

        // Collect all condition nodes
        if (node != null) {
            if (node.kind == SqlNode.kindCondition) {
                collectedConditions.add(node);
            }
        }
        // Always returning true lets ChildWalker cover every descendant, so no condition is
        // missed.
        return true;
    }
}
