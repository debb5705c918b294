/*
 * Puts checks and bookkeeping in front of an AbstractResultSet cursor to implement the JDBC
 * ResultSet contract; the cursor does the actual row movement, column decoding and row updates.
 * Typed getters follow one sequence: reject a closed set or an out-of-range index, settle once
 * whether columns must be read in rising order, validate the current row, and close streams handed
 * out earlier. They then ask the cursor for a BaseData value and convert it, recording lastWasNull
 * for wasNull. Updaters check updatability and cursor position, build a BaseData through the
 * connection's protocol and pass it to cursor.updateColumn. Most methods synchronize on the owning
 * connection, and one of the two init methods must run first because it sets the cursor, the lock
 * and the error factory.
 */
package com.welrovo.jdbc.mongodb.base;

import com.welrovo.jdbc.mongodb.util.LongList;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * An instance built with the no-argument constructor has a null lock, cursor and connection until
 * initFromStatement or initFromConnection runs, so the synchronized methods would fail on a null
 * monitor before then.
 */
public class BaseResultSet implements ResultSet {

    private static String footprint = "$Revision$";

    /**
     * Warning sink shared with the cursor, so both report into one ErrorLogger. It is either
     * created here and attached to the cursor, or taken from the cursor's existing holder.
     * prepareMove clears it on each move.
     */
    ErrorLogger warnings;
    /**
     * Factory for the SQLExceptions this class raises, taken from the statement or the connection
     * at init.
     */
    protected BaseExceptions exceptions;
    /**
     * Null for a result set built from a connection; close, next, setFetchSize and getStatement
     * test for that before using it.
     */
    BaseStatement statement;
    BaseConnection connection;
    /**
     * While true, getStatement returns null instead of the statement; it starts false.
     */
    boolean statementHidden = false;
    /**
     * Copied from the cursor at init. TYPE_FORWARD_ONLY makes checkScrollable reject the scrolling
     * calls and lets isBeforeFirst peek one row ahead.
     */
    private int resultSetType;
    /**
     * Copied from the cursor at init. Only CONCUR_UPDATABLE passes checkUpdatable, and only then
     * does syncRowPosition reset pending updates on a move.
     */
    private int concurrency;
    /**
     * Null flag of the most recent column read, which wasNull returns. It is set from
     * BaseData.isNull or, for the stream getters, from whether a stream came back.
     */
    protected boolean lastWasNull;
    /**
     * Column descriptions indexed from 1; findColumn returns 0 for a name it does not know.
     */
    ColumnList rowMetaData;
    /**
     * Upper bound for column indexes; valid indexes run from 1 to this value inclusive.
     */
    protected int columnCount;
    /**
     * Stored for getFetchSize; setFetchSize also forwards a new value to the cursor.
     */
    private int fetchSize;
    /**
     * Held only for getFetchDirection; it is never passed to the cursor in this class.
     */
    private int fetchDirection = ResultSet.FETCH_UNKNOWN;
    /**
     * Delegate for all row work. close sets it to null, and a null cursor is one of the conditions
     * the closed checks test.
     */
    AbstractResultSet cursor;
    /**
     * Set by moveToInsertRow and cleared by moveToCurrentRow. While set, row validity checks are
     * skipped, updateRow, deleteRow and refreshRow refuse to run, and syncRowPosition moves back
     * off the insert row.
     */
    private boolean onInsertRow;
    /**
     * Index of the column read last on the current row: -1 before any move, reset to 0 by
     * prepareMove. In ordered mode a read at or below it fails. After reading column 3, a read of
     * column 2 or 3 throws while column 4 is accepted.
     */
    int lastColumnIndex = -1;
    /**
     * Streams and readers handed out by the stream getters, kept so closeStreams can close them;
     * null while none are outstanding.
     */
    protected LongList openStreams;
    /**
     * Limit handed to value and stream conversions. Integer.MAX_VALUE stands for no limit, and
     * setMaxFieldSize stores it when asked for 0.
     */
    protected int maxFieldSize = Integer.MAX_VALUE;
    /**
     * Monitor for the synchronized blocks. Init sets it to the connection, so result sets of one
     * connection exclude each other.
     */
    protected Object lock;
    /**
     * True only for a TYPE_FORWARD_ONLY, CONCUR_READ_ONLY cursor; next uses it to decide whether
     * to recompute needsFetch.
     */
    private boolean readOnlyForward = false;
    /**
     * Ordered-read mode: true when the cursor's fetch type is 1, worked out lazily on the first
     * getter call or stream close. In this mode columns must be read with rising indexes, and
     * streams are closed on the next column read.
     */
    protected boolean closeStreamsOnNext;
    /**
     * True until the fetch type has been read from the cursor; the getters and closeStreams clear
     * it when they compute closeStreamsOnNext.
     */
    protected boolean firstFetch = true;
    /**
     * While true, getters call checkRowValid before reading. On a read-only forward-only set, next
     * sets it to false after reaching a row and to true after running off the end. Reads on a
     * freshly reached row therefore skip the check.
     */
    protected boolean needsFetch = true;
    /**
     * Set when isBeforeFirst advanced a forward-only cursor to learn whether any row exists. next
     * then consumes that row instead of advancing again, and the position queries answer as if
     * still before the first row.
     */
    private boolean peeked;

    /**
     * Leaves every field at its default; an init method must follow before use.
     */
    public BaseResultSet() {
    }

    /**
     * Binds the result set to a statement and takes that statement's settings and connection.
     */
    public BaseResultSet(BaseStatement stmt, ColumnList meta, AbstractResultSet cursor_p) throws SQLException {
        initFromStatement(stmt, meta, cursor_p);
    }

    /**
     * Binds the result set directly to a connection, with no statement.
     */
    public BaseResultSet(BaseConnection conn, ColumnList meta, AbstractResultSet cursor_p) throws SQLException {
        initFromConnection(conn, meta, cursor_p);
    }

    /**
     * Copies the error factory, metadata, fetch settings and connection from the statement, links
     * warnings with the cursor and forwards a positive row limit. It then lets the cursor finish
     * its setup, with the peek flag starting cleared.
     */
    void initFromStatement(BaseStatement stmt, ColumnList meta, AbstractResultSet cursor_p) throws SQLException {
        exceptions = stmt.exceptions;
        statement = stmt;
        rowMetaData = meta;
        // getCount(1) gives the column count that bounds every column index check below.
        columnCount = meta.getCount(1);
        // A cursor without a holder gets a fresh logger built on the exception factory's logger; a
        // cursor that already has one keeps it. Either way, warnings from both sides land in the
        // same place.
        if (cursor_p.holder == null) {
            warnings = new ErrorLogger(exceptions.getLogger());
            cursor_p.setWarnings(warnings);
        } else {
            warnings = cursor_p.holder;
        }
        cursor = cursor_p;
        // Only a positive maxRows is forwarded; zero or negative leaves the cursor's own limit
        // untouched.
        if (statement.maxRows > 0) {
            cursor_p.setMaxRows(statement.maxRows);
        }
        fetchSize = stmt.getFetchSize();
        resultSetType = cursor_p.getType();
        concurrency = cursor_p.getConcurrency();
        // Read-only forward-only is the only combination for which next maintains needsFetch.
        if ((resultSetType == ResultSet.TYPE_FORWARD_ONLY) && (concurrency == ResultSet.CONCUR_READ_ONLY)) {
            readOnlyForward = true;
        }
        fetchDirection = stmt.getFetchDirection();
        connection = statement.connection;
        // finishInit comes after setWarnings and setMaxRows, so both are in place when the cursor
        // completes its setup; the lock is assigned afterwards.
        cursor_p.finishInit();
        lock = connection;
        peeked = false;
    }

