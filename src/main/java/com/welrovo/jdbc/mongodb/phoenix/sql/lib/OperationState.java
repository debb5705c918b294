package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

/**
 * The state a statement of a session starts in: its type.
 */
public class OperationState {

    /**
     * Fixed at construction; another type needs a new state.
     */
    public final int statementType;

    public OperationState(int statementType) {
        this.statementType = statementType;
    }
}
