package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

/**
 * Reads a call escape, {call name(args)} or {? = call name(args)}: the procedure name and the
 * text of its arguments.
 */
public class ColumnPathBuilder extends SqlNodeWalker {

    private final StringBuilder path = new StringBuilder();
    private final StringBuilder arguments = new StringBuilder();

    /**
     * Walks the children once. Tokens before the "call" word are dropped, along with the word
     * itself, so "{", "?" and "=" never reach the output. Tokens between "call" and the first "("
     * form the path. Tokens inside the outer parentheses form the arguments.
     */
    public ColumnPathBuilder(SqlNode node, BaseExceptions exceptions) throws SQLException {
        super(node, exceptions);
        boolean afterCall = false;
        int depth = 0;
        for (SqlNode c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            // Every child is rendered, including the ones that are then dropped.
            String text = formatter.render(c, false, exceptions);
            if (!afterCall) {
                afterCall = SqlTokenFactory.isWord(c, "call");
            } else if (depth == 0 && "(".equals(c.value)) {
                // The outer "(" opens the argument list and is not kept in arguments.
                depth = 1;
            } else if (depth == 0) {
                // "}" and spaces are left out, so "{call a.b }" gives the path "a.b". Once the
                // argument list closes, depth is 0 again and any later token lands here too.
                if (!"}".equals(c.value) && c.kind != SqlNode.kindSpace) {
                    path.append(text);
                }
            } else {
                // Nested parentheses are counted and kept. "f(a, g(b))" gives the arguments "a,
                // g(b)".
                if ("(".equals(c.value)) {
                    depth++;
                } else if (")".equals(c.value) && --depth == 0) {
                    continue;
                }
                arguments.append(text);
            }
        }
    }

    /** The procedure name, with its qualifiers. */
    public String buildPath() {
        // Empty when the node has no "call" word.
        return path.toString();
    }

    /** The text between the parentheses of the call. */
    public String getArguments() {
        // Trimmed, so "( x , y )" gives "x , y", and an empty list gives "".
        return arguments.toString().trim();
    }
}
