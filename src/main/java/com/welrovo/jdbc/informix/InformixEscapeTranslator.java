/*
 * Rewrites JDBC escape clauses as Informix SQL for one connection. getEscapeLevel chooses a level
 * per escape code from the server version, the date format and the date mode. The translate
 * methods then build replacement text, using the connection's date settings and the metadata's
 * database name.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.DateFormatSource;
import com.welrovo.jdbc.informix.base.EscapeTranslator;
import com.welrovo.jdbc.informix.base.FunctionCall;
import com.welrovo.jdbc.informix.base.OuterJoinList;
import com.welrovo.jdbc.informix.base.ProcedureCall;

import java.sql.Date;
import java.util.ArrayList;

public class InformixEscapeTranslator extends EscapeTranslator {

    /**
     * @exclude
     * Revision string.
     */
    private static String footprint = "$Revision$"; //$NON-NLS-1$

    InformixImplDatabaseMetaData metaData;
    InformixImplConnection connection;

    InformixEscapeTranslator(
        InformixImplConnection connection,
        InformixImplDatabaseMetaData metaData) {
        super();
        this.connection = connection;
        this.metaData = metaData;
    }

    /**
     * Returns 1 or 2. LIMIT gives 1; LIKE escape gives 1 from version number 9020 up and otherwise
     * falls through to the default of 2. TIME, and DATE when no dbDateFormat is set, leave the
     * switch for the date-mode test, where mode 0 gives 1.
     */
    @Override
    public int getEscapeLevel(int funCode) {
        switch(funCode) {
            case ESC_TIME:
                break;
            case ESC_DATE:
                if (connection.dbDateFormat != null)
                    return 2;
                break;
            case ESC_LIKE_ESCAPE:
                // Passed on for server version 9.20 and above.
                if (connection.versionNumber >= 9020)
                {
                  return 1;
                }
            default:
                return 2;
            case ESC_LIMIT:
                return 1;
        }
        if (connection.connection.getDateMode() == 0)
            return 1;
        return 2;
    }

    @Override
    public String translateProcedureCall(ProcedureCall c) {
        // A call named p with argument text 1,2 becomes execute procedure p(1,2).
        return "execute procedure " + c.getName() + "(" + c.getArgumentText() + ")";
    }

    @Override
    public String translateFunction(FunctionCall c) {
        // The escape's own text is kept for any function id the switch does not rewrite, while the
        // ids listed first return null instead.
        String s = c.getText();

        switch (c.getFunctionId()) {
            // Functions that are not translated.
            case 2:
            case 8:
            case 26:
            case 32:
            case 33:
            case 36:
            case 52:
            case 54:
            case 60:
            case 61:
            case 68:
                return null;

            case 7:
            case 50:
            case 51:
            case 58:
                return null;

            case 11:
                // Joins the first two arguments with the || operator, so arguments a and b give
                // a||b.
                s = c.getArgument(1) + "||" + c.getArgument(2);
                break; // "||".

            case 14:
                s = "(1/tan(" + c.getArgumentText() + "))";
                break; // cotangent
            case 15:
                s = "today";
                break; // today
            case 19:
                s = "current hour to second";
                break; // curr_hour_to_second
            case 20:
                s = "'" + metaData.databaseName + "'";
                break; // db  'name'
            case 22:
                s = "day(" + c.getArgumentText() + ")";
                break; // day
            case 23:
                // Adds one to the weekday result, so a weekday of 0 is returned as 1.
                s = "(weekday(" + c.getArgumentText() + ")+1)";
                break; // weekday+1
            case 29:
                s = "trunc(" + c.getArgument(1) + ",0)";
                break; // trunc.
            case 34:
                // Subscript syntax takes characters 1 through n, so arguments s and 4 give s[1,4].
                s = c.getArgument(1) + "[1," + c.getArgument(2) + "]";
                break; // leading characters
            case 37:
                s = "logn(" + c.getArgumentText() + ")";
                break; // logn() in IDS
            case 39:
                s = "trim(leading from " + c.getArgument(1) + ")";
                break; // trim(leading)
            case 44:
                s = "current";
                break; // current
            case 46:
                s = "3.14159";
                break; // pi
            case 48:
                s = "pow(" + c.getArgumentText() + ")";
                break; // pow(., .)
            case 56:
                s = "trim(trailing from " + c.getArgument(1) + ")";
                break; // trim(trailing)
            case 63:
                s = "substr(" + c.getArgument(1) + "," + c.getArgument(2) + "," + c.getArgument(3) + ")";
                break; // substr
            case 67:
                s = "trunc(" + c.getArgumentText() + ")";
                break; // trunc.
            case 69:
                s = "user";
                break; // user.

            case 65:
            {
                // For the JDBC interval SQL_TSI_DAY this leaves DAY; units other than DAY, MONTH
                // and YEAR keep the original escape text.
                String units = c.getArgument(1).toString().substring(8); // Drop the 8-character interval prefix.

              if(units.equals("DAY")||units.equals("MONTH")||units.equals("YEAR")) {
                    // With arguments SQL_TSI_DAY, 3 and d this builds (date(d) + 3 units day).
                    s = "(date(" + c.getArgument(3) + ") + " + c.getArgument(2) + " units " + units.toLowerCase() + ")";
                }
                break;
            }

            case 66:
            {
                int div;
                String units = c.getArgument(1).toString().substring(8); // Drop the 8-character interval prefix.

                // The day difference is divided by 1, 30 or 365, so month and year results are
                // day-count approximations; other units break out early and keep the escape text.
                if (units.equals("DAY"))
                    div = 1;
                else if (units.equals("MONTH"))
                    div = 30;
                else if (units.equals("YEAR"))
                    div = 365;
                else
                    break;

                // With MONTH units, a 95-day gap gives 95/30, which trunc cuts to 3.
                s = "trunc((date(" + c.getArgument(3) + ")-date(" + c.getArgument(2) + "))/" + div + ")";
            }
            break;
        }// end-switch.

        // Every result that is not null gets a trailing space, including text that the switch left
        // unchanged.
        s = s + " ";

        return s;
    }


    // Translates time and timestamp escape literals into Informix DATETIME literals.
    @Override
    public String translateDatetime(DateFormatSource d) {

        if (d.getEscapeCode() == ESC_DATE) {
            return connection.formatDate(null, d);
        }
        else if (d.getEscapeCode() == ESC_TIME)
        {
            String format = d.getTimeText();
            if (format != null) {
                String ifxDate;

                // A time literal needs a date part: the fixed epoch date in date mode 1, otherwise
                // today's date from the system clock.
                if (connection.connection.getDateMode() == 1)
                    ifxDate = "1970-01-01";
                else
                    ifxDate = new Date(System.currentTimeMillis()).toString();

                int len = format.length();
                // An 8-character time such as 12:34:56 is declared YEAR TO SECOND; any other
                // length is cut to at most 16 characters and declared YEAR TO FRACTION(5).
                if (len == 8) {
                    return "DATETIME " + "(" + ifxDate + " " + format + ") " + "YEAR TO SECOND";
                }
                else if (len > 16)
                    format = format.substring(0, 16);
                return "DATETIME " + "(" + ifxDate + " " + format + ") " + "YEAR TO FRACTION(5)";
            }
            return format;
        }
        else
        {
            String format = d.getTimestampText();

            if (format != null)
            {
                // This 25-character template supplies the tail for short timestamps; a
                // 19-character value, whole seconds only, is instead declared YEAR TO SECOND.
                String refFrom1970 = "1900-01-01 00:00:00.00000";
                int len = format.length();
                if (len == 19) {
                    return "DATETIME " + "(" + format  + ") " + "YEAR TO SECOND";
                }
                else if (len < 25) {
                    // Padding copies the template from the same position, so a 21-character value
                    // ending in .7 gains 0000 and ends in .70000, giving five fraction digits.
                    format = format + refFrom1970.substring(len);
                }
                else
                    format = format.substring(0, 25);
                return "DATETIME " + "(" + format + ") " + "YEAR TO FRACTION(5)";
            }
            return format;
        }
    }

    // Builds the Informix "outer(...)" form of the joins, one join at a time.
    @Override
    public String translateOuterJoins(OuterJoinList list) {
        ArrayList joinStrings = new ArrayList();
        StringBuilder sb = new StringBuilder();

        // Folds the joins into one string. The first table starts it, and a LEFT join appends ,
        // outer(table). Any other join type puts the new table in front and wraps all of the
        // earlier text, so A followed by a non-LEFT B gives B, outer(A).
        while(list.next()) {
            int joinType = list.getJoinType();
            String outerText = list.getTableText();
            String innerTable = list.getAliasText();
            // An alias, when present, follows its table name after a space.
            if (innerTable != null)
                outerText = outerText + " " + innerTable;

            if (sb.length() == 0)   // Constructing the string...
                sb.append(outerText);
            else {
                if (joinType == OuterJoinList.LEFT) {
                    sb.append(", outer(");
                    sb.append(outerText);
                    sb.append(')');
                }
                else {
                    sb.insert(0, ", outer(");
                    sb.insert(0, outerText);
                    sb.append(')');
                }
            }
        }


        return sb.toString();
    }

    @Override
    public void appendQuantifier(StringBuilder sb, int quantifier)
    {
    }


    @Override
    public boolean isTranslationEnabled () {
        return true;
    } // isTranslationEnabled

} // InformixEscapeTranslator.
