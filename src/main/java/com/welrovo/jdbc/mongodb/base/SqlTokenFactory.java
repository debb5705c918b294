/*
 * Turns SQL text into a SqlNode tree in three passes: lex cuts the text into leaf tokens,
 * groupEscapes folds each brace escape into one node, and tokenize splits the result at top-level
 * ';' and has buildClause give each statement its typed clause node. build must come before
 * tokenize: it supplies the SqlStatement that receives each WHERE group node. containsQuestionMark
 * is set during tokenizing, so read it only afterwards.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;

import java.sql.SQLException;

/**
 * Splits SQL text into a tree of SqlNodes that keeps every character of the text, so the
 * formatter gives the text back. The root (1001) holds one 1002 node per statement (split at
 * ';'); each holds one clause node: 1003 SELECT, 1004 INSERT/UPDATE/DELETE, 1006 call escape
 * (child 8209 for {call}, 8210 for {? = call}), 1005 anything else. Under the clause the WHERE,
 * OFFSET, LIMIT, GROUP BY and ORDER BY clauses are grouped into 1009, 1010, 1011, 1012, 1013
 * nodes (a SELECT without WHERE gets an empty 1009 node); all other tokens are leaves.
 */
public class SqlTokenFactory {

    static final int NODE_ROOT = 1001;
    static final int NODE_STATEMENT = 1002;
    static final int NODE_QUERY = 1003;
    static final int NODE_UPDATE = 1004;
    static final int NODE_OTHER = 1005;
    static final int NODE_CALL_ESCAPE = 1006;
    static final int NODE_WHERE = 1009;
    static final int NODE_OFFSET = 1010;
    static final int NODE_LIMIT = 1011;
    static final int NODE_GROUP = 1012;
    static final int NODE_ORDER = 1013;
    /**
     * This kind is given to each '?' token by lex.
     */
    static final int NODE_PARAM = 1018;
    /**
     * These reuse escape kinds, so buildClause can see that a statement begins with a call escape
     * node made by groupEscapes.
     */
    static final int NODE_CALL = EscapeContext.ESCAPE_LITERAL_A;
    static final int NODE_CALL_RETURN = EscapeContext.ESCAPE_LITERAL_B;

    private final NativeExtension connection;
    private final int flags;
    private final boolean scrollable;
    /**
     * This stays null until build is called; while it is null, WHERE groups are built but not
     * reported.
     */
    private SqlStatement statement;
    private BaseExceptions exceptions;

    /**
     * groupEscapes sets this true whenever it meets any '{' token, whether or not the keyword is
     * known; nothing in this class sets it back to false.
     */
    boolean containsQuestionMark;
    LongList conditionPairs;

    public SqlTokenFactory(NativeExtension connection, int flags, boolean scrollable) {
        this.connection = connection;
        this.flags = flags;
        this.scrollable = scrollable;
    }

    public void build(SqlStatement statement, BaseExceptions exceptions) {
        this.statement = statement;
        this.exceptions = exceptions;
    }

    /** Splits text into leaf tokens. */
    static LongList lex(String sql, char quote) throws SQLException {
        // Each pass of the loop consumes at least one character and adds one token holding exactly
        // that text, so the tokens joined together give back the input.
        LongList tokens = new LongList();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            int kind;
            if (Character.isWhitespace(c)) {
                while (i < n && Character.isWhitespace(sql.charAt(i))) i++;
                kind = SqlNode.kindSpace;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') i++;
                kind = SqlNode.kindSpace;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                // A block comment with no closing mark takes the rest of the text instead of
                // failing.
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                kind = SqlNode.kindSpace;
            } else if (c == '\'' || c == quote || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                i++;
                while (i < n) {
                    if (sql.charAt(i) == close) {
                        if (i + 1 < n && sql.charAt(i + 1) == close && close != ']') {
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    i++;
                }
                if (i >= n) {
                    // If the text ends before the closing character, SQL state 42000 is thrown
                    // with the quote's start offset.
                    throw new SQLException("Unterminated quoted text at position " + start, "42000");
                }
                i++;
                // Only single quotes give a value token; the other quote kinds give identifier
                // tokens whose text keeps the quote characters.
                kind = c == '\'' ? SqlNode.kindValue : SqlNode.kindIdentifier;
            } else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@') {
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#@".indexOf(sql.charAt(i)) >= 0)) i++;
                kind = SqlNode.kindIdentifier;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
                kind = SqlNode.kindValue;
            } else if (c == '?') {
                i++;
                kind = NODE_PARAM;
            } else if (c == ',') {
                i++;
                kind = SqlNode.kindComma;
            } else if (c == '(' || c == ')' || c == '{' || c == '}' || c == ';') {
                i++;
                kind = SqlNode.kindParen;
            } else {
                i++;
                while (i < n && "<>=!|".indexOf(sql.charAt(i)) >= 0 && "<>=!|".indexOf(c) >= 0) i++;
                kind = SqlNode.kindOperator;
            }
            tokens.add(new SqlNode(kind, sql.substring(start, i)));
        }
        return tokens;
    }

