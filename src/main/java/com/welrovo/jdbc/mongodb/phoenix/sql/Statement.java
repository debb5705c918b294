package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;
import org.hsqldb.StatementTypes;

/**
 * A compiled SQL statement of a session. Its kind is the engine's statement type (CALL, SELECT
 * cursor, ...), its type the engine's statement group (schema definition, data, session ...),
 * numbered as org.hsqldb.StatementTypes numbers them.
 */
public abstract class Statement {

    /** the engine's statement type */
    final int type;

    /** the engine's statement group */
    int group;

    String sqlText;
    long id;

    /** the schema version the statement was compiled against; an older one is compiled again */
    public int version;

    boolean isExplain;
    /**
     * A statement is valid until it is marked otherwise.
     */
    boolean isValid = true;
    long compileTimestamp;
    long maxRows;
    int rangeStart;
    int rangeEnd;

    /**
     * The default is an empty description, so getParamTypes works for a statement with no
     * parameters.
     */
    ResultMetaData parameterMetaData = ResultMetaData.EMPTY_PARAMETERS;

    /** the columns an insert hands back as generated keys, null where it hands back none */
    ResultMetaData generatedMetaData;

    /** how the request asked for generated keys (none, by index, by name) and which columns */
    int generatedColumnMode;
    Object generatedColumnSpec;

    /** the result type the request expected (result set, update count or any) */
    int resultType;

    /** the schema the statement was compiled in */
    NameUtil.ExecContext schemaName;

    Statement(int type, int group) {
        this.type = type;
        this.group = group;
    }

    /**
     * Runs the statement; a failure becomes an error result that names the statement's group
     * and type.
     */
    public QueryResult execute(Session session) {
        QueryResult result;
        try {
            // Any Throwable, errors included, is caught, so a failure in executeInternal comes
            // back as an error result and is not thrown from execute.
            result = executeInternal(session);
        } catch (Throwable t) {
            result = QueryResult.newErrorResult(t, sqlText);
        }
        // Only a SqlException takes the group and type, and other exceptions are left as they are.
        if (result.isError() && result.getException() instanceof SqlException) {
            result.getException().setStatementType(group, type);
        }
        return result;
    }

    abstract QueryResult executeInternal(Session session);

    public int getKind() {
        return type;
    }

    public int getType() {
        return group;
    }

    public String getSql() {
        return sqlText;
    }

    public void setSql(String sql) {
        sqlText = sql;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public NameUtil.ExecContext getSchema() {
        return schemaName;
    }

    public void setSchema(NameUtil.ExecContext schema) {
        schemaName = schema;
    }

    /** records how the request asked for generated keys; the statement builds their columns */
    public void setGeneratedColumns(int mode, Object spec) {
        generatedColumnMode = mode;
        generatedColumnSpec = spec;
    }

    /** the generated key columns the statement hands back, null where it hands back none */
    public ResultMetaData getGeneratedColumnInfo() {
        return generatedMetaData;
    }

    /** the text an EXPLAIN of the statement shows */
    public String getOperationName(Session session) {
        // By default, EXPLAIN shows the SQL text.
        return sqlText;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setCompileTimestamp(long timestamp) {
        compileTimestamp = timestamp;
    }

    public long getCompileTimestamp() {
        return compileTimestamp;
    }

    public void setMaxRows(long maxRows) {
        this.maxRows = maxRows;
    }

    /** the rows a ranged execution covers */
    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /** a statement that changes the schema: it ends the open transaction and may not run nested */
    public boolean isDdl() {
        // Both the standard and the HSQLDB schema groups count as DDL.
        return group == StatementTypes.X_SQL_SCHEMA_DEFINITION
                || group == StatementTypes.X_HSQLDB_SCHEMA_MANIPULATION;
    }

    public boolean isMutating() {
        // Here, mutating means the same as DDL.
        return isDdl();
    }

    /**
     * A statement that runs inside the session's transaction, with its locks, timeout and
     * autocommit; session and transaction control statements run at once outside it.
     */
    public boolean isImmediate() {
        // SessionStatement is in the transaction group, so it is never immediate.
        return group != StatementTypes.X_SQL_SESSION && group != StatementTypes.X_HSQLDB_SESSION
                && group != StatementTypes.X_SQL_TRANSACTION;
    }

    public Collator[] getParamTypes() {
        return parameterMetaData.getParameterTypes();
    }

    public ResultMetaData describeParams() {
        return parameterMetaData;
    }

    public ResultMetaData describeResult() {
        // With no result described, getResultMetaData gives EMPTY unless overridden, as SelectPlan
        // does.
        return ResultMetaData.EMPTY;
    }

    public ResultMetaData getResultMetaData() {
        return describeResult();
    }

    /** whether an insert hands back generated keys, described by getWarning() */
    public boolean hasWarning() {
        // True exactly when generatedMetaData is set, and getWarning and getGeneratedColumnInfo
        // return the same object.
        return generatedMetaData != null;
    }

    public ResultMetaData getWarning() {
        return generatedMetaData;
    }

    public int getLockFlags() {
        // No lock flags by default.
        return 0;
    }

    /** whether the statement runs a whole parameter batch in one call */
    public boolean canExecuteBatch() {
        // Without an override, executeBatch and executeParameterBatch throw
        // UnsupportedOperationException.
        return false;
    }

    public QueryResult executeBatch(Session session, RowNavigator batch) {
        // The navigator's batch is handed on whole.
        return executeParameterBatch(session, batch.getBatch());
    }

    public QueryResult executeParameterBatch(Session session, ParameterBatch batch) {
        throw new UnsupportedOperationException();
    }

    /**
     * Nothing to release by default.
     */
    public void close() {
    }
}
