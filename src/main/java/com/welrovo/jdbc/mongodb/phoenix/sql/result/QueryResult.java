package com.welrovo.jdbc.mongodb.phoenix.sql.result;

import java.sql.SQLException;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.ValueWriter;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.BaseNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import org.hsqldb.HsqlException;
import org.hsqldb.error.ErrorCode;
import org.hsqldb.result.ResultConstants;

/**
 * A request to the engine or its answer. Its mode (the engine's ResultConstants: UPDATECOUNT,
 * ERROR, DATA, EXECUTE, ...) says which: an update count, an error, rows with their metadata,
 * or a request with its statement text or id and parameter values. Results of a batch or of a
 * statement with more than one result are chained through getNext().
 */
public class QueryResult implements ResultConstants {

    public static final QueryResult EMPTY = newUpdateCountResult(0);
    public static final QueryResult emptyResult = EMPTY;
    public static final QueryResult EMPTY_RESULT = EMPTY;
    public static final QueryResult EMPTY_UPDATE = EMPTY;
    public static final QueryResult SINGLE_UPDATE = newUpdateCountResult(1);
    public static final QueryResult singleUpdateResult = SINGLE_UPDATE;

    /** what the result is, one of the engine's ResultConstants modes */
    public int mode;
    public ResultMetaData metaData;
    public ResultMetaData parameterMetaData;
    public BaseNavigator navigator;
    /** parameter value sets of a batch request */
    public ParameterBatch rows;
    /** parameter values of an execute request */
    public Object[] params;
    public Collator[] parameterTypes;

    public long statementId;
    public long resultId;
    public long sessionId;
    public int databaseId;
    public int updateCount;
    public int fetchSize;
    public int queryTimeout;
    public int isolationLevel;
    public int fetchMode;
    public int cursorMode;
    public int readOnlyMode;
    public int streamingFlag;
    public int flags;
    public int updateFlags;
    public int[] updateCounts;
    /** the total of the update counts of a batch */
    public int updateSum;
    public int batchId;
    public int readOnlyFlag;
    /** how a statement is closed: 1 at the end of its work, 2 forced */
    public int closeType;
    /** the first row of a block of rows asked for */
    public int offset;
    public int maxRows;
    /** the kind of result a prepared statement is expected to give (0 any, 1 update, 2 rows) */
    public int statementReturnType;
    public int resultSetProperties;
    /** generated keys: 1 asked for, 2 not asked for; by column indexes or names */
    public int generateKeys;
    public int[] generatedIndexes;
    public String[] generatedNames;
    /** what a connection acknowledgement tells the client */
    public String rowIdColumnName;
    public String databaseVersion;
    public int statementCallLimit;
    public int fetchLimit;
    public SqlException[] warnings;

    private String sql;
    private String connectionInfo;
    private String databaseName;
    private int applyTimezone;
    private int rangeStart;
    private int rangeEnd;
    private String errorMessage;
    private String sqlState;
    private int errorCode;
    private Throwable exception;
    private long startTime;
    private QueryResult next;
    /** the statement the result is of: prepared, executed or described */
    public com.welrovo.jdbc.mongodb.phoenix.sql.Statement statement;
    /** the queue the rows of a result read in the background come through */
    public com.welrovo.jdbc.mongodb.phoenix.sql.AsyncResultQueue batchTask;
    /** the kind of result a routine call returns */
    private int resultKind;
    private com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection connection;

    public QueryResult(int mode) {
        this.mode = mode;
    }

    /** a result of the given kind carrying a count (an update count, or the action of a request) */
    public QueryResult(int mode, int count) {
        this.mode = mode;
        this.updateCount = count;
    }

    // ----- factories

    public static QueryResult newUpdateCountResult(int count) {
        QueryResult r = new QueryResult(UPDATECOUNT);
        r.updateCount = count;
        return r;
    }

