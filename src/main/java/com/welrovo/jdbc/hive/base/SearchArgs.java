package com.welrovo.jdbc.hive.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The search arguments of a DatabaseMetaData call, each tied to a column position (from 1) of
 * the result layout. A null value matches everything. Text flagged as a pattern matches as in
 * LIKE ('%' any run, '_' any one character, '\' escapes); unflagged text must be equal, and ""
 * matches rows where the column has no value. With quoting on, a value in double quotes is taken
 * literally (no pattern, quotes removed). An array of strings or ints matches any of its members.
 * Other values (the booleans and numbers of getIndexInfo or getBestRowIdentifier) are left to
 * whoever builds the rows.
 */
public class SearchArgs
{
  final int[] indexes;
  final Object[] values;
  final boolean[] patterns;
  final boolean quoteEnabled;
  private boolean tableColumnsIncluded;

  public SearchArgs(int[] indexes, Object[] values, boolean[] patterns, boolean quoteEnabled)
  {
    this.indexes = indexes;
    this.values = values;
    this.patterns = patterns;
    this.quoteEnabled = quoteEnabled;
  }

  /** The value searched for at a column position, or null. */
  public Object getValue(int columnIndex)
  {
    for (int i = 0; i < indexes.length; i++)
    {
      if (indexes[i] == columnIndex) return values[i];
    }
    return null;
  }

  /**
   * True when the rows of the result already carry the table columns some layouts append
   * (TABLE_CAT, TABLE_SCHEM, TABLE_NAME, ...), so they are not appended again.
   */
  public boolean includesTableColumns()
  {
    return tableColumnsIncluded;
  }

  public void setIncludesTableColumns(boolean included)
  {
    this.tableColumnsIncluded = included;
  }

  public boolean matches(Object[] row)
  {
    for (int i = 0; i < indexes.length; i++)
    {
      Object arg = values[i];
      // A position past the row's end counts as null.
      Object cell = indexes[i] <= row.length ? row[indexes[i] - 1] : null;
      if (arg instanceof String)
      {
        String s = (String) arg;
        // With quoting on, the value "A_B" in double quotes matches only the text A_B, not AxB.
        boolean literal = quoteEnabled && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"");
        if (literal) s = s.substring(1, s.length() - 1);
        // A null cell is matched against a pattern as "", so % matches it.
        if (!literal && patterns[i] ? !like(cell == null ? "" : cell.toString(), s) : !equal(cell, s)) return false;
      }
      else if (arg instanceof String[])
      {
        boolean any = false;
        // Members compare ignoring case. A null cell never matches, and an empty array matches
        // nothing.
        for (String t : (String[]) arg) any |= cell != null && cell.toString().equalsIgnoreCase(t);
        if (!any) return false;
      }
      else if (arg instanceof int[])
      {
        boolean any = false;
        // Only Number cells can match. intValue truncates, so a cell of 3.7 matches 3.
        for (int t : (int[]) arg) any |= cell instanceof Number && ((Number) cell).intValue() == t;
        if (!any) return false;
      }
    }
    return true;
  }

  public List<Object[]> filter(List<Object[]> rows)
  {
    List<Object[]> out = new ArrayList<Object[]>();
    for (Object[] row : rows)
    {
      if (matches(row)) out.add(row);
    }
    return out;
  }

  private static boolean equal(Object cell, String s)
  {
    // "" matches a null or empty cell; any other text needs an exact, case-sensitive match.
    return s.isEmpty() ? cell == null || cell.toString().isEmpty() : cell != null && cell.toString().equals(s);
  }

  /** SQL LIKE with '\' as escape character. */
  static boolean like(String text, String pattern)
  {
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      // A lone '\' at the end falls through and is matched as a literal backslash.
      if (c == '\\' && i + 1 < pattern.length())
      {
        // The escaped character is quoted, so \% matches a literal %.
        re.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
      }
      else if (c == '%')
      {
        re.append(".*");
      }
      else if (c == '_')
      {
        re.append('.');
      }
      else
      {
        re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
      }
    }
    // matches() needs the whole text to match, and DOTALL lets % and _ span line breaks. For
    // example, T\_1% matches T_12 but not TX12.
    return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.DOTALL).matcher(text).matches();
  }
}