    static boolean isWord(SqlNode node, String word) {
        // Because quoted identifiers keep their quotes, a quoted "select" never matches.
        return node != null && node.kind == SqlNode.kindIdentifier && word.equalsIgnoreCase(node.value);
    }

    /** The escape kind that an escape keyword ("d", "ts", "fn", "call", ...) starts, else 0. */
    static int escapeKind(String keyword) {
        switch (keyword.toLowerCase()) {
            case "t": return EscapeContext.ESCAPE_NOOP_1;
            case "d": return EscapeContext.ESCAPE_NOOP_2;
            case "ts": return EscapeContext.ESCAPE_NOOP_3;
            case "fn": return EscapeContext.ESCAPE_FUNCTION;
            case "call": return EscapeContext.ESCAPE_LITERAL_A;
            // The '?' of "{? = call ...}" reaches this as the text of a parameter token.
            case "?": return EscapeContext.ESCAPE_LITERAL_B;
            case "escape": return EscapeContext.ESCAPE_CHAR;
            default: return 0;
        }
    }

    /**
     * Groups each "{keyword ...}" escape of the token list into one node of its escape kind,
     * innermost first. The spaces between "{", the keyword and the first argument are dropped, so
     * the third child is the first argument.
     */
    private LongList groupEscapes(LongList tokens, int[] pos, boolean nested) {
        // pos is a shared one-element cursor, so each recursive call moves the caller past
        // everything it used. A nested call returns just after its closing '}' and keeps that '}'.
        // An unclosed '{' takes everything up to the end.
        LongList out = new LongList();
        while (pos[0] < tokens.size()) {
            SqlNode t = (SqlNode) tokens.get(pos[0]++);
            if (t.kind == SqlNode.kindParen && "}".equals(t.value) && nested) {
                out.add(t);
                return out;
            }
            if (t.kind == SqlNode.kindParen && "{".equals(t.value)) {
                // This looks past spaces at the keyword without moving the cursor; the keyword
                // itself is taken by the recursive call.
                int k = pos[0];
                while (k < tokens.size() && ((SqlNode) tokens.get(k)).kind == SqlNode.kindSpace) k++;
                int kind = k < tokens.size() ? escapeKind(((SqlNode) tokens.get(k)).value) : 0;
                containsQuestionMark = true;
                // Escapes inside this one are grouped during this call, so they are finished
                // before their outer escape.
                LongList inner = groupEscapes(tokens, pos, true);
                // With an unknown keyword, the '{' and the inner tokens go back into the flat
                // list, but any escape already grouped inside stays one node.
                if (kind == 0) {
                    out.add(t);
                    out.addAll(inner);
                    continue;
                }
                SqlNode escape = new SqlNode(kind);
                escape.addChild(t);
                int nonSpace = 0;
                for (int j = 0; j < inner.size(); j++) {
                    SqlNode c = (SqlNode) inner.get(j);
                    // Spaces are dropped until two non-space tokens have been kept. For "{ fn
                    // ucase(x)}" the children are '{', 'fn', 'ucase', '(', 'x', ')', '}', and all
                    // later spaces are kept.
                    if (c.kind == SqlNode.kindSpace && nonSpace < 2) {
                        continue;
                    }
                    if (c.kind != SqlNode.kindSpace) {
                        nonSpace++;
                    }
                    escape.addChild(c);
                }
                out.add(escape);
                continue;
            }
            out.add(t);
        }
        return out;
    }

