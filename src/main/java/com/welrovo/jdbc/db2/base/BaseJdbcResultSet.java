/*
 * Wraps a BaseImplResultSet as a forward-only, read-only JDBC result set. next moves the
 * underlying rows on and counts the rows handed out against the statement's max rows. Every getter
 * goes through value, which checks that the result set is open, on a row and given a column in
 * range, then fetches the value and records wasNull before any conversion. close closes the rows
 * and then, even if that fails, tells the owning statement.
 */
package com.welrovo.jdbc.db2.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The JDBC result set the application reads: a forward-only cursor over the driver's result set
 * (advance, getObjectTracked), the getters converting the values (BaseData). Closing it with
 * auto-commit on commits the transaction the query ran in.
 */
public class BaseJdbcResultSet extends com.welrovo.jdbc.informix.base.BaseResultSetDefaults
{
    /** Value kinds passed to getObjectTracked: lobs are tracked so they can be loaded before close. */
    public static final int GET_VALUE = 0;
    /**
     * getBinaryStream and getBlob pass GET_BLOB, getCharacterStream and getClob pass GET_CLOB;
     * every other getter passes GET_VALUE.
     */
    public static final int GET_BLOB = 19;
    public static final int GET_CLOB = 20;

    /**
     * May be null: then next has no row cap, close tells no statement and getMetaData has no
     * result columns to fall back on.
     */
    private final BasePreparedStatement statement;
    private final BaseImplResultSet rows;
    private final BaseExceptions exceptions;
    private final BaseConnection connection;
    private ResultSetMetaData metaData;
    private boolean closed;
    /**
     * True only while next's last call returned a row; getters refuse to read otherwise.
     */
    private boolean onRow;
    /**
     * Once set, next returns false without asking the rows again.
     */
    private boolean afterLast;
    private int row;
    private boolean wasNull;
    private int fetchSize;

    /**
     * connection must not be null, since the exception factory is taken from its implConnection
     * here; statement may be null.
     */
    public BaseJdbcResultSet(BasePreparedStatement statement, BaseConnection connection, BaseImplResultSet rows)
    {
        this.statement = statement;
        this.connection = connection;
        this.rows = rows;
        this.exceptions = connection.implConnection.exceptions;
    }

    private void checkOpen() throws SQLException
    {
        // Error 6003 once close has run; next, getMetaData, findColumn, the position queries and
        // every getter through value check this first.
        if (closed)
            throw exceptions.createException(6003);
    }

    /**
     * Checks run in this order: closed, not on a row (SQLState 24000), column out of range
     * (07009). With three columns, column 4 fails with message 6004 and argument "4"; when the
     * metadata reports no columns the range check is skipped and the index goes to the rows as
     * given.
     */
    private BaseData value(int column, int kind) throws SQLException
    {
        checkOpen();
        if (!onRow)
            throw exceptions.createSQLException(6008, null, "24000", 6008);
        int count = getMetaData().getColumnCount();
        if (count > 0 && (column < 1 || column > count))
            throw exceptions.createSQLException(6004, new String[] { String.valueOf(column) }, "07009", 6004);
        BaseData d = rows.getObjectTracked(column, kind);
        wasNull = d == null || d.isNull();
        return d;
    }

    @Override
    public boolean next() throws SQLException
    {
        checkOpen();
        if (afterLast)
            return false;
        // With max rows 2, the third call finds row == 2, marks the end and returns false without
        // calling advance, so further rows stay unread; 0 or no statement means no cap.
        int max = statement == null ? 0 : statement.getMaxRows();
        if (max > 0 && row >= max)
        {
            onRow = false;
            afterLast = true;
            return false;
        }
        onRow = rows.advance(0);
        if (onRow)
            row++;
        else
            afterLast = true;
        return onRow;
    }

