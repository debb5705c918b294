/*
 * Scans the SQL once, character by character, building two outputs. One is a copy with each ?
 * replaced by $n. The other is an upper-cased word stream from which the statement kind, the limit
 * exclusion and the INSERT target are read. Quoted and commented regions are copied unchanged and
 * count as a single space in the word stream, so markers and keywords inside them are ignored.
 * Every result is computed in the constructor.
 */
package com.welrovo.jdbc.postgresql.base;

import java.util.Locale;

/**
 * What the driver reads from a statement's SQL text without a server round trip: its kind, its
 * parameter markers, and for an INSERT the table and column list. Quoted strings, quoted names,
 * dollar-quoted strings and comments are skipped.
 */
public class StatementInfo
{
  public static final int TYPE_OTHER = 0;
  public static final int TYPE_QUERY = 1;
  public static final int TYPE_INSERT = 2;
  public static final int TYPE_UPDATE = 3;
  public static final int TYPE_DELETE = 4;

  private final String sql;
  private final String preparedSql;
  private final int type;
  private final int parameterCount;
  private final boolean limitExcluded;
  private String tableName;
  private String columnList = "*";

  public StatementInfo(String sql)
  {
    this.sql = sql;
    StringBuilder out = new StringBuilder(sql.length() + 8);
    StringBuilder words = new StringBuilder();
    int count = 0;
    int n = sql.length();
    int i = 0;
    while (i < n)
    {
      char c = sql.charAt(i);
      // skipQuoted returns i itself when no quoted region or comment starts here.
      int end = skipQuoted(sql, i);
      if (end > i)
      {
        out.append(sql, i, end);
        words.append(' ');
        i = end;
        continue;
      }
      if (c == '?')
      {
        // Markers are numbered in order of appearance, so "a = ? and b = ?" becomes "a = $1 and b
        // = $2".
        out.append('$').append(++count);
        words.append(" ? ");
      }
      else
      {
        out.append(c);
        // Letters, digits, underscore and dot are kept upper-cased, and everything else becomes a
        // space. Parentheses and commas also become tokens of their own, so "insert into t(a)"
        // yields INSERT INTO T ( A ).
        words.append(Character.isLetterOrDigit(c) || c == '_' || c == '.' ? Character.toUpperCase(c) : ' ');
        if (c == '(' || c == ')' || c == ',') words.append(c).append(' ');
      }
      i++;
    }
    preparedSql = out.toString();
    parameterCount = count;
    String[] tokens = words.toString().trim().split("\\s+");
    // Empty SQL splits into one empty token and lands in TYPE_OTHER.
    String first = tokens.length > 0 ? tokens[0] : "";
    switch (first)
    {
      case "SELECT": case "WITH": case "VALUES": case "SHOW": case "TABLE": case "EXPLAIN":
        type = TYPE_QUERY; break;
      case "INSERT": type = TYPE_INSERT; break;
      case "UPDATE": type = TYPE_UPDATE; break;
      case "DELETE": type = TYPE_DELETE; break;
      default: type = TYPE_OTHER;
    }
    boolean excluded = false;
    for (int k = 0; k < tokens.length; k++)
    {
      // The check runs over every token, so LIMIT, FETCH or INTO anywhere in the text, or FOR
      // followed by UPDATE or SHARE, sets the flag.
      if (tokens[k].equals("LIMIT") || tokens[k].equals("FETCH") || tokens[k].equals("INTO")
          || (tokens[k].equals("FOR") && k + 1 < tokens.length
              && (tokens[k + 1].equals("UPDATE") || tokens[k + 1].equals("SHARE"))))
      {
        excluded = true;
      }
    }
    limitExcluded = excluded;
    if (type == TYPE_INSERT && tokens.length > 2 && tokens[1].equals("INTO"))
    {
      readInsertTarget(sql);
    }
  }

  /** The end of a quoted string, quoted name, dollar quote or comment starting at i, else i. */
  static int skipQuoted(String s, int i)
  {
    int n = s.length();
    char c = s.charAt(i);
    if (c == '\'' || c == '"')
    {
      // In E'...' strings a backslash escapes the next character. In every quoted form, a doubled
      // quote stays inside the string.
      boolean backslash = c == '\'' && i > 0 && (s.charAt(i - 1) == 'E' || s.charAt(i - 1) == 'e');
      int j = i + 1;
      while (j < n)
      {
        char d = s.charAt(j);
        if (backslash && d == '\\') { j += 2; continue; }
        if (d == c)
        {
          if (j + 1 < n && s.charAt(j + 1) == c) { j += 2; continue; }
          return j + 1;
        }
        j++;
      }
      // An unterminated quote runs to the end of the text.
      return n;
    }
    if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-')
    {
      int j = s.indexOf('\n', i);
      return j < 0 ? n : j + 1;
    }
    if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*')
    {
      int depth = 0;
      int j = i;
      while (j < n)
      {
        if (s.startsWith("/*", j)) { depth++; j += 2; }
        else if (s.startsWith("*/", j)) { depth--; j += 2; if (depth == 0) return j; }
        else j++;
      }
      return n;
    }
    // A $ right after a letter or digit does not open a dollar quote. The tag may not start with a
    // digit, so $1 is left as a parameter, while $$ or $tag$ runs to the next occurrence of the
    // same tag.
    if (c == '$' && (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1))))
    {
      int j = i + 1;
      while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_')) j++;
      if (j < n && s.charAt(j) == '$' && (j == i + 1 || !Character.isDigit(s.charAt(i + 1))))
      {
        String tag = s.substring(i, j + 1);
        int close = s.indexOf(tag, j + 1);
        return close < 0 ? n : close + tag.length();
      }
    }
    return i;
  }

  private void readInsertTarget(String s)
  {
    String upper = s.toUpperCase(Locale.ROOT);
    // The table name runs from after INTO to whitespace or an opening parenthesis, and quoted
    // parts are skipped whole so a quoted name with spaces stays in one piece.
    int into = upper.indexOf("INTO");
    int i = into + 4;
    int n = s.length();
    while (i < n && Character.isWhitespace(s.charAt(i))) i++;
    int start = i;
    while (i < n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '(')
    {
      int end = skipQuoted(s, i);
      i = end > i ? end : i + 1;
    }
    tableName = s.substring(start, i);
    while (i < n && Character.isWhitespace(s.charAt(i))) i++;
    if (i < n && s.charAt(i) == '(')
    {
      int close = i + 1;
      while (close < n && s.charAt(close) != ')')
      {
        int end = skipQuoted(s, close);
        close = end > close ? end : close + 1;
      }
      // The column list is the text between the parenthesis and the first unquoted closing one,
      // trimmed.
      columnList = s.substring(i + 1, Math.min(close, n)).trim();
    }
  }

  public String getSql()
  {
    return sql;
  }

  /** The SQL with each ? marker replaced by $1, $2... as the server numbers parameters. */
  public String getPreparedSql()
  {
    return preparedSql;
  }

  public int getType()
  {
    return type;
  }

  public int getParameterCount()
  {
    return parameterCount;
  }

  /** True when the query already limits or locks its rows, so no row limit may wrap it. */
  public boolean isLimitExcluded()
  {
    return limitExcluded;
  }

  public String getTableName()
  {
    return tableName;
  }

  /** The INSERT's column list as written, or "*" when it names none. */
  public String getColumnList()
  {
    return columnList;
  }
}
