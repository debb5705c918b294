package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * The SQL of a statement, parsed with escape processing switched on or off.
 */
public class BaseSqlStatement extends BaseSQL
{
    public BaseSqlStatement(String sql, int first, boolean escapeProcessing, BaseEscapeTranslator translator, BaseExceptions exceptions) throws SQLException
    {
        super(sql, first, escapeProcessing ? OPTION_ESCAPES : 0, translator, exceptions);
    }
}
