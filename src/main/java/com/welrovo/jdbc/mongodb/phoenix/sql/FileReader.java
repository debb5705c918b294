package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * The base of the engine's expressions: a condition a cursor tests its rows with, a value the
 * adapter reads, and the form of it the adapter's query can take.
 */
public abstract class FileReader {

    /** whether the expression is true for the current rows of the session */
    public abstract boolean test(Session session);

    /** the condition in the adapter's query form, null where it has none */
    public abstract QueryColumn toColumn(Session session, TableNode node);

    /**
     * The type of the value readValue gives; it may be null for an expression with none.
     */
    public abstract Collator getType();

    /**
     * Evaluates against the session of the executor's owner.
     */
    public abstract Object readValue(AbstractSqlExecutor executor) throws SqlException;
}
