package com.welrovo.jdbc.informix.base;

/**
 * A {d 'yyyy-mm-dd'}, {t 'hh:mm:ss'} or {ts 'yyyy-mm-dd hh:mm:ss[.f...]'} escape: its code
 * (EscapeTranslator.ESC_DATE, ESC_TIME, ESC_TIMESTAMP) and the parts of its literal.
 */
public class DateFormatSource
{
  private final int escapeCode;
  private final String literal;

  public DateFormatSource (int escapeCode, String literal)
  {
    this.escapeCode = escapeCode;
    // The literal is kept trimmed, so the date parts and the time texts never carry outer blanks.
    this.literal = literal.trim ();
  }

  public int getEscapeCode ()
  {
    return escapeCode;
  }

  public String getLiteral ()
  {
    return literal;
  }

  public String getYear ()
  {
    return part (0);
  }

  public String getMonth ()
  {
    return part (1);
  }

  public String getDay ()
  {
    return part (2);
  }

  /**
   * The i-th '-'-separated piece, trimmed, or "" when there are fewer pieces; a literal without
   * '-' comes back whole as the year.
   */
  private String part (int i)
  {
    String[] p = literal.split ("-");
    return i < p.length ? p[i].trim () : "";
  }

  /**
   * Null unless the escape code is ESC_TIME; getTimestampText likewise answers only for
   * ESC_TIMESTAMP.
   */
  public String getTimeText ()
  {
    return escapeCode == EscapeTranslator.ESC_TIME ? literal : null;
  }

  public String getTimestampText ()
  {
    return escapeCode == EscapeTranslator.ESC_TIMESTAMP ? literal : null;
  }
}
