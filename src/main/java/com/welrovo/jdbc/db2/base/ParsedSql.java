package com.welrovo.jdbc.db2.base;

import java.sql.SQLException;

/**
 * The SQL of a statement the driver runs for itself (SET, SAVEPOINT, catalog queries), parsed with
 * the connection's parse options.
 */
public class ParsedSql extends BaseSQL
{
    public ParsedSql(String sql, int first, int options, BaseEscapeTranslator translator, BaseExceptions exceptions) throws SQLException
    {
        super(sql, first, options, translator, exceptions);
    }
}
