package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.OperationState;
import com.welrovo.jdbc.mongodb.phoenix.sql.rights.AccessRights;

/**
 * The context a session works in: its schema, its rights, and the statements that end its
 * transactions.
 */
public class SessionBase {

    final NameManager.ExecContext schema;
    final AccessRights rights;
    /**
     * These are null until assigned.
     */
    SessionStatement commitStatement;
    SessionStatement rollbackStatement;

    public SessionBase(NameManager.ExecContext schema, AccessRights rights) {
        this.schema = schema;
        this.rights = rights;
    }

    /**
     * Always false for a SessionBase.
     */
    public boolean isCallbackEnabled() {
        return false;
    }

    /** the state a statement of the given type starts in */
    OperationState beforeOperation(int stmtType) {
        return new OperationState(stmtType);
    }
}
