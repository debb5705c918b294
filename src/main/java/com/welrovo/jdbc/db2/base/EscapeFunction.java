package com.welrovo.jdbc.db2.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {fn name(args)} escape: the function's number (its place in the list of JDBC escape
 * functions below), its arguments as written (escapes inside them already translated) and the
 * text to pass through when the driver does not rewrite it.
 */
public class EscapeFunction
{
    /** The JDBC escape functions, in the order that numbers them. */
    public static final List<String> FUNCTIONS = Arrays.asList(
            "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "BIT_LENGTH", "CEILING", "CHAR", "CHAR_LENGTH",
            "CHARACTER_LENGTH", "CONCAT", "CONVERT", "COS", "COT", "CURDATE", "CURRENT_DATE", "CURRENT_TIME",
            "CURRENT_TIMESTAMP", "CURTIME", "DATABASE", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR",
            "DEGREES", "DIFFERENCE", "EXP", "EXTRACT", "FLOOR", "HOUR", "IFNULL", "INSERT", "LCASE", "LEFT",
            "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM", "MINUTE", "MOD", "MONTH", "MONTHNAME", "NOW",
            "OCTET_LENGTH", "PI", "POSITION", "POWER", "QUARTER", "RADIANS", "RAND", "REPEAT", "REPLACE",
            "RIGHT", "ROUND", "RTRIM", "SECOND", "SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "TAN",
            "TIMESTAMPADD", "TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR");

    private final int functionId;
    private final String name;
    private final String argumentList;
    private final List<String> arguments;

    public EscapeFunction(String name, String argumentList)
    {
        this.name = name;
        this.functionId = FUNCTIONS.indexOf(name.toUpperCase());
        this.argumentList = argumentList == null ? "" : argumentList;
        this.arguments = BaseEscapeTranslator.splitArguments(this.argumentList);
    }

    public int getFunctionId() { return functionId; }

    /** Argument n, counted from 1. */
    public StringBuilder getArgument(int n)
    {
        return new StringBuilder(n <= arguments.size() ? arguments.get(n - 1).trim() : "");
    }

    public String getArgumentList() { return argumentList; }

    /** The function as written, without the escape braces. */
    public String getOriginalText()
    {
        return name + "(" + argumentList + ")";
    }
}
