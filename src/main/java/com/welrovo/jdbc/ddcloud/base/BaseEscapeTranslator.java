/*
 * Rewrites JDBC escape clauses into plain SQL in one pass. The private translate walks the text
 * and copies quoted runs as they are. On each '{' it recurses to gather the escape's body, which
 * translateEscape turns into SQL. Fixed escapes are rewritten here; a call escape is parsed into a
 * ProcedureCall for the subclass's translateProcedureCall, and an unknown escape is put back
 * between braces.
 */
package com.welrovo.jdbc.ddcloud.base;

/**
 * Translates the JDBC escapes of a statement into the data source's SQL: {d '...'}, {t '...'},
 * {ts '...'}, {fn name(...)}, {oj ...}, {escape '...'}, {limit n} and {[? =] call name(...)}.
 * Quoted strings and identifiers are copied unchanged; escapes may nest.
 */
public abstract class BaseEscapeTranslator
{
    /** Number of input parameters a procedure of the given type takes before its own. */
    public abstract int getInParameterCount(int procedureType);

    /**
     * Gets the procedure name, the parameter text with a leading ? added for a return value, and
     * whether a value is returned; the string it returns replaces the whole escape.
     */
    public abstract String translateProcedureCall(ProcedureCall proc);

    public String translate(String sql)
    {
        // Text with no brace has no escape, so it is returned as it is, null included.
        if (sql == null || sql.indexOf('{') < 0)
            return sql;
        StringBuilder out = new StringBuilder(sql.length());
        translate(sql, 0, out, false);
        return out.toString();
    }

    /** Copies sql from start on, until the '}' that closes the current escape; returns its index. */
    private int translate(String sql, int start, StringBuilder out, boolean nested)
    {
        int i = start;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                // A quote runs to its matching quote, and a doubled quote counts as part of the
                // text: in 'it''s' the search skips the pair and stops at the last quote.
                int end = sql.indexOf(c, i + 1);
                while (end >= 0 && end + 1 < n && sql.charAt(end + 1) == c)
                    end = sql.indexOf(c, end + 2);
                // An unclosed quote takes the rest of the text, so no brace after it is read as an
                // escape.
                end = end < 0 ? n - 1 : end;
                out.append(sql, i, end + 1);
                i = end + 1;
            }
            else if (c == '{') {
                StringBuilder body = new StringBuilder();
                // The body is translated into its own builder first, so inner escapes are already
                // SQL when the outer one is handled: {fn ucase({d 'x'})} gives ucase(DATE 'x').
                int close = translate(sql, i + 1, body, true);
                out.append(translateEscape(body.toString().trim()));
                // close is n when the text ends before the closing brace, and i then passes n and
                // ends the loop.
                i = close + 1;
            }
            else if (c == '}' && nested) {
                // Only inside an escape does '}' end the scan; at top level it is copied like any
                // other character.
                return i;
            }
            else {
                out.append(c);
                i++;
            }
        }
        return n;
    }

    private static String keyword(String body)
    {
        int i = 0;
        // Takes the leading run of letters, ? and =, so fn ucase(x) gives fn and ?=call p gives
        // ?=call, which matches no case below; ? = call with spaces gives just ?.
        while (i < body.length() && (Character.isLetter(body.charAt(i)) || body.charAt(i) == '?' || body.charAt(i) == '='))
            i++;
        return body.substring(0, i).toLowerCase();
    }

    protected String translateEscape(String body)
    {
        String lower = body.toLowerCase();
        String word = keyword(body);
        // Each cut drops exactly the keyword: 1 char for d and t, 2 for ts, fn and oj, 6 for
        // escape and 5 for limit. So {ts 'x'} gives TIMESTAMP 'x' and {limit 10} gives LIMIT 10.
        switch (word) {
        case "d":
            return "DATE " + body.substring(1).trim();
        case "t":
            return "TIME " + body.substring(1).trim();
        case "ts":
            return "TIMESTAMP " + body.substring(2).trim();
        case "fn":
            // Only the keyword is dropped; the function or join text goes on as written.
            return body.substring(2).trim();
        case "oj":
            return body.substring(2).trim();
        case "escape":
            return "ESCAPE " + body.substring(6).trim();
        case "limit":
            return "LIMIT " + body.substring(5).trim();
        default:
            break;
        }
        boolean returnsValue = false;
        String call = lower;
        int offset = 0;
        // A leading ? with an = after it marks a call that returns a value; offset then points
        // past the = and any spaces, at the word call.
        if (call.startsWith("?")) {
            int eq = call.indexOf('=');
            if (eq > 0) {
                returnsValue = true;
                offset = eq + 1;
                while (offset < body.length() && Character.isWhitespace(body.charAt(offset)))
                    offset++;
            }
        }
        // call is matched in the lower-cased copy, so CALL and Call are accepted too.
        if (lower.startsWith("call", offset)) {
            String rest = body.substring(offset + 4).trim();
            int paren = rest.indexOf('(');
            String name = paren < 0 ? rest : rest.substring(0, paren).trim();
            String params = "";
            if (paren >= 0) {
                int end = rest.lastIndexOf(')');
                // Parameters run to the last ), or to the end when none follows the (: ? = call
                // p(a, b) gives name p and params a, b.
                params = rest.substring(paren + 1, end > paren ? end : rest.length()).trim();
            }
            if (returnsValue)
                params = params.isEmpty() ? "?" : "?, " + params;
            return translateProcedureCall(new ProcedureCall(name, params, returnsValue));
        }
        // Any other escape is given back with its braces, its body already translated.
        return "{" + body + "}";
    }
}
