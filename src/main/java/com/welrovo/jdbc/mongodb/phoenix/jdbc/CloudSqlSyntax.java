/*
 * Renders escape-clause pieces as SQL text for the cloud engine. Date and time literals become
 * keyword-prefixed quoted strings and procedure calls become CALL statements. The three current
 * date and time functions become bare SQL keywords, while timestamp escapes and other functions
 * pass through as their own text.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.ColumnPathBuilder;
import com.welrovo.jdbc.mongodb.base.DateLiteral;
import com.welrovo.jdbc.mongodb.base.FunctionEscape;
import com.welrovo.jdbc.mongodb.base.NativeExtension;
import com.welrovo.jdbc.mongodb.base.ServerInfo;
import com.welrovo.jdbc.mongodb.base.TimestampEscape;

import java.sql.SQLException;

/**
 * Sustain the extra syntax in Cloud SQL. ;
 */

public class CloudSqlSyntax extends NativeExtension {

    static String footprint = "$Revision$";

    protected DriverConnection connection;

    /**
     * Built by DriverConnection.getNativeExtension, which passes itself and creates a new instance
     * on every call.
     */
    protected CloudSqlSyntax(DriverConnection connection) {
        this.connection = connection;
    }

    // Indicate how many operands to display for a given function code.

    @Override
    public int getOperandCount(int code) {
        // All three case groups give 2 and the default gives 1, so 8193, 8194, 8196, 8200, 8209,
        // 8213 and 8214 take two operands, e.g. 8200 -> 2, and any other code, e.g. 16, takes one.
        int count = 1;

        switch (code) {
            case 8193:
            case 8194:
            case 8196:
                count = 2;
                break;

            case 8200:
            case 8213:
            case 8214:
                count = 2;
                break;

            case 8209:
                count = 2;
                break;

            default:
                count = 1;
        }

        return count;
    }

    @Override
    public String renderLiteral(ColumnPathBuilder columnPath) {
        // Builds CALL name(args) with the arguments already joined by the builder, e.g. path "s.p"
        // with arguments "1, 'x'" gives "CALL s.p(1, 'x')".
        StringBuilder buf = new StringBuilder();

        buf.append("CALL ");
        buf.append(columnPath.buildPath());
        buf.append("(");
        buf.append(columnPath.getArguments());
        buf.append(")");

        return buf.toString();
    }

    @Override
    public String renderSimple(DateLiteral dateLiteral) {
        String normText = null;
        int code = dateLiteral.getNodeType();

        // Each branch reads a different getter: date uses the display text, time the raw text, and
        // every other node type falls to TIMESTAMP with getLiteral; the text goes inside the
        // single quotes unchanged.
        switch (code) {
            case 8194: {
                String text = dateLiteral.getDisplayText();

                normText = "DATE '" + text + "'";

                break;
            }

            case 8193:
                normText = "TIME '" + dateLiteral.getRawText() + "'";

                break;

            default:
                normText = "TIMESTAMP '" + dateLiteral.getLiteral() + "'";

                break;

        }
        return normText;
    }

    // Map the current date/time functions to their SQL keywords; any other function
    // is rendered as input by the user.

    @Override
    public String renderFunction(FunctionEscape functionEscape) throws SQLException {
        int code = functionEscape.getFunctionCode();

        // Codes 16, 17 and 18 become keywords without parentheses, e.g. code 17 gives CURRENT_TIME
        // whatever the escape held.
        switch (code) {
            case 16:
                return "CURRENT_DATE";
            case 17:
                return "CURRENT_TIME";
            case 18:
                return "CURRENT_TIMESTAMP";

            default:
                break;
        }

        return functionEscape.getCallText();
    }

    // Prefix the text with the native DDL marker.

    @Override
    public String renderDate(ServerInfo svrInfo) throws SQLException {
        String version = svrInfo.getDatabaseVersion();

        return "NATIVE DDL " + version;
    }

    @Override
    public String renderTimestamp(TimestampEscape timestampEscape) throws SQLException {
        return timestampEscape.getEscapeText();
    }
}
