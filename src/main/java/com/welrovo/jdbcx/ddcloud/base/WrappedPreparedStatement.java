/*
 * Exposes a driver PreparedStatement through the statement wrapper tied to a connection handle.
 * Each parameter setter, execute call and metadata call forwards unchanged to the held statement,
 * reached through prepared(), so bound values, the batch and the execution state all live in the
 * driver object. Only executeQuery passes its result through the inherited wrap method before
 * returning it, rather than handing back the driver's result set directly. The usual order is to
 * bind parameters, then execute or addBatch, and rebind or clearParameters between runs.
 */
package com.welrovo.jdbcx.ddcloud.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A prepared statement made through a connection handle.
 */
public class WrappedPreparedStatement extends WrappedStatement implements PreparedStatement
{
    /**
     * Takes the connection wrapper and the driver's prepared statement and hands both to the
     * WrappedStatement constructor. No separate field is kept here, so every later call reaches
     * the driver object only through prepared().
     */
    public WrappedPreparedStatement(BaseConnectionWrapper connection, PreparedStatement statement)
    {
        super(connection, statement);
    }

    /**
     * Casts the inherited statement field back to PreparedStatement on each call. The cast holds
     * while that field carries the object passed to this class's constructor. If it held any other
     * Statement, every method below would throw ClassCastException.
     */
    protected PreparedStatement prepared()
    {
        return (PreparedStatement) statement;
    }

    /**
     * This is the one execute path that routes its result through wrap. execute() below returns
     * only the driver's boolean, and anything fetched after it depends on the inherited result-set
     * accessors.
     */
    @Override
    public ResultSet executeQuery() throws SQLException
    {
        return wrap(prepared().executeQuery());
    }

    /**
     * Returns the driver's row count unchanged. A statement that produces rows makes the driver
     * throw, and nothing here catches it.
     */
    @Override
    public int executeUpdate() throws SQLException
    {
        return prepared().executeUpdate();
    }

    /**
     * Like every setter below, parameterIndex is 1-based: for "WHERE a = ? AND b = ?", index 1
     * binds a and index 2 binds b. Out-of-range indexes and type mismatches are left for the
     * driver to reject.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        prepared().setNull(parameterIndex, sqlType);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        prepared().setBoolean(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        prepared().setByte(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException
    {
        prepared().setShort(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException
    {
        prepared().setInt(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException
    {
        prepared().setLong(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        prepared().setFloat(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        prepared().setDouble(parameterIndex, x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        prepared().setBigDecimal(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException
    {
        prepared().setString(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        prepared().setBytes(parameterIndex, x);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        prepared().setDate(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        prepared().setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        prepared().setTimestamp(parameterIndex, x);
    }

    /**
     * The int-length stream setters and their long-length overloads further down are forwarded as
     * separate calls. This way the driver sees exactly the overload and the length the caller
     * chose.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        prepared().setAsciiStream(parameterIndex, x, length);
    }

    /**
     * setUnicodeStream is deprecated in JDBC. It is still forwarded, so any unsupported-feature
     * error comes from the driver.
     */
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        prepared().setUnicodeStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        prepared().setBinaryStream(parameterIndex, x, length);
    }

    /**
     * Clears the bound values on the driver statement. Parameter sets already added with addBatch
     * belong to the batch, which JDBC clears separately with clearBatch.
     */
    @Override
    public void clearParameters() throws SQLException
    {
        prepared().clearParameters();
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        prepared().setObject(parameterIndex, x, targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        prepared().setObject(parameterIndex, x);
    }

    /**
     * Returns true when the first result is a result set. The value comes straight from the
     * driver, and unlike executeQuery nothing is wrapped here.
     */
    @Override
    public boolean execute() throws SQLException
    {
        return prepared().execute();
    }

    /**
     * Copies the current parameter values into the driver's batch. The sequence is: set every
     * parameter, addBatch, repeat, then run the batch through the inherited batch call.
     */
    @Override
    public void addBatch() throws SQLException
    {
        prepared().addBatch();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        prepared().setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException
    {
        prepared().setRef(parameterIndex, x);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException
    {
        prepared().setBlob(parameterIndex, x);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException
    {
        prepared().setClob(parameterIndex, x);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException
    {
        prepared().setArray(parameterIndex, x);
    }

    /**
     * Both metadata calls return the driver's objects directly. getMetaData may return null when
     * the driver cannot describe the result before execution.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        return prepared().getMetaData();
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        prepared().setDate(parameterIndex, x, cal);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        prepared().setTime(parameterIndex, x, cal);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        prepared().setTimestamp(parameterIndex, x, cal);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        prepared().setNull(parameterIndex, sqlType, typeName);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        prepared().setURL(parameterIndex, x);
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        return prepared().getParameterMetaData();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        prepared().setRowId(parameterIndex, x);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException
    {
        prepared().setNString(parameterIndex, value);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        prepared().setNCharacterStream(parameterIndex, value, length);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException
    {
        prepared().setNClob(parameterIndex, value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        prepared().setClob(parameterIndex, reader, length);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        prepared().setBlob(parameterIndex, inputStream, length);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        prepared().setNClob(parameterIndex, reader, length);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
    {
        prepared().setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * scaleOrLength is passed untouched. JDBC reads it as decimal digits for DECIMAL or NUMERIC
     * targets and as a length for stream or reader values; other target types ignore it.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
    {
        prepared().setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        prepared().setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        prepared().setBinaryStream(parameterIndex, x, length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        prepared().setCharacterStream(parameterIndex, reader, length);
    }

    /**
     * With the length-less stream setters, the driver reads to the end of the stream. The caller
     * must therefore keep the stream open until the statement has executed.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        prepared().setAsciiStream(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        prepared().setBinaryStream(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        prepared().setCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        prepared().setNCharacterStream(parameterIndex, value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        prepared().setClob(parameterIndex, reader);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        prepared().setBlob(parameterIndex, inputStream);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        prepared().setNClob(parameterIndex, reader);
    }

}