    @Override
    public void close() throws SQLException
    {
        if (closed)
            return;
        // Marked closed before the rows are closed, so a failing rows.close still leaves this
        // closed and a second close does nothing.
        closed = true;
        try
        {
            rows.close();
        }
        finally
        {
            if (statement != null)
                statement.resultSetClosed(this);
        }
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    @Override
    public boolean wasNull() throws SQLException
    {
        return wasNull;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        checkOpen();
        // Built once and cached; column info from the rows comes first, then the statement's
        // result columns.
        if (metaData == null)
        {
            BaseColumnList columns = rows.getColumnInfo();
            if (columns == null && statement != null)
                columns = statement.getResultColumns();
            metaData = new BaseResultSetMetaData(columns);
        }
        return metaData;
    }

    @Override
    public int findColumn(String label) throws SQLException
    {
        checkOpen();
        // Uses only the rows' column info; no column info or a zero from findColumn gives error
        // 6006 with SQLState S0022.
        BaseColumnList columns = rows.getColumnInfo();
        int i = columns == null ? 0 : columns.findColumn(label);
        if (i == 0)
            throw exceptions.createSQLException(6006, new String[] { label }, "S0022", 6006);
        return i;
    }

    /**
     * Each getter reads wasNull right after value, so a SQL NULL gives null, false or 0 without
     * calling the converter.
     */
    @Override public String getString(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? null : d.getString(-1, exceptions); }
    @Override public String getNString(int i) throws SQLException { return getString(i); }
    @Override public boolean getBoolean(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return !wasNull && d.getBoolean(exceptions); }
    /**
     * The int is narrowed by a cast, so 300 comes back as 44 (300 - 256); getShort narrows the
     * same way to 16 bits.
     */
    @Override public byte getByte(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? 0 : (byte) d.getInt(exceptions); }
    @Override public short getShort(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? 0 : (short) d.getInt(exceptions); }
    @Override public int getInt(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? 0 : d.getInt(exceptions); }
    @Override public long getLong(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? 0 : d.getLong(exceptions); }
    @Override public float getFloat(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? 0 : (float) d.getDouble(exceptions); }
    @Override public double getDouble(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? 0 : d.getDouble(exceptions); }
    @Override public BigDecimal getBigDecimal(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? null : d.getBigDecimal(-1, exceptions); }
    @Override @SuppressWarnings("deprecation") public BigDecimal getBigDecimal(int i, int scale) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? null : d.getBigDecimal(scale, exceptions); }
    @Override public byte[] getBytes(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? null : d.getBytes(exceptions); }
    @Override public Date getDate(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? null : d.getDate(exceptions); }
    @Override public Time getTime(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? null : d.getTime(exceptions); }
    @Override public Timestamp getTimestamp(int i) throws SQLException { BaseData d = value(i, GET_VALUE); return wasNull ? null : d.getTimestamp(exceptions); }
    /**
     * The Calendar variants read the value plainly, then re-read its wall-clock fields in the
     * calendar's zone through inZone; a null value or null calendar returns the plain value.
     */
    @Override public Date getDate(int i, java.util.Calendar c) throws SQLException { Date d = getDate(i); return d == null || c == null ? d : new Date(inZone(d, c)); }
    @Override public Time getTime(int i, java.util.Calendar c) throws SQLException { Time t = getTime(i); return t == null || c == null ? t : new Time(inZone(t, c)); }
    /**
     * new Timestamp(millis) keeps only milliseconds, so the original nanos are put back.
     */
    @Override public Timestamp getTimestamp(int i, java.util.Calendar c) throws SQLException { Timestamp t = getTimestamp(i); if (t == null || c == null) return t; Timestamp r = new Timestamp(inZone(t, c)); r.setNanos(t.getNanos()); return r; }

