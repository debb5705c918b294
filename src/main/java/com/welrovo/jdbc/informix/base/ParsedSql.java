/*
 * Classifies an SQL text once, in the constructor. Leading whitespace, opening parentheses and
 * comments are skipped, the run of letters after them becomes the verb, and the lowercased verb
 * picks the type. The '?' markers are counted over the whole text, outside quotes and comments,
 * using skipQuoted. The getters only return these stored results.
 */
package com.welrovo.jdbc.informix.base;

/**
 * An SQL text as the statement runs it (escapes already rewritten): its first word (verb), its
 * kind (TYPE_QUERY, TYPE_CALL, TYPE_OTHER) and the number of its parameter markers.
 */
public class ParsedSql
{
  public static final int TYPE_OTHER = 0;
  public static final int TYPE_QUERY = 1;
  public static final int TYPE_UPDATE = 2;
  public static final int TYPE_CALL = 3;

  private final String sql;
  private final String verb;
  private final int type;
  private final int parameterCount;

  public ParsedSql (String sql)
  {
    this.sql = sql;
    // Because parentheses are skipped, "(select 1)" still gets the verb select and TYPE_QUERY.
    String body = stripLeading (sql);
    int end = 0;
    // The verb stops at the first non-letter, so "select*from t" gives select. An empty or
    // all-comment text gives an empty verb and TYPE_OTHER.
    while (end < body.length () && Character.isLetter (body.charAt (end)))
      end++;
    verb = body.substring (0, end);
    String v = verb.toLowerCase ();
    // EXECUTE counts as a call only when PROCEDURE or FUNCTION follows it. Every other EXECUTE
    // form falls through to TYPE_OTHER.
    if (v.equals ("select") || v.equals ("with"))
      type = TYPE_QUERY;
    else if (v.equals ("call") || (v.equals ("execute") && body.toLowerCase ().matches ("execute\\s+(procedure|function)[\\s\\S]*")))
      type = TYPE_CALL;
    else if (v.equals ("insert") || v.equals ("update") || v.equals ("delete") || v.equals ("merge"))
      type = TYPE_UPDATE;
    else
      type = TYPE_OTHER;
    parameterCount = countMarkers (sql);
  }

  public String getSql ()
  {
    return sql;
  }

  public String getVerb ()
  {
    return verb;
  }

  public int getType ()
  {
    return type;
  }

  public int getParameterCount ()
  {
    return parameterCount;
  }

  /** The index just past the quoted text that starts at i (a doubled quote stays inside). */
  public static int skipQuoted (String s, int i)
  {
    // For 'it''s' starting at 0, the doubled quote at 3 and 4 is stepped over and 7 is returned. A
    // quote that is never closed returns the length.
    char q = s.charAt (i);
    int j = i + 1;
    while (j < s.length ())
    {
      if (s.charAt (j) == q)
      {
        if (j + 1 < s.length () && s.charAt (j + 1) == q)
          j += 2;
        else
          return j + 1;
      }
      else
        j++;
    }
    return j;
  }

  private static String stripLeading (String s)
  {
    int i = 0;
    while (i < s.length ())
    {
      char c = s.charAt (i);
      if (Character.isWhitespace (c) || c == '(')
        i++;
      else if (s.startsWith ("--", i))
      {
        int nl = s.indexOf ('\n', i);
        i = nl < 0 ? s.length () : nl + 1;
      }
      else if (s.startsWith ("/*", i))
      {
        int e = s.indexOf ("*/", i + 2);
        i = e < 0 ? s.length () : e + 2;
      }
      else
        break;
    }
    return s.substring (i);
  }

  static int countMarkers (String s)
  {
    int n = 0;
    for (int i = 0; i < s.length (); i++)
    {
      char c = s.charAt (i);
      if (c == '\'' || c == '"')
        i = skipQuoted (s, i) - 1;
      else if (s.startsWith ("--", i))
      {
        int nl = s.indexOf ('\n', i);
        i = nl < 0 ? s.length () : nl;
      }
      else if (s.startsWith ("/*", i))
      {
        int e = s.indexOf ("*/", i + 2);
        i = e < 0 ? s.length () : e + 1;
      }
      else if (c == '?')
        n++;
    }
    return n;
  }
}