    /**
     * An error result of any failure: the engine's own errors keep their code and state, JDBC
     * errors theirs, anything else becomes the engine's general error.
     */
    public static QueryResult newErrorResult(Throwable t, String statementText) {
        QueryResult r = new QueryResult(ERROR);
        r.sql = statementText;
        if (t instanceof SqlException || t instanceof HsqlException) {
            SqlException e = t instanceof SqlException ? (SqlException) t : new SqlException((HsqlException) t);
            r.exception = t;
            r.errorMessage = e.getMessage();
            r.sqlState = e.getSqlState();
            r.errorCode = e.getErrorCode();
        } else if (t instanceof SQLException) {
            SQLException e = (SQLException) t;
            r.exception = e;
            r.errorMessage = e.getMessage();
            r.sqlState = e.getSQLState();
            r.errorCode = e.getErrorCode();
        } else {
            SqlException e = ErrorFactory.error(ErrorCode.GENERAL_ERROR, t);
            r.exception = t;
            r.errorMessage = e.getMessage();
            r.sqlState = e.getSQLState();
            r.errorCode = e.getErrorCode();
        }
        return r;
    }

    public static QueryResult failure(Throwable t) {
        return newErrorResult(t, null);
    }

    public static QueryResult fromError(Throwable t) {
        return newErrorResult(t, null);
    }

    public static QueryResult fromThrowable(Throwable t, String statementText) {
        return newErrorResult(t, statementText);
    }

    public static QueryResult ofError(Throwable t) {
        return newErrorResult(t, null);
    }

    /**
     * A result with rows, to be filled through its navigator.
     */
    public static QueryResult newDataResult(ResultMetaData metaData) {
        QueryResult r = new QueryResult(DATA);
        r.metaData = metaData;
        r.navigator = new RowStore(8);
        r.navigator.setMetaData(metaData);
        return r;
    }

    public static QueryResult ofRows(ResultMetaData metaData, BaseNavigator rows) {
        QueryResult r = new QueryResult(DATA);
        r.metaData = metaData;
        r.navigator = rows;
        return r;
    }

    public static QueryResult ofRows(BaseNavigator rows) {
        return ofRows(rows.getMetaData(), rows);
    }

    public static QueryResult fromNavigator(BaseNavigator rows) {
        return ofRows(rows.getMetaData(), rows);
    }

    /**
     * The answer to a batch: one update count per set of values, the errors and generated keys
     * chained behind it.
     */
    public static QueryResult newBatchResult(int[] counts, QueryResult generatedKeys, QueryResult error) {
        QueryResult r = new QueryResult(BATCHEXECRESPONSE);
        r.updateCounts = counts;
        r.updateCount = counts.length;
        if (generatedKeys != null) {
            r.addChainedResult(generatedKeys);
        }
        if (error != null) {
            r.addChainedResult(error);
        }
        return r;
    }

    public static QueryResult ofBatch(int[] counts, QueryResult generatedKeys, QueryResult error) {
        return newBatchResult(counts, generatedKeys, error);
    }

    /**
     * A request to run a prepared statement with the given parameter types.
     */
    public static QueryResult newExecuteRequest(Collator[] types, long statementId) {
        QueryResult r = new QueryResult(EXECUTE);
        r.statementId = statementId;
        r.parameterTypes = types;
        r.params = new Object[types.length];
        r.metaData = ResultMetaData.newParameterMetaData(types.length);
        System.arraycopy(types, 0, r.metaData.types, 0, types.length);
        return r;
    }

    /**
     * A request to run a statement once per added row of values (addRow / addBatch).
     */
    public static QueryResult createBatch(ValueWriter[] columns, long statementId) {
        QueryResult r = new QueryResult(BATCHEXECUTE);
        r.statementId = statementId;
        r.metaData = ResultMetaData.newParameterMetaData(columns.length);
        System.arraycopy(columns, 0, r.metaData.columns, 0, columns.length);
        r.metaData.prepareData();
        r.rows = new RowStore(8);
        r.rows.setMetaData(r.metaData);
        return r;
    }

    /**
     * A request to release a statement: closeType 1 when its work is done, 2 to force it.
     */
    public static QueryResult createEnd(long statementId, int closeType) {
        QueryResult r = new QueryResult(FREESTMT);
        r.statementId = statementId;
        r.closeType = closeType;
        return r;
    }

    public static QueryResult createClose(long resultId) {
        return newCloseRequest(resultId);
    }

