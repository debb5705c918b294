package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ExecutionCallback;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

/**
 * A statement the adapter runs itself (pass-through): the callbacks run around it.
 */
public abstract class QueryCommand extends ContextImpl {

    /** how the statement's result is read: 2 for rows */
    int operationType;

    /** the callbacks of the running statement, null for none */
    ExecutionCallback callback;

    QueryCommand(int type, int group, NameUtil.ExecContext schema) {
        super(type, group, schema);
        // Marks the statement as one that returns a result.
        this.resultKind = org.hsqldb.StatementTypes.RETURN_RESULT;
    }

    @Override
    QueryResult executeInternal(Session session) {
        // This runs outside the try: if it throws, neither the statement nor onAfterExecute runs.
        onBeforeExecute(callback);
        try {
            return executeNative(session);
        } finally {
            // Runs even when executeNative throws, so every started run gets its after hook.
            onAfterExecute(callback);
        }
    }

    public abstract QueryResult executeNative(Session session);

    /** turns the adapter's result into the engine's */
    abstract QueryResult processResult(Session session);

    /**
     * The hooks do nothing here; the callback passed may be null.
     */
    void onBeforeExecute(ExecutionCallback callback) {
    }

    void onAfterExecute(ExecutionCallback callback) {
    }
}
