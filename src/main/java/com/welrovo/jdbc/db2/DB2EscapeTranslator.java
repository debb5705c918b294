/*
 * Rewrites JDBC escape clauses into DB2 SQL text for one connection. translateDatetime fills
 * quoted literal templates, translateFunction maps a numeric function id to a DB2 expression, and
 * translateCall builds a procedure call string and records its parts on the current statement.
 * Several rewrites depend on the connection's DRDA session. Server type 8 changes how some
 * functions and unqualified procedure names are handled, and useCallSyntax decides whether calls
 * begin with CALL. A function id with no rewrite, or whose rewrite does not apply to the server
 * type, falls back to the escape's original text.
 */
package com.welrovo.jdbc.db2;

import com.welrovo.jdbc.db2.base.BaseEscapeTranslator;
import com.welrovo.jdbc.db2.base.EscapeCall;
import com.welrovo.jdbc.db2.base.EscapeDatetime;
import com.welrovo.jdbc.db2.base.EscapeFunction;
import com.welrovo.jdbc.db2.util.StringFormatter;
import com.welrovo.jdbc.db2.util.UtilDebug;

import java.util.StringTokenizer;

public class DB2EscapeTranslator extends BaseEscapeTranslator {

  private static String footprint = "$Revision$";

  /**
   * The connection must be set before any translate method runs, because the function and call
   * rewrites read implConn.drdaSession without a null check.
   */
  public DB2EscapeTranslator(DB2ImplConnection inConn) {
    super();
    implConn = inConn;
  }

  /**
   * Parameter marker: "?"
   */
  static public final String PARAM_MARK = "?";

  /**
   * String comma: ","
   */
  static public final String COMMA = ",";

  /**
   * Method for translating Escape Datetime objects
   *
   * @param datetime
   *  escape to translate
   *
   * @return
   *  a string representing the translated input
   */
  @Override
  public String translateDatetime(EscapeDatetime datetime) {
    // Quoted literal templates for the three datetime escapes, filled by StringFormatter from a
    // value array whose first element is always PARAM_MARK.
    String        dateString        = "'?-?-?'";
    String        timeString        = "'?.?.?'";
    String        timestampString   = "'?-?-?-?.?.?.?'";
    String[]      values            = null;
    StringBuilder transBuf          = new StringBuilder();

    // Slot 0 holds the parameter mark, slots 1 to 3 the date parts, 4 to 6 the time parts and 7
    // the fraction, so each case below can pick its own slice.
    values = new String[8];
    values[0] = PARAM_MARK;

    // date
    values[1] = datetime.getYear();
    values[2] = datetime.getMonth();
    values[3] = datetime.getDay();
    //time
    values[4] = datetime.getHour();
    values[5] = datetime.getMinute();
    values[6] = datetime.getSecond();
    //fraction
    values[7] = datetime.getFraction();

    // Only the date, time and timestamp types append anything; any other escape type leaves
    // transBuf empty, and the method then returns an empty string.
    switch (datetime.getEscapeType()) {
      case ESCAPE_DATE: // date
        StringFormatter.format(dateString, new String[] {
            PARAM_MARK, values[1], values[2], values[3]
        }, transBuf, false);
        break;
      case ESCAPE_TIME: // time
        StringFormatter.format(timeString, new String[] {
            PARAM_MARK, values[4], values[5], values[6]
        }, transBuf, false);
        break;
      case ESCAPE_TIMESTAMP: // timestamp
        // A missing fraction is sent as "0", so a timestamp escape without fractional seconds
        // still fills every slot of the template.
        if (values[7] == null) {
          values[7] = "0";
        }
        else if (values[7].indexOf(".") != -1) {
          // Drops the first character of a fraction that contains a dot, so ".5" becomes "5"
          // before it is placed in the template.
          values[7] = values[7].substring(1, values[7].length());
        }
        StringFormatter.format(timestampString, values, transBuf, false);
        break;
    }
    return (transBuf.toString());
  }

