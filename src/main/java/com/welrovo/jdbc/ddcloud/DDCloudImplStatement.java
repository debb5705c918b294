/*
 * Runs SQL over a DDCloud connection as a JDBC statement that serves both plain and prepared SQL;
 * which one it is depends on whether sql is null, since the SQL-taking methods call checkPlain and
 * the parameter methods call checkPrepared. A single execution first calls startExecution, which
 * closes the previous result and request and clears warnings. It then creates a DDCloudRequest and
 * passes the reply's result code to takeResult, which sets either resultSet or updateCount. The
 * latest request stays in the request field, so getMoreResults, cancel and getGeneratedKeys can
 * keep working with it until the next execution or close. For a prepared statement, prepare must
 * run before parameters are used, because it builds the fields, parameters and row that the
 * setters, execute and addBatch index from 1.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.MessageReader;
import com.welrovo.jdbc.ddcloud.base.BaseColumn;
import com.welrovo.jdbc.ddcloud.base.BaseDataValue;
import com.welrovo.jdbc.ddcloud.base.BaseExceptions;
import com.welrovo.jdbc.ddcloud.base.ColumnSet;
import com.welrovo.jdbc.ddcloud.base.ExceptionFactory;
import com.welrovo.jdbc.ddcloud.base.FieldInfo;
import com.welrovo.jdbc.ddcloud.base.ParameterValue;
import com.welrovo.jdbc.ddcloud.base.Row;
import com.welrovo.jdbc.ddcloud.util.RowList;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A statement of a DDCloud connection; prepared when it is created with SQL. Each execution is a
 * DDCloudRequest whose reply gives a result set, an update count, output values or generated
 * keys. A prepared statement's parameters are those the service described when it prepared it.
 */
class DDCloudImplStatement implements PreparedStatement, ExceptionFactory.Closeable
{
    /**
     * Supplies the context, the exception factory, parameter creation and SQL escape translation
     * used throughout the statement.
     */
    final DDCloudImplConnection connection;
    /** The statement's SQL when it is prepared; null for a plain statement. */
    final String sql;
    /**
     * Fixed at creation and passed to every prepared execute, asking the request to collect
     * generated keys.
     */
    private final boolean returnKeys;
    /**
     * Key column names from the last execute or executeUpdate call that took names; nothing resets
     * it, so later executions of this statement pass the same names.
     */
    private String[] keyColumns;
    /**
     * One per described parameter, in order; empty until prepare runs, and afterwards always the
     * same length as fields.
     */
    DDCloudParameter[] parameters = new DDCloudParameter[0];
    /**
     * Parameter descriptions from prepare; ParameterMetaDataImpl reads this field on each call, so
     * it sees whatever prepare last stored.
     */
    private FieldInfo[] fields = new FieldInfo[0];
    /**
     * Input slot i+1 belongs to parameters[i]; the setters write there and execute and addBatch
     * read from it.
     */
    Row row;
    /**
     * Result columns described at prepare time; null when the prepare reply had none, which makes
     * getMetaData return null.
     */
    private ColumnSet describedColumns;
    private final List<String> batchSql = new ArrayList<>();
    /**
     * Queued input rows of a prepared batch, one per addBatch call.
     */
    private final RowList batchRows = new RowList();
    /**
     * The request of the latest execution; it stays open after execute so further results can be
     * read from it, and closeResults closes and clears it.
     */
    DDCloudRequest request;
    /**
     * The current result set or null; only takeResult sets it to a new one.
     */
    private DDCloudImplResultSet resultSet;
    /**
     * -1 means no update count is available, which getUpdateCount reports as is.
     */
    private int updateCount = -1;
    /**
     * Head of the warning chain; startExecution clears it, so it holds only warnings since the
     * last execution began.
     */
    private SQLWarning warnings;
    private boolean closed;
    private int maxRows;
    private int maxFieldSize;
    private int queryTimeout;
    private int fetchSize;
    private boolean escapeProcessing = true;
    private boolean poolable;
    private boolean closeOnCompletion;