    /**
     * Same wiring as initFromStatement but without a statement: fetch size 0, unknown fetch
     * direction, no row limit, and the connection's own error factory.
     */
    void initFromConnection(BaseConnection conn, ColumnList meta, AbstractResultSet cursor_p) throws SQLException {
        exceptions = conn.exceptions;
        statement = null;
        rowMetaData = meta;
        columnCount = meta.getCount(1);
        // Same logger sharing as in initFromStatement.
        if (cursor_p.holder == null) {
            warnings = new ErrorLogger(exceptions.getLogger());
            cursor_p.setWarnings(warnings);
        } else {
            warnings = cursor_p.holder;
        }
        cursor = cursor_p;
        fetchSize = 0;
        resultSetType = cursor_p.getType();
        concurrency = cursor_p.getConcurrency();
        if ((resultSetType == ResultSet.TYPE_FORWARD_ONLY) && (concurrency == ResultSet.CONCUR_READ_ONLY)) {
            readOnlyForward = true;
        }
        fetchDirection = ResultSet.FETCH_UNKNOWN;
        connection = conn;
        cursor_p.finishInit();
        lock = connection;
        peeked = false;
    }

    /**
     * Closed means the cursor is gone, the connection has no protocol, or the protocol reports
     * state 1; prepareMove and several getters use the same three tests.
     */
    public boolean isClosed() throws SQLException {
        synchronized (lock) {

            return cursor == null || connection.protocol == null || connection.protocol.state == 1;
        }
    }

