package com.welrovo.jdbc.informix.base;

import java.util.Arrays;
import java.util.List;

/**
 * A {fn name(args)} escape: the function's number in the JDBC list of scalar functions (1-based,
 * in alphabetical order; 0 when not in the list), its arguments and its original text.
 */
public class FunctionCall
{
  /** The scalar functions of the JDBC specification, in order; getFunctionId is 1 + the index. */
  static final List<String> FUNCTIONS = Arrays.asList (
    "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "CEILING", "CHAR", "CHAR_LENGTH", "CHARACTER_LENGTH",
    "CONCAT", "CONVERT", "COS", "COT", "CURDATE", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME",
    "DATABASE", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE", "EXP", "EXTRACT",
    "FLOOR", "HOUR", "IFNULL", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM", "MINUTE",
    "MOD", "MONTH", "MONTHNAME", "NOW", "OCTET_LENGTH", "PI", "POSITION", "POWER", "QUARTER", "RADIANS", "RAND",
    "REPEAT", "REPLACE", "RIGHT", "ROUND", "RTRIM", "SECOND", "SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT",
    "SUBSTRING", "TAN", "TIMESTAMPADD", "TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR");

  private final String name;
  private final List<String> args;
  private final String argumentText;

  public FunctionCall (String name, String argumentText, List<String> args)
  {
    this.name = name;
    this.argumentText = argumentText;
    this.args = args;
  }

  public String getName ()
  {
    return name;
  }

  public int getFunctionId ()
  {
    // Ignores the case of the name: "abs" gives 1, "acos" 2, a name not in the list 0. Ids follow
    // list positions, so adding a name shifts every id after it.
    return FUNCTIONS.indexOf (name.toUpperCase ()) + 1;
  }

  /** The n-th argument (from 1), as written; "" when there is none. */
  public String getArgument (int n)
  {
    // An n outside 1 to the argument count gives "" rather than an exception.
    return n >= 1 && n <= args.size () ? args.get (n - 1) : "";
  }

  public int getArgumentCount ()
  {
    return args.size ();
  }

  public String getArgumentText ()
  {
    return argumentText;
  }

  /** The call as written in the escape. */
  public String getText ()
  {
    // Rebuilt from the name and argument text, so a call written without parentheses, "f", comes
    // back as "f()".
    return name + "(" + argumentText + ")";
  }
}
