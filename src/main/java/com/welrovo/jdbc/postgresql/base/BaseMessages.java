package com.welrovo.jdbc.postgresql.base;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Driver message texts. They come from the part's {@code <Base>LocalMessages} bundle (for
 * PostgreSQL, com.welrovo.jdbc.postgresql.PostgreSQLLocalMessages), keyed by the internal error
 * code; every text is tagged "[Welrovo][<Base> JDBC Driver]".
 */
public class BaseMessages
{
  private final String baseName;
  private final String tag;
  private ResourceBundle bundle;

  public BaseMessages(String baseName) throws SQLException
  {
    this.baseName = baseName;
    this.tag = "[Welrovo][" + baseName + " JDBC Driver]";
    try
    {
      // "PostgreSQL" loads com.welrovo.jdbc.postgresql.PostgreSQLLocalMessages. Without that
      // bundle, every message takes the fallback below.
      bundle = ResourceBundle.getBundle("com.welrovo.jdbc." + baseName.toLowerCase() + "."
          + baseName + "LocalMessages");
    }
    catch (MissingResourceException e)
    {
      bundle = null;
    }
  }

  public String getBaseName()
  {
    return baseName;
  }

  /**
   * The tagged text of the given code with its arguments filled in. withCode appends the code,
   * for messages that report one.
   */
  public String getMessage(int code, String[] args, boolean withCode)
  {
    String text = null;
    if (bundle != null)
    {
      try
      {
        // Keys are the decimal code.
        text = bundle.getString(Integer.toString(code));
      }
      catch (MissingResourceException e)
      {
        text = null;
      }
    }
    if (text == null)
    {
      // Fallback text such as "Error 17: a b", tagged. withCode is not applied here, since the
      // code is already in the text.
      StringBuilder sb = new StringBuilder("Error ").append(code);
      if (args != null && args.length > 0)
      {
        sb.append(':');
        for (String a : args) sb.append(' ').append(a);
      }
      return tag + sb;
    }
    String result = formatMessage(text, args, false);
    return withCode ? result + " (" + code + ")" : result;
  }

  /**
   * Tags a text and fills in {0}, {1}... from args. Where the text already carries the tag, only
   * the arguments are filled in; quote keeps MessageFormat's quoting rules.
   */
  public String formatMessage(String text, String[] args, boolean quote)
  {
    if (text == null) text = "";
    String body = text;
    if (args != null && args.length > 0)
    {
      // Without quote, single quotes are doubled so that MessageFormat prints them literally. With
      // no args, the text is not formatted at all.
      body = new MessageFormat(quote ? text : text.replace("'", "''")).format(args);
    }
    // The tag is never added twice.
    return body.startsWith(tag) ? body : tag + body;
  }

  /**
   * A server's message, tagged with the server name given as parameter when there is one.
   */
  public String formatWithParameter(String message, String parameter)
  {
    String body = message == null ? "" : message;
    if (parameter != null && !parameter.isEmpty())
    {
      // For example "[srv]message" before the tag is added.
      body = "[" + parameter + "]" + body;
    }
    return tag + body;
  }
}