    /**
     * Throws for TYPE_FORWARD_ONLY, passing the caller's method name as the error argument; both
     * scrollable types pass.
     */
    void checkScrollable(String message) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            String[] args = {
                    message
            };
            throw connection.exceptions.createException(6020, args);
        }
    }

    /**
     * Requires an updatable set and, for a real column index, a writable column. -1 skips the
     * column check and is what the row-level operations pass.
     */
    void checkUpdatable(int columnIndex) throws SQLException {
        if (concurrency != ResultSet.CONCUR_UPDATABLE) {
            throw connection.exceptions.createException(6054);
        }

        if (columnIndex != -1 && !rowMetaData.getColumn(columnIndex).isWritable()) {
            throw connection.exceptions.createException(6055);
        }
    }

    /**
     * Closes tracked streams first, then the cursor if the set is still open, then detaches from
     * the statement. A second call skips the cursor close but still detaches.
     */
    public void close() throws SQLException {
        synchronized (lock) {
            if (openStreams != null) {
                closeStreams(false);
            }
            if (!(cursor == null || connection.protocol == null || connection.protocol.state == 1)) {
                try {
                    cursor.close();
                } catch (SQLException ex) {
                    // On a statement-backed set, a failover error from closing the cursor is
                    // answered by reconnecting the statement instead of propagating. Any other
                    // error, or any error on a connection-built set, is rethrown and leaves the
                    // cursor field set.
                    if (statement != null && connection.isFailoverError(ex)) {
                        connection.reconnect(statement);
                    } else {
                        throw ex;
                    }
                }
                // Clearing the cursor makes isClosed and the guard checks report closed from here
                // on.
                cursor = null;
            }
            // Only statement-backed sets are removed from a statement.
            if (statement != null) {
                statement.removeResultSet(this);
                if (statement.protocol != null && statement.protocol.openResults != null) {
                    // Clears the protocol's whole openResults collection, not just this result
                    // set's entry.
                    statement.protocol.openResults.clear();
                }
            }
        }
    }

    /**
     * Closes every tracked stream and drops the list. With closeOnNext false (moves and close) it
     * always does so. With true (column reads and updates) it acts only in ordered mode, so
     * otherwise streams stay open until the next move. IOExceptions from close are ignored so the
     * remaining streams still get closed.
     */
    protected void closeStreams(boolean closeOnNext) {
        if (openStreams == null) {
            return;
        }
        // A move can come before any getter, so the fetch type may still be unknown and is
        // computed here too.
        if (firstFetch) {
            firstFetch = false;

            closeStreamsOnNext = (cursor.getFetchType() == 1);
        }
        // Outside ordered mode, a getInt after getBinaryStream reaches here with closeOnNext true
        // and returns, so the stream stays readable.
        if (closeOnNext && !closeStreamsOnNext) {
            return;
        }
        int n = openStreams.size();
        // Only InputStream and Reader objects are added to the list in this class, so anything
        // that is not an InputStream is closed as a Reader.
        for (int i = 0; i < n; i++) {
            Object stream = openStreams.get(i);
            try {
                if (stream instanceof InputStream) {
                    ((InputStream) stream).close();
                } else {
                    ((Reader) stream).close();
                }
            } catch (IOException ex) {
            }
        }
        // The list is dropped rather than cleared; the stream getters create a fresh one on
        // demand.
        openStreams = null;
    }

    /**
     * Common prelude of every move: fail on a closed set, clear warnings, close all tracked
     * streams, and reset lastColumnIndex to 0 so the new row can be read from column 1.
     */
    private void prepareMove() throws SQLException {
        if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
            throw exceptions.createException(6009);
        } else {
            warnings.clear();
            if (openStreams != null) {
                closeStreams(false);
            }
            lastColumnIndex = 0;
        }
    }

    /**
     * On an updatable set, discards pending column updates and leaves the insert row before a
     * move; on a read-only set it does nothing.
     */
    public void syncRowPosition() throws SQLException {
        if (concurrency == ResultSet.CONCUR_UPDATABLE) {
            cursor.resetRowUpdates();
            if (onInsertRow == true) {
                moveToCurrentRow();
            }
        }
    }

    /**
     * Reports the flag left by the last getter; it throws only on a closed set.
     */
    public boolean wasNull() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            }
            return lastWasNull;
        }
    }

    /**
     * Rejects reads when no real row is current: the cursor is not on a valid row, a peeked row
     * has not yet been reached by next, or the row was deleted. All of these checks are skipped on
     * the insert row.
     */
    void checkRowValid() throws SQLException {
        if (onInsertRow == false) {
            if (!cursor.isCurrentRowValid() || peeked) {
                throw exceptions.createException(6004, "24000");
            } else if (cursor.isRowDeleted()) {
                throw exceptions.createException(6089, "24000");
            }
        }
    }

    /**
     * Same as checkRowValid without the peek test; the updaters and cancelRowUpdates use it.
     */
    void checkCursorState() throws SQLException {
        if (onInsertRow == false) {
            if (!cursor.isCurrentRowValid()) {
                throw exceptions.createException(6004, "24000");
            } else if (cursor.isRowDeleted()) {
                throw exceptions.createException(6089, "24000");
            }
        }
    }

    /**
     * Guards operations that need a real current row rather than the insert row.
     */
    void checkNotInsertRow() throws SQLException {
        if (onInsertRow == true) {
            throw exceptions.createException(6058);
        }
    }

    /**
     * Translates a label to an index. When findColumn returns 0 it fails with the name in the
     * arguments and SQLSTATE 42S22.
     */
    int columnIndexOf(String name) throws SQLException {
        int index = rowMetaData.findColumn(name);
        if (index == 0) {
            String[] args = {
                    name
            };
            throw exceptions.createException(6005, args, "42S22");
        }
        return index;
    }

    /**
     * Reports an index outside 1..columnCount, with the index as text and SQLSTATE 42S22.
     */
    protected void throwColumnNotFound(int columnIndex) throws SQLException {
        Integer index = new Integer(columnIndex);
        String[] args = {
                index.toString()
        };
        throw exceptions.createException(6006, args, "42S22");
    }

    /**
     * Reports an out-of-order column read in ordered mode, with SQLSTATE HY010.
     */
    protected void throwColumnAlreadyRead(int columnIndex) throws SQLException {
        Integer index = new Integer(columnIndex);
        String[] args = {
                index.toString()
        };
        throw exceptions.createException(6007, args, "HY010");
    }

    /**
     * Typed getter pattern, repeated by the getters below with a different type code and
     * conversion. The closed and bounds tests run before anything touches the cursor. The ordering
     * test reads lastColumnIndex before it is updated, and streams are closed before the new
     * column is fetched.
     */
    public String getString(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            // The first getter on this set settles ordered mode from the cursor's fetch type;
            // later calls reuse the result.
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            // Outside ordered mode columns may be read in any order and re-read; in ordered mode
            // only rising indexes are accepted on a row.
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            // Skipped once next has marked the row as fetched on a read-only forward-only set.
            if (needsFetch) {
                checkRowValid();
            }
            // In ordered mode, reading any column closes the streams from earlier columns.
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 10 is the same one updateString passes to createData; the cursor supplies
            // the column value for that code.
            BaseData data = cursor.getColumnData(columnIndex, 10);
            lastWasNull = data.isNull();

            // The string is produced under the maxFieldSize limit.
            return data.toStringValue(maxFieldSize, exceptions);
        }
    }

    public String getString(String columnName) throws SQLException {
        // Resolves the label and reuses the index form; the lookup runs outside the lock.
        return getString(columnIndexOf(columnName));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 9 matches updateBoolean; toBoolean converts the value and reports failures
            // through the exception factory.
            BaseData data = cursor.getColumnData(columnIndex, 9);
            lastWasNull = data.isNull();

            return data.toBoolean(exceptions);
        }
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(columnIndexOf(columnName));
    }

    public byte getByte(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 1 matches updateByte.
            BaseData data = cursor.getColumnData(columnIndex, 1);
            lastWasNull = data.isNull();

            return data.toByte(exceptions);
        }
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(columnIndexOf(columnName));
    }

    public short getShort(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 3 matches updateShort.
            BaseData data = cursor.getColumnData(columnIndex, 3);
            lastWasNull = data.isNull();

            return data.toShort(exceptions);
        }
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(columnIndexOf(columnName));
    }

    public int getInt(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 4 matches updateInt; toInt converts the stored value.
            BaseData data = cursor.getColumnData(columnIndex, 4);
            lastWasNull = data.isNull();

            return data.toInt(exceptions);
        }
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(columnIndexOf(columnName));
    }

    public long getLong(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 5 matches updateLong.
            BaseData data = cursor.getColumnData(columnIndex, 5);
            lastWasNull = data.isNull();

            return data.toLong(exceptions);
        }
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(columnIndexOf(columnName));
    }

    public float getFloat(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 6 matches updateFloat.
            BaseData data = cursor.getColumnData(columnIndex, 6);
            lastWasNull = data.isNull();

            return data.toFloat(exceptions);
        }
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(columnIndexOf(columnName));
    }

    public double getDouble(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 7 matches updateDouble.
            BaseData data = cursor.getColumnData(columnIndex, 7);

            lastWasNull = data.isNull();
            return data.toDouble(exceptions);
        }
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(columnIndexOf(columnName));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 8 matches updateBigDecimal and the columnType test in the scale form of
            // updateObject.
            BaseData data = cursor.getColumnData(columnIndex, 8);
            lastWasNull = data.isNull();

            return data.toBigDecimal(exceptions);
        }
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(columnIndexOf(columnName));
    }

    /**
     * Same pipeline as getBigDecimal, with the caller's scale passed into the conversion.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 8);
            lastWasNull = data.isNull();

            return data.toBigDecimal(scale, exceptions);
        }
    }

    /**
     * Byte getter. Besides maxFieldSize, the conversion receives the column's charset, looked up
     * with the connection's encoding.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 2);
            lastWasNull = data.isNull();

            return data.toBytes(maxFieldSize, rowMetaData.getColumn(columnIndex).getCharset(connection.getEncoding()), exceptions);
        }
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(columnIndexOf(columnName));
    }

    /**
     * Date getter with type code 11, matching updateDate; the conversion takes the same -9999
     * argument that getTime, getObject and getArray pass.
     */
    public java.sql.Date getDate(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 11);
            lastWasNull = data.isNull();

            return data.toDate(-9999, exceptions);
        }
    }

    /**
     * Time getter with type code 12, matching updateTime.
     */
    public Time getTime(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 12);
            lastWasNull = data.isNull();

            return data.toTime(-9999, exceptions);
        }
    }

    /**
     * Timestamp getter with type code 13, matching updateTimestamp.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 13);
            lastWasNull = data.isNull();

            return data.toTimestamp(exceptions);
        }
    }

    /**
     * Stream getter with type code 15, the code updateAsciiStream uses. A non-null stream is
     * tracked in openStreams so moves and ordered-mode reads can close it. A null stream sets
     * lastWasNull; isNull is not consulted here.
     */
    public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 15);
            // The trailing true selects the stream mode of the conversion.
            InputStream stream = data.getAsciiStreamWithMode(maxFieldSize, connection, exceptions, true);

            if (stream != null) {
                // The list is created lazily because closeStreams sets it to null after closing.
                if (openStreams == null) {
                    openStreams = new LongList();
                }
                openStreams.add(stream);
                lastWasNull = false;
            } else {
                lastWasNull = true;
            }
            return stream;
        }
    }

    /**
     * Checks protocol support before the closed or index tests, then follows the stream getter
     * pattern with type code 17.
     */
    public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (connection.protocol.supportsUnicodeStream() == false) {
                String[] args = {
                        "ResultSet.getUnicodeStream"
                };
                throw connection.exceptions.createException(6003, args);
            }
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 17);
            InputStream stream = data.getUnicodeStream(maxFieldSize, connection, exceptions);

            if (stream != null) {
                if (openStreams == null) {
                    openStreams = new LongList();
                }
                openStreams.add(stream);
                lastWasNull = false;
            } else {
                lastWasNull = true;
            }
            return stream;
        }
    }

    /**
     * Binary stream getter with type code 14, matching updateBinaryStream; the result is tracked
     * like the ASCII stream.
     */
    public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 14);
            InputStream stream = data.getBinaryStreamWithMode(maxFieldSize, connection, exceptions, true);

            if (stream != null) {
                if (openStreams == null) {
                    openStreams = new LongList();
                }
                openStreams.add(stream);
                lastWasNull = false;
            } else {
                lastWasNull = true;
            }
            return stream;
        }
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(columnIndexOf(columnName), scale);
    }

    public java.sql.Date getDate(String columnName) throws SQLException {
        return getDate(columnIndexOf(columnName));
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(columnIndexOf(columnName));
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(columnIndexOf(columnName));
    }

    public java.io.InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(columnIndexOf(columnName));
    }

    public java.io.InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(columnIndexOf(columnName));
    }

    public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(columnIndexOf(columnName));
    }

    /**
     * Returns the chain held by the shared logger, which prepareMove clears on each move.
     */
    public SQLWarning getWarnings() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            }
            return warnings.getWarnings();
        }
    }

    /**
     * Clears the shared logger, which the cursor also writes to.
     */
    public void clearWarnings() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            warnings.clear();
        }
    }

    /**
     * The cursor supplies the name.
     */
    public String getCursorName() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            return cursor.getCursorName();
        }
    }

    /**
     * The protocol builds the metadata object from this result set.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }

            return connection.protocol.createMetaData(this, exceptions);
        }
    }

    /**
     * Generic getter. SQLXML and NCLOB columns are fetched with type code 20 and converted by
     * ValueConversions. Other columns use the type code that BaseData.getDataType derives from the
     * column's type. A NULL on any path returns null rather than a converted default.
     */
    public Object getObject(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            int columnType = rowMetaData.getColumn(columnIndex).getType();
            if (columnType == Types.SQLXML) {
                BaseData data = cursor.getColumnData(columnIndex, 20);
                lastWasNull = data.isNull();
                if (lastWasNull) {
                    return null;
                }
                return ValueConversions.getSQLXML(data, connection, exceptions);
            }
            if (columnType == Types.NCLOB) {
                BaseData data = cursor.getColumnData(columnIndex, 20);
                lastWasNull = data.isNull();
                if (lastWasNull) {
                    return null;
                }
                return ValueConversions.getNClob(data, connection, exceptions);
            }
            // The column type is read again from the metadata here; the earlier value was only
            // compared against the two special cases.
            int sqlType = BaseData.getDataType(rowMetaData.getColumn(columnIndex).getType());
            BaseData data = cursor.getColumnData(columnIndex, sqlType);
            lastWasNull = data.isNull();
            if (lastWasNull) {
                return null;
            }
            return data.toObject(sqlType, maxFieldSize, -9999, connection, exceptions);
        }
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(columnIndexOf(columnName));
    }

    /**
     * Public lookup with a closed check; unlike columnIndexOf, its error carries no column name.
     */
    public int findColumn(String columnName) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            int index = rowMetaData.findColumn(columnName);
            if (index == 0) {
                throw exceptions.createException(6005, "42S22");
            }
            return index;
        }
    }

    /**
     * Reader getter with type code 18, matching updateCharacterStream. A non-null reader is
     * tracked, so it is closed on the next move or, in ordered mode, on the next column read.
     */
    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 18);
            Reader reader = data.getCharacterStreamWithMode(maxFieldSize, connection, exceptions, true);

            if (reader != null) {
                lastWasNull = false;
                if (openStreams == null) {
                    openStreams = new LongList();
                }
                openStreams.add(reader);
            } else {
                lastWasNull = true;
            }
            return reader;
        }
    }

    public java.io.Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(columnIndexOf(columnName));
    }

    /**
     * Advances one row. prepareMove and syncRowPosition run first, so streams are closed and
     * pending updates dropped even when the step only consumes a peeked row. On a failover error
     * with a statement, it reconnects and retries next once; a second failure propagates.
     */
    public boolean next() throws SQLException {
        synchronized (lock) {
            prepareMove();
            syncRowPosition();
            // A row already reached by isBeforeFirst is handed over without advancing the cursor.
            if (peeked) {
                peeked = false;
                return true;
            } else {
                boolean ret;
                try {
                    ret = cursor.next();
                } catch (SQLException ex) {
                    if (statement != null && connection.isFailoverError(ex)) {
                        connection.reconnect(statement);
                        ret = cursor.next();
                    } else {
                        throw ex;
                    }
                }
                // A successful next sets needsFetch to false, so getters skip checkRowValid. After
                // the last row, next returns false and needsFetch becomes true, so a getter then
                // fails in checkRowValid.
                if (readOnlyForward) {
                    needsFetch = (ret == false);
                }
                return ret;
            }
        }
    }

    /**
     * Scrolling moves reject forward-only sets before the closed check, then clear state and
     * delegate to the cursor.
     */
    public boolean previous() throws SQLException {
        synchronized (lock) {
            checkScrollable("ResultSet.previous");
            prepareMove();
            syncRowPosition();

            return cursor.previous();
        }
    }

    /**
     * The index is passed to the cursor unchanged, including zero and negative values.
     */
    public boolean absolute(int index) throws SQLException {
        synchronized (lock) {
            checkScrollable("ResultSet.absolute");
            prepareMove();
            syncRowPosition();

            return cursor.absolute(index);
        }
    }

    /**
     * The row count is passed to the cursor unchanged.
     */
    public boolean relative(int rows) throws SQLException {
        synchronized (lock) {
            checkScrollable("ResultSet.relative");
            prepareMove();
            syncRowPosition();

            return cursor.relative(rows);
        }
    }

    public boolean first() throws SQLException {
        synchronized (lock) {
            checkScrollable("ResultSet.first");
            prepareMove();
            syncRowPosition();

            return cursor.first();
        }
    }

    public boolean last() throws SQLException {
        synchronized (lock) {
            checkScrollable("ResultSet.last");
            prepareMove();
            syncRowPosition();

            return cursor.last();
        }
    }

    /**
     * This move and afterLast call prepareMove but not syncRowPosition, so insert-row state and
     * pending updates are left to the cursor.
     */
    public void beforeFirst() throws SQLException {
        synchronized (lock) {
            checkScrollable("ResultSet.beforeFirst");
            prepareMove();

            cursor.beforeFirst();
        }
    }

    public void afterLast() throws SQLException {
        synchronized (lock) {
            checkScrollable("ResultSet.afterLast");
            prepareMove();

            cursor.afterLast();
        }
    }

    /**
     * The caller has not reached a peeked row yet, so the set is reported as not on the first row.
     */
    public boolean isFirst() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            if (peeked) {
                return false;
            }

            return cursor.isFirst();
        }
    }

    /**
     * The closed test runs before the scroll check here, the reverse of the scrolling moves.
     */
    public boolean isLast() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            checkScrollable("ResultSet.isLast");
            return cursor.isLast();
        }
    }

    /**
     * For forward-only sets the answer comes from peeking. With rows present, the first call moves
     * the cursor, sets peeked and returns true, and later calls return true from the flag. With no
     * rows, next returns false, peeked stays false and false is returned. A scrollable set answers
     * from the cursor without moving.
     */
    public boolean isBeforeFirst() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            if (peeked) {
                return true;
            } else if (cursor.isBeforeFirst()) {
                // a forward-only cursor peeks at the first row to tell whether one exists
                if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
                    peeked = cursor.next();
                    return peeked;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    public boolean isAfterLast() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }

            return cursor.isAfterLast();
        }
    }

    /**
     * While a row is only peeked the caller is still before the first row, so 0 is returned.
     */
    public int getRow() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            if (peeked) {
                return 0;
            }

            return cursor.getRow();
        }
    }

    /**
     * 0 becomes Integer.MAX_VALUE, while 500 limits later conversions to 500.
     */
    void setMaxFieldSize(int max) throws SQLException {
        synchronized (lock) {
            if (max == 0) {
                maxFieldSize = Integer.MAX_VALUE;
            } else {
                maxFieldSize = max;
            }
        }
    }

    /**
     * Only scrollable sets may change direction. BaseStatement.checkFetchDirection validates the
     * value, which is stored but not forwarded to the cursor.
     */
    public void setFetchDirection(int direction) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            checkScrollable("ResultSet.setFetchDirection");
            BaseStatement.checkFetchDirection(exceptions, direction);
            fetchDirection = direction;
        }
    }

    public int getFetchDirection() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }

            return fetchDirection;
        }
    }

    /**
     * Accepts 0 and positive sizes, capped by a positive statement maxRows. With maxRows 100, 100
     * passes and 101 fails; with maxRows 0 or no statement, any non-negative value passes.
     */
    public void setFetchSize(int rows) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            if (rows < 0 || (statement != null && statement.maxRows > 0 && rows > statement.maxRows)) {
                String[] args = {
                        "setFetchSize"
                };
                throw exceptions.createException(6002, args);
            }
            fetchSize = rows;

            cursor.setFetchSize(rows);
        }
    }

    public int getFetchSize() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            return fetchSize;
        }
    }

    /**
     * Answers even on a closed set, since it reads only the stored type.
     */
    public int getType() throws SQLException {
        synchronized (lock) {
            return resultSetType;
        }
    }

    public int getConcurrency() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            return concurrency;
        }
    }

    /**
     * Reports false without asking the cursor.
     */
    public boolean rowUpdated() throws SQLException {
        synchronized (lock) {

            return false;
        }
    }

    public boolean rowInserted() throws SQLException {
        synchronized (lock) {

            return false;
        }
    }

    /**
     * The cursor reports whether the row is deleted.
     */
    public boolean rowDeleted() throws SQLException {
        synchronized (lock) {

            return cursor.isRowDeleted();
        }
    }

    /**
     * Builds a value of the column's own data type with a null payload and stages it like the
     * other updaters.
     */
    public void updateNull(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(BaseData.getDataType(rowMetaData.getColumn(columnIndex).getType()), DefaultTypeDescriptor.DEFAULT, null);
            cursor.updateColumn(columnIndex, data);
        }
    }

    /**
     * Updater pattern shared by the typed updaters below: closed and bounds tests, updatability
     * and writability through checkUpdatable, a current row or the insert row through
     * checkCursorState, then ordered-mode stream close. A BaseData from the protocol then goes to
     * cursor.updateColumn, and syncRowPosition discards the staged value if the set moves first.
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            // Type code 9 is the code getBoolean reads with; the value is set on the BaseData
            // after creation.
            BaseData data = connection.protocol.createData(9, DefaultTypeDescriptor.DEFAULT);

            data.setBoolean(x);
            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(1, DefaultTypeDescriptor.DEFAULT);

            data.setByte(x);
            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(3, DefaultTypeDescriptor.DEFAULT);

            data.setShort(x);
            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(4, DefaultTypeDescriptor.DEFAULT);

            data.setInt(x);
            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(5, DefaultTypeDescriptor.DEFAULT);

            data.setLong(x);
            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(6, DefaultTypeDescriptor.DEFAULT);

            data.setFloat(x);
            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(7, DefaultTypeDescriptor.DEFAULT);

            data.setDouble(x);
            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            // Reference types pass their value into createData instead of using a setter
            // afterwards.
            BaseData data = connection.protocol.createData(8, DefaultTypeDescriptor.DEFAULT, x);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            // A null string is passed through to createData as is.
            BaseData data = connection.protocol.createData(10, DefaultTypeDescriptor.DEFAULT, x);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(2, DefaultTypeDescriptor.DEFAULT, x);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(11, DefaultTypeDescriptor.DEFAULT, x);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(12, DefaultTypeDescriptor.DEFAULT, x);

            cursor.updateColumn(columnIndex, data);
        }
    }

    /**
     * Timestamps are wrapped in a DateTimeValue. A null argument is cast so that the DateTimeValue
     * overload of createData is chosen.
     */
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data;

            if (x == null) {
                data = connection.protocol.createData(13, DefaultTypeDescriptor.DEFAULT, (DateTimeValue) null);
            } else {
                data = connection.protocol.createData(13, DefaultTypeDescriptor.DEFAULT, new DateTimeValue(x, null));
            }
            cursor.updateColumn(columnIndex, data);
        }
    }

    /**
     * The int-length forms widen the length and use the long versions.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        synchronized (lock) {
            updateAsciiStream(columnIndex, x, (long) length);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnIndex, x, (long) length);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndex, x, (long) length);
        }
    }

    /**
     * Scale form of updateObject. NClob values are staged as their character stream, and SQLXML
     * values as a reader wrapped in TrackedReader with its open check disabled. Anything else goes
     * through wrapLobStream and createData with the column description, and a result of type code
     * 8 is rebuilt through toBigDecimal with the given scale.
     */
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            if (x != null && (x instanceof NClob)) {
                Reader reader = ((NClob) x).getCharacterStream();
                BaseData data = connection.protocol.createData(reader, DefaultTypeDescriptor.DEFAULT);

                cursor.updateColumn(columnIndex, data);
                return;
            }
            if (x != null && (x instanceof SQLXML)) {
                Reader reader;
                // SQLXMLProxy exposes its reader directly; other SQLXML objects are read through
                // getCharacterStream.
                if (x instanceof SQLXMLProxy) {
                    reader = ((SQLXMLProxy) x).getReader();
                } else {
                    reader = ((SQLXML) x).getCharacterStream();
                }
                BaseData data = null;
                TrackedReader trackReader = null;

                // A null reader is passed to createData unwrapped.
                if (reader != null) {
                    trackReader = new TrackedReader(reader, -1L, connection, exceptions);
                    trackReader.disableOpenCheck();
                }
                data = connection.protocol.createData(trackReader, DefaultTypeDescriptor.DEFAULT);

                cursor.updateColumn(columnIndex, data);
                return;
            }
            // The scale is handed to wrapLobStream as its second argument.
            Object realObj = wrapLobStream(x, scale);
            BaseData data = connection.protocol.createData(realObj, rowMetaData.getColumn(columnIndex));

            // Code 8 is the type code the BigDecimal getter and updater use.
            if (data.columnType == 8) {
                data.setBigDecimal(data.toBigDecimal(scale, exceptions));
            }

            cursor.updateColumn(columnIndex, data);
        }
    }

    /**
     * Without a scale, NClob and SQLXML values are staged as in the scale form. For STRUCT and
     * ARRAY columns a non-null value must be a BaseStruct or BaseArray, whose data is used
     * directly; anything else there is rejected. A null value, or any other column type, goes
     * through wrapLobStream with length -1 and createData.
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            if (x != null && (x instanceof NClob)) {
                Reader reader = ((NClob) x).getCharacterStream();
                BaseData data = connection.protocol.createData(reader, DefaultTypeDescriptor.DEFAULT);

                cursor.updateColumn(columnIndex, data);
                return;
            }
            if (x != null && (x instanceof SQLXML)) {
                Reader reader;
                if (x instanceof SQLXMLProxy) {
                    reader = ((SQLXMLProxy) x).getReader();
                } else {
                    reader = ((SQLXML) x).getCharacterStream();
                }
                BaseData data = null;
                TrackedReader trackReader = null;

                if (reader != null) {
                    trackReader = new TrackedReader(reader, -1L, connection, exceptions);
                    trackReader.disableOpenCheck();
                }
                data = connection.protocol.createData(trackReader, DefaultTypeDescriptor.DEFAULT);

                cursor.updateColumn(columnIndex, data);
                return;
            }

            ColumnInfo columnInfo = rowMetaData.getColumn(columnIndex);
            int sqlType = columnInfo.getSqlType();
            BaseData data = null;
            // getSqlType decides here, while the getters decide on getType.
            if (sqlType == Types.STRUCT) {
                if (x != null) {
                    if (!(x instanceof BaseStruct)) {
                        String[] args = {
                                "java.sql.Types.STRUCT"
                        };
                        throw exceptions.createException(6185, args);
                    }
                    data = ((BaseStruct) x).getValue();
                }
            } else if (sqlType == Types.ARRAY) {
                if (x != null) {
                    if (!(x instanceof BaseArray)) {
                        String[] args = {
                                "java.sql.Types.ARRAY"
                        };
                        throw exceptions.createException(6185, args);
                    }
                    data = ((BaseArray) x).getBackingData();
                }
            }
            // Reached for null STRUCT or ARRAY values as well as for all other column types.
            if (data == null) {
                Object realObj = wrapLobStream(x, -1L);

                data = connection.protocol.createData(realObj, columnInfo);
            }

            cursor.updateColumn(columnIndex, data);
        }
    }

    /**
     * Label forms resolve the index with columnIndexOf and delegate; for these the lookup runs
     * outside the lock.
     */
    public void updateNull(String columnName) throws SQLException {
        updateNull(columnIndexOf(columnName));
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(columnIndexOf(columnName), x);
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(columnIndexOf(columnName), x);
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(columnIndexOf(columnName), x);
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(columnIndexOf(columnName), x);
    }

    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(columnIndexOf(columnName), x);
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(columnIndexOf(columnName), x);
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(columnIndexOf(columnName), x);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateBigDecimal(columnIndexOf(columnName), x);
    }

    public void updateString(String columnName, String x) throws SQLException {
        updateString(columnIndexOf(columnName), x);
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(columnIndexOf(columnName), x);
    }

    public void updateDate(String columnName, java.sql.Date x) throws SQLException {
        updateDate(columnIndexOf(columnName), x);
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        updateTime(columnIndexOf(columnName), x);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(columnIndexOf(columnName), x);
    }

    /**
     * Takes the lock before resolving the index, so the lookup and the update run under one lock
     * hold.
     */
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        synchronized (lock) {
            updateAsciiStream(columnIndexOf(columnName), x, (long) length);
        }
    }

    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnIndexOf(columnName), x, (long) length);
        }
    }

    public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndexOf(columnName), reader, length);
        }
    }

    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        updateObject(columnIndexOf(columnName), x, scale);
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(columnIndexOf(columnName), x);
    }

    /**
     * Needs an updatable set positioned on the insert row; onInsertRow stays set afterwards.
     */
    public void insertRow() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }

            checkUpdatable(-1);
            if (onInsertRow == false) {
                throw exceptions.createException(6061);
            } else {
                cursor.insertRow();
            }
        }
    }

    /**
     * Writes the staged changes of the current row. It requires an updatable set, not the insert
     * row, and a valid row that is neither peeked nor deleted; ordered-mode streams are closed
     * before the cursor writes.
     */
    public void updateRow() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }

            checkUpdatable(-1);
            checkNotInsertRow();
            checkRowValid();
            if (openStreams != null) {
                closeStreams(true);
            }

            cursor.updateRow();
        }
    }

    /**
     * Updatability is checked before the closed test, and no row validity test runs here before
     * the cursor deletes.
     */
    public void deleteRow() throws SQLException {
        synchronized (lock) {
            checkUpdatable(-1);
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            checkNotInsertRow();

            cursor.deleteRow();
        }
    }

    /**
     * Requires a scrollable set on a real row; the position test throws when the cursor is before
     * the first or after the last row.
     */
    public void refreshRow() throws SQLException {
        synchronized (lock) {
            checkNotInsertRow();
            checkScrollable("ResultSet.refreshRow");
            if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
                throw exceptions.createException(6004);
            }

            cursor.refreshRow();
        }
    }

    /**
     * Drops staged updates on a current row or the insert row without moving.
     */
    public void cancelRowUpdates() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            checkUpdatable(-1);
            checkCursorState();

            cursor.resetRowUpdates();
        }
    }

    /**
     * The flag is raised before the cursor moves, so it is already set if the cursor call throws.
     */
    public void moveToInsertRow() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            onInsertRow = true;
            cursor.moveToInsertRow();
        }
    }

    /**
     * Clears the flag first, then lets the cursor move off the insert row, with no closed check.
     * syncRowPosition also calls it on a move.
     */
    public void moveToCurrentRow() throws SQLException {
        synchronized (lock) {
            onInsertRow = false;

            cursor.moveToCurrentRow();
        }
    }

    /**
     * For a prepared statement, getActualStatement supplies the result. A connection-built set
     * returns its null statement, and a hidden statement is reported as null.
     */
    public Statement getStatement() throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            }
            if (statementHidden == false) {
                if (statement instanceof BasePreparedStatement) {
                    return ((BasePreparedStatement) statement).getActualStatement();
                } else {
                    return statement;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Map form of getObject. The map is consulted only for CHAR, VARCHAR, NCHAR, NVARCHAR and type
     * -8, under the keys BYTESFORCHAR and BYTESFORNCHAR; other entries are ignored. A VARCHAR
     * column with BYTESFORCHAR mapped to byte[].class is fetched with type hint -999; without that
     * entry it uses BaseData.getDataType of the column type.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            int columnType = rowMetaData.getColumn(columnIndex).getType();
            Object mappedClass = null;

            switch (columnType) {
                case Types.NCHAR:
                case Types.NVARCHAR:
                case -8:
                    mappedClass = map.get("BYTESFORNCHAR");
                    break;
                case Types.CHAR:
                case Types.VARCHAR:
                    mappedClass = map.get("BYTESFORCHAR");
                    break;
                default:
                    break;
            }
            int typeHint = -1;
            // a byte[] mapping asks for the raw bytes of character columns
            if (mappedClass != null && mappedClass == byte[].class) {
                typeHint = -999;
            }
            // -1 marks that no mapping applied, so the default type code is used.
            if (typeHint == -1) {
                typeHint = BaseData.getDataType(columnType);
            }
            BaseData data = cursor.getColumnData(columnIndex, typeHint);

            lastWasNull = data.isNull();
            if (lastWasNull) {
                return null;
            }

            return data.toObject(typeHint, maxFieldSize, -9999, connection, exceptions);
        }
    }

    /**
     * Rejects the call, naming the method in the error arguments.
     */
    public Ref getRef(int columnIndex) throws SQLException {
        synchronized (lock) {
            String[] args = {
                    "ResultSet.getRef"
            };
            throw connection.exceptions.createException(6003, args);
        }
    }

    /**
     * Blob access is allowed for BLOB columns, and for LONGVARBINARY when the protocol supports
     * LOBs from long types; other types fail before the fetch. Type code 19 is the one updateBlob
     * uses.
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            int columnType = rowMetaData.getColumn(columnIndex).getType();
            if ((columnType != Types.BLOB) && ((columnType != Types.LONGVARBINARY) || !connection.protocol.supportsLobFromLongTypes())) {
                throw exceptions.createException(6008);
            }
            BaseData data = cursor.getColumnData(columnIndex, 19);
            lastWasNull = data.isNull();

            return data.toBlob(connection, exceptions);
        }
    }

    /**
     * Clob access is allowed for CLOB and NCLOB, and for LONGVARCHAR or LONGNVARCHAR only when
     * supportsLobFromLongTypes returns true. A LONGVARCHAR column therefore fails with 6008 on a
     * protocol without that support. Type code 20 matches updateClob.
     */
    public Clob getClob(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            int columnType = rowMetaData.getColumn(columnIndex).getType();
            if (columnType != Types.CLOB
                    && columnType != Types.NCLOB
                    && (((columnType != Types.LONGVARCHAR) && (columnType != Types.LONGNVARCHAR))
                    || !connection.protocol.supportsLobFromLongTypes())) {
                throw exceptions.createException(6008);
            }
            BaseData data = cursor.getColumnData(columnIndex, 20);
            lastWasNull = data.isNull();

            return data.toClob(connection, exceptions);
        }
    }

    /**
     * Array support is checked after the closed and index tests but before the ordering test, so
     * an unsupported call leaves lastColumnIndex and firstFetch unchanged.
     */
    public Array getArray(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (connection.protocol.supportsArrays() == false) {
                String[] args = {
                        "ResultSet.getArray"
                };
                throw connection.exceptions.createException(6003, args);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 22);
            lastWasNull = data.isNull();

            return data.toArray(-9999, exceptions);
        }
    }

    /**
     * The label form resolves the index under the lock.
     */
    public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
        synchronized (lock) {
            return getObject(columnIndexOf(columnName), map);
        }
    }

    public Ref getRef(String columnName) throws SQLException {
        synchronized (lock) {
            String[] args = {
                    "ResultSet.getRef"
            };
            throw connection.exceptions.createException(6003, args);
        }
    }

    public Blob getBlob(String columnName) throws SQLException {
        return getBlob(columnIndexOf(columnName));
    }

    public Clob getClob(String columnName) throws SQLException {
        return getClob(columnIndexOf(columnName));
    }

    public Array getArray(String columnName) throws SQLException {
        return getArray(columnIndexOf(columnName));
    }

    /**
     * The calendar forms follow the same pipeline as their plain counterparts and pass the
     * calendar into the conversion.
     */
    public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 11);
            lastWasNull = data.isNull();
            return data.toDate(-9999, cal, exceptions);
        }
    }

    public java.sql.Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(columnIndexOf(columnName), cal);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = cursor.getColumnData(columnIndex, 12);
            lastWasNull = data.isNull();

            return data.toTime(-9999, cal, exceptions);
        }
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(columnIndexOf(columnName), cal);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }

            BaseData data = cursor.getColumnData(columnIndex, 13);
            lastWasNull = data.isNull();

            return data.toTimestamp(cal, exceptions);
        }
    }

    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(columnIndexOf(columnName), cal);
    }

    /**
     * URL access is rejected without taking the lock or checking the closed state.
     */
    public java.net.URL getURL(int columnIndex) throws SQLException {
        String[] args = {
                "ResultSet.getURL"
        };
        throw exceptions.createException(6003, args);
    }

    public java.net.URL getURL(String columnName) throws SQLException {
        String[] args = {
                "ResultSet.getURL"
        };
        throw exceptions.createException(6003, args);
    }

    /**
     * Ref updates are rejected in both forms.
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        String[] args = {
                "ResultSet.updateRef"
        };
        throw exceptions.createException(6003, args);
    }

    public void updateRef(String columnName, Ref x) throws SQLException {
        String[] args = {
                "ResultSet.updateRef"
        };
        throw exceptions.createException(6003, args);
    }

    /**
     * Blob updater using type code 19, the code getBlob reads with; the Blob object itself is the
     * payload.
     */
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(19, DefaultTypeDescriptor.DEFAULT, x);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateBlob(String columnName, Blob x) throws SQLException {
        updateBlob(columnIndexOf(columnName), x);
    }

    /**
     * Clob updater using type code 20; NClob values reach it through updateNClob.
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            BaseData data = connection.protocol.createData(20, DefaultTypeDescriptor.DEFAULT, x);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateClob(String columnName, Clob x) throws SQLException {
        updateClob(columnIndexOf(columnName), x);
    }

    /**
     * Array updates are rejected, although getArray can read arrays when the protocol supports
     * them.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        String[] args = {
                "ResultSet.updateArray"
        };
        throw exceptions.createException(6003, args);
    }

    public void updateArray(String colName, Array x) throws SQLException {
        String[] args = {
                "ResultSet.updateArray"
        };
        throw exceptions.createException(6003, args);
    }

    // JDBC 3 methods ////////////////////////////////////////////////////

    public int getHoldability() throws SQLException {
        // Holdability is whatever the cursor reports; no lock or closed test is taken.
        return cursor.getHoldability();
    }

    // JDBC 4 methods ////////////////////////////////////////////////////

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        // The national-character getters reuse the plain character and string getters unchanged.
        synchronized (lock) {
            return getCharacterStream(columnIndex);
        }
    }

    public Reader getNCharacterStream(String columnName) throws SQLException {
        synchronized (lock) {
            return getCharacterStream(columnName);
        }
    }

    public String getNString(int columnIndex) throws SQLException {
        synchronized (lock) {
            return getString(columnIndex);
        }
    }

    public String getNString(String columnName) throws SQLException {
        synchronized (lock) {
            return getString(columnName);
        }
    }

    /**
     * Stream updaters without a length pass -1 as the length to the tracking wrapper.
     */
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        synchronized (lock) {
            updateAsciiStream(columnIndex, x, -1L);
        }
    }

    public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
        synchronized (lock) {
            updateAsciiStream(columnIndexOf(columnName), x, -1L);
        }
    }

    /**
     * Wraps the caller's stream in a TrackedInputStream that carries the declared length. It
     * stages the stream with type code 15, the code getAsciiStream reads with.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            TrackedInputStream trackStream = new TrackedInputStream(x, length, connection, exceptions);
            BaseData data = connection.protocol.createData(15, DefaultTypeDescriptor.DEFAULT, trackStream);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
        synchronized (lock) {
            updateAsciiStream(columnIndexOf(columnName), x, length);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnIndex, x, -1L);
        }
    }

    public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnIndexOf(columnName), x, -1L);
        }
    }

    /**
     * Binary counterpart, using type code 14.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }
            TrackedInputStream trackStream = new TrackedInputStream(x, length, connection, exceptions);
            BaseData data = connection.protocol.createData(14, DefaultTypeDescriptor.DEFAULT, trackStream);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnIndexOf(columnName), x, length);
        }
    }

    /**
     * Blob updates from a stream go through the binary stream updater with code 14, not the Blob
     * object path with code 19.
     */
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnIndex, inputStream);
        }
    }

    public void updateBlob(String columnName, InputStream inputStream) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnName, inputStream);
        }
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnIndex, inputStream, length);
        }
    }

    public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
        synchronized (lock) {
            updateBinaryStream(columnName, inputStream, length);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndex, x, -1L);
        }
    }

    public void updateCharacterStream(String columnName, Reader x) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndexOf(columnName), x, -1L);
        }
    }

    /**
     * Wraps the reader in a TrackedReader with the declared length and stages it with type code
     * 18. This method takes no lock itself; the delegating overloads in this class hold the lock
     * when they call it.
     */
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        if (cursor == null || connection.protocol == null) {
            throw exceptions.createException(6009);
        } else if (columnIndex <= 0 || columnIndex > columnCount) {
            throwColumnNotFound(columnIndex);
        }
        checkUpdatable(columnIndex);
        checkCursorState();
        if (openStreams != null) {
            closeStreams(true);
        }
        TrackedReader trackReader = new TrackedReader(x, length, connection, exceptions);
        BaseData data = connection.protocol.createData(18, DefaultTypeDescriptor.DEFAULT, trackReader);

        cursor.updateColumn(columnIndex, data);
    }

    public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndexOf(columnName), x, length);
        }
    }

    /**
     * Clob updates from a reader reuse the character stream path with code 18.
     */
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndex, x, -1L);
        }
    }

    public void updateClob(String columnName, Reader reader) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnName, reader, -1L);
        }
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndex, reader, length);
        }
    }

    public void updateClob(String columnName, Reader reader, long length) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnName, reader, length);
        }
    }

    /**
     * National-character stream and NClob reader updates all end in updateCharacterStream.
     */
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        synchronized (lock) {
            updateNCharacterStream(columnIndex, x, -1L);
        }
    }

    public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
        synchronized (lock) {
            updateNCharacterStream(columnName, x, -1L);
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        synchronized (lock) {
            updateCharacterStream(columnIndex, x, length);
        }
    }

    public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
        synchronized (lock) {
            updateNCharacterStream(columnIndexOf(columnName), x, length);
        }
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        synchronized (lock) {
            updateNCharacterStream(columnIndex, x, -1L);
        }
    }

    public void updateNClob(String columnName, Reader x) throws SQLException {
        synchronized (lock) {
            updateNCharacterStream(columnName, x, -1L);
        }
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        synchronized (lock) {
            updateNCharacterStream(columnIndex, x, length);
        }
    }

    public void updateNClob(String columnName, Reader x, long length) throws SQLException {
        synchronized (lock) {
            updateNCharacterStream(columnName, x, length);
        }
    }

    /**
     * National strings are stored like ordinary strings.
     */
    public void updateNString(int columnIndex, String x) throws SQLException {
        synchronized (lock) {
            updateString(columnIndex, x);
        }
    }

    public void updateNString(String columnName, String x) throws SQLException {
        synchronized (lock) {
            updateString(columnName, x);
        }
    }

    /**
     * Wraps a raw InputStream or Reader in its tracking wrapper with the given length and the open
     * check disabled, so createData receives a tracked stream. Other objects, including null, come
     * back unchanged.
     */
    final Object wrapLobStream(Object x, long length) {

        Object realObj = x;

        if (x instanceof InputStream) {
            TrackedInputStream trackStream = new TrackedInputStream((InputStream) x, length, connection, exceptions);

            trackStream.disableOpenCheck();
            realObj = trackStream;
        } else if (x instanceof Reader) {
            TrackedReader trackReader = new TrackedReader((Reader) x, length, connection, exceptions);

            trackReader.disableOpenCheck();
            realObj = trackReader;
        }
        return realObj;
    }

    /**
     * Same type rule and pipeline as getClob, but ValueConversions.getNClob does the conversion.
     */
    public NClob getNClob(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            int columnType = rowMetaData.getColumn(columnIndex).getType();
            if (columnType != Types.CLOB
                    && columnType != Types.NCLOB
                    && (((columnType != Types.LONGVARCHAR) && (columnType != Types.LONGNVARCHAR))
                    || !connection.protocol.supportsLobFromLongTypes())) {
                throw exceptions.createException(6008);
            }
            BaseData data = cursor.getColumnData(columnIndex, 20);
            lastWasNull = data.isNull();

            return ValueConversions.getNClob(data, connection, exceptions);
        }
    }

    public NClob getNClob(String columnName) throws SQLException {
        return getNClob(columnIndexOf(columnName));
    }

    /**
     * RowId access is rejected with a different error code from the one used for Ref and URL.
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        String[] args = {
                "ResultSet.getRowId(int columnIndex)"
        };
        throw exceptions.createException(6137, args);
    }

    public RowId getRowId(String columnName) throws SQLException {
        String[] args = {
                "ResultSet.getRowId(String columnLabel)"
        };
        throw exceptions.createException(6137, args);
    }

    /**
     * Reads any column type with code 20 and converts through ValueConversions.getSQLXML; unlike
     * getObject, it does not return early on NULL.
     */
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            if (firstFetch) {
                firstFetch = false;

                closeStreamsOnNext = (cursor.getFetchType() == 1);
            }
            if ((columnIndex <= lastColumnIndex) && closeStreamsOnNext) {
                throwColumnAlreadyRead(columnIndex);
            }
            lastColumnIndex = columnIndex;
            if (needsFetch) {
                checkRowValid();
            }
            if (openStreams != null) {
                closeStreams(true);
            }
            rowMetaData.getColumn(columnIndex).getType();
            BaseData data = cursor.getColumnData(columnIndex, 20);
            lastWasNull = data.isNull();

            return ValueConversions.getSQLXML(data, connection, exceptions);
        }
    }

    public SQLXML getSQLXML(String columnName) throws SQLException {
        return getSQLXML(columnIndexOf(columnName));
    }

    /**
     * An NClob is a Clob, so updateClob stages it.
     */
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        updateClob(columnIndex, x);
    }

    public void updateNClob(String columnName, NClob x) throws SQLException {
        updateNClob(columnIndexOf(columnName), x);
    }

    /**
     * RowId updates are rejected in both forms.
     */
    public void updateRowId(String columnName, RowId x) throws SQLException {
        String[] args = {
                "ResultSet.updateRowId(String columnLabel, RowId x)"
        };
        throw exceptions.createException(6137, args);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        String[] args = {
                "ResultSet.updateRowId(int columnIndex, RowId x"
        };
        throw exceptions.createException(6137, args);
    }

    /**
     * Stages an SQLXML value as a reader with type code 18; a null argument stages a null reader.
     * Unlike updateObject, it does not wrap the reader in a TrackedReader.
     */
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        synchronized (lock) {
            if (cursor == null || connection.protocol == null || connection.protocol.state == 1) {
                throw exceptions.createException(6009);
            } else if (columnIndex <= 0 || columnIndex > columnCount) {
                throwColumnNotFound(columnIndex);
            }
            checkUpdatable(columnIndex);
            checkCursorState();
            if (openStreams != null) {
                closeStreams(true);
            }

            Reader reader = null;
            if (x instanceof SQLXMLProxy) {
                reader = ((SQLXMLProxy) x).getReader();
            } else if (x != null) {
                reader = x.getCharacterStream();
            }

            BaseData data = connection.protocol.createData(18, DefaultTypeDescriptor.DEFAULT, reader);

            cursor.updateColumn(columnIndex, data);
        }
    }

    public void updateSQLXML(String columnName, SQLXML x) throws SQLException {
        updateSQLXML(columnIndexOf(columnName), x);
    }

    /**
     * Both wrapper checks delegate to WrapperSupport.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {

        // A null from WrapperSupport means no match and becomes an SQLException with SQLSTATE
        // HY000; the cast to T is unchecked.
        Object result = WrapperSupport.unwrap(iface, this);

        if (result == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        } else {
            return (T) result;
        }
    }

    /**
     * The typed getObject is rejected in both forms.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {

        String[] args = {
                "ResultSet.getObject(int columnIndex, Class<T> type)"
        };
        throw exceptions.createException(6137, args);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {

        String[] args = {
                "ResultSet.getObject(String columnLabel, Class<T> type)"
        };
        throw exceptions.createException(6137, args);
    }
}
