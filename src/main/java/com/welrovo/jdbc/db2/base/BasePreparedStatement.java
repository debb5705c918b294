package com.welrovo.jdbc.db2.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The JDBC statement the application holds (Statement, PreparedStatement and CallableStatement in
 * one). It runs its SQL through a statement of the driver's implementation connection: setStatement,
 * prepareParameters, execute, then nextResult tells whether a result set (2), an update count
 * (3) or nothing more (1) came back.
 */
public class BasePreparedStatement extends com.welrovo.jdbc.informix.base.BaseStatementDefaults
{
    private final BaseConnection connection;
    private final BaseImplConnection implConnection;
    private final BaseExceptions exceptions;
    private final String sql;
    private final int resultSetType;
    private final int concurrency;
    private final int holdability;
    private final boolean returnGeneratedKeys;
    private final BaseWarnings warnings;
    private BaseImplStatement impl;
    private BaseParameters parameters;
    private final List<Object> batch = new ArrayList<>();
    private final List<String> sqlBatch = new ArrayList<>();
    private BaseJdbcResultSet resultSet;
    private int updateCount = -1;
    private boolean closed;
    private boolean escapeProcessing = true;
    private int maxRows;
    private int fetchSize;
    private int queryTimeout;
    private boolean closeOnCompletion;

    public BasePreparedStatement(BaseConnection connection, String sql, int resultSetType, int concurrency, int holdability,
            boolean returnGeneratedKeys) throws SQLException
    {
        connection.checkOpen();
        this.connection = connection;
        this.implConnection = connection.implConnection;
        this.exceptions = implConnection.exceptions;
        this.sql = sql;
        this.resultSetType = resultSetType;
        this.concurrency = concurrency;
        this.holdability = holdability;
        this.returnGeneratedKeys = returnGeneratedKeys;
        this.warnings = new BaseWarnings(exceptions.getMessages());
        if (sql != null)
        {
            BaseSQL parsed = parse(sql);
            parameters = new BaseParameters(parsed.getParameterCount(), exceptions, connection);
        }
    }

    /** The SQL as the driver statement (when made) runs it, its escapes translated for it. */
    private BaseSQL parse(String text) throws SQLException
    {
        BaseEscapeTranslator translator = implConnection.createEscapeTranslator();
        translator.statement = impl;
        return new BaseSQL(text, 0, escapeProcessing ? BaseSQL.OPTION_ESCAPES : 0, translator, exceptions);
    }

    private void checkOpen() throws SQLException
    {
        if (closed)
            throw exceptions.createException(6002);
        connection.checkOpen();
    }

    /** The driver statement the SQL runs on, made on first use. */
    private BaseImplStatement implStatement() throws SQLException
    {
        if (impl == null)
        {
            impl = implConnection.createHoldableImplStatement(ResultSet.FETCH_FORWARD, resultSetType, holdability);
            impl.attach(implConnection, warnings);
            impl.resultSetHoldability = holdability;
        }
        return impl;
    }

    private void closeResult() throws SQLException
    {
        if (resultSet != null)
        {
            BaseJdbcResultSet rs = resultSet;
            resultSet = null;
            rs.close();
        }
        updateCount = -1;
    }

    /** Called by the result set when it is closed: with auto-commit the query's transaction ends. */
    void resultSetClosed(BaseJdbcResultSet rs) throws SQLException
    {
        if (rs == resultSet)
            resultSet = null;
        if (implConnection.autoCommit && implConnection.transactionPending)
            implConnection.commitNow();
        if (closeOnCompletion)
            close();
    }

    /** The kind of catalog result the statement's queries make (0: a plain result set). */
    public void setMetaDataType(int type) throws SQLException
    {
        checkOpen();
        implStatement().metaDataType = type;
    }

    /** Sets the SQL on the driver statement, runs it and reads its first result. */
    private boolean run(String text, BaseParameters values) throws SQLException
    {
        checkOpen();
        closeResult();
        warnings.clear();
        BaseImplStatement s = implStatement();
        s.setSql(parse(text));
        s.batch = null;
        if (values != null && values.getCount() > 0)
        {
            if (!values.isComplete())
                throw exceptions.createSQLException(6007, null, "07001", 6007);
            s.batch = new ArrayList<>();
            s.batch.add(values.copy());
            s.prepareParameters((BaseParameters) s.batch.get(0));
        }
        s.execute();
        return readResult(s.nextResult());
    }

