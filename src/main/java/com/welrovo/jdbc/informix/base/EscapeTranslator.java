/*
 * Rewrites the JDBC escapes in an SQL text by walking it character by character. Quoted strings
 * pass through untouched, and each escape in braces is found by brace depth, has its inside
 * translated first, and is then rewritten by its leading keyword. For each escape kind,
 * getEscapeLevel decides whether the subclass's translate methods get the first try. Outer-join
 * conditions they report are collected and merged into the WHERE clause after the whole text is
 * built.
 */
package com.welrovo.jdbc.informix.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites the JDBC escapes of an SQL text ({fn}, {d}, {t}, {ts}, {call}, {oj}, {escape}). For each
 * escape getEscapeLevel says who writes it: 1, this class (the plain form the server reads as
 * it is), 2, the engine's translate methods (a null answer keeps the escape's own text).
 */
public abstract class EscapeTranslator
{
  /**
   * These codes are passed to getEscapeLevel and carried by DateFormatSource to tell the escape
   * kinds apart.
   */
  public static final int ESC_TIME = 8193;
  public static final int ESC_DATE = 8194;
  public static final int ESC_TIMESTAMP = 8195;
  public static final int ESC_FUNCTION = 8196;
  public static final int ESC_CALL = 8197;
  public static final int ESC_OUTER_JOIN = 8198;
  public static final int ESC_LIKE_ESCAPE = 8208;
  public static final int ESC_LIMIT = 8212;

  /**
   * Only a return of 2 sends an escape to the subclass; any other value gets this class's own
   * plain rewrite.
   */
  public abstract int getEscapeLevel (int escapeCode);

  public abstract String translateProcedureCall (ProcedureCall c);

  public abstract String translateFunction (FunctionCall c);

  public abstract String translateDatetime (DateFormatSource d);

  public abstract String translateOuterJoins (OuterJoinList list);

  /** Writes a row limit ({limit n}) the engine's way. */
  public void appendQuantifier (StringBuilder sb, int quantifier)
  {
    sb.append ("limit ").append (quantifier);
  }

  public boolean isTranslationEnabled ()
  {
    return true;
  }

  /** The text with every escape rewritten; quoted text and comments are left as they are. */
  public String translate (String sql)
  {
    // With translation off, or with no '{' anywhere, the text comes back unchanged.
    if (!isTranslationEnabled () || sql.indexOf ('{') < 0)
      return sql;
    StringBuilder out = new StringBuilder (sql.length ());
    List<String> joinConditions = new ArrayList<> ();
    int i = 0;
    while (i < sql.length ())
    {
      char c = sql.charAt (i);
      if (c == '\'' || c == '"')
      {
        // Quoted text is copied whole, so a '{' inside a string literal is never taken as an
        // escape.
        int end = ParsedSql.skipQuoted (sql, i);
        out.append (sql, i, end);
        i = end;
      }
      else if (c == '{')
      {
        int end = matching (sql, i);
        // The inside is translated first, so {fn ucase({fn ltrim(x)})} becomes ucase(ltrim(x)) at
        // level 1. The recursive call keeps its own list of join conditions.
        String inner = translate (sql.substring (i + 1, end)).trim ();
        out.append (escape (inner, joinConditions));
        i = end + 1;
      }
      else
      {
        out.append (c);
        i++;
      }
    }
    String result = out.toString ();
    // Conditions are added once, after the text is complete, so the WHERE search sees the finished
    // statement.
    if (!joinConditions.isEmpty ())
      result = addConditions (result, String.join (" and ", joinConditions));
    return result;
  }

  private static int matching (String sql, int open)
  {
    int depth = 0;
    for (int i = open; i < sql.length (); i++)
    {
      char c = sql.charAt (i);
      if (c == '\'' || c == '"')
        i = ParsedSql.skipQuoted (sql, i) - 1;
      else if (c == '{')
        depth++;
      else if (c == '}' && --depth == 0)
        return i;
    }
    // Without a matching '}', the end of the text is returned, and the whole rest is taken as the
    // escape's inside.
    return sql.length ();
  }

  private static String unquote (String s)
  {
    s = s.trim ();
    if (s.length () >= 2 && s.charAt (0) == '\'' && s.charAt (s.length () - 1) == '\'')
      return s.substring (1, s.length () - 1);
    return s;
  }