    /**
     * Reads d's fields in the JVM's default zone and sets them into a clone of c, leaving the
     * caller's calendar unchanged. Example: 10:00 read in a UTC JVM with a calendar at UTC+2
     * becomes 10:00 at UTC+2, which is 08:00 UTC.
     */
    private static long inZone(java.util.Date d, java.util.Calendar c)
    {
        java.util.Calendar local = java.util.Calendar.getInstance();
        local.setTime(d);
        java.util.Calendar target = (java.util.Calendar) c.clone();
        target.clear();
        target.set(local.get(java.util.Calendar.YEAR), local.get(java.util.Calendar.MONTH), local.get(java.util.Calendar.DAY_OF_MONTH),
            local.get(java.util.Calendar.HOUR_OF_DAY), local.get(java.util.Calendar.MINUTE), local.get(java.util.Calendar.SECOND));
        // The six-field set leaves milliseconds at the zero that clear gave them, so they are
        // copied separately.
        target.set(java.util.Calendar.MILLISECOND, local.get(java.util.Calendar.MILLISECOND));
        return target.getTimeInMillis();
    }
    @Override public InputStream getBinaryStream(int i) throws SQLException { BaseData d = value(i, GET_BLOB); return wasNull ? null : d.getBinaryStream(exceptions); }
    @Override public Reader getCharacterStream(int i) throws SQLException { BaseData d = value(i, GET_CLOB); return wasNull ? null : d.getCharacterStream(exceptions); }
    @Override public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }

    @Override
    public Object getObject(int i) throws SQLException
    {
        BaseData d = value(i, GET_VALUE);
        return wasNull ? null : d.getObject();
    }

    @Override
    public Blob getBlob(int i) throws SQLException
    {
        BaseData d = value(i, GET_BLOB);
        if (wasNull)
            return null;
        Object o = d.getObject();
        // A value that is already a Blob is returned as held; otherwise its bytes are copied into
        // a SerialBlob.
        return o instanceof Blob ? (Blob) o : new javax.sql.rowset.serial.SerialBlob(d.getBytes(exceptions));
    }

    @Override
    public Clob getClob(int i) throws SQLException
    {
        BaseData d = value(i, GET_CLOB);
        if (wasNull)
            return null;
        Object o = d.getObject();
        return o instanceof Clob ? (Clob) o : new javax.sql.rowset.serial.SerialClob(d.getString(-1, exceptions).toCharArray());
    }

    @Override
    public NClob getNClob(int i) throws SQLException
    {
        Clob c = getClob(i);
        // A null Clob passes through as null; a Clob that is not an NClob fails with 6009 naming
        // getNClob.
        if (c == null || c instanceof NClob)
            return (NClob) c;
        throw exceptions.createException(6009, new String[] { "getNClob" });
    }

    @Override
    public Statement getStatement() throws SQLException
    {
        return statement;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return rows.warnings == null ? null : rows.warnings.get();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        if (rows.warnings != null)
            rows.warnings.clear();
    }

    @Override public int getRow() throws SQLException { checkOpen(); return onRow ? row : 0; }
    /**
     * isBeforeFirst stays true until next has either delivered a row or found the end.
     */
    @Override public boolean isBeforeFirst() throws SQLException { checkOpen(); return row == 0 && !afterLast; }
    /**
     * Needs row > 0, so a result set that gave no rows never reports after last.
     */
    @Override public boolean isAfterLast() throws SQLException { checkOpen(); return afterLast && row > 0; }
    @Override public boolean isFirst() throws SQLException { checkOpen(); return onRow && row == 1; }
    @Override public int getType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
    @Override public int getConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
    @Override public int getHoldability() throws SQLException { return rows.getHoldability(); }
    @Override public int getFetchDirection() throws SQLException { return ResultSet.FETCH_FORWARD; }
    @Override public int getFetchSize() throws SQLException { return fetchSize; }
    @Override public void setFetchSize(int rows) throws SQLException { fetchSize = rows; }

    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        // Only forward fetching is accepted; any other direction fails with 6009 naming it.
        if (direction != ResultSet.FETCH_FORWARD)
            throw exceptions.createException(6009, new String[] { "fetch direction " + direction });
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Tries this object first, then the wrapped rows, so callers can reach the driver's
        // BaseImplResultSet or any type it implements.
        if (iface.isInstance(this))
            return iface.cast(this);
        if (iface.isInstance(rows))
            return iface.cast(rows);
        throw exceptions.createException(6009, new String[] { iface.getName() });
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this) || iface.isInstance(rows);
    }
}
