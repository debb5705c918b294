/*
 * Translates JDBC escape clauses in one left-to-right pass over the SQL text. Stretches that
 * StatementInfo.skipQuoted skips are copied as they are, so braces inside them are ignored. Each
 * '{' starts a recursive scan that collects the clause body, translating any nested clause first.
 * The finished body is split into keyword and rest, wrapped by newEscape and passed to the
 * subclass's translateEscape. The recursive calls share one position cell, so an inner scan
 * returns with the outer one just past the closing brace, and standardTranslation with its private
 * helpers supplies PostgreSQL forms a subclass can return.
 */
package com.welrovo.jdbc.postgresql.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Translates the JDBC escape clauses in SQL text ({fn ...}, {d ...}, {t ...}, {ts ...},
 * {oj ...}, {call ...}, {?= call ...}, {escape ...}, {limit ...}) into the server's SQL. Each
 * clause found goes to {@link #translateEscape(EscapeClause)}; {@link #standardTranslation(EscapeClause)} is the standard translation. Quoted text
 * and comments are left alone.
 */
public abstract class BaseEscapeTranslator
{
  /** The SQL for one escape clause. */
  public abstract String translateEscape(EscapeClause escape) throws SQLException;

  /** Makes the escape object for a clause; a part may make its own kind. */
  protected EscapeClause newEscape(String keyword, String body)
  {
    return new EscapeClause(keyword, body);
  }

  public String translate(String sql) throws SQLException
  {
    // Text without any '{' is returned as the same instance, null included, without scanning.
    if (sql == null || sql.indexOf('{') < 0) return sql;
    StringBuilder out = new StringBuilder(sql.length());
    // A one-element array lets the recursive calls advance the caller's position.
    int[] pos = {0};
    translateInto(sql, pos, out, false);
    return out.toString();
  }

  private void translateInto(String sql, int[] pos, StringBuilder out, boolean nested) throws SQLException
  {
    int n = sql.length();
    while (pos[0] < n)
    {
      int i = pos[0];
      char c = sql.charAt(i);
      // skipQuoted returns an index past i only when a run to skip starts at i.
      int end = StatementInfo.skipQuoted(sql, i);
      if (end > i)
      {
        out.append(sql, i, end);
        pos[0] = end;
      }
      else if (c == '{')
      {
        pos[0] = i + 1;
        StringBuilder inner = new StringBuilder();
        // Nested clauses are translated before the outer one: with a subclass that uses
        // standardTranslation, "{fn ucase({fn lcase(x)})}" reaches the outer escape as "fn
        // ucase(lower(x))".
        translateInto(sql, pos, inner, true);
        out.append(escape(inner.toString().trim()));
      }
      else if (c == '}' && nested)
      {
        pos[0] = i + 1;
        return;
      }
      else
      {
        out.append(c);
        pos[0] = i + 1;
      }
    }
    // Reaching the end inside a clause means a '{' had no matching '}'.
    if (nested)
    {
      throw new SQLException("Unterminated escape clause in SQL.", "42000");
    }
  }

  private String escape(String clause) throws SQLException
  {
    String lower = clause.toLowerCase(Locale.ROOT);
    String keyword;
    // Only the leading '?' and the word call are looked for, so "? = call p(?)" gives keyword
    // "?=call" and body "p(?)".
    if (lower.startsWith("?"))
    {
      keyword = "?=call";
      int call = lower.indexOf("call");
      return translateEscape(newEscape(keyword, clause.substring(call + 4).trim()));
    }
    // The keyword is the leading run of letters, so "fn ucase(x)" gives "fn" and "ucase(x)".
    int sp = 0;
    while (sp < clause.length() && Character.isLetter(clause.charAt(sp))) sp++;
    keyword = lower.substring(0, sp);
    return translateEscape(newEscape(keyword, clause.substring(sp).trim()));
  }

  /**
   * The standard translation of an escape clause into PostgreSQL's SQL; a clause it does not
   * know stays as written, for the server to report.
   */
  public String standardTranslation(EscapeClause escape)
  {
    String body = escape.getBody();
    switch (escape.getKeyword())
    {
      case "d": return "DATE " + body;
      case "t": return "TIME " + body;
      case "ts": return "TIMESTAMP " + body;
      case "oj": return body;
      case "escape": return "ESCAPE " + body;
      case "call":
      case "?=call":
        // A body without a closing parenthesis gets one added: "p" becomes "SELECT * FROM p()".
        return "SELECT * FROM " + (body.endsWith(")") ? body : body + "()");
      case "limit":
      {
        // "10 offset 20", in any case, gives "LIMIT 10 OFFSET 20".
        String[] parts = body.split("(?i)\\s+offset\\s+");
        return "LIMIT " + parts[0] + (parts.length > 1 ? " OFFSET " + parts[1] : "");
      }
      case "fn":
        return function(body);
      default:
        return "{" + escape.getKeyword() + " " + body + "}";
    }
  }

  private static List<String> arguments(String s)
  {
    // Splits at commas outside parentheses and quotes: "a, f(b, c), 'x,y'" gives a, f(b, c) and
    // 'x,y'.
    List<String> args = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < s.length(); i++)
    {
      int end = StatementInfo.skipQuoted(s, i);
      if (end > i)
      {
        i = end - 1;
        continue;
      }
      char c = s.charAt(i);
      if (c == '(') depth++;
      else if (c == ')') depth--;
      else if (c == ',' && depth == 0)
      {
        args.add(s.substring(start, i).trim());
        start = i + 1;
      }
    }
    // A blank last argument is dropped, so "now()" has no arguments.
    if (!s.substring(start).trim().isEmpty()) args.add(s.substring(start).trim());
    return args;
  }

  private static String function(String call)
  {
    int open = call.indexOf('(');
    if (open < 0 || !call.endsWith(")")) return call;
    String name = call.substring(0, open).trim().toLowerCase(Locale.ROOT);
    List<String> a = arguments(call.substring(open + 1, call.length() - 1));
    String a0 = a.isEmpty() ? "" : a.get(0);
    switch (name)
    {
      case "ucase": return "upper(" + a0 + ")";
      case "lcase": return "lower(" + a0 + ")";
      case "ifnull": return "coalesce(" + String.join(", ", a) + ")";
      case "database": return "current_database()";
      case "user": return "current_user";
      case "curdate": case "current_date": return "current_date";
      case "curtime": case "current_time": return "current_time";
      case "now": case "current_timestamp": return "now()";
      case "truncate": return "trunc(" + String.join(", ", a) + ")";
      // PostgreSQL's ln is the natural logarithm and its log is base 10.
      case "log": return "ln(" + a0 + ")";
      case "log10": return "log(" + a0 + ")";
      case "char": return "chr(" + a0 + ")";
      case "space": return "repeat(' ', " + a0 + ")";
      case "concat": return "(" + String.join(" || ", a) + ")";
      case "locate":
        // With a start, the match is sought in the substring from start and shifted back by start
        // - 1; sign zeroes the shift when nothing is found. For locate('b', 'abcb', 3), 'cb' gives
        // 2, plus 2, so the result is 4.
        return a.size() > 2 ? "(position(" + a0 + " in substring(" + a.get(1) + " from " + a.get(2) + ")) + (" + a.get(2)
            + " - 1) * sign(position(" + a0 + " in substring(" + a.get(1) + " from " + a.get(2) + "))))"
            : "position(" + a0 + " in " + a.get(1) + ")";
      case "dayofmonth": return "extract(day from " + a0 + ")";
      // PostgreSQL's dow runs from 0 for Sunday to 6, while dayofweek runs from 1 to 7.
      case "dayofweek": return "(extract(dow from " + a0 + ") + 1)";
      case "dayofyear": return "extract(doy from " + a0 + ")";
      case "year": case "month": case "hour": case "minute": case "second": case "week": case "quarter":
        return "extract(" + name + " from " + a0 + ")";
      default:
        return call;
    }
  }
}
