package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.StatementTypes;

/**
 * A statement that runs a command of the engine (a schema change, a table lock) rather than a
 * query over rows.
 */
public class CommandStatement extends Statement {

    /** what the command works on, by its kind (CREATE TABLE: name, column names, types, key) */
    Object[] statementArgs;
    boolean isSchemaDefinition;
    boolean isLogged = true;

    CommandStatement(int type, int group) {
        super(type, group);
    }

    /**
     * A statement made from SQL text is always in the schema definition group, whatever its type.
     */
    CommandStatement(String sql, int type) {
        super(type, StatementTypes.X_SQL_SCHEMA_DEFINITION);
        this.sqlText = sql;
    }

    CommandStatement(String sql, int type, Object[] args) {
        this(sql, type);
        this.statementArgs = args;
    }

    public int getStatementKind() {
        return type;
    }

    public NameManager.ExecContext getSchemaName() {
        return (NameManager.ExecContext) schemaName;
    }

    public void setSchemaName(NameManager.ExecContext schema) {
        schemaName = schema;
    }

    @Override
    QueryResult executeInternal(Session session) {
        switch (type) {
            case StatementTypes.CREATE_TABLE :
                // The arguments must be in this order and of these types: the table name, the
                // column names, collators and key (int[]); another layout fails on the cast.
                session.database.schemaManager.createTable(session, (String) statementArgs[0],
                        (String[]) statementArgs[1], (Collator[]) statementArgs[2], (int[]) statementArgs[3]);
                // A table created reports an update count of 0.
                return QueryResult.newUpdateCountResult(0);
            case StatementTypes.LOG_SCHEMA_STATEMENT :
                // the text of a schema change, written to the log only
                return QueryResult.emptyResult;
            // Any other kind of command is not run here and fails with error 201.
            default :
                throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.runtimeError(201, "CommandStatement");
        }
    }
}
