package com.welrovo.jdbc.hive.base;

import com.welrovo.jdbc.hive.util.ObjectList;

import java.util.ArrayList;
import java.util.List;

/**
 * An SQL text with the positions of its '?' placeholders. Placeholders inside '...' strings,
 * "..." identifiers, -- and block comments do not count; with parser option 1 neither do those
 * inside `...` identifiers. A placeholder can be given a literal (setLiteral) that toSql puts in
 * its place.
 */
public class ParsedStatement
{
  private final String sql;
  private final int type;
  private final int dialect;
  private final int parserOptions;
  private final int[] placeholders;
  private final String[] literals;

  public ParsedStatement(String sql, int type, int dialect, int parserOptions, BaseExceptions exceptions)
  {
    this.sql = sql;
    this.type = type;
    this.dialect = dialect;
    this.parserOptions = parserOptions;
    // Placeholders are found once; literals use the same indexes.
    this.placeholders = scan(sql, parserOptions);
    this.literals = new String[placeholders.length];
  }

  /**
   * A copy of other in another form; form 12 is the form whose probe queries would learn the
   * parameter types from the server.
   */
  public ParsedStatement(ParsedStatement other, int form)
  {
    this(other.sql, other.type, other.dialect, other.parserOptions, null);
  }

  private static int[] scan(String sql, int options)
  {
    List<Integer> found = new ArrayList<Integer>();
    int n = sql.length();
    for (int i = 0; i < n; i++)
    {
      char c = sql.charAt(i);
      // Backtick identifiers are skipped only when parser option bit 1 is set.
      if (c == '\'' || c == '"' || (c == '`' && (options & 1) != 0))
      {
        // Jumps to the closing quote, and the loop step then moves past it. An unclosed quote runs
        // to the end, so no later '?' counts.
        i = closing(sql, i, c);
      }
      else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-')
      {
        int end = sql.indexOf('\n', i);
        // A -- comment ends at the newline, or at the end of the text.
        i = end < 0 ? n : end;
      }
      else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*')
      {
        int end = sql.indexOf("*/", i + 2);
        i = end < 0 ? n : end + 1;
      }
      else if (c == '?')
      {
        found.add(Integer.valueOf(i));
      }
    }
    int[] out = new int[found.size()];
    for (int i = 0; i < out.length; i++) out[i] = found.get(i).intValue();
    return out;
  }

  /** Position of the quote closing the one at start (a doubled quote stays inside). */
  private static int closing(String sql, int start, char q)
  {
    for (int i = start + 1; i < sql.length(); i++)
    {
      if (sql.charAt(i) == q)
      {
        if (i + 1 < sql.length() && sql.charAt(i + 1) == q) i++;
        else return i;
      }
    }
    return sql.length();
  }

  public String getSql()
  {
    return sql;
  }

  /** The statement kind StatementExecutor.analyzeSql gave: 1 query, 2 insert, 3 other DML, 4 call. */
  public int getType()
  {
    return type;
  }

  public int getParameterCount()
  {
    return placeholders.length;
  }

  /**
   * The parenthesised row after VALUES of an insert, e.g. "(?, ?)", which a batch repeats to
   * insert several rows at once; null when the statement has none.
   */
  public String getValuesFragment()
  {
    String upper = sql.toUpperCase();
    int at = -1;
    for (int from = 0; (from = upper.indexOf("VALUES", from)) >= 0; from += 6)
    {
      // VALUES must be a whole word, so a name such as MYVALUES1 is passed over.
      boolean wordStart = from == 0 || !Character.isLetterOrDigit(upper.charAt(from - 1));
      boolean wordEnd = from + 6 >= upper.length() || !Character.isLetterOrDigit(upper.charAt(from + 6));
      if (wordStart && wordEnd) { at = from + 6; break; }
    }
    if (at < 0) return null;
    int open = sql.indexOf('(', at);
    if (open < 0) return null;
    int depth = 0;
    for (int i = open; i < sql.length(); i++)
    {
      char c = sql.charAt(i);
      // Single-quoted strings are skipped, so parentheses inside them do not change the depth.
      if (c == '\'') i = closing(sql, i, c);
      else if (c == '(') depth++;
      else if (c == ')' && --depth == 0) return sql.substring(open, i + 1);
    }
    // Unbalanced parentheses give null.
    return null;
  }

  /** Gives placeholder index (from 0) a literal that toSql writes in its place. */
  public void setLiteral(int index, String literal)
  {
    literals[index] = literal;
  }

  /** The SQL with each placeholder that has a literal replaced by it. */
  public String toSql()
  {
    StringBuilder sb = new StringBuilder();
    int last = 0;
    for (int i = 0; i < placeholders.length; i++)
    {
      // A placeholder without a literal stays as '?' in the output.
      if (literals[i] == null) continue;
      // Copies the text up to the placeholder, then writes the literal in place of the '?'.
      sb.append(sql, last, placeholders[i]).append(literals[i]);
      last = placeholders[i] + 1;
    }
    // With a literal 1 for index 1 only, a=? and b=? becomes a=? and b=1.
    return sb.append(sql.substring(last)).toString();
  }

  /**
   * The probe queries, one list per parameter, that would learn each parameter's type by
   * preparing a query on it. This part generates none (null), so parameter types come from the
   * session or from the columns of an insert's table.
   */
  public ObjectList getProbeQueries()
  {
    return null;
  }
}
