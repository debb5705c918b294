package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * The execution state of a session as a database it opens sees it: the schema path its
 * statements run in.
 */
public interface ExecState {

    /** a schema path: the schema unqualified names are found in */
    interface ExecContext {

        String getSchemaName();
    }

    /**
     * The context the session's statements run in at the moment of the call.
     */
    ExecContext currentContext();
}