    private boolean readResult(int state) throws SQLException
    {
        if (state == BaseImplStatement.RESULT_SET)
        {
            BaseImplResultSet rows = impl.getCurrentResultSet();
            rows.attach(impl);
            rows.setWarnings(warnings);
            resultSet = new BaseJdbcResultSet(this, connection, rows);
            connection.statementDone(true);
            return true;
        }
        updateCount = state == BaseImplStatement.RESULT_COUNT ? impl.getUpdateCount() : -1;
        connection.statementDone(false);
        return false;
    }

    BaseColumnList getResultColumns() throws SQLException
    {
        return impl == null ? null : impl.getResultColumns(null);
    }

    // -- Statement -------------------------------------------------------------------------------

    @Override
    public boolean execute(String text) throws SQLException
    {
        return run(text, null);
    }

    @Override
    public ResultSet executeQuery(String text) throws SQLException
    {
        if (!run(text, null))
            throw exceptions.createSQLException(6010, null, "07000", 6010);
        return resultSet;
    }

    @Override
    public int executeUpdate(String text) throws SQLException
    {
        if (run(text, null))
            throw exceptions.createSQLException(6011, null, "07000", 6011);
        return Math.max(updateCount, 0);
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
        return updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException
    {
        checkOpen();
        if (impl == null)
            return false;
        closeResult();
        return readResult(impl.nextResult());
    }

    @Override
    public void addBatch(String text) throws SQLException
    {
        checkOpen();
        sqlBatch.add(text);
    }

    @Override
    public void clearBatch() throws SQLException
    {
        sqlBatch.clear();
        batch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        checkOpen();
        closeResult();
        BaseImplStatement s = implStatement();
        try
        {
            if (sql == null)
            {
                if (sqlBatch.isEmpty())
                    return new int[0];
                BaseSQL all = parse(sqlBatch.get(0));
                for (int i = 1; i < sqlBatch.size(); i++)
                    all.addStatement(sqlBatch.get(i));
                s.setSql(all);
                s.batch = null;
            }
            else
            {
                if (batch.isEmpty())
                    return new int[0];
                s.setSql(parse(sql));
                s.batch = new ArrayList<>(batch);
            }
            s.executeBatch();
            int[] counts = s.getBatchUpdateCounts();
            connection.statementDone(false);
            return counts;
        }
        finally
        {
            sqlBatch.clear();
            batch.clear();
        }
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        checkOpen();
        if (impl == null || !returnGeneratedKeys || !impl.supportsGetGeneratedKeys())
            return new BaseJdbcResultSet(this, connection, new BaseImplResultSetEmpty());
        impl.getGeneratedKeysColumns();
        return new BaseJdbcResultSet(this, connection, impl.getGeneratedKeys());
    }

    @Override
    public void cancel() throws SQLException
    {
        checkOpen();
        if (impl != null)
            impl.cancel();
    }

    @Override
    public void close() throws SQLException
    {
        if (closed)
            return;
        try
        {
            closeResult();
            if (impl != null)
                impl.close();
        }
        finally
        {
            closed = true;
        }
    }

    @Override public boolean isClosed() throws SQLException { return closed; }
    @Override public void closeOnCompletion() throws SQLException { checkOpen(); closeOnCompletion = true; }
    @Override public boolean isCloseOnCompletion() throws SQLException { checkOpen(); return closeOnCompletion; }
    @Override public Connection getConnection() throws SQLException { checkOpen(); return connection; }
    @Override public SQLWarning getWarnings() throws SQLException { checkOpen(); return warnings.get(); }
    @Override public void clearWarnings() throws SQLException { checkOpen(); warnings.clear(); }
    @Override public void setEscapeProcessing(boolean enable) throws SQLException { checkOpen(); escapeProcessing = enable; }
    @Override public int getMaxRows() throws SQLException { return maxRows; }
    @Override public void setMaxRows(int max) throws SQLException { checkOpen(); maxRows = max; }
    @Override public int getFetchSize() throws SQLException { return fetchSize; }
    @Override public void setFetchSize(int rows) throws SQLException { checkOpen(); fetchSize = rows; }
    @Override public int getQueryTimeout() throws SQLException { return queryTimeout; }
    @Override public void setQueryTimeout(int seconds) throws SQLException { checkOpen(); queryTimeout = seconds; }
    @Override public int getResultSetType() throws SQLException { return resultSetType; }
    @Override public int getResultSetConcurrency() throws SQLException { return concurrency; }
    @Override public int getResultSetHoldability() throws SQLException { return holdability; }
    @Override public int getFetchDirection() throws SQLException { return ResultSet.FETCH_FORWARD; }
    @Override public void setFetchDirection(int direction) throws SQLException { checkOpen(); }
    @Override public void setMaxFieldSize(int max) throws SQLException { checkOpen(); }
    @Override public int getMaxFieldSize() throws SQLException { return 0; }
    @Override public void setPoolable(boolean poolable) throws SQLException { checkOpen(); }
    @Override public boolean isPoolable() throws SQLException { return false; }

    // -- PreparedStatement ----------------------------------------------------------------------

    private BaseParameters params() throws SQLException
    {
        checkOpen();
        if (parameters == null)
            throw exceptions.createException(6009, new String[] { "no SQL prepared" });
        return parameters;
    }

    private void set(int index, int sqlType, Object value) throws SQLException
    {
        BaseParameter p = new BaseParameter(value == null ? sqlType : sqlType, value);
        if (value instanceof BigDecimal)
            p.scale = ((BigDecimal) value).scale();
        params().setParameter(index, BaseParameters.SLOT_IN, p);
    }

    @Override
    public boolean execute() throws SQLException
    {
        return run(sql, params());
    }

    @Override
    public ResultSet executeQuery() throws SQLException
    {
        if (!execute())
            throw exceptions.createSQLException(6010, null, "07000", 6010);
        return resultSet;
    }

    @Override
    public int executeUpdate() throws SQLException
    {
        if (execute())
            throw exceptions.createSQLException(6011, null, "07000", 6011);
        return Math.max(updateCount, 0);
    }

    @Override
    public void addBatch() throws SQLException
    {
        if (!params().isComplete())
            throw exceptions.createSQLException(6007, null, "07001", 6007);
        batch.add(parameters.copy());
    }

    @Override
    public void clearParameters() throws SQLException
    {
        params().clear();
    }

    /** The columns of the open result set, or else those the server describes for the SQL. */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        checkOpen();
        if (resultSet != null)
            return resultSet.getMetaData();
        if (sql == null)
            return null;
        BaseImplStatement s = implStatement();
        s.setSql(parse(sql));
        BaseColumnList columns = s.getResultColumns(null);
        return columns == null ? null : new BaseResultSetMetaData(columns);
    }

