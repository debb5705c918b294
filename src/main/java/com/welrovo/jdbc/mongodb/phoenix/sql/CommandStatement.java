package com.welrovo.jdbc.mongodb.phoenix.sql;

/**
 * A statement that runs a command of the engine (a schema change, a table lock) rather than a
 * query over rows.
 */
public abstract class CommandStatement extends Statement {

    CommandStatement(int type, int group) {
        super(type, group);
    }
}