    public SqlNode tokenize(String sql, char quote) throws SQLException {
        // A null text is treated as empty.
        LongList tokens = groupEscapes(lex(sql == null ? "" : sql, quote), new int[] {0}, false);
        SqlNode root = new SqlNode(NODE_ROOT);
        int i = 0;
        int n = tokens.size();
        while (i < n) {
            int end = i;
            int depth = 0;
            while (end < n) {
                SqlNode t = (SqlNode) tokens.get(end);
                // A ';' ends a statement only outside brackets. Braces of a grouped escape are
                // inside that escape node, so only braces of unknown escapes are counted here.
                if (t.kind == SqlNode.kindParen) {
                    if ("({".contains(t.value)) depth++;
                    else if (")}".contains(t.value)) depth--;
                    else if (depth <= 0) break; // ';'
                }
                end++;
            }
            SqlNode stmt = new SqlNode(NODE_STATEMENT);
            // The ';' itself is not passed to buildClause; its range ends before the ';'.
            stmt.addChild(buildClause(tokens, i, end));
            root.addChild(stmt);
            if (end < n) {
                // Because the ';' stays as a child of the root, callers that walk statements must
                // skip children that are not statements.
                root.addChild((SqlNode) tokens.get(end)); // the ';' stays between statements
            }
            // Stepping past the ';' means a trailing ';' adds no empty statement: "SELECT 1;"
            // gives one statement and then the ';'.
            i = end + 1;
        }
        // When the text is empty, a single statement with an empty clause is added, so the root
        // always holds at least one statement.
        if (root.getFirstChild() == null) {
            SqlNode stmt = new SqlNode(NODE_STATEMENT);
            stmt.addChild(new SqlNode(NODE_OTHER));
            root.addChild(stmt);
        }
        return root;
    }

    private SqlNode buildClause(LongList tokens, int from, int to) {
        int first = from;
        while (first < to && ((SqlNode) tokens.get(first)).kind == SqlNode.kindSpace) first++;
        SqlNode verb = first < to ? (SqlNode) tokens.get(first) : null;
        int kind = NODE_OTHER;
        if (isWord(verb, "select") || isWord(verb, "with")) {
            kind = NODE_QUERY;
        } else if (isWord(verb, "insert") || isWord(verb, "update") || isWord(verb, "delete")) {
            kind = NODE_UPDATE;
        } else if (verb != null && (verb.kind == NODE_CALL || verb.kind == NODE_CALL_RETURN)) {
            SqlNode escape = new SqlNode(NODE_CALL_ESCAPE);
            for (int k = from; k < to; k++) {
                escape.addChild((SqlNode) tokens.get(k));
            }
            return escape;
        }
        SqlNode clause = new SqlNode(kind);
        SqlNode group = null;
        int depth = 0;
        boolean sawWhere = false;
        for (int k = from; k < to; k++) {
            SqlNode t = (SqlNode) tokens.get(k);
            // The depth count keeps clause words that sit inside subqueries or escapes as plain
            // tokens of the outer clause.
            if (t.kind == SqlNode.kindParen) {
                if ("({".contains(t.value)) depth++;
                else depth--;
            }
            if (depth == 0 && t.kind == SqlNode.kindIdentifier) {
                int groupKind = clauseKind(t);
                // Only queries and update statements get clause groups; other statements keep flat
                // tokens.
                if (groupKind != 0 && kind != NODE_OTHER) {
                    if (groupKind == NODE_WHERE) {
                        sawWhere = true;
                    } else if (!sawWhere && kind == NODE_QUERY && groupKind != -1) {
                        clause.addChild(new SqlNode(NODE_WHERE));
                        sawWhere = true;
                    }
                    if (groupKind == -1) {
                        // UNION clears sawWhere, so the next SELECT part can get its own WHERE
                        // node.
                        group = null; // UNION ends the grouped clause
                        sawWhere = false;
                        clause.addChild(t);
                        continue;
                    }
                    group = new SqlNode(groupKind);
                    // Only a WHERE started by the word itself is passed to the statement; the
                    // empty WHERE nodes added here are not.
                    if (groupKind == NODE_WHERE && statement != null) {
                        statement.setWhereNode(group);
                    }
                    clause.addChild(group);
                }
            }
            // The clause word itself is the first child of its group, and the tokens that follow
            // stay in that group until the next clause word or UNION.
            if (group != null) {
                group.addChild(t);
            } else {
                clause.addChild(t);
            }
        }
        // A query with no WHERE at all gets an empty WHERE node at the end.
        if (kind == NODE_QUERY && !sawWhere) {
            clause.addChild(new SqlNode(NODE_WHERE));
        }
        return clause;
    }

    /** 0: no clause word; -1: UNION; else the group kind the word starts. */
    private static int clauseKind(SqlNode t) {
        String w = t.value.toLowerCase();
        // "group" and "order" start a group without checking for a following "by".
        switch (w) {
            case "where": return NODE_WHERE;
            case "group": return NODE_GROUP;
            case "order": return NODE_ORDER;
            case "limit": return NODE_LIMIT;
            case "offset": return NODE_OFFSET;
            case "union": return -1;
            default: return 0;
        }
    }
}