    /** The parameters as the server describes them for the SQL. */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        final BaseParameters p = params().copy();
        if (p.getCount() > 0)
        {
            BaseImplStatement s = implStatement();
            s.setSql(parse(sql));
            s.prepareParameters(p);
        }
        return new ParameterMetaData()
        {
            private BaseParameterDescriptor d(int i)
            {
                BaseParameterDescriptor x = p.getDescriptor(i - 1);
                return x != null ? x : new BaseParameterDescriptor();
            }

            @Override public int getParameterCount() { return p.getCount(); }
            @Override public int isNullable(int i) { return d(i).nullable; }
            @Override public boolean isSigned(int i) { return true; }
            @Override public int getPrecision(int i) { return d(i).precision; }
            @Override public int getScale(int i) { return d(i).scale; }
            @Override public int getParameterType(int i) { return d(i).sqlType; }
            @Override public String getParameterTypeName(int i) { return d(i).typeName; }
            @Override public String getParameterClassName(int i) { return Object.class.getName(); }
            @Override public int getParameterMode(int i) { return d(i).mode; }
            @Override public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException(iface.getName()); }
            @Override public boolean isWrapperFor(Class<?> iface) { return false; }
        };
    }

    @Override public void setNull(int i, int sqlType) throws SQLException { set(i, sqlType, null); }
    @Override public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, sqlType, null); }
    @Override public void setBoolean(int i, boolean x) throws SQLException { set(i, Types.BOOLEAN, x); }
    @Override public void setByte(int i, byte x) throws SQLException { set(i, Types.SMALLINT, (short) x); }
    @Override public void setShort(int i, short x) throws SQLException { set(i, Types.SMALLINT, x); }
    @Override public void setInt(int i, int x) throws SQLException { set(i, Types.INTEGER, x); }
    @Override public void setLong(int i, long x) throws SQLException { set(i, Types.BIGINT, x); }
    @Override public void setFloat(int i, float x) throws SQLException { set(i, Types.REAL, x); }
    @Override public void setDouble(int i, double x) throws SQLException { set(i, Types.DOUBLE, x); }
    @Override public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, Types.DECIMAL, x); }
    @Override public void setString(int i, String x) throws SQLException { set(i, Types.VARCHAR, x); }
    @Override public void setNString(int i, String x) throws SQLException { set(i, Types.VARCHAR, x); }
    @Override public void setBytes(int i, byte[] x) throws SQLException { set(i, Types.VARBINARY, x); }
    @Override public void setDate(int i, Date x) throws SQLException { set(i, Types.DATE, x); }
    @Override public void setTime(int i, Time x) throws SQLException { set(i, Types.TIME, x); }
    @Override public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, Types.TIMESTAMP, x); }
    @Override public void setDate(int i, Date x, java.util.Calendar c) throws SQLException { setDate(i, x); }
    @Override public void setTime(int i, Time x, java.util.Calendar c) throws SQLException { setTime(i, x); }
    @Override public void setTimestamp(int i, Timestamp x, java.util.Calendar c) throws SQLException { setTimestamp(i, x); }
    @Override public void setBlob(int i, Blob x) throws SQLException { set(i, Types.BLOB, x == null ? null : x.getBytes(1, (int) x.length())); }
    @Override public void setClob(int i, Clob x) throws SQLException { set(i, Types.CLOB, x == null ? null : x.getSubString(1, (int) x.length())); }
    @Override public void setBlob(int i, InputStream x) throws SQLException { set(i, Types.BLOB, readAll(x, -1)); }
    @Override public void setBlob(int i, InputStream x, long length) throws SQLException { set(i, Types.BLOB, readAll(x, length)); }
    @Override public void setClob(int i, Reader x) throws SQLException { set(i, Types.CLOB, readAll(x, -1)); }
    @Override public void setClob(int i, Reader x, long length) throws SQLException { set(i, Types.CLOB, readAll(x, length)); }
    @Override public void setBinaryStream(int i, InputStream x) throws SQLException { set(i, Types.BLOB, readAll(x, -1)); }
    @Override public void setBinaryStream(int i, InputStream x, int length) throws SQLException { set(i, Types.BLOB, readAll(x, length)); }
    @Override public void setBinaryStream(int i, InputStream x, long length) throws SQLException { set(i, Types.BLOB, readAll(x, length)); }
    @Override public void setCharacterStream(int i, Reader x) throws SQLException { set(i, Types.CLOB, readAll(x, -1)); }
    @Override public void setCharacterStream(int i, Reader x, int length) throws SQLException { set(i, Types.CLOB, readAll(x, length)); }
    @Override public void setCharacterStream(int i, Reader x, long length) throws SQLException { set(i, Types.CLOB, readAll(x, length)); }

    @Override
    public void setObject(int i, Object x) throws SQLException
    {
        if (x == null)
            setNull(i, Types.NULL);
        else if (x instanceof String) setString(i, (String) x);
        else if (x instanceof Integer) setInt(i, (Integer) x);
        else if (x instanceof Long) setLong(i, (Long) x);
        else if (x instanceof Short) setShort(i, (Short) x);
        else if (x instanceof Byte) setByte(i, (Byte) x);
        else if (x instanceof Double) setDouble(i, (Double) x);
        else if (x instanceof Float) setFloat(i, (Float) x);
        else if (x instanceof BigDecimal) setBigDecimal(i, (BigDecimal) x);
        else if (x instanceof Boolean) setBoolean(i, (Boolean) x);
        else if (x instanceof byte[]) setBytes(i, (byte[]) x);
        else if (x instanceof Timestamp) setTimestamp(i, (Timestamp) x);
        else if (x instanceof Date) setDate(i, (Date) x);
        else if (x instanceof Time) setTime(i, (Time) x);
        else if (x instanceof Blob) setBlob(i, (Blob) x);
        else if (x instanceof Clob) setClob(i, (Clob) x);
        else
            throw exceptions.createException(6009, new String[] { x.getClass().getName() });
    }

    @Override
    public void setObject(int i, Object x, int targetSqlType) throws SQLException
    {
        if (x == null)
            setNull(i, targetSqlType);
        else
            set(i, targetSqlType, x);
    }

    @Override
    public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException
    {
        setObject(i, x, targetSqlType);
        if (x != null)
            params().getParameter(i, BaseParameters.SLOT_IN).scale = scale;
    }

    private String readAll(Reader r, long length) throws SQLException
    {
        if (r == null)
            return null;
        try
        {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((length < 0 || sb.length() < length) && (n = r.read(buf, 0, (int) (length < 0 ? buf.length : Math.min(buf.length, length - sb.length())))) > 0)
                sb.append(buf, 0, n);
            return sb.toString();
        }
        catch (IOException e)
        {
            throw exceptions.wrap(e);
        }
    }

    private byte[] readAll(InputStream in, long length) throws SQLException
    {
        if (in == null)
            return null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((length < 0 || out.size() < length) && (n = in.read(buf, 0, (int) (length < 0 ? buf.length : Math.min(buf.length, length - out.size())))) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw exceptions.wrap(e);
        }
    }

    // -- CallableStatement: output parameters --------------------------------------------------

    @Override
    public void registerOutParameter(int i, int sqlType) throws SQLException
    {
        BaseParameter out = params().getOutputParameter(i);
        out.sqlType = sqlType;
        params().setParameter(i, BaseParameters.SLOT_OUT, out);
    }

    @Override
    public void registerOutParameter(int i, int sqlType, int scale) throws SQLException
    {
        registerOutParameter(i, sqlType);
        params().getOutputParameter(i).scale = scale;
    }

    private BaseParameter out(int i) throws SQLException
    {
        return impl != null && impl.batch != null && !impl.batch.isEmpty()
                ? ((BaseParameters) impl.batch.get(0)).getOutputParameter(i)
                : params().getOutputParameter(i);
    }

    private boolean outNull;

    @Override public boolean wasNull() throws SQLException { return outNull; }
    @Override public Object getObject(int i) throws SQLException { BaseParameter p = out(i); outNull = p.isNull(); return p.getObject(); }
    @Override public String getString(int i) throws SQLException { BaseParameter p = out(i); outNull = p.isNull(); return p.getString(-1, exceptions); }
    @Override public int getInt(int i) throws SQLException { BaseParameter p = out(i); outNull = p.isNull(); return p.getInt(exceptions); }
    @Override public long getLong(int i) throws SQLException { BaseParameter p = out(i); outNull = p.isNull(); return p.getLong(exceptions); }
    @Override public double getDouble(int i) throws SQLException { BaseParameter p = out(i); outNull = p.isNull(); return p.getDouble(exceptions); }
    @Override public BigDecimal getBigDecimal(int i) throws SQLException { BaseParameter p = out(i); outNull = p.isNull(); return p.getBigDecimal(-1, exceptions); }
    @Override public Timestamp getTimestamp(int i) throws SQLException { BaseParameter p = out(i); outNull = p.isNull(); return p.getTimestamp(exceptions); }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        if (impl != null && iface.isInstance(impl))
            return iface.cast(impl);
        throw exceptions.createException(6009, new String[] { iface.getName() });
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this) || (impl != null && iface.isInstance(impl));
    }
}
