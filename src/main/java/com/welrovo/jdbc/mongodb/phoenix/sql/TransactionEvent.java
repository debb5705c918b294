package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * How a session's transaction ended, as the database's event listeners are told.
 */
public enum TransactionEvent {
    /**
     * Listeners receive one of exactly these two values.
     */
    COMMIT,
    ROLLBACK
}