  /**
   * Method for translating Escape Functions objects.
   *
   * @param function
   *  escape to translate
   *
   * @return
   *  a string representing the translated input
   */
  @Override
  public String translateFunction(EscapeFunction function) {
    StringBuilder transBuf  = new StringBuilder();
    String transFunction    = null;

    // The id picks the rewrite. A case that leaves transFunction null, as cases 34 and 54 do on
    // servers other than type 8, is caught after the switch and falls back to the original text.
    switch (function.getFunctionId()) {
      case 5:
        // swap the two arguments of ATAN2
        transBuf.append("ATAN2(");
        transBuf.append(function.getArgument(2).toString());
        transBuf.append(",");
        transBuf.append(function.getArgument(1).toString());
        transBuf.append(")");
        transFunction = transBuf.toString();
        // transBuf is replaced after use so the buffer never carries text from one rewrite into
        // another.
        transBuf = new StringBuilder();
        break;
      case 8:
        // On server type 8 the escape passes through unchanged; other servers get CHR with the
        // full argument list.
        if (implConn.drdaSession.serverType == 8) {
          transFunction = function.getOriginalText();
        } else {
          transBuf.append("CHR(");
          transBuf.append(function.getArgumentList());
          transBuf.append(")");
          transFunction = transBuf.toString();
        }
        transBuf = new StringBuilder();
        break;
      case 12:
        // map an SQL_ type name to the DB2 type name where DB2 knows it
        String targetType = function.getArgument(2).toString();
        String typeSuffix = "";
        // Only targets starting with "SQL_" in any letter case, and longer than four characters,
        // are rewritten. For example, "SQL_VARCHAR(20)" gives typeName "VARCHAR" and suffix
        // "(20)", producing CAST(x AS VARCHAR(20)).
        if (targetType.length() > 4 && targetType.substring(0, 4).toUpperCase().equals("SQL_")) {
          String typeName = targetType.substring(4).toUpperCase();
          int parenIndex = typeName.indexOf('(');
          if (parenIndex > 0) {
            typeName = typeName.substring(0, parenIndex).trim();
            // The suffix is cut from the original string, so its case is kept, while the type name
            // has been upper-cased.
            typeSuffix = targetType.substring(4 + parenIndex);
          }
          // "SQL_TYPE_DATE" reaches this point as "TYPE_DATE" and is reduced to "DATE".
          if (typeName.length() > 5 && typeName.startsWith("TYPE_")) {
            typeName = typeName.substring(5);
          }
          String[] db2Types = {"BIGINT", "CHAR", "DATE", "DECIMAL", "DOUBLE", "FLOAT", "INT", "INTEGER",
              "NUMERIC", "REAL", "SMALLINT", "TIME", "TIMESTAMP", "VARCHAR"};
          // A name not in this list leaves targetType exactly as written, prefix included, so
          // "SQL_WVARCHAR" is cast to SQL_WVARCHAR.
          for (int i = 0; i < db2Types.length; i++) {
            if (typeName.equals(db2Types[i])) {
              targetType = typeName + typeSuffix;
              break;
            }
          }
        }
        transFunction = "CAST(" + function.getArgument(1).toString() + " AS " + targetType + ")";
        break;
      case 28:
        // "<field> <keyword> <value>" becomes field(value)
        String fieldArgument = function.getArgument(1).toString();
        // The argument needs at least three space-separated tokens, and tokens after the third are
        // ignored; "YEAR FROM d" becomes "YEAR(d)".
        StringTokenizer tokenizer = new StringTokenizer(fieldArgument, " ");
        String fieldName = tokenizer.nextToken();
        tokenizer.nextToken();
        String fieldSource = tokenizer.nextToken();
        transFunction = fieldName + "(" + fieldSource + ")";
        break;
      case 47:
        transFunction = "POSSTR(" + function.getArgumentList() + ")";
        break;
      case 31:
        transFunction = "COALESCE (" + function.getArgumentList() + ")";
        break;
      case 63:
        transFunction = "SUBSTR" + "(" + function.getArgumentList() + ")";
        break;
      case 34:
        // On server type 8 this takes characters 1 through n of the first argument; on other
        // servers the case leaves transFunction null.
        if (implConn.drdaSession.serverType == 8) {
          transBuf.append("SUBSTR");
          transBuf.append("(");
          transBuf.append(function.getArgument(1).toString());
          transBuf.append(", 1, ");
          transBuf.append(function.getArgument(2).toString());
          transBuf.append(')');
          transFunction = transBuf.toString();
          transBuf = new StringBuilder();
        }
        break;
      case 54:
        // The start position LENGTH(s)+1-(n) selects the last n characters. For a 10-character s
        // and n = 3, the start is 8, so characters 8 to 10 are returned.
        if (implConn.drdaSession.serverType == 8) {
          transBuf.append("SUBSTR");
          transBuf.append("(");
          transBuf.append(function.getArgument(1).toString());
          transBuf.append(", LENGTH(");
          transBuf.append(function.getArgument(1).toString());
          transBuf.append(")+1-(");
          transBuf.append(function.getArgument(2).toString());
          transBuf.append("),");
          transBuf.append(function.getArgument(2).toString());
          transBuf.append(')');
          transFunction = transBuf.toString();
          transBuf = new StringBuilder();
        }
        break;
      case 35:
        // Trailing blanks are removed before measuring, so 'ab  ' counts as 2.
        transFunction = "LENGTH(RTRIM(" + function.getArgumentList() + "))";
        break;
      case 15:
      case 16:
        transFunction = "DATE(CURRENT DATE)";
        break;
      case 17:
      case 19:
        transFunction = "TIME(CURRENT TIME)";
        break;
      case 18:
      case 44:
        transFunction = "TIMESTAMP(CURRENT TIMESTAMP)";
        break;
      // The result adds a duration to the ISO timestamp. With arguments SQL_TSI_WEEK, 2 and t, it
      // produces TIMESTAMP(TIMESTAMP_ISO(t)) + (2 * 7) DAYS.
      case 65:
        // JDBC Standard Timestamp Interval
        String jdbcInterval = function.getArgument(1).toString();
        // DB2 Timestamp Interval
        String jccInterval = jdbcInterval;

        // map the JDBC interval to its DB2 form
        if (jdbcInterval.equals("SQL_TSI_FRAC_SECOND")) {
        	jccInterval = ")MICROSECONDS";
        }
        else if (jdbcInterval.equals("SQL_TSI_SECOND")) {
          jccInterval = ")SECONDS";
        }
        else if (jdbcInterval.equals("SQL_TSI_MINUTE")) {
          jccInterval = ")MINUTES";
        }
        else if (jdbcInterval.equals("SQL_TSI_HOUR")) {
          jccInterval = ")HOURS";
        }
        else if (jdbcInterval.equals("SQL_TSI_DAY")) {
          jccInterval = ")DAYS";
        }
        else if (jdbcInterval.equals("SQL_TSI_WEEK")) {
          // weeks are added as DAYS multiplied by 7
        	jccInterval = " * 7) DAYS";
        }
        else if (jdbcInterval.equals("SQL_TSI_MONTH")) {
          jccInterval = ")MONTHS";
        }
        else if (jdbcInterval.equals("SQL_TSI_QUARTER")) {
          // quarters are added as MONTHS multiplied by 3
        	jccInterval = " * 3) MONTHS";
        }
        else if (jdbcInterval.equals("SQL_TSI_YEAR")) {
          // An interval name not matched above is appended as written.
          jccInterval = ")YEARS";
        }

        transFunction = "TIMESTAMP(TIMESTAMP_ISO(" + function.getArgument(3) + ")) + (" + function.getArgument(2) + jccInterval;
        break;
      // jdbcInterval and jccInterval are reused from case 65, because all cases share one switch
      // scope; here they are only assigned.
      case 66:
        // JDBC Standard Timestamp Interval
    	  jdbcInterval = function.getArgument(1).toString();
        // DB2 Timestamp Interval
    	  jccInterval = jdbcInterval;

        // map the JDBC interval to the DB2 TIMESTAMPDIFF interval code
        if (jdbcInterval.equals("SQL_TSI_FRAC_SECOND")) {
        	// The codes double at each step, from 1 for fractional seconds to 256 for years;
        	// SQL_TSI_HOUR, for example, becomes TIMESTAMPDIFF( 8, ...).
        	jccInterval = "1";
        }
        else if (jdbcInterval.equals("SQL_TSI_SECOND")) {
        	jccInterval = "2";
        }
        else if (jdbcInterval.equals("SQL_TSI_MINUTE")) {
        	jccInterval = "4";
        }
        else if (jdbcInterval.equals("SQL_TSI_HOUR")) {
        	jccInterval = "8";
        }
        else if (jdbcInterval.equals("SQL_TSI_DAY")) {
        	jccInterval = "16";
        }
        else if (jdbcInterval.equals("SQL_TSI_WEEK")) {
        	jccInterval = "32";
        }
        else if (jdbcInterval.equals("SQL_TSI_MONTH")) {
        	jccInterval = "64";
        }
        else if (jdbcInterval.equals("SQL_TSI_QUARTER")) {
        	jccInterval = "128";
        }
        else if (jdbcInterval.equals("SQL_TSI_YEAR")) {
        	jccInterval = "256";
        }

        // The second timestamp minus the first is turned into CHAR for TIMESTAMPDIFF, so the
        // result is negative when the second timestamp is earlier.
        transFunction = "TIMESTAMPDIFF( " + jccInterval
            + ", CHAR( (TIMESTAMP(TIMESTAMP_ISO(" + function.getArgument(3)
            + "))-TIMESTAMP(TIMESTAMP_ISO(" + function.getArgument(2) + ")))))";
        break;
      default:
        transFunction = function.getOriginalText();
        break;
        }
    if (transFunction == null) {
      transFunction = function.getOriginalText();
    }
    return transFunction;
  }

