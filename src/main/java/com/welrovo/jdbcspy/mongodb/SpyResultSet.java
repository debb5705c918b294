/*
 * Wraps a driver ResultSet so that every JDBC call on it is written to a SpyLogger and then
 * forwarded to the wrapped target. Nearly every method has the same shape: a header line naming
 * this instance and the call, one p-line per argument, logger.onInit, the forwarded call,
 * logger.onClose on both success and failure, then OK with the result. Any Throwable from the
 * target is rethrown as whatever logger.sqlException returns for it. Metadata, streams and some
 * LOBs are passed back through wrapper factories so that later calls on them are logged too;
 * getStatement answers from a stored reference without touching the target.
 */
package com.welrovo.jdbcspy.mongodb;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;

/**
 * Spy implementation of ResultSet: logs each call with its arguments and its result or exception.
 * Streams and LOBs it returns are wrapped when the logger spies on them.
 */
public class SpyResultSet implements ResultSet {

    private static String footprint = "$Revision$";

    /**
     * Driver result set; every logged call except getStatement reaches it, and both wrapper
     * methods fall back to it.
     */
    protected ResultSet target;
    protected SpyLogger logger;
    /**
     * Returned as-is by getStatement; this is whatever object initialize was given, not something
     * asked of the target.
     */
    protected Statement statement;
    /**
     * Spy connection passed to initialize and kept for the life of this wrapper.
     */
    protected SpyConnection connection;
    /**
     * Assigned in initialize, not in the constructor, so an object made with the no-argument
     * constructor has id 0 and logs as ResultSet[0] until initialize runs.
     */
    private int id;

    /**
     * Leaves every field null; initialize must be called before any logged method, otherwise the
     * first logger.println throws NullPointerException.
     */
    public SpyResultSet() {
    }

    /**
     * Same as creating with the empty constructor and then calling initialize.
     */
    public SpyResultSet(Statement statement, ResultSet target, SpyLogger logger, SpyConnection connection) {
        initialize(statement, target, logger, connection);
    }

    /**
     * Each call takes a fresh number from the shared counter, so calling it twice on one object
     * moves its label from, say, ResultSet[5] to ResultSet[6]; calling it again also repoints the
     * wrapper at the new target, statement, logger and connection.
     */
    public void initialize(Statement statement, ResultSet target, SpyLogger logger, SpyConnection connection) {
        this.statement = statement;
        this.target = target;
        this.logger = logger;
        this.connection = connection;
        id = ++idCounter;
    }

    @Override
    public String toString() {
        return "ResultSet[" + id + "]";
    }

    /**
     * Static and declared below its first use, which is legal because class initialisation
     * finishes before any instance is built; all instances draw from this one counter.
     */
    private static int idCounter = 0;

    /**
     * Not forwarded and not bracketed by onInit/onClose: it returns the statement stored by
     * initialize, so the caller sees that object rather than target.getStatement(), and the call
     * cannot fail here.
     */
    @Override
    public Statement getStatement() throws SQLException {
        logger.println("\n" + this + ".getStatement()");
        logger.println("OK (" + statement + ")");
        return statement;
    }