    /**
     * The answer to a request for session attributes: one row of four values, filled by the
     * session (the attribute asked for, isolation, autocommit or read-only, catalog).
     */
    public static QueryResult createEmpty() {
        QueryResult r = new QueryResult(GETSESSIONATTR);
        RowStore row = new RowStore(1);
        row.addRow(new Object[4]);
        r.navigator = row;
        return r;
    }

    /** a request the caller sets up and sends again and again */
    /**
     * The request that opens a session: the database part of the URL as its text, the connection
     * options in the form the session parses back, and the limits the session applies.
     */
    public static QueryResult newConnectionRequest(String database, java.util.Properties options, String databaseName,
            int readOnly, int stmtCallLimit, int fetchLimit, int applyTimezone) {
        QueryResult r = new QueryResult(CONNECT);
        r.sql = database;
        r.connectionInfo = formatOptions(options);
        r.databaseName = databaseName;
        r.readOnlyFlag = readOnly;
        r.statementCallLimit = stmtCallLimit;
        r.fetchLimit = fetchLimit;
        r.applyTimezone = applyTimezone;
        return r;
    }

    /**
     * The options as key=value pairs, each value quoted with quotes doubled and each pair ended by
     * ';': the form PropertyParser reads back.
     */
    private static String formatOptions(java.util.Properties options) {
        StringBuilder sb = new StringBuilder();
        if (options != null) {
            for (String key : options.stringPropertyNames()) {
                sb.append(key).append("=\"").append(options.getProperty(key).replace("\"", "\"\"")).append("\";");
            }
        }
        return sb.toString();
    }

    public static QueryResult newRequest() {
        QueryResult r = new QueryResult(NONE);
        r.navigator = new RowStore(8);
        // the values of a set-attribute request: the attribute, then its value in slot 1, 2 or 3
        r.params = new Object[4];
        r.parameterTypes = new Collator[] {Collator.INTEGER, new Collator(org.hsqldb.types.Type.SQL_BOOLEAN),
                new Collator(org.hsqldb.types.Type.SQL_BOOLEAN), Collator.SQL_VARCHAR};
        return r;
    }

    public static QueryResult newPrepareRequest() {
        return new QueryResult(PREPARE);
    }

    public static QueryResult newDirectRequest() {
        return new QueryResult(EXECDIRECT);
    }

    public static QueryResult newCloseRequest(long resultId) {
        QueryResult r = new QueryResult(CLOSE_RESULT);
        r.resultId = resultId;
        return r;
    }

    /**
     * Sets what a prepare or direct execute request carries.
     */
    public void setSqlRequest(String sql, int maxRows, int fetchSize, int statementReturnType, int timeout,
            int resultSetProperties, int generateKeys, int[] generatedIndexes, String[] generatedNames) {
        this.sql = sql;
        this.maxRows = maxRows;
        this.fetchSize = fetchSize;
        this.statementReturnType = statementReturnType;
        this.queryTimeout = timeout;
        this.resultSetProperties = resultSetProperties;
        this.generateKeys = generateKeys;
        this.generatedIndexes = generatedIndexes;
        this.generatedNames = generatedNames;
    }

    /**
     * Sets what an execute request of a prepared statement carries.
     */
    public void setParamsRequest(Object[] values, int maxRows, int fetchSize, int resultSetProperties, int timeout) {
        this.params = values;
        this.maxRows = maxRows;
        this.fetchSize = fetchSize;
        this.resultSetProperties = resultSetProperties;
        this.queryTimeout = timeout;
    }

    public int getExpectedResultType() {
        return statementReturnType;
    }

    public int getGeneratedColumnMode() {
        return generateKeys;
    }

