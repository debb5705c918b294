package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;

/**
 * Splits a comma separated list of the tree into items (each a list of its token nodes, without
 * the surrounding spaces). The list is the select list for a statement node, the inside of the
 * parentheses for a parenthesised node, or else the node's own children.
 */
public class ArgumentTokenCollector {

    protected LongList items = new LongList();

    protected int collect(SqlNode node, BaseExceptions exceptions) throws SQLException {
        // A new list on each call, so counts never include items from an earlier call.
        items = new LongList();
        if (node == null) {
            return 0;
        }
        if (node.kind == SqlTokenFactory.NODE_ROOT || node.kind == SqlTokenFactory.NODE_STATEMENT
                || node.kind == SqlTokenFactory.NODE_QUERY) {
            SqlNode clause = new SqlNodeSearcher().find(node, SqlTokenFactory.NODE_QUERY, exceptions);
            if (clause == null) {
                return 0;
            }
            // For the select list, items end at FROM or INTO: "select a, f(b, c) from t" gives 2
            // items, "a" and "f(b, c)".
            return collectBetween(clause, "select", true);
        }
        SqlNode first = node.firstChild;
        while (first != null && first.kind == SqlNode.kindSpace) {
            first = first.nextSibling;
        }
        // Spaces before "(" are skipped, so " (a, b)" still splits inside the parentheses.
        if (first != null && "(".equals(first.value)) {
            split(first.nextSibling, true);
        } else {
            split(node.firstChild, false);
        }
        return items.size();
    }

    /** Collects the items that follow the first depth-0 word of clause named word. */
    protected int collectBetween(SqlNode clause, String word, boolean stopAtFrom) {
        int depth = 0;
        for (SqlNode t = clause.firstChild; t != null; t = t.nextSibling) {
            if (t.kind == SqlNode.kindParen) {
                // Depth is counted so that the word inside a parenthesised subquery is not
                // matched.
                depth += "(".equals(t.value) ? 1 : ")".equals(t.value) ? -1 : 0;
            }
            if (depth == 0 && SqlTokenFactory.isWord(t, word)) {
                SqlNode first = t.nextSibling;
                while (first != null && first.kind == SqlNode.kindSpace) {
                    first = first.nextSibling;
                }
                // "values (1, 2)" gives items "1" and "2", ending at the closing ")".
                if (!stopAtFrom && first != null && "(".equals(first.value)) {
                    split(first.nextSibling, true);
                } else {
                    split(t.nextSibling, false);
                }
                break;
            }
        }
        return items.size();
    }

    /** Splits the run starting at node at depth-0 commas; inParens stops at the closing ')'. */
    private void split(SqlNode node, boolean inParens) {
        LongList current = new LongList();
        int depth = 0;
        for (SqlNode t = node; t != null; t = t.nextSibling) {
            if (t.kind == SqlNode.kindParen) {
                if ("(".equals(t.value)) {
                    depth++;
                } else if (")".equals(t.value)) {
                    // A ")" at depth 0 closes the parenthesised list; anything after it is not
                    // collected.
                    if (depth == 0 && inParens) {
                        break;
                    }
                    depth--;
                }
            }
            // FROM or INTO end the list only outside the parenthesised form and only at depth 0.
            if (depth == 0 && !inParens && t.kind == SqlNode.kindIdentifier
                    && (SqlTokenFactory.isWord(t, "from") || SqlTokenFactory.isWord(t, "into"))) {
                break;
            }
            // This relies on the node kinds from NODE_WHERE to NODE_ORDER being numbered without
            // gaps; any of them ends the list.
            if (t.kind >= SqlTokenFactory.NODE_WHERE && t.kind <= SqlTokenFactory.NODE_ORDER) {
                break;
            }
            // A comma inside nested parentheses stays part of its item.
            if (depth == 0 && t.kind == SqlNode.kindComma) {
                addItem(current);
                current = new LongList();
            } else {
                current.add(t);
            }
        }
        // The last item has no comma after it. Empty items are dropped, so "a, , b" gives 2 items.
        addItem(current);
    }

    private void addItem(LongList tokens) {
        while (!tokens.isEmpty() && ((SqlNode) tokens.get(0)).kind == SqlNode.kindSpace) {
            tokens.remove(0);
        }
        while (!tokens.isEmpty() && ((SqlNode) tokens.get(tokens.size() - 1)).kind == SqlNode.kindSpace) {
            tokens.remove(tokens.size() - 1);
        }
        if (!tokens.isEmpty()) {
            items.add(tokens);
        }
    }

    /** The token nodes of item itemNo (0-based). */
    public LongList getTokens(int itemNo) {
        return (LongList) items.get(itemNo);
    }

    /** The token texts of item itemNo (0-based). */
    public LongList getTokenValues(int itemNo) {
        LongList nodes = getTokens(itemNo);
        LongList values = new LongList();
        for (int i = 0; i < nodes.size(); i++) {
            values.add(((SqlNode) nodes.get(i)).value);
        }
        return values;
    }

    /** Replaces the tokens of item itemNo in the tree with one node holding value. */
    public void replaceArgument(int itemNo, String value, BaseExceptions exceptions) throws SQLException {
        // itemNo must be below the count. Items are never empty (addItem), so get(0) always has a
        // node.
        LongList nodes = getTokens(itemNo);
        SqlNode start = (SqlNode) nodes.get(0);
        SqlNode last = (SqlNode) nodes.get(nodes.size() - 1);
        SqlNode replacement = new SqlNode(SqlNode.kindValue, value);
        start.getParent().replaceSubtree(start, last, replacement, exceptions);
        LongList replaced = new LongList();
        replaced.add(replacement);
        // The item now holds only the new node, so later calls on it see the replacement.
        items.set(itemNo, replaced);
    }
}