    /**
     * The driver's metadata is replaced by whatever
     * SpyClassUtility.wrapperFactory.createResultSetMetaData builds from it with this logger, and
     * that wrapper is what gets logged and returned.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        logger.println("\n" + this + ".getMetaData()");
        logger.onInit();
        ResultSetMetaData result;
        try {
            result = target.getMetaData();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // Built after onClose, so a failing getMetaData never reaches the factory.
        ResultSetMetaData spy = SpyClassUtility.wrapperFactory.createResultSetMetaData(result, logger);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Checked against the spy first, so isWrapperFor(ResultSet.class) is true without asking the
     * target; any other interface is delegated. Not logged.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    /**
     * unwrap(ResultSet.class) returns this spy, not the driver result set; only a type the spy
     * does not implement reaches target.unwrap, which is how a caller gets at driver-specific
     * methods.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    /**
     * Negative rows count from the end in JDBC, so absolute(-1) moves to the last row and
     * absolute(0) to before the first; the logged boolean says whether the cursor landed on a row.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        logger.println("\n" + this + ".absolute(int p0)");
        logger.println("p0 = " + row);
        // Arguments are logged before onInit, so they appear even when the forwarded call then
        // fails.
        logger.onInit();
        boolean result;
        try {
            result = target.absolute(row);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Void calls log a bare OK instead of OK (result); the line is written only when the target
     * returned normally.
     */
    @Override
    public void afterLast() throws SQLException {
        logger.println("\n" + this + ".afterLast()");
        logger.onInit();
        try {
            target.afterLast();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Forwarded unchanged like the other scrolling calls; on a forward-only target the driver's
     * failure comes back through sqlException.
     */
    @Override
    public void beforeFirst() throws SQLException {
        logger.println("\n" + this + ".beforeFirst()");
        logger.onInit();
        try {
            target.beforeFirst();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Discards update values not yet sent by updateRow; only the target holds that state, since
     * none of the update methods here keep a copy.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        logger.println("\n" + this + ".cancelRowUpdates()");
        logger.onInit();
        try {
            target.cancelRowUpdates();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * After this, getWarnings on the target normally returns null, which logs as OK (null).
     */
    @Override
    public void clearWarnings() throws SQLException {
        logger.println("\n" + this + ".clearWarnings()");
        logger.onInit();
        try {
            target.clearWarnings();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The spy keeps its references after close; later calls are still logged and forwarded, and
     * the target decides how to respond to them.
     */
    @Override
    public void close() throws SQLException {
        logger.println("\n" + this + ".close()");
        logger.onInit();
        try {
            target.close();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Removes the current row through the target; the spy keeps no row state, so rowDeleted
     * afterwards is again answered by the target.
     */
    @Override
    public void deleteRow() throws SQLException {
        logger.println("\n" + this + ".deleteRow()");
        logger.onInit();
        try {
            target.deleteRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Returns the 1-based index for a label; the label is logged as given, so a null label appears
     * as p0 = null.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".findColumn(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        int result;
        try {
            result = target.findColumn(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns false for an empty result, so OK (false) here means there was no row to move to.
     */
    @Override
    public boolean first() throws SQLException {
        logger.println("\n" + this + ".first()");
        logger.onInit();
        boolean result;
        try {
            result = target.first();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The java.sql.Array is returned as the target gave it, not wrapped, so calls made on it are
     * not logged; Array here is java.sql.Array through the wildcard import.
     */
    @Override
    public Array getArray(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getArray(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Array result;
        try {
            result = target.getArray(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getArray; columns are numbered from 1, and an invalid index is passed
     * through and reported by the target.
     */
    @Override
    public Array getArray(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getArray(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Array result;
        try {
            result = target.getArray(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The stream passes through logger.wrapIfEnabled and is cast back; the log line and the caller
     * both get the object that call returned, which is the wrapper when one is made.
     */
    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getAsciiStream(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        InputStream result;
        try {
            result = target.getAsciiStream(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The cast assumes wrapIfEnabled hands back an object of the same interface it was given;
        // anything else fails here with ClassCastException, after onClose has already run.
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Index variant of getAsciiStream; a SQL NULL column yields null from the target, which is
     * what reaches wrapIfEnabled.
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getAsciiStream(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        InputStream result;
        try {
            result = target.getAsciiStream(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Overload with a scale argument, deprecated in java.sql.ResultSet but still forwarded; the
     * scale is logged as p1.
     */
    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(String p0, int p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + scale);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(columnLabel, scale);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label variant without a scale; when two columns share a label, JDBC returns the first match,
     * and that choice is left to the target.
     */
    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Deprecated index-and-scale overload; p0 is the 1-based column and p1 the scale, in the same
     * order as the call.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int p0, int p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + scale);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(columnIndex, scale);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns null for SQL NULL, which logs as OK (null), so unlike the primitive getters no
     * wasNull call is needed to detect it.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBigDecimal(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        BigDecimal result;
        try {
            result = target.getBigDecimal(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Binary stream of a column, wrapped through wrapIfEnabled like the ASCII stream.
     */
    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        InputStream result;
        try {
            result = target.getBinaryStream(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Index variant; the stream belongs to the current row, so moving the cursor before reading it
     * is governed by the target.
     */
    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        InputStream result;
        try {
            result = target.getBinaryStream(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * A Blob goes through wrapIfEnabled and is cast back to Blob, the same route the streams take.
     */
    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBlob(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Blob result;
        try {
            result = target.getBlob(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Blob spy = (Blob) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Index variant of getBlob; a null Blob from the target is what wrapIfEnabled receives.
     */
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBlob(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Blob result;
        try {
            result = target.getBlob(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Blob spy = (Blob) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * SQL NULL gives false in JDBC, so OK (false) alone cannot tell NULL from a stored false; a
     * following wasNull call can.
     */
    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBoolean(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        boolean result;
        try {
            result = target.getBoolean(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getBoolean; the column index is logged as p0 before the forwarded call.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBoolean(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        boolean result;
        try {
            result = target.getBoolean(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A byte is logged as a signed decimal, so 0xFF in the column shows as OK (-1).
     */
    @Override
    public byte getByte(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getByte(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        byte result;
        try {
            result = target.getByte(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 0 for SQL NULL, logged as OK (0); wasNull tells it apart from a real zero.
     */
    @Override
    public byte getByte(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getByte(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        byte result;
        try {
            result = target.getByte(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * String concatenation logs a byte array by its type and identity hash, for example OK
     * ([B@1b6d3586), not by its contents; a null array logs as OK (null).
     */
    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getBytes(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        byte[] result;
        try {
            result = target.getBytes(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getBytes; the array comes back unwrapped and its log line likewise carries
     * no byte values.
     */
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getBytes(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        byte[] result;
        try {
            result = target.getBytes(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The Reader passes through wrapIfEnabled and is cast back to Reader.
     */
    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Reader result;
        try {
            result = target.getCharacterStream(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Index variant of getCharacterStream; the log line shows the Reader's toString, which is the
     * wrapper's label when one is made.
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getCharacterStream(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Reader result;
        try {
            result = target.getCharacterStream(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * The Clob is wrapped through wrapIfEnabled like the other LOB getters.
     */
    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getClob(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Clob result;
        try {
            result = target.getClob(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Clob spy = (Clob) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Index variant of getClob, with the same cast back to Clob after wrapping.
     */
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getClob(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Clob result;
        try {
            result = target.getClob(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Clob spy = (Clob) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Logged as the raw constant, for example 1007 for CONCUR_READ_ONLY or 1008 for
     * CONCUR_UPDATABLE.
     */
    @Override
    public int getConcurrency() throws SQLException {
        logger.println("\n" + this + ".getConcurrency()");
        logger.onInit();
        int result;
        try {
            result = target.getConcurrency();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The name is whatever the target reports; a driver without named cursors may fail here, and
     * that failure comes back through sqlException.
     */
    @Override
    public String getCursorName() throws SQLException {
        logger.println("\n" + this + ".getCursorName()");
        logger.onInit();
        String result;
        try {
            result = target.getCursorName();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Date here is java.sql.Date through the java.sql.* import; adding a java.util.* wildcard
     * import would make the name ambiguous and stop compilation. The Calendar is logged with its
     * full toString.
     */
    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getDate(String p0, Calendar p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + cal);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(columnLabel, cal);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label variant without a Calendar; the target applies its own default time zone handling.
     */
    @Override
    public Date getDate(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getDate(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant with a Calendar; p1 shows the Calendar's toString, which is long, so these log
     * lines run wide.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getDate(int p0, Calendar p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + cal);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(columnIndex, cal);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant without a Calendar; a NULL column logs as OK (null).
     */
    @Override
    public Date getDate(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getDate(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Date result;
        try {
            result = target.getDate(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 0.0 for SQL NULL; doubles are logged with Java's formatting, so ten billion shows as
     * OK (1.0E10).
     */
    @Override
    public double getDouble(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getDouble(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        double result;
        try {
            result = target.getDouble(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getDouble; the value is logged after onClose, so a failing call never
     * prints an OK line.
     */
    @Override
    public double getDouble(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getDouble(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        double result;
        try {
            result = target.getDouble(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Logged as the raw constant: 1000 is FETCH_FORWARD, 1001 FETCH_REVERSE and 1002
     * FETCH_UNKNOWN.
     */
    @Override
    public int getFetchDirection() throws SQLException {
        logger.println("\n" + this + ".getFetchDirection()");
        logger.onInit();
        int result;
        try {
            result = target.getFetchDirection();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns the target's current hint; 0 means the driver chooses the fetch size.
     */
    @Override
    public int getFetchSize() throws SQLException {
        logger.println("\n" + this + ".getFetchSize()");
        logger.onInit();
        int result;
        try {
            result = target.getFetchSize();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 0.0 for SQL NULL; a float such as 1.5f is logged as OK (1.5).
     */
    @Override
    public float getFloat(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getFloat(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        float result;
        try {
            result = target.getFloat(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getFloat, forwarded with the same 1-based index it received.
     */
    @Override
    public float getFloat(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getFloat(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        float result;
        try {
            result = target.getFloat(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Logged as the raw constant: 1 is HOLD_CURSORS_OVER_COMMIT and 2 CLOSE_CURSORS_AT_COMMIT.
     */
    @Override
    public int getHoldability() throws SQLException {
        logger.println("\n" + this + ".getHoldability()");
        logger.onInit();
        int result;
        try {
            result = target.getHoldability();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 0 for SQL NULL; only a following wasNull can show whether a logged OK (0) was a real
     * zero.
     */
    @Override
    public int getInt(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getInt(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        int result;
        try {
            result = target.getInt(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getInt; the integer is logged as plain decimal text.
     */
    @Override
    public int getInt(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getInt(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        int result;
        try {
            result = target.getInt(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 0 for SQL NULL; the long is logged in decimal without a suffix.
     */
    @Override
    public long getLong(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getLong(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        long result;
        try {
            result = target.getLong(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getLong, forwarded unchanged.
     */
    @Override
    public long getLong(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getLong(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        long result;
        try {
            result = target.getLong(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * National-character Reader, wrapped through wrapIfEnabled like getCharacterStream.
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Reader result;
        try {
            result = target.getNCharacterStream(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Index variant of getNCharacterStream, cast back to Reader after wrapping.
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getNCharacterStream(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Reader result;
        try {
            result = target.getNCharacterStream(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        Reader spy = (Reader) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Unlike getClob, the NClob goes back exactly as the target returned it, without
     * wrapIfEnabled, so calls on it are not logged.
     */
    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getNClob(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        NClob result;
        try {
            result = target.getNClob(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getNClob, likewise returned unwrapped.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getNClob(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        NClob result;
        try {
            result = target.getNClob(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * National-character string read; a NULL column logs as OK (null).
     */
    @Override
    public String getNString(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getNString(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        String result;
        try {
            result = target.getNString(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getNString.
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getNString(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        String result;
        try {
            result = target.getNString(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The type is logged through Class.toString, for example p1 = class java.lang.String; the
     * conversion to T is done entirely by the target.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        logger.println("\n" + this + ".getObject(String p0, Class<T> p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + type);
        logger.onInit();
        T result;
        try {
            result = target.getObject(columnLabel, type);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The type map is logged by its own toString, so an empty map shows as p1 = {}.
     */
    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        logger.println("\n" + this + ".getObject(String p0, Map<String, Class<?>> p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + map);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(columnLabel, map);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The result is logged by its toString and not wrapped, so a LOB or stream returned this way
     * is neither spied on nor shown by content.
     */
    @Override
    public Object getObject(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getObject(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of the typed getObject; a type the target cannot convert to fails there and
     * comes back through sqlException.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        logger.println("\n" + this + ".getObject(int p0, Class<T> p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + type);
        logger.onInit();
        T result;
        try {
            result = target.getObject(columnIndex, type);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant with a type map; the map is passed to the target unchanged.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        logger.println("\n" + this + ".getObject(int p0, Map<String, Class<?>> p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + map);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(columnIndex, map);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant without a type; what Java class comes back is chosen by the target.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getObject(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Object result;
        try {
            result = target.getObject(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The Ref is returned unwrapped and logged by its toString.
     */
    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getRef(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Ref result;
        try {
            result = target.getRef(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getRef.
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getRef(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Ref result;
        try {
            result = target.getRef(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 0 when there is no current row, for example before the first call to next, so OK (0)
     * does not mean a row numbered zero.
     */
    @Override
    public int getRow() throws SQLException {
        logger.println("\n" + this + ".getRow()");
        logger.onInit();
        int result;
        try {
            result = target.getRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The RowId is returned unwrapped; its log text is whatever the driver's toString gives.
     */
    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getRowId(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        RowId result;
        try {
            result = target.getRowId(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getRowId.
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getRowId(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        RowId result;
        try {
            result = target.getRowId(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The SQLXML object is returned unwrapped and logged by its toString, not by its XML content.
     */
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        SQLXML result;
        try {
            result = target.getSQLXML(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getSQLXML.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getSQLXML(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        SQLXML result;
        try {
            result = target.getSQLXML(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns 0 for SQL NULL; the short is logged in decimal.
     */
    @Override
    public short getShort(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getShort(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        short result;
        try {
            result = target.getShort(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getShort.
     */
    @Override
    public short getShort(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getShort(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        short result;
        try {
            result = target.getShort(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The whole string is concatenated into the log line, so a long text value is logged at full
     * length.
     */
    @Override
    public String getString(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getString(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        String result;
        try {
            result = target.getString(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getString; a NULL column logs as OK (null).
     */
    @Override
    public String getString(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getString(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        String result;
        try {
            result = target.getString(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Time is java.sql.Time through the wildcard import; the Calendar is logged as p1.
     */
    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTime(String p0, Calendar p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + cal);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(columnLabel, cal);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label variant without a Calendar.
     */
    @Override
    public Time getTime(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getTime(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant with a Calendar.
     */
    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTime(int p0, Calendar p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + cal);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(columnIndex, cal);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant without a Calendar; the Time is logged in its hh:mm:ss form.
     */
    @Override
    public Time getTime(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getTime(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Time result;
        try {
            result = target.getTime(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Timestamp is java.sql.Timestamp; its toString includes fractional seconds, so nanoseconds
     * show in the log.
     */
    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String p0, Calendar p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + cal);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(columnLabel, cal);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Label variant without a Calendar.
     */
    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant with a Calendar; both arguments are logged before the call.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int p0, Calendar p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + cal);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(columnIndex, cal);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant without a Calendar.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getTimestamp(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        Timestamp result;
        try {
            result = target.getTimestamp(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Logged as the raw constant: 1003 is TYPE_FORWARD_ONLY, 1004 TYPE_SCROLL_INSENSITIVE and 1005
     * TYPE_SCROLL_SENSITIVE.
     */
    @Override
    public int getType() throws SQLException {
        logger.println("\n" + this + ".getType()");
        logger.onInit();
        int result;
        try {
            result = target.getType();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A column value that is not a well-formed URL fails in the target, and that failure is
     * rethrown through sqlException.
     */
    @Override
    public URL getURL(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getURL(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        URL result;
        try {
            result = target.getURL(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Index variant of getURL.
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getURL(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        URL result;
        try {
            result = target.getURL(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Deprecated in java.sql.ResultSet but still forwarded, and its stream is wrapped like the
     * other streams.
     */
    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".getUnicodeStream(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        InputStream result;
        try {
            result = target.getUnicodeStream(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Index variant of the deprecated getUnicodeStream.
     */
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".getUnicodeStream(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        InputStream result;
        try {
            result = target.getUnicodeStream(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        InputStream spy = (InputStream) logger.wrapIfEnabled(result);
        logger.println("OK (" + spy + ")");
        return spy;
    }

    /**
     * Only the first warning's toString is logged; warnings chained behind it are not walked here.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        logger.println("\n" + this + ".getWarnings()");
        logger.onInit();
        SQLWarning result;
        try {
            result = target.getWarnings();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Valid only while the target is on the insert row; the sequence moveToInsertRow, update
     * calls, insertRow, moveToCurrentRow is the target's contract and each step is logged
     * separately.
     */
    @Override
    public void insertRow() throws SQLException {
        logger.println("\n" + this + ".insertRow()");
        logger.onInit();
        try {
            target.insertRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * True only when the cursor is past the last row; an empty result gives false.
     */
    @Override
    public boolean isAfterLast() throws SQLException {
        logger.println("\n" + this + ".isAfterLast()");
        logger.onInit();
        boolean result;
        try {
            result = target.isAfterLast();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * True before the first row of a non-empty result; an empty result gives false even though no
     * row has been read.
     */
    @Override
    public boolean isBeforeFirst() throws SQLException {
        logger.println("\n" + this + ".isBeforeFirst()");
        logger.onInit();
        boolean result;
        try {
            result = target.isBeforeFirst();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Forwarded, so the answer reflects the target, including after close was called through this
     * spy.
     */
    @Override
    public boolean isClosed() throws SQLException {
        logger.println("\n" + this + ".isClosed()");
        logger.onInit();
        boolean result;
        try {
            result = target.isClosed();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * True only while the cursor is on the first row.
     */
    @Override
    public boolean isFirst() throws SQLException {
        logger.println("\n" + this + ".isFirst()");
        logger.onInit();
        boolean result;
        try {
            result = target.isFirst();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Some drivers must read ahead to answer this, and that work happens inside the onInit/onClose
     * bracket.
     */
    @Override
    public boolean isLast() throws SQLException {
        logger.println("\n" + this + ".isLast()");
        logger.onInit();
        boolean result;
        try {
            result = target.isLast();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Moves to the last row; returns false for an empty result.
     */
    @Override
    public boolean last() throws SQLException {
        logger.println("\n" + this + ".last()");
        logger.onInit();
        boolean result;
        try {
            result = target.last();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Returns from the insert row to the row the cursor was on before moveToInsertRow; elsewhere
     * the target ignores it per JDBC.
     */
    @Override
    public void moveToCurrentRow() throws SQLException {
        logger.println("\n" + this + ".moveToCurrentRow()");
        logger.onInit();
        try {
            target.moveToCurrentRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The target remembers the current row; the spy keeps no cursor state of its own.
     */
    @Override
    public void moveToInsertRow() throws SQLException {
        logger.println("\n" + this + ".moveToInsertRow()");
        logger.onInit();
        try {
            target.moveToInsertRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Logs OK (false) once the cursor moves past the last row, so a three-row result read in a
     * loop logs OK (true) three times and then OK (false).
     */
    @Override
    public boolean next() throws SQLException {
        logger.println("\n" + this + ".next()");
        logger.onInit();
        boolean result;
        try {
            result = target.next();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * The mirror of next on scrollable results; moving before the first row returns false.
     */
    @Override
    public boolean previous() throws SQLException {
        logger.println("\n" + this + ".previous()");
        logger.onInit();
        boolean result;
        try {
            result = target.previous();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Re-reads the current row from the database through the target; it fails on the insert row.
     */
    @Override
    public void refreshRow() throws SQLException {
        logger.println("\n" + this + ".refreshRow()");
        logger.onInit();
        try {
            target.refreshRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * relative(0) is valid and leaves the cursor in place; relative(-2) from row 5 moves to row 3.
     */
    @Override
    public boolean relative(int rows) throws SQLException {
        logger.println("\n" + this + ".relative(int p0)");
        logger.println("p0 = " + rows);
        logger.onInit();
        boolean result;
        try {
            result = target.relative(rows);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Whether the target sees the current row as deleted depends on the target's detection
     * support.
     */
    @Override
    public boolean rowDeleted() throws SQLException {
        logger.println("\n" + this + ".rowDeleted()");
        logger.onInit();
        boolean result;
        try {
            result = target.rowDeleted();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Answered by the target, like rowDeleted and rowUpdated.
     */
    @Override
    public boolean rowInserted() throws SQLException {
        logger.println("\n" + this + ".rowInserted()");
        logger.onInit();
        boolean result;
        try {
            result = target.rowInserted();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * Reports whether the target has seen the current row updated.
     */
    @Override
    public boolean rowUpdated() throws SQLException {
        logger.println("\n" + this + ".rowUpdated()");
        logger.onInit();
        boolean result;
        try {
            result = target.rowUpdated();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    /**
     * A hint the target may ignore; the constant is logged as its number, for example 1001 for
     * FETCH_REVERSE.
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException {
        logger.println("\n" + this + ".setFetchDirection(int p0)");
        logger.println("p0 = " + direction);
        logger.onInit();
        try {
            target.setFetchDirection(direction);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Forwarded as a hint; 0 lets the target choose, and a negative count is rejected by the
     * target.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        logger.println("\n" + this + ".setFetchSize(int p0)");
        logger.println("p0 = " + rows);
        logger.onInit();
        try {
            target.setFetchSize(rows);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Update methods only change the target's current or insert row; nothing reaches the database
     * until updateRow or insertRow, both of which are also logged here.
     */
    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        logger.println("\n" + this + ".updateArray(String p0, Array p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateArray(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        logger.println("\n" + this + ".updateArray(int p0, Array p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateArray(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The int and long length overloads log distinct signatures, int p2 versus long p2, so the log
     * shows which overload the caller picked.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String p0, InputStream p1, int p2)");
        logger.println("p0 = " + columnLabel);
        // The stream is logged by its toString and handed to the target unwrapped, so reads the
        // driver makes on it are not logged here.
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateAsciiStream(columnLabel, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String p0, InputStream p1, long p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateAsciiStream(columnLabel, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * No-length variant; the target reads the stream until its end.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(String p0, InputStream p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateAsciiStream(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with an int length.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int p0, InputStream p1, int p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateAsciiStream(columnIndex, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a long length.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int p0, InputStream p1, long p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateAsciiStream(columnIndex, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant without a length.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        logger.println("\n" + this + ".updateAsciiStream(int p0, InputStream p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateAsciiStream(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * A BigDecimal is logged through toString, which can switch to exponent form, for example
     * 1E+3.
     */
    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        logger.println("\n" + this + ".updateBigDecimal(String p0, BigDecimal p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBigDecimal(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateBigDecimal.
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        logger.println("\n" + this + ".updateBigDecimal(int p0, BigDecimal p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBigDecimal(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Same overload pattern as updateAsciiStream: int length, long length and no length, for
     * labels and then indexes.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String p0, InputStream p1, int p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateBinaryStream(columnLabel, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Long-length label variant of updateBinaryStream.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String p0, InputStream p1, long p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateBinaryStream(columnLabel, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * No-length label variant; the target consumes the stream to its end.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(String p0, InputStream p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBinaryStream(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Int-length index variant of updateBinaryStream.
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int p0, InputStream p1, int p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateBinaryStream(columnIndex, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Long-length index variant of updateBinaryStream.
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int p0, InputStream p1, long p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateBinaryStream(columnIndex, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * No-length index variant of updateBinaryStream.
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        logger.println("\n" + this + ".updateBinaryStream(int p0, InputStream p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBinaryStream(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Blob from a stream with a length; the stream is logged by its toString only.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String p0, InputStream p1, long p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + inputStream);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateBlob(columnLabel, inputStream, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Blob from a stream without a length.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String p0, InputStream p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + inputStream);
        logger.onInit();
        try {
            target.updateBlob(columnLabel, inputStream);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Passes an existing Blob; if the caller got it from this spy's getBlob, the target receives
     * the wrapped object.
     */
    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        logger.println("\n" + this + ".updateBlob(String p0, Blob p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBlob(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a stream and a length.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int p0, InputStream p1, long p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + inputStream);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateBlob(columnIndex, inputStream, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a stream and no length.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int p0, InputStream p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + inputStream);
        logger.onInit();
        try {
            target.updateBlob(columnIndex, inputStream);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant passing an existing Blob object.
     */
    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        logger.println("\n" + this + ".updateBlob(int p0, Blob p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBlob(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The boolean is logged as true or false.
     */
    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        logger.println("\n" + this + ".updateBoolean(String p0, boolean p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBoolean(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateBoolean.
     */
    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        logger.println("\n" + this + ".updateBoolean(int p0, boolean p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBoolean(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * A byte is logged as a signed decimal.
     */
    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        logger.println("\n" + this + ".updateByte(String p0, byte p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateByte(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateByte.
     */
    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        logger.println("\n" + this + ".updateByte(int p0, byte p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateByte(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The array is logged by type and identity hash, as in getBytes, so the bytes written do not
     * appear in the log.
     */
    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        logger.println("\n" + this + ".updateBytes(String p0, byte[] p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBytes(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateBytes.
     */
    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        logger.println("\n" + this + ".updateBytes(int p0, byte[] p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateBytes(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Character-stream updates follow the same int, long and no-length pattern as the binary ones.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String p0, Reader p1, int p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateCharacterStream(columnLabel, reader, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Long-length label variant of updateCharacterStream.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String p0, Reader p1, long p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateCharacterStream(columnLabel, reader, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * No-length label variant of updateCharacterStream.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(String p0, Reader p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.onInit();
        try {
            target.updateCharacterStream(columnLabel, reader);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Int-length index variant of updateCharacterStream.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int p0, Reader p1, int p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateCharacterStream(columnIndex, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Long-length index variant of updateCharacterStream.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int p0, Reader p1, long p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateCharacterStream(columnIndex, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * No-length index variant of updateCharacterStream.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        logger.println("\n" + this + ".updateCharacterStream(int p0, Reader p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateCharacterStream(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Clob built by the target from a Reader and a length; the Reader itself is not wrapped.
     */
    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateClob(String p0, Reader p1, long p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateClob(columnLabel, reader, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Clob from a Reader without a length.
     */
    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateClob(String p0, Reader p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.onInit();
        try {
            target.updateClob(columnLabel, reader);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Passes an existing Clob to the target unchanged.
     */
    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        logger.println("\n" + this + ".updateClob(String p0, Clob p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateClob(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a Reader and a length.
     */
    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateClob(int p0, Reader p1, long p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + reader);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateClob(columnIndex, reader, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a Reader and no length.
     */
    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateClob(int p0, Reader p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + reader);
        logger.onInit();
        try {
            target.updateClob(columnIndex, reader);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant passing an existing Clob.
     */
    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        logger.println("\n" + this + ".updateClob(int p0, Clob p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateClob(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * java.sql.Date values log in yyyy-mm-dd form.
     */
    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        logger.println("\n" + this + ".updateDate(String p0, Date p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateDate(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateDate.
     */
    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        logger.println("\n" + this + ".updateDate(int p0, Date p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateDate(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Logged with Java's double formatting, so 0.1 shows as 0.1 and a very large value in exponent
     * form.
     */
    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        logger.println("\n" + this + ".updateDouble(String p0, double p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateDouble(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateDouble.
     */
    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        logger.println("\n" + this + ".updateDouble(int p0, double p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateDouble(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * A float such as 1.5f is logged as p1 = 1.5.
     */
    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        logger.println("\n" + this + ".updateFloat(String p0, float p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateFloat(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateFloat.
     */
    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        logger.println("\n" + this + ".updateFloat(int p0, float p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateFloat(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The integer is logged in decimal.
     */
    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        logger.println("\n" + this + ".updateInt(String p0, int p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateInt(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateInt; p0 is the column and p1 the value.
     */
    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        logger.println("\n" + this + ".updateInt(int p0, int p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateInt(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The long is logged in decimal.
     */
    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        logger.println("\n" + this + ".updateLong(String p0, long p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateLong(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateLong.
     */
    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        logger.println("\n" + this + ".updateLong(int p0, long p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateLong(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * National-character stream with a long length, passed through unwrapped.
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(String p0, Reader p1, long p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateNCharacterStream(columnLabel, reader, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * National-character stream without a length.
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(String p0, Reader p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.onInit();
        try {
            target.updateNCharacterStream(columnLabel, reader);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a long length.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(int p0, Reader p1, long p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateNCharacterStream(columnIndex, x, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant without a length.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        logger.println("\n" + this + ".updateNCharacterStream(int p0, Reader p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateNCharacterStream(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * NClob built by the target from a Reader and a length.
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String p0, Reader p1, long p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateNClob(columnLabel, reader, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * NClob from a Reader without a length.
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String p0, Reader p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + reader);
        logger.onInit();
        try {
            target.updateNClob(columnLabel, reader);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Passes an existing NClob; since getNClob returns the driver's NClob unwrapped, such an
     * object reaches the target as the driver made it.
     */
    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        logger.println("\n" + this + ".updateNClob(String p0, NClob p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + nClob);
        logger.onInit();
        try {
            target.updateNClob(columnLabel, nClob);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a Reader and a length.
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int p0, Reader p1, long p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + reader);
        logger.println("p2 = " + length);
        logger.onInit();
        try {
            target.updateNClob(columnIndex, reader, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with a Reader and no length.
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int p0, Reader p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + reader);
        logger.onInit();
        try {
            target.updateNClob(columnIndex, reader);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant passing an existing NClob.
     */
    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        logger.println("\n" + this + ".updateNClob(int p0, NClob p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + nClob);
        logger.onInit();
        try {
            target.updateNClob(columnIndex, nClob);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The whole string is logged as p1, so a null value shows as p1 = null.
     */
    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        logger.println("\n" + this + ".updateNString(String p0, String p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + nString);
        logger.onInit();
        try {
            target.updateNString(columnLabel, nString);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateNString.
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        logger.println("\n" + this + ".updateNString(int p0, String p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + nString);
        logger.onInit();
        try {
            target.updateNString(columnIndex, nString);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Sets the column to SQL NULL; only the column is logged, as p0.
     */
    @Override
    public void updateNull(String columnLabel) throws SQLException {
        logger.println("\n" + this + ".updateNull(String p0)");
        logger.println("p0 = " + columnLabel);
        logger.onInit();
        try {
            target.updateNull(columnLabel);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateNull.
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException {
        logger.println("\n" + this + ".updateNull(int p0)");
        logger.println("p0 = " + columnIndex);
        logger.onInit();
        try {
            target.updateNull(columnIndex);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * In JDBC the int is the digits after the point for a BigDecimal or numeric value and the
     * length for a stream or reader; it is logged as p2 either way.
     */
    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        logger.println("\n" + this + ".updateObject(String p0, Object p1, int p2)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.println("p2 = " + scaleOrLength);
        logger.onInit();
        try {
            target.updateObject(columnLabel, x, scaleOrLength);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Without scaleOrLength the target infers the SQL type from the Java object.
     */
    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        logger.println("\n" + this + ".updateObject(String p0, Object p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateObject(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant with scaleOrLength.
     */
    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        logger.println("\n" + this + ".updateObject(int p0, Object p1, int p2)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.println("p2 = " + scaleOrLength);
        logger.onInit();
        try {
            target.updateObject(columnIndex, x, scaleOrLength);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant without scaleOrLength.
     */
    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        logger.println("\n" + this + ".updateObject(int p0, Object p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateObject(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The Ref is logged by its toString and passed through unchanged.
     */
    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        logger.println("\n" + this + ".updateRef(String p0, Ref p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateRef(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateRef.
     */
    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        logger.println("\n" + this + ".updateRef(int p0, Ref p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateRef(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Sends the pending update values for the current row to the database through the target; it
     * fails on the insert row, where insertRow is used instead.
     */
    @Override
    public void updateRow() throws SQLException {
        logger.println("\n" + this + ".updateRow()");
        logger.onInit();
        try {
            target.updateRow();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The RowId is logged by its toString and passed through unchanged.
     */
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        logger.println("\n" + this + ".updateRowId(String p0, RowId p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateRowId(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateRowId.
     */
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        logger.println("\n" + this + ".updateRowId(int p0, RowId p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateRowId(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The SQLXML object is logged by its toString, not by its XML content.
     */
    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        logger.println("\n" + this + ".updateSQLXML(String p0, SQLXML p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + xmlObject);
        logger.onInit();
        try {
            target.updateSQLXML(columnLabel, xmlObject);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateSQLXML.
     */
    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        logger.println("\n" + this + ".updateSQLXML(int p0, SQLXML p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + xmlObject);
        logger.onInit();
        try {
            target.updateSQLXML(columnIndex, xmlObject);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The short is logged in decimal.
     */
    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        logger.println("\n" + this + ".updateShort(String p0, short p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateShort(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateShort.
     */
    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        logger.println("\n" + this + ".updateShort(int p0, short p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateShort(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * The new value is logged in full, so a long string produces a long log line.
     */
    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        logger.println("\n" + this + ".updateString(String p0, String p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateString(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateString.
     */
    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        logger.println("\n" + this + ".updateString(int p0, String p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateString(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Time values log in hh:mm:ss form.
     */
    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        logger.println("\n" + this + ".updateTime(String p0, Time p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateTime(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateTime.
     */
    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        logger.println("\n" + this + ".updateTime(int p0, Time p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateTime(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Timestamp values log with fractional seconds.
     */
    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        logger.println("\n" + this + ".updateTimestamp(String p0, Timestamp p1)");
        logger.println("p0 = " + columnLabel);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateTimestamp(columnLabel, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Index variant of updateTimestamp.
     */
    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        logger.println("\n" + this + ".updateTimestamp(int p0, Timestamp p1)");
        logger.println("p0 = " + columnIndex);
        logger.println("p1 = " + x);
        logger.onInit();
        try {
            target.updateTimestamp(columnIndex, x);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * Reports on the last getter the target served; because each getter here forwards at once and
     * getStatement never touches the target, getInt logging OK (0) followed by wasNull logging OK
     * (true) means that column was NULL.
     */
    @Override
    public boolean wasNull() throws SQLException {
        logger.println("\n" + this + ".wasNull()");
        logger.onInit();
        boolean result;
        try {
            result = target.wasNull();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }
}