  private String escape (String inner, List<String> joinConditions)
  {
    String lower = inner.toLowerCase ();
    // The keyword ends at whitespace, '(', '=' or a quote. So "?=call p(?)" yields "?" with the
    // rest "=call p(?)".
    String keyword = lower.split ("[\\s(=']", 2)[0];
    String rest = inner.substring (Math.min (inner.length (), keyword.length ())).trim ();
    switch (keyword)
    {
      case "d":
      case "t":
      case "ts":
      {
        int code = keyword.equals ("d") ? ESC_DATE : keyword.equals ("t") ? ESC_TIME : ESC_TIMESTAMP;
        if (getEscapeLevel (code) == 2)
        {
          String s = translateDatetime (new DateFormatSource (code, unquote (rest)));
          if (s != null)
            return s;
        }
        // As a fallback, the literal is stripped of its quotes and quoted again, so {d
        // 'yyyy-mm-dd'} becomes 'yyyy-mm-dd'.
        return "'" + unquote (rest) + "'";
      }
      case "fn":
      {
        int paren = rest.indexOf ('(');
        String name = paren < 0 ? rest : rest.substring (0, paren).trim ();
        // Arguments run from the first '(' to the last ')', so parentheses inside the arguments
        // stay with them.
        String argText = paren < 0 ? "" : rest.substring (paren + 1, rest.lastIndexOf (')')).trim ();
        FunctionCall call = new FunctionCall (name, argText, splitArguments (argText));
        if (getEscapeLevel (ESC_FUNCTION) == 2)
        {
          String s = translateFunction (call);
          if (s != null)
            return s;
        }
        return call.getText ();
      }
      case "call":
      case "?":
      {
        boolean returns = keyword.equals ("?");
        // For {?= call p(?)}, the regex drops "=call " before the name. The fallback then writes
        // call p(?) without the return marker.
        String body = returns ? rest.replaceFirst ("^\\s*=\\s*(?i:call)\\s+", "") : rest;
        int paren = body.indexOf ('(');
        String name = paren < 0 ? body.trim () : body.substring (0, paren).trim ();
        String argText = paren < 0 ? "" : body.substring (paren + 1, body.lastIndexOf (')')).trim ();
        ProcedureCall call = new ProcedureCall (name, argText, returns);
        if (getEscapeLevel (ESC_CALL) == 2)
        {
          String s = translateProcedureCall (call);
          if (s != null)
            return s;
        }
        return "call " + name + "(" + argText + ")";
      }
      case "oj":
      {
        if (getEscapeLevel (ESC_OUTER_JOIN) == 2)
        {
          OuterJoinList list = OuterJoinList.parse (rest);
          String s = translateOuterJoins (list);
          if (s != null)
          {
            // The subclass's join conditions are kept only when it returns text; otherwise the
            // escape's own text stays.
            joinConditions.addAll (list.getConditions ());
            return s;
          }
        }
        return rest;
      }
      case "escape":
        return "escape " + rest;
      case "limit":
      {
        if (getEscapeLevel (ESC_LIMIT) != 2)
          return "limit " + rest;
        StringBuilder sb = new StringBuilder ();
        try
        {
          // A count that is not an integer, such as ?, keeps "limit" and the text as written.
          appendQuantifier (sb, Integer.parseInt (rest.trim ()));
        }
        catch (NumberFormatException e)
        {
          sb.append ("limit ").append (rest);
        }
        return sb.toString ();
      }
      default:
        // Unknown keywords keep their braces around the already translated inside.
        return "{" + inner + "}";
    }
  }

  /** Splits at the commas that are outside parentheses and quotes. */
  static List<String> splitArguments (String text)
  {
    List<String> args = new ArrayList<> ();
    if (text.trim ().isEmpty ())
      return args;
    int depth = 0, start = 0;
    for (int i = 0; i < text.length (); i++)
    {
      char c = text.charAt (i);
      if (c == '\'' || c == '"')
        i = ParsedSql.skipQuoted (text, i) - 1;
      else if (c == '(')
        depth++;
      else if (c == ')')
        depth--;
      else if (c == ',' && depth == 0)
      {
        // For example, "a, f(b, c), 'x,y'" splits into a, f(b, c) and 'x,y'.
        args.add (text.substring (start, i).trim ());
        start = i + 1;
      }
    }
    args.add (text.substring (start).trim ());
    return args;
  }

  /** Puts the ON conditions of outer joins into the WHERE clause of the statement. */
  static String addConditions (String sql, String conditions)
  {
    String lower = sql.toLowerCase ();
    int where = lower.indexOf (" where ");
    if (where >= 0)
    {
      int end = clauseEnd (lower, where + 7);
      // For example, "select * from t where x = 1 order by y" with "a = b" gives "select * from t
      // where a = b and (x = 1) order by y". The old condition is parenthesized so that an "or" in
      // it cannot bind to the added ones.
      return sql.substring (0, where + 7) + conditions + " and (" + sql.substring (where + 7, end) + ")" + sql.substring (end);
    }
    // Without a WHERE, one is inserted before the earliest group by, order by or having, or at the
    // end of the text.
    int cut = sql.length ();
    for (String k : new String[] {" group by ", " order by ", " having "})
    {
      int p = lower.indexOf (k);
      if (p >= 0 && p < cut)
        cut = p;
    }
    return sql.substring (0, cut) + " where " + conditions + sql.substring (cut);
  }

  /** Where the clause starting at from ends: the first group by, order by, having, union or into outside parentheses and quotes. */
  private static int clauseEnd (String lower, int from)
  {
    // Depth counting skips keywords inside subqueries, so a nested order by does not end the
    // clause.
    int depth = 0;
    for (int i = from; i < lower.length (); i++)
    {
      char c = lower.charAt (i);
      if (c == '\'' || c == '"')
        i = ParsedSql.skipQuoted (lower, i) - 1;
      else if (c == '(')
        depth++;
      else if (c == ')')
        depth--;
      else if (depth == 0)
        for (String k : new String[] {" group by ", " order by ", " having ", " union ", " into "})
          if (lower.startsWith (k, i))
            return i;
    }
    return lower.length ();
  }
}