  /**
   * Method for translating Escape Call objects.
   *
   * @param call
   *  escape to translate
   *
   * @return
   *  a string representing the translated input
   */
  @Override
  public String translateCall(EscapeCall call) {
    // The buffer from getProcedureName is appended to further down, so it ends up holding the full
    // call text.
    StringBuilder transBuf = call.getProcedureName();
    boolean isFunc = false;
    String transCall = null;

    if (implConn.drdaSession.serverType == 8) {
      // A name with no dot gets the connection's collectionId and a dot in front, so "PROC"
      // becomes "<collectionId>.PROC".
      if ((transBuf.toString()).indexOf(".") == -1) {
        // The procedure name is unqualified,
        // prepend the collection id to it
        transBuf = new StringBuilder(implConn.collectionId + "." + transBuf.toString());
      }
    }

    // set up the return call
    transCall = transBuf.toString().toUpperCase();

    String temp = call.getArgumentList();

    isFunc = (call.getEscapeType() == ESCAPE_CALL_RETURN)
        ? true
        : false;

    // Records the name, arguments and return flag on the current statement, which is skipped when
    // no statement is set.
    if (statement != null) {
      ((DB2ImplStatement) statement).callProcedureName = transCall;
      ((DB2ImplStatement) statement).callArguments = temp;
      ((DB2ImplStatement) statement).callHasReturn = isFunc;
    }

    // With call syntax the text starts with "CALL ", and without it the bare name(args) is used. A
    // call with a return value becomes "? = " followed by that text, which is also saved as
    // alternateCall.
    if (implConn.drdaSession.useCallSyntax) {
      if (isFunc) {
        String alternateTransCall = "CALL "
            + transBuf.append("(" + call.getArgumentList() + ")").toString();
        if (statement != null) {
          ((DB2ImplStatement) statement).alternateCall = alternateTransCall;
        }
        return "? = " + alternateTransCall;
      }
      else {
        return "CALL " + transBuf.append("(" + call.getArgumentList() + ")").toString();
      }
    }
    else {
      if (isFunc) {
        String alternateTransCall = transBuf.append("(" + call.getArgumentList() + ")").toString();
        if (statement != null) {
          ((DB2ImplStatement) statement).alternateCall = alternateTransCall;
        }
        return "? = " + alternateTransCall;
      }
      else {
        return transBuf.append("(" + call.getArgumentList() + ")").toString();
      }
    }
  }

  /**
   * This method will return the number of arguments to an escape type
   *
   * @param escapeType
   *  The type of the escape clause to output.
   *
   * @return
   *  Number of arguments to an escape type
   **/
  @Override
  public int getEscapeArgCount(int escapeType) {
    // Every known escape type gets a count of 2, except LIKE and outer join, which get 1. An
    // unknown type fails the debug check and, if execution continues, returns 0.
    int argCount = 0;
    switch (escapeType) {
      case ESCAPE_TIME:
      case ESCAPE_DATE:
      case ESCAPE_TIMESTAMP:
      case ESCAPE_FUNCTION:
      case ESCAPE_CALL:
      case ESCAPE_CALL_RETURN:
        argCount = 2;
        break;
      case ESCAPE_LIKE:
      case ESCAPE_OUTER_JOIN:
        argCount = 1;
        break;
      default:
        UtilDebug.check("Unknown escape type.", false);
    }
    return argCount;
  }

  /**
   * Set once by the constructor; every session-dependent rewrite reads its drdaSession, and
   * translateCall also reads its collectionId.
   */
  private DB2ImplConnection implConn = null;
}
