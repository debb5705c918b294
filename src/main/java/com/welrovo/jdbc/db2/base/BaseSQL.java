package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.informix.base.ParsedSql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The SQL of a statement as it is sent: escapes rewritten (when escape processing is on and a
 * translator is given), its first word, its kind and its parameter markers. A statement batch of
 * plain SQL texts keeps them all here and steps through them with nextStatement.
 *
 * Kinds: 0 other (DDL, SET ...), 1 query, 2 insert/update/delete/merge, 3 procedure call.
 */
public class BaseSQL
{
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_QUERY = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_CALL = 3;

    /** Option bit: rewrite JDBC escapes. */
    public static final int OPTION_ESCAPES = 1;

    protected final BaseExceptions exceptions;
    protected final BaseEscapeTranslator translator;
    protected final int options;
    private final List<String> statements = new ArrayList<>();
    private int current;
    private String sql;
    private String verb;
    private int type;
    private int parameterCount;

    public BaseSQL(String sql, int first, int options, BaseEscapeTranslator translator, BaseExceptions exceptions) throws SQLException
    {
        this.options = options;
        this.translator = translator;
        this.exceptions = exceptions;
        statements.add(sql);
        current = first;
        parse(sql);
    }

    /** Adds another SQL text to a batch of plain statements. */
    public void addStatement(String text) throws SQLException
    {
        statements.add(text);
    }

    public int getStatementCount()
    {
        return statements.size();
    }

    /** Moves to the next text of the batch (the first call moves to the first one). */
    public void nextStatement() throws SQLException
    {
        if (current < 0 || current >= statements.size())
            current = 0;
        parse(statements.get(current++));
    }

    private void parse(String text) throws SQLException
    {
        if (text == null)
            throw exceptions.create(6009);
        sql = translator != null && (options & OPTION_ESCAPES) != 0 ? translator.translate(text) : text;
        String body = stripLeading(sql);
        int end = 0;
        while (end < body.length() && Character.isLetter(body.charAt(end)))
            end++;
        verb = body.substring(0, end);
        String v = verb.toLowerCase(Locale.ROOT);
        if (v.equals("select") || v.equals("with") || v.equals("values"))
            type = TYPE_QUERY;
        else if (v.equals("call"))
            type = TYPE_CALL;
        else if (v.equals("insert") || v.equals("update") || v.equals("delete") || v.equals("merge"))
            type = TYPE_UPDATE;
        else if (body.startsWith("?") && body.toLowerCase().matches("\\?\\s*=\\s*call[\\s\\S]*"))
            type = TYPE_CALL;
        else
            type = TYPE_OTHER;
        parameterCount = countMarkers(sql);
    }

    public String getSql()
    {
        return sql;
    }

    public String getVerb()
    {
        return verb;
    }

    public int getType()
    {
        return type;
    }

    public int getParameterCount()
    {
        return parameterCount;
    }

    /**
     * The table a single-table query reads ("schema.table" as written, quotes removed), or null
     * when the query reads more than one table or none.
     */
    public String getTableName(BaseConnection connection)
    {
        if (type != TYPE_QUERY)
            return null;
        String upper = sql.toUpperCase();
        int from = indexOfWord(upper, "FROM", 0);
        if (from < 0)
            return null;
        String rest = sql.substring(from + 4).trim();
        int end = 0;
        while (end < rest.length())
        {
            char c = rest.charAt(end);
            if (c == '"')
                end = ParsedSql.skipQuoted(rest, end);
            else if (Character.isWhitespace(c) || c == ',' || c == ')' || c == ';')
                break;
            else
                end++;
        }
        String name = rest.substring(0, end);
        String after = rest.substring(end).trim().toUpperCase();
        if (name.isEmpty() || name.startsWith("(") || after.startsWith(",") || indexOfWord(after, "JOIN", 0) >= 0)
            return null;
        return name.replace("\"", "");
    }

    private static int indexOfWord(String s, String word, int from)
    {
        int i = s.indexOf(word, from);
        while (i >= 0)
        {
            boolean startOk = i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1));
            int e = i + word.length();
            boolean endOk = e >= s.length() || !Character.isLetterOrDigit(s.charAt(e));
            if (startOk && endOk)
                return i;
            i = s.indexOf(word, i + 1);
        }
        return -1;
    }

    private static String stripLeading(String s)
    {
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || c == '(')
                i++;
            else if (s.startsWith("--", i))
            {
                int nl = s.indexOf('\n', i);
                i = nl < 0 ? s.length() : nl + 1;
            }
            else if (s.startsWith("/*", i))
            {
                int e = s.indexOf("*/", i + 2);
                i = e < 0 ? s.length() : e + 2;
            }
            else
                break;
        }
        return s.substring(i);
    }

    private static int countMarkers(String s)
    {
        int n = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\'' || c == '"')
                i = ParsedSql.skipQuoted(s, i) - 1;
            else if (s.startsWith("--", i))
            {
                int nl = s.indexOf('\n', i);
                i = nl < 0 ? s.length() : nl;
            }
            else if (s.startsWith("/*", i))
            {
                int e = s.indexOf("*/", i + 2);
                i = e < 0 ? s.length() : e + 1;
            }
            else if (c == '?')
                n++;
        }
        return n;
    }
}
