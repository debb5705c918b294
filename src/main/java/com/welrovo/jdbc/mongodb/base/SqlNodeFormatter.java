package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.UtilStringStream;

import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * Render the SQL parse tree as an SQL string
 *
 */
public class SqlNodeFormatter implements BaseSQLTreeTraversalVisitor {

    private static String footprint = "$Revision$";

    private StringBuilder sqlBuilder;
    private UtilStringStream stream;
    private CharsetConverter streamPosition;
    private boolean firstWordOnly;
    private boolean emptyResultMode; // forces no rows to be returned

    // Depth at which the "where 0 = 1" clause was inserted, -1 while output is active
    int whereDepth = -1;
    private BaseExceptions exceptions;

    /**
     * Get a string representation, optionally for just the first word
     *
     * @param topNode the top level node
     * @param firstWordOnly if true, only return the first word in the string
     * @throws SQLException
     */
    public String render(SqlNode topNode, boolean firstWordOnly, BaseExceptions exceptions) throws SQLException {

        SqlTreeWalker walker = new SqlTreeWalker();
        String firstWord;
        String secondWord;

        this.firstWordOnly = firstWordOnly;
        sqlBuilder = new StringBuilder();

        walker.setExceptions(exceptions);
        walker.setVisitor(this);
        walker.walkIterative(topNode);

        try {
            if (this.firstWordOnly) {
                StringTokenizer tokens;

                // Splitting on whitespace and '(' turns "SELECT*x" into "SELECT*x", which
                // startsWith then maps to "select". A CREATE verb is joined to the next word, for
                // example "create table".
                tokens = new StringTokenizer(sqlBuilder.toString(), " \t\n\r\f(");
                firstWord = tokens.nextToken();
                if (firstWord.toUpperCase().startsWith("SELECT")) {
                    firstWord = "select";
                } else if (firstWord.toUpperCase().startsWith("CREATE")) {
                    secondWord = tokens.nextToken();
                    firstWord = firstWord + ' ' + secondWord;
                }
                return firstWord;
            } else {
                return sqlBuilder.toString();
            }
        } catch (Exception e) {
            throw exceptions.createByCode(6018);
        }
    }

    /**
     * Render a sql node out to a stream
     *
     * @param topNode SqlNode representing the node
     * @param stream the stream
     * @throws SQLException
     */
    public void renderTo(SqlNode topNode, UtilStringStream stream, CharsetConverter converter, BaseExceptions exceptions) throws SQLException {

        SqlTreeWalker walker = new SqlTreeWalker();
        this.stream = stream;
        this.streamPosition = converter;
        this.sqlBuilder = null;
        this.firstWordOnly = false;
        this.exceptions = exceptions;

        walker.setExceptions(exceptions);
        walker.setVisitor(this);
        walker.walkIterative(topNode);
    }

    /**
     * Renders the tree with a "where 0 = 1" clause so that no rows are returned.
     */
    public String renderEmpty(SqlNode topNode, BaseExceptions exceptions) throws SQLException {
        // The flag is cleared again once the call returns.
        emptyResultMode = true;
        try {
            return this.render(topNode, false, exceptions);
        } finally {
            emptyResultMode = false;
            whereDepth = -1;
        }
    }

    /**
     * Appends the text of each visited node.
     */
    @Override
    public boolean visit(SqlNode testNode, int depth) throws SQLException {

        boolean continueWalking = true;

        if (emptyResultMode) {

            // Need to set a false where clause to prevent the select from returning data
            if (testNode.kind == SqlNode.kindEmptyWhere && whereDepth == -1) {
                if (this.sqlBuilder != null) {
                    sqlBuilder.append(" where 0 = 1 ");
                } else {
                    try {
                        this.stream.streamTo(" where 0 = 1 ", this.streamPosition);
                    } catch (Exception e) {
                        // Exceptions that are not SQLExceptions are translated through exceptions.
                        if (!(e instanceof SQLException)) {
                            throw exceptions.translate(e);
                        }
                        throw (SQLException) e;
                    }
                }
                whereDepth = depth;
            } else {
                if (whereDepth >= depth) {
                    whereDepth = -1;
                }
                if (whereDepth == -1) {
                    if (testNode.value != null) {
                        sqlBuilder.append(testNode.value);
                    }
                }
            }
        } else {
            if (testNode.value != null) {
                if (this.sqlBuilder != null) {
                    sqlBuilder.append(testNode.value);
                } else {
                    try {
                        this.stream.streamTo(testNode.value, this.streamPosition);
                    } catch (Exception e) {
                        if (!(e instanceof SQLException)) {
                            throw exceptions.translate(e);
                        }
                        throw (SQLException) e;
                    }
                }
            }
        }

        // Call stop after the initial verb is processed
        if (this.firstWordOnly) {
            // Spaces, "create" and "(" do not end the walk, so "create table" keeps both words
            // before stopping.
            if (testNode.value != null
                    && testNode.kind != SqlNode.kindSpace
                    && !testNode.value.equalsIgnoreCase("create")
                    && !testNode.value.equalsIgnoreCase("(")) {
                continueWalking = false;
            }
        }
        return continueWalking;
    }

}