    /** the columns generated keys are asked for: an int[] of indexes, a String[] of names, or null */
    public Object getGeneratedColumnSpec() {
        return generatedIndexes != null ? generatedIndexes : generatedNames;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public String getRowIdColumnName() {
        return rowIdColumnName;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }

    public int getStatementCallLimit() {
        return statementCallLimit;
    }

    public int getFetchLimit() {
        return fetchLimit;
    }

    /** the statement call limit a connection request asks the session to apply */
    public int getStmtCallLimitValue() {
        return statementCallLimit;
    }

    /** the second limit of a connection request, the one the adapters read as their depth */
    public int getStmtCallLimitAltValue() {
        return fetchLimit;
    }

    /** the connection options of a connection request, as PropertyFormatter writes them */
    public String getConnectionInfo() {
        return connectionInfo;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getApplyTimezone() {
        return applyTimezone;
    }

    /**
     * Writes what the result is to a log message: its kind, ids and counts, and for a request
     * its SQL; the message is started and ended by the caller.
     */
    public void logTo(com.ellefen.portal.api.LoggerAPI log, boolean request) {
        log.addLogPair(request ? "request" : "response", (Object) Integer.valueOf(mode));
        if (statementId != 0) {
            log.addLogPair("statementId", (Object) Long.valueOf(statementId));
        }
        if (resultId != 0) {
            log.addLogPair("resultId", (Object) Long.valueOf(resultId));
        }
        if (sql != null) {
            log.addLogPair("sql", sql);
        }
        if (mode == UPDATECOUNT) {
            log.addLogPair("updateCount", (Object) Integer.valueOf(updateCount));
        } else if (mode == ERROR) {
            log.addLogPair("errorCode", (Object) Integer.valueOf(errorCode));
            log.addLogPair("sqlState", sqlState);
            log.addLogPair("message", errorMessage);
        } else if (navigator != null) {
            log.addLogPair("rows", (Object) Integer.valueOf(navigator.getSize()));
        }
        if (metaData != null) {
            metaData.logMetaData(log);
        }
    }

    public void logDetails(com.ellefen.portal.api.LoggerAPI log, boolean request) {
        logTo(log, request);
    }

    /** the action a transaction or batch request asks for; it travels in the count field */
    public int getOpCode() {
        return updateCount;
    }

    public void setOpCode(int action) {
        updateCount = action;
    }

    /** the session attributes of a set-attribute request: attribute, then its values */
    public Object[] getOptions() {
        return params;
    }

    /** the first and last row a ranged execution runs over */
    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /** the error code of an error result */
    public int getSqlCode() {
        return errorCode;
    }

    /** the rows chained behind an update result (its generated keys), null where there are none */
    public QueryResult getResultRows() {
        return getGeneratedKeys();
    }

    /** the rows of a data result, to read or to add to */
    public RowNavigator getRows() {
        if (navigator == null) {
            navigator = new RowStore(8);
        }
        return new RowNavigator(navigator);
    }

    // ----- kind

    public int getType() {
        return mode;
    }

    public int getMode() {
        return mode;
    }

    public void setType(int mode) {
        this.mode = mode;
    }

    public boolean isError() {
        return mode == ERROR;
    }

    public boolean isData() {
        return mode == DATA;
    }

    public boolean hasResultSet() {
        return mode == DATA;
    }

    public boolean isUpdate() {
        return mode == UPDATECOUNT;
    }

    /** an update that changed no row */
    public boolean isNoData() {
        return mode == UPDATECOUNT && updateCount == 0;
    }

    // ----- errors

    public int getErrorCode() {
        return errorCode;
    }

    public String getSqlState() {
        return sqlState;
    }

    public String getMessage() {
        return errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** the error of an error result as the engine's exception, null for other results */
    public SqlException getException() {
        return exception == null ? null : toException();
    }

    public Throwable getCause() {
        return exception;
    }

    /**
     * The error of an error result as the engine's exception.
     */
    public SqlException toException() {
        if (exception instanceof SqlException) {
            return (SqlException) exception;
        }
        if (exception instanceof HsqlException) {
            return new SqlException((HsqlException) exception);
        }
        return new SqlException(exception, errorMessage, sqlState, errorCode);
    }

    public void setWarnings(SqlException[] warnings) {
        this.warnings = warnings;
    }

    // ----- contents

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int count) {
        this.updateCount = count;
    }

    public BaseNavigator getNavigator() {
        return navigator;
    }

    public ParameterBatch getParameterBatch() {
        return rows;
    }

    /** the value sets of a batch request, each read once */
    public RowNavigator getBatch() {
        if (rows == null) {
            return new RowNavigator(new RowStore(1));
        }
        rows.reset();
        return new RowNavigator(rows);
    }

    /** adds a row of values to a batch request, or a row to a data result */
    public void addRow(Object[] row) {
        if (rows != null) {
            rows.addRow(row);
        } else {
            navigator.addRow(row);
        }
    }

    public void addBatch(Object[] values) {
        if (rows == null) {
            rows = new RowStore(8);
            rows.setMetaData(metaData);
        }
        rows.addRow(values);
    }

    /** empties a batch request for the next batch */
    public void resetBatch() {
        if (rows != null) {
            rows.clear();
        }
        updateSum = 0;
    }

    public void setNavigator(BaseNavigator navigator) {
        this.navigator = navigator;
    }

    /** the first row of the result */
    public Object[] getRow() {
        if (navigator instanceof RowStore) {
            return ((RowStore) navigator).getRow(0);
        }
        if (navigator == null) {
            return null;
        }
        navigator.reset();
        return navigator.getNext();
    }

    /**
     * The generated keys chained behind an update result, null where there are none.
     */
    public QueryResult getGeneratedKeys() {
        for (QueryResult r = next; r != null; r = r.next) {
            if (r.mode == DATA) {
                return r;
            }
        }
        return null;
    }

    public Object[] getParameterData() {
        return params;
    }

    public void setParameterData(Object[] values) {
        this.params = values;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setStatementText(String sql) {
        this.sql = sql;
    }

    public void setSqlText(String sql) {
        this.sql = sql;
    }

    public long getStatementId() {
        return statementId;
    }

    public void setStatementId(long id) {
        this.statementId = id;
    }

    public long getResultId() {
        return resultId;
    }

    public void setResultId(long id) {
        this.resultId = id;
        if (navigator != null) {
            navigator.setId(id);
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int size) {
        this.fetchSize = size;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public com.welrovo.jdbc.mongodb.phoenix.sql.Statement getStatement() {
        return statement;
    }

    public void setStatement(com.welrovo.jdbc.mongodb.phoenix.sql.Statement statement) {
        this.statement = statement;
        if (statement != null) {
            this.statementId = statement.getId();
        }
    }

    public int getResultKind() {
        return resultKind;
    }

    public void setResultKind(int kind) {
        this.resultKind = kind;
    }

    /** the connection the result came through, which its LOB values and cursors use */
    public void setConnection(com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection connection) {
        this.connection = connection;
    }

    public com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection getConnection() {
        return connection;
    }

    /** the statement the result's rows are read for */
    public com.welrovo.jdbc.mongodb.phoenix.sql.Statement getResultReader() {
        return statement;
    }

    /** a result of one VARCHAR column of this name holding one row, the text */
    public static QueryResult newTextResult(String columnName, String text) {
        ResultMetaData md = ResultMetaData.newResultMetaData(1);
        md.columns[0] = new ValueWriter(null, null, null, columnName);
        md.columns[0].setType(Collator.SQL_VARCHAR);
        md.types[0] = Collator.SQL_VARCHAR;
        md.labels[0] = columnName;
        QueryResult r = newDataResult(md);
        r.navigator.addRow(new Object[] {text});
        return r;
    }

    /** the answer to a prepare: the statement's id and what its parameters and rows look like */
    public static QueryResult newPrepareResult(com.welrovo.jdbc.mongodb.phoenix.sql.Statement statement) {
        QueryResult r = new QueryResult(PREPARE_ACK);
        r.setStatement(statement);
        r.metaData = statement.getResultMetaData();
        r.parameterMetaData = statement.describeParams();
        return r;
    }

    /** the answer to a connect: the session, the database handle and what the server is */
    public static QueryResult newConnectResult(long sessionId, int databaseId, String rowIdColumnName,
            String databaseVersion, String driverVersion, boolean readOnly) {
        QueryResult r = new QueryResult(CONNECTACKNOWLEDGE);
        r.sessionId = sessionId;
        r.databaseId = databaseId;
        r.rowIdColumnName = rowIdColumnName;
        r.databaseVersion = databaseVersion;
        r.sql = driverVersion;
        r.readOnlyFlag = readOnly ? 1 : 0;
        return r;
    }

    /** the answer to a routine call: the values of its parameters */
    public static QueryResult newCallResult(Collator[] types, long statementId, Object[] values) {
        QueryResult r = new QueryResult(CALL_RESPONSE);
        r.parameterTypes = types;
        r.statementId = statementId;
        r.params = values;
        return r;
    }

    /** the answer to a bulk load: the load's counts, tied to its statement */
    public static QueryResult newBulkLoadResult(com.welrovo.jdbc.mongodb.phoenix.sql.Statement statement, QueryResult loadResult) {
        if (loadResult.isError()) {
            return loadResult;
        }
        loadResult.setStatement(statement);
        return loadResult;
    }

    /** the name of a request or result kind, for traces */
    public static String commandName(byte mode) {
        switch (mode) {
            case UPDATECOUNT: return "UPDATECOUNT";
            case ERROR: return "ERROR";
            case DATA: return "DATA";
            case PREPARE_ACK: return "PREPARE_ACK";
            case SETSESSIONATTR: return "SETSESSIONATTR";
            case GETSESSIONATTR: return "GETSESSIONATTR";
            case BATCHEXECDIRECT: return "BATCHEXECDIRECT";
            case BATCHEXECUTE: return "BATCHEXECUTE";
            case RESETSESSION: return "RESETSESSION";
            case CONNECTACKNOWLEDGE: return "CONNECTACKNOWLEDGE";
            case REQUESTDATA: return "REQUESTDATA";
            case DATAROWS: return "DATAROWS";
            case DATAHEAD: return "DATAHEAD";
            case BATCHEXECRESPONSE: return "BATCHEXECRESPONSE";
            case LARGE_OBJECT_OP: return "LARGE_OBJECT_OP";
            case CONNECT: return "CONNECT";
            case DISCONNECT: return "DISCONNECT";
            case ENDTRAN: return "ENDTRAN";
            case EXECDIRECT: return "EXECDIRECT";
            case EXECUTE: return "EXECUTE";
            case FREESTMT: return "FREESTMT";
            case PREPARE: return "PREPARE";
            case CLOSE_RESULT: return "CLOSE_RESULT";
            case CALL_RESPONSE: return "CALL_RESPONSE";
            default: return "MODE_" + mode;
        }
    }

    // ----- wire form (socket and broker transports): the mode byte, the size of the rest
    // (counting the size itself), then the fields; rows in the engine's binary row form

    /**
     * Writes the result into out from its start: mode, size, fields, rows, and the results
     * chained behind it.
     */
    public void writeTo(com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter out, boolean streaming) throws java.io.IOException {
        out.reset();
        out.writeByte(mode);
        int start = out.size();
        out.writeSize(0);
        writeBody(out);
        out.writeIntData(out.size() - start, start);
    }

    /** writes the result to a stream, through the row writer's buffer */
    public void write(com.welrovo.jdbc.mongodb.phoenix.sql.Session session, java.io.DataOutputStream out,
            com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowWriter rows) throws java.io.IOException {
        writeTo(rows, false);
        out.write(rows.getBuffer(), 0, rows.size());
        out.flush();
    }

    private static void writeText(org.hsqldb.rowio.RowOutputBinary out, String text) {
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeString(text);
        }
    }

    private static String readText(org.hsqldb.rowio.RowInputBinary in) throws java.io.IOException {
        return in.readBoolean() ? in.readString() : null;
    }

    private static void writeTypes(org.hsqldb.rowio.RowOutputBinary out, Collator[] types) {
        out.writeInt(types == null ? -1 : types.length);
        if (types != null) {
            for (Collator t : types) {
                org.hsqldb.types.Type e = t == null ? org.hsqldb.types.Type.SQL_ALL_TYPES : t.getEngineType();
                out.writeInt(e.typeCode);
                out.writeLong(e.precision);
                out.writeInt(e.scale);
            }
        }
    }

    private static Collator[] readTypes(org.hsqldb.rowio.RowInputBinary in) throws java.io.IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        Collator[] types = new Collator[n];
        for (int i = 0; i < n; i++) {
            int code = in.readInt();
            long precision = in.readLong();
            int scale = in.readInt();
            types[i] = code == org.hsqldb.types.Types.SQL_ALL_TYPES ? Collator.allTypes : Collator.of(code, precision, scale);
        }
        return types;
    }

    private static org.hsqldb.types.Type[] engineTypes(Collator[] types) {
        org.hsqldb.types.Type[] e = new org.hsqldb.types.Type[types.length];
        for (int i = 0; i < types.length; i++) {
            e[i] = types[i].getEngineType();
        }
        return e;
    }

    private static void writeMeta(org.hsqldb.rowio.RowOutputBinary out, ResultMetaData md) {
        out.writeBoolean(md != null);
        if (md == null) {
            return;
        }
        out.writeInt(md.kind);
        writeTypes(out, md.types);
        for (int i = 0; i < md.types.length; i++) {
            ValueWriter c = md.columns[i];
            writeText(out, md.labels[i]);
            writeText(out, c == null ? null : c.getCatalogName());
            writeText(out, c == null ? null : c.getSchemaName());
            writeText(out, c == null ? null : c.getTableName());
            writeText(out, c == null ? null : c.getName());
            out.writeByte(md.nullability[i]);
            out.writeByte(md.parameterModes[i]);
        }
    }

    private static ResultMetaData readMeta(org.hsqldb.rowio.RowInputBinary in) throws java.io.IOException {
        if (!in.readBoolean()) {
            return null;
        }
        int kind = in.readInt();
        Collator[] types = readTypes(in);
        ResultMetaData md = kind == ResultMetaData.PARAM_METADATA
                ? ResultMetaData.newParameterMetaData(types.length)
                : ResultMetaData.newResultMetaData(types.length);
        for (int i = 0; i < types.length; i++) {
            md.types[i] = types[i];
            md.labels[i] = readText(in);
            String catalog = readText(in);
            String schema = readText(in);
            String table = readText(in);
            String name = readText(in);
            md.columns[i] = new ValueWriter(catalog, schema, table, name);
            md.columns[i].setType(types[i]);
            md.nullability[i] = in.readByte();
            md.parameterModes[i] = in.readByte();
        }
        return md;
    }

    private void writeBody(org.hsqldb.rowio.RowOutputBinary out) throws java.io.IOException {
        out.writeLong(sessionId);
        out.writeInt(databaseId);
        out.writeLong(statementId);
        out.writeLong(resultId);
        out.writeInt(updateCount);
        out.writeInt(fetchSize);
        out.writeInt(maxRows);
        out.writeInt(queryTimeout);
        out.writeInt(readOnlyFlag);
        out.writeInt(statementReturnType);
        out.writeInt(resultSetProperties);
        out.writeInt(generateKeys);
        out.writeInt(statementCallLimit);
        out.writeInt(fetchLimit);
        out.writeInt(applyTimezone);
        out.writeInt(resultKind);
        out.writeInt(offset);
        out.writeInt(rangeStart);
        out.writeInt(rangeEnd);
        writeText(out, sql);
        writeText(out, connectionInfo);
        writeText(out, databaseName);
        writeText(out, rowIdColumnName);
        writeText(out, databaseVersion);
        writeText(out, errorMessage);
        writeText(out, sqlState);
        out.writeInt(errorCode);
        out.writeArray(updateCounts == null ? new int[0] : updateCounts);
        writeMeta(out, metaData);
        writeMeta(out, parameterMetaData);
        // parameter values
        boolean hasParams = params != null && parameterTypes != null && params.length >= parameterTypes.length;
        out.writeBoolean(hasParams);
        if (hasParams) {
            writeTypes(out, parameterTypes);
            out.writeData(parameterTypes.length, engineTypes(parameterTypes), params, null, null);
        }
        // rows
        BaseNavigator rowSource = navigator != null ? navigator
                : rows instanceof BaseNavigator ? (BaseNavigator) rows : null;
        boolean hasRows = rowSource != null && metaData != null;
        out.writeBoolean(hasRows);
        if (hasRows) {
            org.hsqldb.types.Type[] types = engineTypes(metaData.types);
            rowSource.reset();
            out.writeInt(rowSource.getSize());
            while (rowSource.next()) {
                out.writeData(types.length, types, rowSource.getCurrentRow(), null, null);
            }
            rowSource.reset();
        }
        out.writeBoolean(next != null);
        if (next != null) {
            out.writeByte(next.mode);
            next.writeBody(out);
        }
    }

    private static QueryResult readBody(int mode, org.hsqldb.rowio.RowInputBinary in) throws java.io.IOException {
        QueryResult r = new QueryResult(mode);
        r.sessionId = in.readLong();
        r.databaseId = in.readInt();
        r.statementId = in.readLong();
        r.resultId = in.readLong();
        r.updateCount = in.readInt();
        r.fetchSize = in.readInt();
        r.maxRows = in.readInt();
        r.queryTimeout = in.readInt();
        r.readOnlyFlag = in.readInt();
        r.statementReturnType = in.readInt();
        r.resultSetProperties = in.readInt();
        r.generateKeys = in.readInt();
        r.statementCallLimit = in.readInt();
        r.fetchLimit = in.readInt();
        r.applyTimezone = in.readInt();
        r.resultKind = in.readInt();
        r.offset = in.readInt();
        r.rangeStart = in.readInt();
        r.rangeEnd = in.readInt();
        r.sql = readText(in);
        r.connectionInfo = readText(in);
        r.databaseName = readText(in);
        r.rowIdColumnName = readText(in);
        r.databaseVersion = readText(in);
        r.errorMessage = readText(in);
        r.sqlState = readText(in);
        r.errorCode = in.readInt();
        int[] counts = in.readIntArray();
        r.updateCounts = counts.length == 0 ? null : counts;
        r.metaData = readMeta(in);
        r.parameterMetaData = readMeta(in);
        if (in.readBoolean()) {
            r.parameterTypes = readTypes(in);
            r.params = in.readData(engineTypes(r.parameterTypes));
        }
        if (in.readBoolean()) {
            org.hsqldb.types.Type[] types = engineTypes(r.metaData.types);
            int n = in.readInt();
            RowStore rows = new RowStore(Math.max(n, 1));
            for (int i = 0; i < n; i++) {
                rows.addRow(in.readData(types));
            }
            rows.setMetaData(r.metaData);
            if (mode == BATCHEXECUTE && r.navigator == null) {
                r.rows = rows;
            } else {
                r.navigator = rows;
            }
        }
        if (mode == ERROR) {
            r.exception = new SqlException(null, r.errorMessage, r.sqlState, r.errorCode);
        }
        if (in.readBoolean()) {
            int nextMode = in.readByte();
            r.next = readBody(nextMode, in);
        }
        return r;
    }

    /**
     * Reads a result of the given mode from rows, which stand at the size field (the mode byte
     * was read by the caller).
     */
    public static QueryResult decodeResponse(com.welrovo.jdbc.mongodb.phoenix.sql.Session session, QueryResult request,
            int mode, java.io.DataInputStream in, com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream rows,
            boolean nativeMode) throws java.io.IOException {
        rows.readInt();
        return readBody(mode, rows);
    }

    /** reads a request of the given mode, as decodeResponse reads a result */
    public static QueryResult readMessage(com.welrovo.jdbc.mongodb.phoenix.sql.Session session, Object unused,
            int mode, java.io.DataInputStream in, com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream rows,
            boolean nativeMode) throws java.io.IOException {
        return decodeResponse(session, null, mode, in, rows, nativeMode);
    }

    /** reads a whole result from a stream: the mode byte, the size, then the rest */
    public static QueryResult readResponse(QueryResult request, java.io.DataInputStream in,
            com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream rows) throws java.io.IOException {
        int mode = in.readByte();
        byte[] data = readFrame(in);
        com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream body =
                new com.welrovo.jdbc.mongodb.phoenix.sql.rowio.RowInputStream(data, 0, data.length);
        return decodeResponse(null, request, mode, in, body, false);
    }

    /** reads the rest of a frame after its mode byte: the size (counting itself), then the fields */
    public static byte[] readFrame(java.io.DataInputStream in) throws java.io.IOException {
        int size = in.readInt();
        byte[] data = new byte[size];
        data[0] = (byte) (size >>> 24);
        data[1] = (byte) (size >>> 16);
        data[2] = (byte) (size >>> 8);
        data[3] = (byte) size;
        in.readFully(data, 4, size - 4);
        return data;
    }

    // ----- chain

    public QueryResult getNext() {
        return next;
    }

    public QueryResult peekNext() {
        return next;
    }

    /** appends a result at the end of the chain */
    public void addChainedResult(QueryResult result) {
        QueryResult last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = result;
    }

    /** puts a result directly behind this one, ahead of the rest of the chain */
    public void link(QueryResult result) {
        result.next = this.next;
        this.next = result;
    }
}
