package com.welrovo.jdbc.postgresql.base;

/**
 * One JDBC escape clause, {keyword body}, as found in the SQL; escapes nested in the body are
 * already translated.
 */
public class EscapeClause
{
  private final String keyword;
  private final String body;

  /**
   * Both values are stored as given and not checked here, so callers must pass the keyword already
   * lower-cased.
   */
  public EscapeClause(String keyword, String body)
  {
    this.keyword = keyword;
    this.body = body;
  }

  /** The escape keyword in lower case: fn, d, t, ts, oj, call, ?=call, escape or limit. */
  public String getKeyword()
  {
    return keyword;
  }

  public String getBody()
  {
    return body;
  }
}
