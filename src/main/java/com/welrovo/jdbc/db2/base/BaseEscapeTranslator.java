package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.informix.base.ParsedSql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rewrites the JDBC escapes of an SQL text ({d}, {t}, {ts}, {fn}, {call}, {? = call}, {oj},
 * {escape}, {limit}) into the server's SQL. The driver's subclass says how dates, functions and
 * calls are written; text inside quotes and comments is left as it is.
 */
public abstract class BaseEscapeTranslator
{
    public static final int ESCAPE_TIME = 8193;
    public static final int ESCAPE_DATE = 8194;
    public static final int ESCAPE_TIMESTAMP = 8196;
    public static final int ESCAPE_FUNCTION = 8200;
    public static final int ESCAPE_LIKE = 8208;
    public static final int ESCAPE_CALL = 8209;
    public static final int ESCAPE_CALL_RETURN = 8210;
    public static final int ESCAPE_OUTER_JOIN = 8212;

    /** The statement whose SQL is translated, when there is one. */
    public BaseStatement statement;

    public abstract String translateDatetime(EscapeDatetime datetime);

    public abstract String translateFunction(EscapeFunction function);

    public abstract String translateCall(EscapeCall call);

    public abstract int getEscapeArgCount(int escapeType);

    /** The SQL with every escape rewritten. */
    public String translate(String sql)
    {
        // Text without a brace holds no escape and is returned as it came in.
        if (sql.indexOf('{') < 0)
            return sql;
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            // Quoted text is copied whole, so a brace inside a literal or a quoted name is not
            // taken for an escape.
            if (c == '\'' || c == '"')
            {
                int end = ParsedSql.skipQuoted(sql, i);
                out.append(sql, i, end);
                i = end;
            }
            else if (c == '{')
            {
                // With no closing brace, end is the text's length: the escape runs to the end of
                // the text.
                int end = findClose(sql, i);
                // The body is translated before its own escape, so nested escapes (an {fn} inside
                // {oj}) are rewritten inner first. The outer braces are dropped.
                out.append(translateEscape(translate(sql.substring(i + 1, end).trim())));
                i = end + 1;
            }
            else
            {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private String translateEscape(String body)
    {
        String lower = body.toLowerCase(Locale.ROOT);
        // The keyword ends at the first space, '(' or quote, so both "{fn ucase(x)}" and
        // "{ts'...'}" are recognised.
        String keyword = lower.split("[\\s(']", 2)[0];
        switch (keyword)
        {
            case "d":
                // The cuts skip the keyword's length on the body in its original case.
                return translateDatetime(new EscapeDatetime(ESCAPE_DATE, literal(body.substring(1))));
            case "t":
                return translateDatetime(new EscapeDatetime(ESCAPE_TIME, literal(body.substring(1))));
            case "ts":
                return translateDatetime(new EscapeDatetime(ESCAPE_TIMESTAMP, literal(body.substring(2))));
            case "fn":
            {
                String f = body.substring(2).trim();
                int p = f.indexOf('(');
                if (p < 0)
                    return translateFunction(new EscapeFunction(f.trim(), ""));
                // The arguments run from the first '(' to the last ')', so nested parentheses stay
                // inside them.
                return translateFunction(new EscapeFunction(f.substring(0, p).trim(), f.substring(p + 1, f.lastIndexOf(')'))));
            }
            case "call":
                return call(ESCAPE_CALL, body.substring(4).trim());
            case "oj":
                // The keyword is dropped and the join text passes through as written.
                return body.substring(2).trim();
            case "escape":
                return "ESCAPE " + body.substring(6).trim();
            case "limit":
            {
                String rest = body.substring(5).trim();
                int o = rest.toLowerCase().indexOf("offset");
                if (o < 0)
                    return "FETCH FIRST " + rest + " ROWS ONLY";
                // "{limit 10 offset 20}" becomes "OFFSET 20 ROWS FETCH FIRST 10 ROWS ONLY".
                return "OFFSET " + rest.substring(o + 6).trim() + " ROWS FETCH FIRST " + rest.substring(0, o).trim() + " ROWS ONLY";
            }
            default:
                // "{? = call p(?)}" has "?" as its keyword and lands here. Whatever follows "call"
                // is the procedure.
                if (lower.startsWith("?"))
                {
                    int k = lower.indexOf("call");
                    if (k > 0)
                        return call(ESCAPE_CALL_RETURN, body.substring(k + 4).trim());
                }
                // An unknown escape keeps its braces around its already translated body.
                return "{" + body + "}";
        }
    }

    private String call(int type, String rest)
    {
        int p = rest.indexOf('(');
        if (p < 0)
            return translateCall(new EscapeCall(type, rest.trim(), ""));
        return translateCall(new EscapeCall(type, rest.substring(0, p).trim(), rest.substring(p + 1, rest.lastIndexOf(')'))));
    }

    private static String literal(String s)
    {
        s = s.trim();
        // A lone "'" passes both quote tests. The length test keeps it as it is rather than
        // cutting it.
        if (s.startsWith("'") && s.endsWith("'") && s.length() >= 2)
            s = s.substring(1, s.length() - 1);
        return s;
    }

    /** The index of the brace that closes the one at start (nested braces and quotes skipped). */
    private static int findClose(String sql, int start)
    {
        // The opening brace at start raises depth to 1, so the matching close brings it back to 0.
        int depth = 0;
        for (int i = start; i < sql.length(); i++)
        {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"')
                i = ParsedSql.skipQuoted(sql, i) - 1;
            else if (c == '{')
                depth++;
            else if (c == '}' && --depth == 0)
                return i;
        }
        return sql.length();
    }

    /** The arguments of a list, split at the commas outside parentheses and quotes. */
    static List<String> splitArguments(String list)
    {
        List<String> args = new ArrayList<>();
        int depth = 0, from = 0;
        for (int i = 0; i < list.length(); i++)
        {
            char c = list.charAt(i);
            if (c == '\'' || c == '"')
                i = ParsedSql.skipQuoted(list, i) - 1;
            else if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0)
            {
                // Pieces are not trimmed.
                args.add(list.substring(from, i));
                from = i + 1;
            }
        }
        // A blank list gives no arguments. Otherwise the piece after the last comma is added even
        // when blank: "a," gives "a" and "".
        if (!list.trim().isEmpty())
            args.add(list.substring(from));
        return args;
    }
}
