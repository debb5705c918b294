/*
 * Holds the escape-syntax scalar function names in four constant arrays, one per group, with no
 * state and no behaviour of its own.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * The scalar functions of the JDBC escape syntax ({fn ...}) the SQL engine runs, by group, as
 * DatabaseMetaData reports them.
 */
public final class SqlFunctions {

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private SqlFunctions() {
    }

    public static final String[] numericFunctions = {"ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT",
            "DEGREES", "EXP", "FLOOR", "LOG", "LOG10", "MOD", "PI", "POWER", "RADIANS", "RAND", "ROUND", "SIGN", "SIN",
            "SQRT", "TAN", "TRUNCATE"};

    public static final String[] stringFunctions = {"ASCII", "CHAR", "CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT",
            "DIFFERENCE", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LTRIM", "OCTET_LENGTH", "POSITION", "REPEAT",
            "REPLACE", "RIGHT", "RTRIM", "SOUNDEX", "SPACE", "SUBSTRING", "UCASE"};

    /**
     * IFNULL is listed here beside DATABASE and USER, the group in which JDBC places it.
     */
    public static final String[] systemFunctions = {"DATABASE", "IFNULL", "USER"};

    /**
     * Both the escape forms (CURDATE, CURTIME, NOW) and the standard CURRENT_ names are listed, so
     * either spelling is reported.
     */
    public static final String[] timeDateFunctions = {"CURDATE", "CURTIME", "CURRENT_DATE", "CURRENT_TIME",
            "CURRENT_TIMESTAMP", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "EXTRACT", "HOUR", "MINUTE", "MONTH",
            "MONTHNAME", "NOW", "QUARTER", "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "WEEK", "YEAR"};
}