    /**
     * Does not prepare anything; a caller that passes SQL must call prepare before parameters,
     * metadata or execute are used.
     */
    DDCloudImplStatement(DDCloudImplConnection connection, String sql, int resultSetType, int resultSetConcurrency, boolean returnKeys) throws SQLException
    {
        this.connection = connection;
        this.sql = sql;
        this.returnKeys = returnKeys;
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY || resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
            // The service streams rows forward only; other kinds are downgraded with a warning.
            addWarning(new SQLWarning(exceptions().getMessages().getMessage(6009, new String[] { "result set type " + resultSetType + "/" + resultSetConcurrency }), "01S02", 6009));
        }
    }

    /** Prepares the statement on the service and creates its parameters. */
    void prepare() throws SQLException
    {
        // Preparing uses its own request rather than the request field, so the current execution's
        // request is left untouched.
        DDCloudRequest prepareRequest = new DDCloudRequest(connection, this);
        FieldInfo[] described = prepareRequest.prepare(sql);
        if (prepareRequest.hasColumns)
            describedColumns = columnSet(prepareRequest.columns);
        // A null description is treated as a statement without parameters, which gives zero-length
        // arrays and a row with no slots.
        fields = described == null ? new FieldInfo[0] : described;
        parameters = new DDCloudParameter[fields.length];
        // The described SQL types go into the Row, so each slot is typed like its parameter.
        int[] types = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            parameters[i] = connection.createParameter(fields[i]);
            types[i] = fields[i].sqlType;
        }
        row = new Row(connection.context, types);
        // Precision and scale bound each output value: for a DECIMAL(10,2) first parameter, output
        // value 1 gets max length 10 and scale 2.
        for (int i = 0; i < fields.length; i++) {
            row.getOutputValue(i + 1).setMaxLength(fields[i].precision);
            row.getOutputValue(i + 1).setScale(fields[i].scale);
        }
    }

    private BaseExceptions exceptions()
    {
        return connection.exceptions;
    }

    private SQLException notSupported(String what)
    {
        // Reports an unsupported call as SQLFeatureNotSupportedException with SQLState 0A000 and
        // message 6009 naming the call.
        return new SQLFeatureNotSupportedException(exceptions().getMessages().getMessage(6009, new String[] { what }), "0A000", 6009);
    }

    private void checkOpen() throws SQLException
    {
        // The statement check comes first, so a closed statement reports 6002 even when its
        // connection is closed too.
        if (closed)
            throw exceptions().createException(6002, null, "HY010", null);
        if (connection.context.isClosed())
            throw exceptions().createException(6001, null, "08003", null);
    }

    /** The SQL of a prepared statement is fixed: the methods that take SQL are refused. */
    private void checkPlain() throws SQLException
    {
        checkOpen();
        if (sql != null)
            throw exceptions().createException(6009, new String[] { "SQL passed to a prepared statement" }, "HY000", null);
    }

    private void checkPrepared() throws SQLException
    {
        checkOpen();
        if (sql == null)
            throw exceptions().createException(6009, new String[] { "parameters of a plain statement" }, "HY000", null);
    }

    /**
     * Runs the prepared-statement checks and then the range check, so a plain statement is refused
     * before its index is looked at.
     */
    private ParameterValue input(int index) throws SQLException
    {
        checkPrepared();
        // With three parameters, index 0 or 4 raises 07009 while 1 to 3 return that input slot.
        if (index < 1 || index > parameters.length)
            throw exceptions().createException(6005, new String[] { String.valueOf(index) }, "07009", null);
        return row.getInputValue(index);
    }

    private void addWarning(SQLWarning warning)
    {
        // setNextWarning on the head appends at the end of the chain, so warnings keep the order
        // they arrived in.
        if (warnings == null)
            warnings = warning;
        else
            warnings.setNextWarning(warning);
    }

    /** Reads a message the service sent during a request of this statement (code 6). */
    void logServerMessage(MessageReader reader) throws IOException
    {
        // Warnings read during a request are added to this statement's chain and last until the
        // next execution starts.
        addWarning(DDCloudImplConnection.readWarning(reader));
    }

    private void startExecution() throws SQLException
    {
        // The result is closed first; clearing warnings afterwards also drops the constructor's
        // result set type warning at the first execution.
        closeResults();
        warnings = null;
    }

    /** Closes the current result and releases the execution the service keeps for it. */
    private void closeResults() throws SQLException
    {
        // Fields are cleared before closing, so a failed close leaves no stale result, and a
        // resultSetClosed call for this result set finds no match and does not trigger
        // close-on-completion.
        DDCloudImplResultSet current = resultSet;
        resultSet = null;
        updateCount = -1;
        if (current != null)
            current.close();
        if (request != null) {
            // The request field is cleared before close for the same reason: a failing close does
            // not leave it as the current request.
            DDCloudRequest done = request;
            request = null;
            done.close();
        }
    }

    @Override
    public void resultSetClosed(ExceptionFactory closedResultSet) throws SQLException
    {
        // Only the current result set counts; one that was already replaced or detached by
        // closeResults is ignored.
        if (closedResultSet == resultSet) {
            resultSet = null;
            // With closeOnCompletion set, closing the current result set closes the statement and
            // with it its request.
            if (closeOnCompletion)
                close();
        }
    }

    /** The columns of a reply, as the result set describes them. */
    static ColumnSet columnSet(DDCloudColumn[] columns)
    {
        ColumnSet set = new ColumnSet();
        // Writes the BaseColumn searchable field, which is separate from the DDCloudColumn field
        // it reads: a value of 1 gives false, and any other, such as 0, gives true.
        for (DDCloudColumn column : columns) {
            ((BaseColumn) column).searchable = column.searchable != 1;
            set.addColumn(column);
        }
        return set;
    }

    /** Takes the result of processResponse: 2 a result set, 3 an update count, 1 nothing more. */
    private boolean takeResult(int result) throws SQLException
    {
        if (result == 2) {
            DDCloudImplResultSet rs = new DDCloudImplResultSet(connection);
            // The result set reads its rows from the same request, which therefore stays open in
            // the request field until the next execution or close.
            rs.request = request;
            rs.setColumns(columnSet(request.columns));
            rs.setExceptions(exceptions());
            rs.setStatement(this);
            resultSet = rs;
            updateCount = -1;
            return true;
        }
        // A reply code of 3 with request.updateCount 5 sets updateCount to 5; code 1 sets -1; both
        // return false.
        updateCount = result == 3 ? request.updateCount : -1;
        return false;
    }

    private int[] executePlainBatch() throws SQLException
    {
        int[] counts = new int[batchSql.size()];
        for (int i = 0; i < counts.length; i++) {
            try {
                // execute runs checkPlain and startExecution, so each entry closes the request of
                // the entry before it.
                if (execute(batchSql.get(i)))
                    throw exceptions().createException(6011, null, "07000", null);
                // An update count of -1 is reported as 0 in the batch result.
                counts[i] = Math.max(updateCount, 0);
            }
            catch (SQLException e) {
                // For three entries where the second fails, done holds only the first count and
                // has length 1.
                int[] done = new int[i];
                System.arraycopy(counts, 0, done, 0, i);
                // Keeps the failing call's message, SQLState, error code and cause alongside the
                // counts that completed.
                java.sql.BatchUpdateException batch = new java.sql.BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), done, e);
                throw batch;
            }
        }
        return counts;
    }

    /** Parameters as the service described them. */
    class ParameterMetaDataImpl implements ParameterMetaData
    {
        /**
         * Indexes are 1-based like parameter indexes; 0 or fields.length+1 raise 07009.
         */
        private FieldInfo field(int i) throws SQLException
        {
            if (i < 1 || i > fields.length)
                throw exceptions().createException(6005, new String[] { String.valueOf(i) }, "07009", null);
            return fields[i - 1];
        }

        @Override
        public int getParameterCount()
        {
            // Zero before prepare runs or for SQL without parameters.
            return fields.length;
        }

        @Override
        public int isNullable(int i) throws SQLException
        {
            return field(i).nullable;
        }

        @Override
        public boolean isSigned(int i) throws SQLException
        {
            return field(i).signed;
        }

        @Override
        public int getPrecision(int i) throws SQLException
        {
            return field(i).precision;
        }

        @Override
        public int getScale(int i) throws SQLException
        {
            return field(i).scale;
        }

        @Override
        public int getParameterType(int i) throws SQLException
        {
            return field(i).sqlType;
        }

        @Override
        public String getParameterTypeName(int i) throws SQLException
        {
            return field(i).typeName;
        }

        @Override
        public String getParameterClassName(int i) throws SQLException
        {
            // For a DECIMAL parameter this returns java.math.BigDecimal.
            return javaClassOf(field(i).sqlType).getName();
        }

        /** The Java class a value of the given SQL type is read as. */
        private Class<?> javaClassOf(int sqlType)
        {
            // TINYINT and SMALLINT map to Integer rather than Byte or Short; any type not listed,
            // such as ARRAY, maps to Object.
            switch (sqlType) {
                case java.sql.Types.CHAR: case java.sql.Types.VARCHAR: case java.sql.Types.LONGVARCHAR:
                case java.sql.Types.NCHAR: case java.sql.Types.NVARCHAR: case java.sql.Types.LONGNVARCHAR:
                    return String.class;
                case java.sql.Types.NUMERIC: case java.sql.Types.DECIMAL:
                    return BigDecimal.class;
                case java.sql.Types.BIT: case java.sql.Types.BOOLEAN:
                    return Boolean.class;
                case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER:
                    return Integer.class;
                case java.sql.Types.BIGINT:
                    return Long.class;
                case java.sql.Types.REAL:
                    return Float.class;
                case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE:
                    return Double.class;
                case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY:
                    return byte[].class;
                case java.sql.Types.DATE:
                    return Date.class;
                case java.sql.Types.TIME:
                    return Time.class;
                case java.sql.Types.TIMESTAMP:
                    return Timestamp.class;
                case java.sql.Types.CLOB:
                    return Clob.class;
                case java.sql.Types.NCLOB:
                    return NClob.class;
                case java.sql.Types.BLOB:
                    return Blob.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public int getParameterMode(int i) throws SQLException
        {
            return field(i).mode;
        }

        @Override
        public <T> T unwrap(Class<T> iface) throws SQLException
        {
            // Unwraps only to types this object itself is; there is no wrapped delegate.
            if (iface.isInstance(this))
                return iface.cast(this);
            throw notSupported("unwrap");
        }

        @Override
        public boolean isWrapperFor(Class<?> iface)
        {
            return iface.isInstance(this);
        }
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException
    {
        // Runs before execute so a prepared statement is refused before anything is closed or
        // sent.
        checkPlain();
        // false means an update count or no result, which a query treats as error 6010.
        if (!execute(sql))
            throw exceptions().createException(6010, null, "07000", null);
        return resultSet;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException
    {
        return executeUpdate(sql, NO_GENERATED_KEYS);
    }

    @Override
    public void close() throws SQLException
    {
        // Repeat calls return at once.
        if (closed)
            return;
        // If closeResults throws, closed stays false and close can be called again.
        closeResults();
        closed = true;
    }

    @Override
    public int getMaxFieldSize() throws SQLException
    {
        checkOpen();
        return maxFieldSize;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException
    {
        checkOpen();
        maxFieldSize = max;
    }

    @Override
    public int getMaxRows() throws SQLException
    {
        checkOpen();
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException
    {
        checkOpen();
        // Passed as the row limit to each plain or prepared execution.
        maxRows = max;
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        checkOpen();
        // When true, plain SQL passes through connection.nativeSQL before it is sent.
        escapeProcessing = enable;
    }

    @Override
    public int getQueryTimeout() throws SQLException
    {
        checkOpen();
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException
    {
        checkOpen();
        // Passed to each execution, and to cancel as its wait.
        queryTimeout = seconds;
    }

    @Override
    public void cancel() throws SQLException
    {
        checkOpen();
        DDCloudRequest running = request;
        // A request whose requestId is still 0 is left alone; a queryTimeout of zero or less is
        // passed as -1.
        if (running != null && running.requestId != 0)
            running.closeOrCancel(false, queryTimeout > 0 ? queryTimeout : -1);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        checkOpen();
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        // Works on a closed statement as well, since it only drops the chain.
        warnings = null;
    }

    @Override
    public void setCursorName(String name) throws SQLException
    {
        throw notSupported("setCursorName");
    }

    @Override
    public boolean execute(String sql) throws SQLException
    {
        return execute(sql, NO_GENERATED_KEYS);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        checkOpen();
        return resultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        checkOpen();
        // Returns -1 while a result set is current, whatever updateCount holds.
        return resultSet != null ? -1 : updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException
    {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        checkOpen();
        // Only FETCH_FORWARD is accepted, matching the forward-only result sets.
        if (direction != ResultSet.FETCH_FORWARD)
            throw notSupported("setFetchDirection");
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        checkOpen();
        // Only stored and returned here; no request in this class receives it.
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        return fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException
    {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getResultSetType() throws SQLException
    {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public void addBatch(String sql) throws SQLException
    {
        checkPlain();
        // Only queued; nothing is sent until executeBatch.
        batchSql.add(sql);
    }

    @Override
    public void clearBatch() throws SQLException
    {
        checkOpen();
        batchSql.clear();
        batchRows.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        checkOpen();
        try {
            // Plain batches run each SQL through execute; prepared batches send every queued row
            // in one request.
            if (sql == null)
                return executePlainBatch();
            // An empty prepared batch returns an empty array without contacting the service or
            // closing the current result.
            if (batchRows.isEmpty())
                return new int[0];
            startExecution();
            // The batch request becomes the current request, so getMoreResults and
            // getGeneratedKeys work with it afterwards.
            request = new DDCloudRequest(connection, this);
            int[] counts = request.executeBatch(sql, batchRows, parameters);
            return counts == null ? new int[0] : counts;
        }
        finally {
            // The queues are cleared even when the batch fails, so a retry must queue its entries
            // again.
            batchSql.clear();
            batchRows.clear();
        }
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        checkOpen();
        // Returns connection.context, the connection object that applications hold.
        return connection.context;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException
    {
        checkOpen();
        // With no request or nothing left in its stream, the current result is closed, so
        // getResultSet and getUpdateCount then report nothing.
        if (request == null || request.isEndOfStream()) {
            closeResults();
            return false;
        }
        if (resultSet != null) {
            // The rest of the current result set's rows are read and discarded, so the stream is
            // positioned after that result.
            while (request.fetchRow()) {
            }
            ExceptionFactory previousResults = resultSet;
            resultSet = null;
            previousResults.close();
        }
        // Draining may reach the end; the request stays open then, and the next call closes it
        // through the check above.
        if (request.isEndOfStream()) {
            updateCount = -1;
            return false;
        }
        try {
            // clearDone runs before the next token is read; that token's code then goes through
            // takeResult just like the first result of an execution.
            request.clearDone();
            return takeResult(request.processResponse(request.reader.readUnsignedByte(), row, parameters));
        }
        catch (IOException e) {
            // I/O failures while reading the next token become SQLExceptions through the
            // connection.
            throw connection.translateIOException(e, false);
        }
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        checkOpen();
        ExceptionFactory.Rows keys;
        // Keys exist only if the latest request collected them; otherwise an empty result set with
        // no columns is returned rather than null.
        if (request != null && request.autoGenKeys != null) {
            keys = new ExceptionFactory.Rows(request.autoGenKeys.keySet);
            for (BaseDataValue[] keyRow : request.autoGenKeys.toArray())
                keys.addRow(keyRow);
        }
        else {
            keys = new ExceptionFactory.Rows(new ColumnSet());
        }
        keys.setExceptions(exceptions());
        keys.setStatement(this);
        return keys;
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        checkPlain();
        if (execute(sql, autoGeneratedKeys))
            throw exceptions().createException(6011, null, "07000", null);
        // An update count of -1 is reported as 0.
        return Math.max(updateCount, 0);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        // The indexes are not passed on; keys are requested by flag, with keyColumns as last set.
        return executeUpdate(sql, RETURN_GENERATED_KEYS);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        checkPlain();
        // Stored before execute so executeStatement receives the names; they stay set for later
        // executions.
        keyColumns = columnNames;
        return executeUpdate(sql, RETURN_GENERATED_KEYS);
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        checkPlain();
        startExecution();
        // Escape translation happens once, before the request is built, and only while
        // escapeProcessing is true.
        String statementSql = escapeProcessing ? connection.nativeSQL(sql) : sql;
        request = new DDCloudRequest(connection, this);
        // Generated keys are collected only when the flag equals RETURN_GENERATED_KEYS.
        int result = request.executeStatement(statementSql, maxRows, queryTimeout, autoGeneratedKeys == RETURN_GENERATED_KEYS, keyColumns, false);
        return takeResult(result);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        return execute(sql, RETURN_GENERATED_KEYS);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        checkPlain();
        keyColumns = columnNames;
        return execute(sql, RETURN_GENERATED_KEYS);
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        // Skips checkOpen, since reporting the closed state must work on a closed statement.
        return closed;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException
    {
        checkOpen();
        this.poolable = poolable;
    }

    @Override
    public boolean isPoolable() throws SQLException
    {
        return poolable;
    }

    @Override
    public void closeOnCompletion() throws SQLException
    {
        checkOpen();
        closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        return closeOnCompletion;
    }

    @Override
    public ResultSet executeQuery() throws SQLException
    {
        // execute performs the checks, so a plain statement is refused there before this test.
        if (!execute())
            throw exceptions().createException(6010, null, "07000", null);
        return resultSet;
    }

    @Override
    public int executeUpdate() throws SQLException
    {
        if (execute())
            throw exceptions().createException(6011, null, "07000", null);
        // An update count of -1 is reported as 0.
        return Math.max(updateCount, 0);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        // internalType turns the JDBC type code into the value's own type, so the null keeps a
        // type.
        input(parameterIndex).setNull(ParameterValue.internalType(sqlType));
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        input(parameterIndex).setBoolean(x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        input(parameterIndex).setByte(x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException
    {
        input(parameterIndex).setShort(x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException
    {
        input(parameterIndex).setInt(x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException
    {
        input(parameterIndex).setLong(x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        input(parameterIndex).setFloat(x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        input(parameterIndex).setDouble(x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        input(parameterIndex).setBigDecimal(x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException
    {
        input(parameterIndex).setString(x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        input(parameterIndex).setBytes(x);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        input(parameterIndex).setDate(x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        input(parameterIndex).setTime(x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        input(parameterIndex).setTimestamp(x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        // The ASCII bytes are decoded into characters and stored as a string value with the given
        // length.
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, new java.io.InputStreamReader(x, java.nio.charset.StandardCharsets.US_ASCII), length);
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        // Bytes are decoded as big-endian UTF-16 and -1 is passed in place of the given byte
        // count.
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, new java.io.InputStreamReader(x, java.nio.charset.StandardCharsets.UTF_16BE), -1);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_BYTES, x, length);
    }

    @Override
    public void clearParameters() throws SQLException
    {
        checkPrepared();
        // Every input slot is cleared, so execute refuses to run until each non-output parameter
        // is set again.
        for (int i = 1; i <= parameters.length; i++)
            row.getInputValue(i).clear();
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        // targetSqlType is not used; setObject gets only the value.
        setObject(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        input(parameterIndex).setObject(x);
    }

    @Override
    public boolean execute() throws SQLException
    {
        checkPrepared();
        for (int i = 1; i <= parameters.length; i++) {
            // Output-only parameters may stay unset; any other unset one raises 07001 before
            // anything is closed or sent. With an IN and an OUT parameter, setting only the first
            // lets execution proceed.
            if (!row.getInputValue(i).isSet() && parameters[i - 1].getMode() != DDCloudParameter.MODE_OUT)
                throw exceptions().createException(6007, null, "07001", null);
        }
        startExecution();
        request = new DDCloudRequest(connection, this);
        // The prepared SQL is sent with the row, maxRows, queryTimeout, returnKeys and keyColumns;
        // escape processing is not applied here.
        int result = request.executeQuery(sql, maxRows, queryTimeout, row, parameters, returnKeys, keyColumns, false);
        return takeResult(result);
    }

    @Override
    public void addBatch() throws SQLException
    {
        checkPrepared();
        // Queues the row returned by copyInputs instead of the shared row, which later setter
        // calls keep writing to.
        batchRows.add(row.copyInputs(connection.context));
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, reader, length);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException
    {
        throw notSupported("setRef");
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException
    {
        // Blob and Clob objects go through setObject, unlike the stream forms, which use
        // setStream.
        input(parameterIndex).setObject(x);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException
    {
        input(parameterIndex).setObject(x);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException
    {
        throw notSupported("setArray");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        checkPrepared();
        if (describedColumns == null)
            return null;
        // A Rows with no rows only serves to build metadata for the described columns.
        ExceptionFactory.Rows described = new ExceptionFactory.Rows(describedColumns);
        described.setExceptions(exceptions());
        return described.getMetaData();
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        input(parameterIndex).setDate(x, cal);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        input(parameterIndex).setTime(x, cal);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        input(parameterIndex).setTimestamp(x, cal);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        // typeName is dropped; only the type code is used.
        setNull(parameterIndex, sqlType);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        throw notSupported("setURL");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        checkPrepared();
        // A new object on each call, reading the statement's current fields.
        return new ParameterMetaDataImpl();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        throw notSupported("setRowId");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException
    {
        // National strings are stored as ordinary string values.
        input(parameterIndex).setString(value);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, value, length);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException
    {
        input(parameterIndex).setObject(value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, reader, length);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_BYTES, inputStream, length);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, reader, length);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
    {
        throw notSupported("setSQLXML");
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
    {
        // The target type and scale or length are not used.
        setObject(parameterIndex, x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, new java.io.InputStreamReader(x, java.nio.charset.StandardCharsets.US_ASCII), length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_BYTES, x, length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, reader, length);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        // No length is given, so -1 is passed.
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, new java.io.InputStreamReader(x, java.nio.charset.StandardCharsets.US_ASCII), -1);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_BYTES, x, -1);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, reader, -1);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, value, -1);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, reader, -1);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_BYTES, inputStream, -1);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        input(parameterIndex).setStream(BaseDataValue.TYPE_STRING, reader, -1);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Unwraps only to types this statement itself is.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw notSupported("unwrap");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        return iface.isInstance(this);
    }
}
