/*
 * Records each CallableStatement call in a text log, forwards it to a wrapped driver statement and
 * returns the driver's result. Each method logs a header built from toString and one line per
 * argument. It then brackets the single driver call with logger.onInit and logger.onClose, and
 * logs OK, with the value for most getters, only when the call succeeds. Any Throwable raised in
 * the guarded block passes through logger.sqlException before it reaches the caller. initialize
 * must run before any other method, since it sets the delegate, logger and connection that the
 * no-argument constructor leaves unset.
 */
package com.welrovo.jdbcspy.mongodb;

import com.welrovo.jdbc.mongodb.base.CallableStatementImpl;
import com.welrovo.jdbc.mongodb.base.WrapperSupport;
import com.welrovo.jdbcx.mongodb.base.CallableStatementWrapper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * This class wraps a CallableStatement and logs every call made on it.
 * <p>
 * It is associated with its {@link SpyConnection}.
 * </p>
 */
public class SpyCallableStatement extends SpyPreparedStatement implements CallableStatement
{
    private static String footprint = "$Revision$";

    /**
     * The wrapped target.
     */
    protected CallableStatement delegate;

    /**
     * The statement id.
     */
    private int id;

    /**
     * Create a new instance of this class.
     */
    SpyCallableStatement()
    {
    }

    /**
     * Create a new instance.
     *
     * @param delegate the actual callable statement instance
     * @param logName  the spy logger
     * @param spyConn the SpyConnection instance tied to the statement
     */
    public SpyCallableStatement(final CallableStatement delegate, final SpyLogger logName, final SpyConnection spyConn)
    {
        // Sharing initialize means this constructor and the package-private no-argument
        // constructor followed by an initialize call end in the same state, including a freshly
        // drawn statement id.
        initialize(delegate, logName, spyConn);
    }

    /**
     * Initialize the instance.
     *
     * @param delegate the actual statement to wrap
     * @param logName  the spy logger
     * @param spyConn the SpyConnection instance tied to the statement
     */
    public void initialize(final CallableStatement delegate, final SpyLogger logName, final SpyConnection spyConn)
    {
        // One driver object is stored under three names. delegate, typed as CallableStatement, is
        // the field this class calls. target and statement are inherited fields, so inherited
        // methods reach the same object without a second reference to keep in step.
        this.delegate = delegate;
        this.target = delegate;
        this.statement = delegate;
        // Every method in this class writes through the logger before doing anything else, so
        // until this assignment has run, the first println of any call throws
        // NullPointerException.
        this.logger = logName;
        // The connection is only stored here; no method in this class reads it.
        this.connection = spyConn;
        // idCounter is static, so ids run across every instance of this class: the first
        // initialized statement gets 1 and the next gets 2. Calling initialize again on the same
        // instance draws a new id, and later log lines then name it differently.
        this.id = ++this.idCounter;
    }

    /**
     * @see CallableStatement#registerOutParameter(int, int)
     */
    @Override
    public final void registerOutParameter(final int parameterIndex, final int sqlType) throws SQLException
    {
        // The header begins with a newline so each call opens its own block in the log; for a
        // statement with id 3 it reads CallableStatement[3].registerOutParameter(int
        // parameterIndex, int sqlType).
        this.logger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType)");
        this.logger.println("parameterIndex = " + parameterIndex);
        // sqlType is logged as the raw java.sql.Types integer, not as a constant name, so reading
        // the log means looking the number up in java.sql.Types.
        this.logger.println("sqlType = " + sqlType);

        // onInit and onClose bracket only the delegate call. Time and nesting
        // recorded by the logger therefore cover the driver alone, not the logging around it.
        this.logger.onInit();
        try
        {
            // Only the driver call sits inside the try. If one of the println calls above throws,
            // the exception leaves the method before onInit, so there is no open bracket to close
            // and nothing goes through sqlException.
            this.delegate.registerOutParameter(parameterIndex, sqlType);
        }
        catch (Throwable e)
        {
            // onClose must run before the rethrow as well as on the normal path. Otherwise
            // an exception would leave the logger's enter/exit pairing unbalanced for every later
            // call.
            this.logger.onClose();
            // Because the catch takes Throwable, runtime exceptions and errors from the driver
            // also go through logger.sqlException, and the caller receives whatever exception that
            // method returns for them.
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // OK is written only on the success path and only after onClose, so a failing call never
        // logs OK.
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#registerOutParameter(int, int, int)
     */
    @Override
    public final void registerOutParameter(final int parameterIndex, final int sqlType, final int scale) throws SQLException
    {
        this.logger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, int scale)");
        this.logger.println("parameterIndex = " + parameterIndex);
        this.logger.println("sqlType = " + sqlType);
        // scale gets its own line after sqlType. With parameterIndex 1, sqlType 3 and scale 2,
        // three value lines follow the header before the driver is called.
        this.logger.println("scale = " + scale);

        this.logger.onInit();
        try
        {
            this.delegate.registerOutParameter(parameterIndex, sqlType, scale);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#registerOutParameter(int, int, String)
     */
    @Override
    public final void registerOutParameter(final int parameterIndex, final int sqlType, final String typeName) throws SQLException
    {
        this.logger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, String typeName)");
        this.logger.println("parameterIndex = " + parameterIndex);
        this.logger.println("sqlType = " + sqlType);
        // String concatenation turns a null typeName into the text typeName = null, and the null
        // itself is still passed on to the driver.
        this.logger.println("typeName = " + typeName);

        this.logger.onInit();
        try
        {
            this.delegate.registerOutParameter(parameterIndex, sqlType, typeName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#wasNull()
     */
    @Override
    public final boolean wasNull() throws SQLException
    {
        // wasNull takes no arguments, so the header is the only line logged before the driver is
        // asked.
        this.logger.println("\n" + this + ".wasNull()");

        boolean wasNull;

        this.logger.onInit();
        try
        {
            // The driver answers about the last value it read. The primitive getters in this class
            // make no further delegate call after their read, so wasNull issued right after getInt
            // through this spy reports on that getInt.
            wasNull = this.delegate.wasNull();
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Logs OK (true) or OK (false); the boolean is formatted by string concatenation.
        this.logger.println("OK (" + wasNull + ")");

        return wasNull;
    }

    /**
     * @see CallableStatement#getString(int)
     */
    @Override
    public final String getString(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getString(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        String str;

        this.logger.onInit();
        try
        {
            // A SQL NULL out value comes back from the driver as null, and string concatenation
            // logs it as OK (null), the same text a stored string "null" would produce.
            str = this.delegate.getString(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + str + ")");

        return str;
    }

    /**
     * @see CallableStatement#getBoolean(int)
     */
    @Override
    public final boolean getBoolean(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getBoolean(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        boolean ret;

        this.logger.onInit();
        try
        {
            // Under JDBC a SQL NULL out value reads as false here, so OK (false) alone does not
            // show whether the parameter was NULL.
            ret = this.delegate.getBoolean(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getByte(int)
     */
    @Override
    public final byte getByte(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getByte(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        byte ret;

        this.logger.onInit();
        try
        {
            // A byte is formatted in signed decimal, so a driver value with bit pattern 0xFF logs
            // as OK (-1).
            ret = this.delegate.getByte(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getShort(int)
     */
    @Override
    public final short getShort(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getShort(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        short ret;

        this.logger.onInit();
        try
        {
            // Short values log in signed decimal like the other integral getters; a NULL out
            // parameter reads as 0 under JDBC.
            ret = this.delegate.getShort(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getInt(int)
     */
    @Override
    public final int getInt(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getInt(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        int ret;

        this.logger.onInit();
        try
        {
            // JDBC returns 0 for a SQL NULL out value, so OK (0) does not tell NULL from zero.
            // Only a following wasNull call, which is also logged, tells them apart.
            ret = this.delegate.getInt(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getLong(int)
     */
    @Override
    public final long getLong(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getLong(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        long ret;

        this.logger.onInit();
        try
        {
            // long values log in full decimal; no truncation to int happens on the way to the log
            // or the caller.
            ret = this.delegate.getLong(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getFloat(int)
     */
    @Override
    public final float getFloat(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getFloat(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        float ret;

        this.logger.onInit();
        try
        {
            // The log uses Float.toString, so 0.1f appears as OK (0.1), while large magnitudes
            // switch to exponent form such as OK (1.0E10).
            ret = this.delegate.getFloat(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getDouble(int)
     */
    @Override
    public final double getDouble(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getDouble(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        double ret;

        this.logger.onInit();
        try
        {
            // Double.toString formats the logged value, so NaN and Infinity appear literally and
            // 1e20 appears as OK (1.0E20).
            ret = this.delegate.getDouble(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBigDecimal(int, int)
     */
    @Override
    public final BigDecimal getBigDecimal(final int parameterIndex, final int scale) throws SQLException
    {
        this.logger.println("\n" + this + ".getBigDecimal(int parameterIndex, int scale)");
        this.logger.println("parameterIndex = " + parameterIndex);
        this.logger.println("scale = " + scale);

        BigDecimal ret;

        this.logger.onInit();
        try
        {
            // Both arguments go to the driver unchanged. The driver applies the scale, and the log
            // shows BigDecimal.toString of its result, which can be in exponent form such as 1E+3.
            ret = this.delegate.getBigDecimal(parameterIndex, scale);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBytes(int)
     */
    @Override
    public final byte[] getBytes(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getBytes(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        byte ret[];

        this.logger.onInit();
        try
        {
            // The driver's array is returned to the caller as received; this method only formats
            // it for the log.
            ret = this.delegate.getBytes(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // bytesToString formats the array because concatenating a byte[] directly would print only
        // its type tag and identity hash, not its contents.
        this.logger.println("OK (" + this.logger.bytesToString(ret) + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getDate(int)
     */
    @Override
    public final java.sql.Date getDate(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getDate(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        java.sql.Date ret;

        this.logger.onInit();
        try
        {
            // java.sql.Date.toString formats the logged value as yyyy-mm-dd, with no time part.
            ret = this.delegate.getDate(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTime(int)
     */
    @Override
    public final Time getTime(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getTime(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Time ret;

        this.logger.onInit();
        try
        {
            // java.sql.Time.toString formats the logged value as hh:mm:ss, so any fractional
            // seconds held by the driver value are not shown.
            ret = this.delegate.getTime(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTimestamp(int)
     */
    @Override
    public final Timestamp getTimestamp(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getTimestamp(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Timestamp ret;

        this.logger.onInit();
        try
        {
            // Timestamp.toString includes fractional seconds down to nanoseconds, so the logged
            // value keeps the full precision the driver returned.
            ret = this.delegate.getTimestamp(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getObject(int)
     */
    @Override
    public final Object getObject(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getObject(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        // Declared as Object because getObject returns whatever Java type the driver maps the out
        // parameter to.
        Object ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getObject(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Object results pass through wrapIfEnabled before logging and return. The caller may get a
        // spy wrapper rather than the driver's object, and later calls on it are logged too.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBigDecimal(int)
     */
    @Override
    public final BigDecimal getBigDecimal(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getBigDecimal(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        BigDecimal ret;

        this.logger.onInit();
        try
        {
            // This index-only overload logs no scale line; the scale of the returned BigDecimal is
            // whatever the driver chose.
            ret = this.delegate.getBigDecimal(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getObject(int, Map)
     */
    @Override
    public final Object getObject(final int parameterIndex, final Map map) throws SQLException
    {
        this.logger.println("\n" + this + ".getObject(int parameterIndex, java.util.Map map)");
        this.logger.println("parameterIndex = " + parameterIndex);
        // The type map is logged with Map.toString before the call, so every entry appears in the
        // log. A null map logs as map = null and is still passed to the driver.
        this.logger.println("map = " + map);

        Object ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getObject(parameterIndex, map);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // The map-based getObject shares the wrapping step of the single-argument form, so the
        // logged and returned value may be a spy object rather than the driver's.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getRef(int)
     */
    @Override
    public final Ref getRef(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getRef(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Ref ret;

        this.logger.onInit();
        try
        {
            // The driver reads the reference first; wrapping and logging happen only after a
            // successful read, outside the try.
            ret = this.delegate.getRef(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // The cast assumes wrapIfEnabled returns something that still implements Ref for a Ref input.
        // Null passes through the cast unchanged.
        ret = (Ref) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBlob(int)
     */
    @Override
    public final Blob getBlob(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getBlob(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Blob ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getBlob(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // The cast to Blob runs after onClose and outside the try. A ClassCastException here would
        // therefore not pass through sqlException, and the caller would get it as is.
        ret = (Blob) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getClob(int)
     */
    @Override
    public final Clob getClob(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getClob(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Clob ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getClob(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Clob results take the same wrap-then-cast path as Blob, so what the caller holds may be
        // a wrapper, and its toString is what the log line shows.
        ret = (Clob) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getArray(int)
     */
    @Override
    public final Array getArray(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getArray(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Array ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getArray(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Array results follow the same wrap-and-cast step as the other object getters; the log
        // line shows the toString of the value after wrapping.
        ret = (Array) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getDate(int, Calendar)
     */
    @Override
    public final java.sql.Date getDate(final int parameterIndex, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".getDate(int parameterIndex, java.util.Calendar cal)");
        this.logger.println("parameterIndex = " + parameterIndex);
        // Calendar.toString dumps the calendar's full field state, so this line is long. The same
        // Calendar object is then handed to the driver.
        this.logger.println("cal = " + cal);

        java.sql.Date ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getDate(parameterIndex, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTime(int, Calendar)
     */
    @Override
    public final Time getTime(final int parameterIndex, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".getTime(int parameterIndex, java.util.Calendar cal)");
        this.logger.println("parameterIndex = " + parameterIndex);
        // As in getDate with a Calendar, the calendar is logged in full before the call and passed
        // unchanged to the driver.
        this.logger.println("cal = " + cal);

        Time ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getTime(parameterIndex, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTimestamp(int, Calendar)
     */
    @Override
    public final Timestamp getTimestamp(final int parameterIndex, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".getTimestamp(int parameterIndex, java.util.Calendar cal)");
        this.logger.println("parameterIndex = " + parameterIndex);
        // The timestamp form with a Calendar logs the calendar before the call; the result line
        // shows Timestamp.toString of what the driver produced.
        this.logger.println("cal = " + cal);

        Timestamp ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getTimestamp(parameterIndex, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#registerOutParameter(String, int)
     */
    @Override
    public final void registerOutParameter(final String parameterName, final int sqlType) throws SQLException
    {
        this.logger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType)");
        // Named overloads mirror the index ones and log parameterName in place of parameterIndex.
        // The name goes to the driver exactly as given, with no case folding or checking here.
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("sqlType = " + sqlType);

        this.logger.onInit();
        try
        {
            this.delegate.registerOutParameter(parameterName, sqlType);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#registerOutParameter(String, int, int)
     */
    @Override
    public final void registerOutParameter(final String parameterName, final int sqlType, final int scale) throws SQLException
    {
        this.logger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, int scale)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("sqlType = " + sqlType);
        this.logger.println("scale = " + scale);

        this.logger.onInit();
        try
        {
            // Same three-line argument block as the index form with a scale; only the first line
            // names a parameter instead of a position.
            this.delegate.registerOutParameter(parameterName, sqlType, scale);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#registerOutParameter(String, int, String)
     */
    @Override
    public final void registerOutParameter(final String parameterName, final int sqlType, final String typeName) throws SQLException
    {
        this.logger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, String typeName)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("sqlType = " + sqlType);
        this.logger.println("typeName = " + typeName);

        this.logger.onInit();
        try
        {
            // typeName goes to the driver unchanged; any rejection of the name arrives as a driver
            // exception and takes the catch path.
            this.delegate.registerOutParameter(parameterName, sqlType, typeName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#getURL(int)
     */
    @Override
    public final URL getURL(final int parameterIndex) throws SQLException
    {
        this.logger.println("\n" + this + ".getURL(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        URL ret;

        this.logger.onInit();
        try
        {
            // URL results are returned as the driver gave them, with no wrapIfEnabled step, and
            // the log line uses URL.toString.
            ret = this.delegate.getURL(parameterIndex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#setURL(String, URL)
     */
    @Override
    public final void setURL(final String parameterName, final URL x) throws SQLException
    {
        this.logger.println("\n" + this + ".setURL(String parameterName, java.net.URL x)");
        this.logger.println("parameterName = " + parameterName);
        // x is logged before the call, so a value the driver rejects still shows in the log, and
        // the block ends without OK.
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            this.delegate.setURL(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setNull(String, int)
     */
    @Override
    public final void setNull(final String parameterName, final int sqlType) throws SQLException
    {
        this.logger.println("\n" + this + ".setNull(String parameterName, int sqlType)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("sqlType = " + sqlType);

        this.logger.onInit();
        try
        {
            // sqlType is logged as its integer code; the driver alone decides whether that code
            // suits the named parameter.
            this.delegate.setNull(parameterName, sqlType);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBoolean(String, boolean)
     */
    @Override
    public final void setBoolean(final String parameterName, final boolean x) throws SQLException
    {
        this.logger.println("\n" + this + ".setBoolean(String parameterName, boolean x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // Booleans log as true or false; the call is forwarded with the name and value
            // unchanged.
            this.delegate.setBoolean(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setByte(String, byte)
     */
    @Override
    public final void setByte(final String parameterName, final byte x) throws SQLException
    {
        this.logger.println("\n" + this + ".setByte(String parameterName, byte x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // A byte argument logs in signed decimal, matching the form getByte uses for results.
            this.delegate.setByte(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setShort(String, short)
     */
    @Override
    public final void setShort(final String parameterName, final short x) throws SQLException
    {
        this.logger.println("\n" + this + ".setShort(String parameterName, short x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // short arguments are logged and forwarded unchanged; no range check happens in this
            // class.
            this.delegate.setShort(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setInt(String, int)
     */
    @Override
    public final void setInt(final String parameterName, final int x) throws SQLException
    {
        this.logger.println("\n" + this + ".setInt(String parameterName, int x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // For example, setInt with name qty and value 5 on statement 2 logs
            // CallableStatement[2].setInt(String parameterName, int x), then parameterName = qty
            // and x = 5, and OK once the driver returns.
            this.delegate.setInt(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setLong(String, long)
     */
    @Override
    public final void setLong(final String parameterName, final long x) throws SQLException
    {
        this.logger.println("\n" + this + ".setLong(String parameterName, long x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // long values are logged in full and forwarded unchanged.
            this.delegate.setLong(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setFloat(String, float)
     */
    @Override
    public final void setFloat(final String parameterName, final float x) throws SQLException
    {
        this.logger.println("\n" + this + ".setFloat(String parameterName, float x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // The logged text comes from Float.toString of x, so the log shows the float's
            // shortest decimal form, not a value widened to double.
            this.delegate.setFloat(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setDouble(String, double)
     */
    @Override
    public final void setDouble(final String parameterName, final double x) throws SQLException
    {
        this.logger.println("\n" + this + ".setDouble(String parameterName, double x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // Double.toString formats x for the log; NaN and infinities pass through to the driver
            // unchanged.
            this.delegate.setDouble(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBigDecimal(String, BigDecimal)
     */
    @Override
    public final void setBigDecimal(final String parameterName, final BigDecimal x) throws SQLException
    {
        this.logger.println("\n" + this + ".setBigDecimal(String parameterName, BigDecimal x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // A null BigDecimal logs as x = null and is still forwarded; the driver decides how to
            // treat it.
            this.delegate.setBigDecimal(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setString(String, String)
     */
    @Override
    public final void setString(final String parameterName, final String x) throws SQLException
    {
        this.logger.println("\n" + this + ".setString(String parameterName, String x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // This code writes the string value whole, so a long argument produces an equally long
            // log line.
            this.delegate.setString(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBytes(String, byte[])
     */
    @Override
    public final void setBytes(final String parameterName, final byte[] x) throws SQLException
    {
        this.logger.println("\n" + this + ".setBytes(String parameterName, byte[] x)");
        this.logger.println("parameterName = " + parameterName);
        // The bytes are formatted before the driver call, so the log shows the array as it was
        // handed over even if the driver then throws.
        this.logger.println("x = " + this.logger.bytesToString(x));

        this.logger.onInit();
        try
        {
            this.delegate.setBytes(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setDate(String, java.sql.Date)
     */
    @Override
    public final void setDate(final String parameterName, final java.sql.Date x) throws SQLException
    {
        this.logger.println("\n" + this + ".setDate(String parameterName, java.sql.Date x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // The date argument logs in yyyy-mm-dd form from java.sql.Date.toString.
            this.delegate.setDate(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setTime(String, Time)
     */
    @Override
    public final void setTime(final String parameterName, final Time x) throws SQLException
    {
        this.logger.println("\n" + this + ".setTime(String parameterName, java.sql.Time x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // java.sql.Time logs as hh:mm:ss and is forwarded unchanged.
            this.delegate.setTime(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setTimestamp(String, Timestamp)
     */
    @Override
    public final void setTimestamp(final String parameterName, final Timestamp x) throws SQLException
    {
        this.logger.println("\n" + this + ".setTimestamp(String parameterName, java.sql.Timestamp x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // Timestamp arguments log with fractional seconds, so the full precision handed to the
            // driver is visible.
            this.delegate.setTimestamp(parameterName, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setAsciiStream(String, InputStream, int)
     */
    @Override
    public final void setAsciiStream(final String parameterName, final InputStream x, final int length) throws SQLException
    {
        // The clone, not the caller's stream, is both logged and handed to the driver. Whatever
        // wrapAlways returns is therefore exactly what gets bound.
        InputStream clonex = (InputStream) this.logger.wrapAlways(x);

        this.logger.println("\n" + this + ".setAsciiStream(String parameterName, java.io.InputStream x, int length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + clonex);
        // The length here is an int. The later overloads that take a long length or no length hand
        // the caller's stream to the driver without wrapAlways.
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            // The driver receives clonex with the caller's length, so the driver reads the bytes
            // through the wrapped stream.
            this.delegate.setAsciiStream(parameterName, clonex, length);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBinaryStream(String, InputStream, int)
     */
    @Override
    public final void setBinaryStream(final String parameterName, final InputStream x, final int length) throws SQLException
    {
        // Wrapping comes before any logging, as in setAsciiStream, so the driver reads the binary
        // data through the wrapper object rather than the caller's stream.
        InputStream clonex = (InputStream) this.logger.wrapAlways(x);

        this.logger.println("\n" + this + ".setBinaryStream(String parameterName, java.io.InputStream x, int length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + clonex);
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            // The declared length goes to the driver unchanged; this class does not compare it
            // with the stream's actual size.
            this.delegate.setBinaryStream(parameterName, clonex, length);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setObject(String, Object, int, int)
     */
    @Override
    public final void setObject(final String parameterName, final Object x,
                                final int targetSqlType, final int scale) throws SQLException
    {
        // No cast is needed because the parameter is Object. Whatever wrapAlways returns is bound,
        // while targetSqlType and scale go to the driver unchanged.
        Object clonex = this.logger.wrapAlways(x);

        this.logger.println("\n" + this + ".setObject(String parameterName, Object x, int targetSqlType, int scale)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + clonex);
        this.logger.println("targetSqlType = " + targetSqlType);
        this.logger.println("scale = " + scale);

        this.logger.onInit();
        try
        {
            this.delegate.setObject(parameterName, clonex, targetSqlType, scale);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setObject(String, Object, int)
     */
    @Override
    public final void setObject(final String parameterName, final Object x, final int targetSqlType) throws SQLException
    {
        // Same wrapping as the four-argument form; only scale is absent, and the driver applies
        // its own default for it.
        Object clonex = this.logger.wrapAlways(x);

        this.logger.println("\n" + this + ".setObject(String parameterName, Object x, int targetSqlType)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + clonex);
        this.logger.println("targetSqlType = " + targetSqlType);

        this.logger.onInit();
        try
        {
            this.delegate.setObject(parameterName, clonex, targetSqlType);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setObject(String, Object)
     */
    @Override
    public final void setObject(final String parameterName, final Object x) throws SQLException
    {
        // With no target type given, the driver infers the SQL type from the runtime class of the
        // wrapped object, not from the caller's original argument.
        Object clonex = this.logger.wrapAlways(x);

        this.logger.println("\n" + this + ".setObject(String parameterName, Object x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + clonex);

        this.logger.onInit();
        try
        {
            this.delegate.setObject(parameterName, clonex);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setCharacterStream(String, Reader, int)
     */
    @Override
    public final void setCharacterStream(final String parameterName, final Reader x, final int length) throws SQLException
    {
        // The cast to Reader needs wrapAlways to return a Reader for a Reader input. It runs
        // before onInit, so a failure here is neither bracketed nor converted by sqlException.
        Reader clonex = (Reader) this.logger.wrapAlways(x);

        this.logger.println("\n" + this + ".setCharacterStream(String parameterName, java.io.Reader x, int length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + clonex);
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            this.delegate.setCharacterStream(parameterName, clonex, length);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setDate(String, java.sql.Date, Calendar)
     */
    @Override
    public final void setDate(final String parameterName, final java.sql.Date x, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".setDate(String parameterName, java.sql.Date x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // The Calendar reaches the driver unchanged; this class adds nothing to it.
            this.delegate.setDate(parameterName, x, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setTime(String, Time, Calendar)
     */
    @Override
    public final void setTime(final String parameterName, final Time x, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".setTime(String parameterName, java.sql.Time x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            this.delegate.setTime(parameterName, x, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setTimestamp(String, Timestamp, Calendar)
     */
    @Override
    public final void setTimestamp(final String parameterName, final Timestamp x, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".setTimestamp(String parameterName, java.sql.Timestamp x)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            this.delegate.setTimestamp(parameterName, x, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setNull(String, int, String)
     */
    @Override
    public final void setNull(final String parameterName, final int sqlType, final String typeName) throws SQLException
    {
        this.logger.println("\n" + this + ".setNull(String parameterName, int sqlType, String typeName)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("sqlType = " + sqlType);
        this.logger.println("typeName = " + typeName);

        this.logger.onInit();
        try
        {
            // typeName and sqlType are both forwarded unchanged, after being logged on separate
            // lines.
            this.delegate.setNull(parameterName, sqlType, typeName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#getString(String)
     */
    @Override
    public final String getString(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getString(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        String ret;

        this.logger.onInit();
        try
        {
            // Named lookup of a string out parameter; as with the index form, a SQL NULL logs as
            // OK (null).
            ret = this.delegate.getString(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBoolean(String)
     */
    @Override
    public final boolean getBoolean(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getBoolean(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        boolean ret;

        this.logger.onInit();
        try
        {
            // A NULL out parameter reads as false under JDBC; only wasNull separates it from a
            // real false.
            ret = this.delegate.getBoolean(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getByte(String)
     */
    @Override
    public final byte getByte(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getByte(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        byte ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getByte(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getShort(String)
     */
    @Override
    public final short getShort(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getShort(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        short ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getShort(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getInt(String)
     */
    @Override
    public final int getInt(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getInt(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        int ret;

        this.logger.onInit();
        try
        {
            // As with getInt by index, OK (0) may stand for a SQL NULL; a later wasNull call
            // resolves it.
            ret = this.delegate.getInt(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getLong(String)
     */
    @Override
    public final long getLong(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getLong(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        long ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getLong(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getFloat(String)
     */
    @Override
    public final float getFloat(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getFloat(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        float ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getFloat(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getDouble(String)
     */
    @Override
    public final double getDouble(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getDouble(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        double ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getDouble(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBytes(String)
     */
    @Override
    public final byte[] getBytes(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getBytes(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        byte ret[];

        this.logger.onInit();
        try
        {
            ret = this.delegate.getBytes(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // bytesToString keeps the logged result readable; the array is returned to the caller as
        // received.
        this.logger.println("OK (" + this.logger.bytesToString(ret) + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getDate(String)
     */
    @Override
    public final java.sql.Date getDate(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getDate(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        java.sql.Date ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getDate(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTime(String)
     */
    @Override
    public final Time getTime(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getTime(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Time ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getTime(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTimestamp(String)
     */
    @Override
    public final Timestamp getTimestamp(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getTimestamp(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Timestamp ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getTimestamp(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getObject(String)
     */
    @Override
    public final Object getObject(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getObject(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Object ret;

        this.logger.onInit();
        try
        {
            // The named getObject wraps its result like the index form, so the caller may hold a
            // spy object.
            ret = this.delegate.getObject(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBigDecimal(String)
     */
    @Override
    public final BigDecimal getBigDecimal(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getBigDecimal(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        BigDecimal ret;

        this.logger.onInit();
        try
        {
            ret = this.delegate.getBigDecimal(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getObject(String, Map)
     */
    @Override
    public final Object getObject(final String parameterName, final Map map) throws SQLException
    {
        this.logger.println("\n" + this + ".getObject(String parameterName, java.util.Map map)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("map = " + map);

        Object ret;

        this.logger.onInit();
        try
        {
            // The type map goes to the driver unchanged, after its contents were logged above.
            ret = this.delegate.getObject(parameterName, map);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getRef(String)
     */
    @Override
    public final Ref getRef(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getRef(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Ref ret;

        this.logger.onInit();
        try
        {
            // Named Ref lookup; the result goes through the same wrap and cast as getRef by index.
            ret = this.delegate.getRef(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        ret = (Ref) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getBlob(String)
     */
    @Override
    public final Blob getBlob(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getBlob(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Blob ret;

        this.logger.onInit();
        try
        {
            // After onClose the Blob is wrapped and cast outside the try, as in the index form.
            ret = this.delegate.getBlob(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        ret = (Blob) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getClob(String)
     */
    @Override
    public final Clob getClob(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getClob(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Clob ret;

        this.logger.onInit();
        try
        {
            // Named Clob lookup, logged and wrapped like the other LOB getters.
            ret = this.delegate.getClob(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        ret = (Clob) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getArray(String)
     */
    @Override
    public final Array getArray(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getArray(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Array ret;

        this.logger.onInit();
        try
        {
            // Array out value by name; the driver result is wrapped before logging.
            ret = this.delegate.getArray(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        ret = (Array) this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getDate(String, Calendar)
     */
    @Override
    public final java.sql.Date getDate(final String parameterName, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".getDate(String parameterName, java.util.Calendar cal)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("cal = " + cal);

        java.sql.Date ret;

        this.logger.onInit();
        try
        {
            // The calendar was logged above; the driver uses it and returns a java.sql.Date logged
            // as yyyy-mm-dd.
            ret = this.delegate.getDate(parameterName, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTime(String, Calendar)
     */
    @Override
    public final Time getTime(final String parameterName, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".getTime(String parameterName, java.util.Calendar cal)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("cal = " + cal);

        Time ret;

        this.logger.onInit();
        try
        {
            // The calendar is passed unchanged; the Time result logs as hh:mm:ss.
            ret = this.delegate.getTime(parameterName, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getTimestamp(String, Calendar)
     */
    @Override
    public final Timestamp getTimestamp(final String parameterName, final Calendar cal) throws SQLException
    {
        this.logger.println("\n" + this + ".getTimestamp(String parameterName, java.util.Calendar cal)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("cal = " + cal);

        Timestamp ret;

        this.logger.onInit();
        try
        {
            // The calendar goes to the driver unchanged; the timestamp result logs with its
            // fractional seconds.
            ret = this.delegate.getTimestamp(parameterName, cal);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * @see CallableStatement#getURL(String)
     */
    @Override
    public final URL getURL(final String parameterName) throws SQLException
    {
        this.logger.println("\n" + this + ".getURL(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        URL ret;

        this.logger.onInit();
        try
        {
            // URL by name is returned without wrapping, like the index form.
            ret = this.delegate.getURL(parameterName);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        return ret;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public final String toString()
    {
        // Every header line uses this, so log entries name the spy by its sequence id, e.g.
        // CallableStatement[4], never by the driver object's own toString. Two spies around the
        // same driver statement log under different ids.
        return "CallableStatement[" + this.id + "]";
    }

    /**
     * Static and shared by all instances; initialize pre-increments it, so ids start at 1. The
     * count is per class, not per connection.
     */
    private static int idCounter = 0;

    /**
     * @see CallableStatement#getCharacterStream(int)
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        // Unlike the methods above, this method and the ones after it are not final, so a subclass
        // can override them.
        this.logger.println("\n" + this + ".getCharacterStream(int parameterIndex)");
        this.logger.println("parameterIndex = " + columnIndex);

        // ret is an Object preset to null so one variable serves both dispatch branches; it is
        // cast to Reader on return.
        Object ret = null;

        this.logger.onInit();
        try
        {
            // Since initialize stores one reference in target and in delegate, testing target and
            // casting delegate deal with the same object. A CallableStatementWrapper takes the
            // first branch. Anything else must be a CallableStatementImpl; otherwise the cast
            // throws ClassCastException inside the try, and that exception passes through
            // logger.sqlException like a driver failure.
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getCharacterStream(columnIndex);
            } else {
                ret = ((CallableStatementImpl) delegate).getCharacterStream(columnIndex);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Only OK is logged, not the reader, and the reader is returned without wrapIfEnabled, so
        // this method logs no reads on it.
        this.logger.println("OK");

        // A null reader from the driver casts to null and is returned as null.
        return (Reader)ret;
    }

    /**
     * @see CallableStatement#getCharacterStream(String)
     */
    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        this.logger.println("\n" + this + ".getCharacterStream(String parameterName)");
        this.logger.println("parameterName = " + columnLabel);

        Object ret = null;

        this.logger.onInit();
        try
        {
            // Same dispatch by label: a CallableStatementWrapper first, otherwise a cast to
            // CallableStatementImpl.
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getCharacterStream(columnLabel);
            } else {
                ret = ((CallableStatementImpl) delegate).getCharacterStream(columnLabel);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");

        return (Reader)ret;
    }

    /**
     * @see CallableStatement#getNCharacterStream(int)
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        this.logger.println("\n" + this + ".getNCharacterStream(int parameterIndex)");
        this.logger.println("parameterIndex = " + columnIndex);

        Object ret = null;

        this.logger.onInit();
        try
        {
            // National-character stream by index, dispatched like getCharacterStream and returned
            // without wrapping.
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getNCharacterStream(columnIndex);
            } else {
                ret = ((CallableStatementImpl) delegate).getNCharacterStream(columnIndex);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Only OK is logged; the stream's contents are never read here, so the caller still gets
        // the stream unread.
        this.logger.println("OK");

        return (Reader)ret;
    }

    /**
     * @see CallableStatement#getNCharacterStream(String)
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        this.logger.println("\n" + this + ".getNCharacterStream(String parameterName)");
        this.logger.println("parameterName = " + columnLabel);

        Object ret = null;

        this.logger.onInit();
        try
        {
            // Label form of the national-character stream getter, with the same two-branch
            // dispatch.
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getNCharacterStream(columnLabel);
            } else {
                ret = ((CallableStatementImpl) delegate).getNCharacterStream(columnLabel);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");

        return (Reader)ret;
    }

    /**
     * @see CallableStatement#getNString(int)
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        this.logger.println("\n" + this + ".getNString(int parameterIndex)");
        this.logger.println("parameterIndex = " + columnIndex);

        Object ret = null;

        this.logger.onInit();
        try
        {
            // The string result is not written to the log; unlike getString, this method logs only
            // OK.
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getNString(columnIndex);
            } else {
                ret = ((CallableStatementImpl) delegate).getNString(columnIndex);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");

        // The Object holding the driver's result is cast back to String; null stays null.
        return (String)ret;
    }

    /**
     * @see CallableStatement#getNString(String)
     */
    @Override
    public String getNString(String columnLabel) throws SQLException {
        this.logger.println("\n" + this + ".getNString(String parameterName)");
        this.logger.println("parameterName = " + columnLabel);

        Object ret = null;

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getNString(columnLabel);
            } else {
                // Non-wrapper delegates must be CallableStatementImpl for this cast to succeed.
                ret = ((CallableStatementImpl) delegate).getNString(columnLabel);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");

        return (String)ret;
    }

    /**
     * @see CallableStatement#setAsciiStream(String, InputStream)
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x)
            throws SQLException {
        this.logger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream x)");
        this.logger.println("parameterName = " + parameterName);
        // Unlike the int-length overload, this one logs and passes on the caller's own stream with
        // no wrapAlways step, so the log shows that stream's toString.
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // Both branches make the same call; only the static type used to reach the delegate
            // differs.
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setAsciiStream(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setAsciiStream(parameterName, x);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setAsciiStream(String, InputStream, long)
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length)
            throws SQLException {
        this.logger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream x, long length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);
        // length is a long here and is logged in full; a value above Integer.MAX_VALUE reaches the
        // driver unchanged.
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setAsciiStream(parameterName, x, length);
            } else {
                ((CallableStatementImpl) delegate).setAsciiStream(parameterName, x, length);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBinaryStream(String, InputStream)
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x)
            throws SQLException {
        this.logger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream x)");
        this.logger.println("parameterName = " + parameterName);
        // The caller's stream is logged and passed on unwrapped, so the log shows only its
        // toString, not the bytes the driver later reads.
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setBinaryStream(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setBinaryStream(parameterName, x);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBinaryStream(String, InputStream, long)
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x,
            long length) throws SQLException {
        this.logger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream x, long length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("x = " + x);
        // The long length is logged on its own line and forwarded unchanged.
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setBinaryStream(parameterName, x, length);
            } else {
                ((CallableStatementImpl) delegate).setBinaryStream(parameterName, x, length);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBlob(String, Blob)
     */
    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        this.logger.println("\n" + this + ".setBlob(String parameterName, Blob x)");
        this.logger.println("parameterName = " + parameterName);
        // A Blob argument is logged through its toString and passed on as given.
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setBlob(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, x);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBlob(String, InputStream)
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream)
            throws SQLException {
        this.logger.println("\n" + this + ".setBlob(String parameterName, InputStream inputStream)");
        this.logger.println("parameterName = " + parameterName);
        // The stream that feeds the Blob is logged by toString only; the driver reads it directly.
        this.logger.println("inputStream = " + inputStream);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setBlob(parameterName, inputStream);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, inputStream);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setBlob(String, InputStream, long)
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream,
            long length) throws SQLException {
        this.logger.println("\n" + this + ".setBlob(String parameterName, InputStream inputStream, long length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("inputStream = " + inputStream);
        // length is logged after the stream and forwarded to the driver as a long.
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setBlob(parameterName, inputStream, length);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, inputStream, length);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setCharacterStream(String, Reader)
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader)
            throws SQLException {
        this.logger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader)");
        this.logger.println("parameterName = " + parameterName);
        // The reader is logged by toString and handed to the driver unwrapped.
        this.logger.println("reader = " + reader);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setCharacterStream(parameterName, reader);
            } else{
                ((CallableStatementImpl) delegate).setCharacterStream(parameterName, reader);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setCharacterStream(String, Reader, long)
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader,
            long length) throws SQLException {
        this.logger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader, long length)");
        this.logger.println("parameterName = " + parameterName);
        // The reader and its long length are logged before the driver reads anything from the
        // reader.
        this.logger.println("reader = " + reader);
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setCharacterStream(parameterName, reader, length);
            } else {
                ((CallableStatementImpl) delegate).setCharacterStream(parameterName, reader, length);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setClob(String, Clob)
     */
    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        this.logger.println("\n" + this + ".setClob(String parameterName, Clob x)");
        this.logger.println("parameterName = " + parameterName);
        // The Clob is forwarded as given; the log shows only its toString.
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setClob(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, x);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setClob(String, Reader)
     */
    @Override
    public void setClob(String parameterName, Reader reader)
            throws SQLException {
        this.logger.println("\n" + this + ".setClob(String parameterName, Reader reader)");
        this.logger.println("parameterName = " + parameterName);
        // Reader-backed Clob: the reader is passed on unwrapped, so its content does not appear in
        // the log.
        this.logger.println("reader = " + reader);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setClob(parameterName, reader);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, reader);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setClob(String, Reader, long)
     */
    @Override
    public void setClob(String parameterName, Reader reader, long length)
            throws SQLException {
        this.logger.println("\n" + this + ".setClob(String parameterName, Reader reader, long length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("reader = " + reader);
        // The long length is logged on its own line and forwarded unchanged to the driver.
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setClob(parameterName, reader, length);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, reader, length);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setNCharacterStream(String, Reader)
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value)
            throws SQLException {
        this.logger.println("\n" + this + ".setNCharacterStream(String parameterName, Reader value)");
        this.logger.println("parameterName = " + parameterName);
        // The national-character reader is logged by toString and passed on unwrapped.
        this.logger.println("value = " + value);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setNCharacterStream(parameterName, value);
            } else {
                ((CallableStatementImpl) delegate).setNCharacterStream(parameterName, value);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setNCharacterStream(String, Reader, long)
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value,
            long length) throws SQLException {
        this.logger.println("\n" + this + ".setNCharacterStream(String parameterName, Reader value, long length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("value = " + value);
        // length is forwarded unchanged alongside the unwrapped reader.
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setNCharacterStream(parameterName, value, length);
            } else {
                ((CallableStatementImpl) delegate).setNCharacterStream(parameterName, value, length);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setNClob(String, Reader)
     */
    @Override
    public void setNClob(String parameterName, Reader reader)
            throws SQLException {
        this.logger.println("\n" + this + ".setNClob(String parameterName, Reader reader)");
        this.logger.println("parameterName = " + parameterName);
        // The reader for the NClob is passed to the driver as given.
        this.logger.println("reader = " + reader);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setNClob(parameterName, reader);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, reader);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setNClob(String, Reader, long)
     */
    @Override
    public void setNClob(String parameterName, Reader reader, long length)
            throws SQLException {
        this.logger.println("\n" + this + ".setNClob(String parameterName, Reader reader, long length)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("reader = " + reader);
        // Reader and long length both go to the driver unchanged after being logged.
        this.logger.println("length = " + length);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setNClob(parameterName, reader, length);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, reader, length);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#setNString(String, String)
     */
    @Override
    public void setNString(String parameterName, String value)
            throws SQLException {
        this.logger.println("\n" + this + ".setNString(String parameterName, String value)");
        this.logger.println("parameterName = " + parameterName);
        // The national string is logged whole before the driver call, unlike getNString, which
        // logs no value.
        this.logger.println("value = " + value);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setNString(parameterName, value);
            } else {
                ((CallableStatementImpl) delegate).setNString(parameterName, value);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see CallableStatement#getNClob(int)
     */
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        this.logger.println("\n" + this + ".getNClob(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        // Preset to null and typed Object so both dispatch branches can assign it; it is cast to
        // NClob on return.
        Object ret = null;

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getNClob(parameterIndex);
            } else {
                ret = ((CallableStatementImpl) delegate).getNClob(parameterIndex);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // The NClob result is wrapped and logged with its value, as getClob does, unlike the
        // stream and NString getters, which log only OK.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        // The cast to NClob runs after onClose and outside the try, so a ClassCastException here
        // is not converted by sqlException.
        return (NClob) ret;
    }

    /**
     * @see CallableStatement#getNClob(String)
     */
    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        this.logger.println("\n" + this + ".getNClob(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Object ret = null;

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getNClob(parameterName);
            } else {
                ret = ((CallableStatementImpl) delegate).getNClob(parameterName);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Named NClob lookup, wrapped after onClose like the index form.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return (NClob) ret;
    }

    /**
     * @see CallableStatement#getRowId(int)
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        this.logger.println("\n" + this + ".getRowId(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Object ret = null;

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                // RowId values reach the caller through wrapIfEnabled, like the LOB getters,
                // unlike the stream getters.
                ret = ((CallableStatementWrapper) delegate).getRowId(parameterIndex);
            } else {
                ret = ((CallableStatementImpl) delegate).getRowId(parameterIndex);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // The log line shows the RowId after wrapping, so its toString is the wrapper's when
        // wrapping applies.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return (RowId) ret;
    }

    /**
     * @see CallableStatement#getRowId(String)
     */
    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        this.logger.println("\n" + this + ".getRowId(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Object ret = null;

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                // Named RowId lookup, with the same dispatch and wrap as the index form.
                ret = ((CallableStatementWrapper) delegate).getRowId(parameterName);
            } else {
                ret = ((CallableStatementImpl) delegate).getRowId(parameterName);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return (RowId) ret;
    }

    /**
     * @see CallableStatement#getSQLXML(int)
     */
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        this.logger.println("\n" + this + ".getSQLXML(int parameterIndex)");
        this.logger.println("parameterIndex = " + parameterIndex);

        Object ret = null;

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                // SQLXML results also go through wrapIfEnabled before being logged and returned.
                ret = ((CallableStatementWrapper) delegate).getSQLXML(parameterIndex);
            } else {
                ret = ((CallableStatementImpl) delegate).getSQLXML(parameterIndex);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // The logged value is the wrapped object, whose toString may differ from the driver's.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return (SQLXML) ret;
    }

    /**
     * @see CallableStatement#getSQLXML(String)
     */
    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        this.logger.println("\n" + this + ".getSQLXML(String parameterName)");
        this.logger.println("parameterName = " + parameterName);

        Object ret = null;

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ret = ((CallableStatementWrapper) delegate).getSQLXML(parameterName);
            } else {
                ret = ((CallableStatementImpl) delegate).getSQLXML(parameterName);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        // Named SQLXML lookup; cast back to SQLXML only after wrapping.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        return (SQLXML) ret;
    }

    /**
     * @see CallableStatement#setNClob(String, NClob)
     */
    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        this.logger.println("\n" + this + ".setNClob(String parameterName, NClob x)");
        this.logger.println("parameterName = " + parameterName);
        // An NClob argument is logged by toString and forwarded without wrapping.
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setNClob(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, x);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * @see java.sql.PreparedStatement#setNClob(int, NClob)
     */
    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        // The index form comes from the PreparedStatement interface but goes through the same
        // callable dispatch as the named forms.
        this.logger.println("\n" + this + ".setNClob(int parameterIndex, NClob x)");
        this.logger.println("parameterIndex = " + parameterIndex);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setNClob(parameterIndex, x);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterIndex, x);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        this.logger.println("\n" + this + ".setRowId(String parameterName, RowId x)");
        this.logger.println("parameterName = " + parameterName);
        // A RowId argument is logged by toString and forwarded unchanged.
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setRowId(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setRowId(parameterName, x);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        this.logger.println("\n" + this + ".setSQLXML(int parameterIndex, SQLXML xmlObject)");
        this.logger.println("parameterIndex = " + parameterIndex);
        // The SQLXML object is logged by toString and forwarded as given.
        this.logger.println("xmlObject = " + xmlObject);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setSQLXML(parameterIndex, xmlObject);
            } else {
                ((CallableStatementImpl) delegate).setSQLXML(parameterIndex, xmlObject);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        this.logger.println("\n" + this + ".setSQLXML(String parameterName, SQLXML xmlObject)");
        this.logger.println("parameterName = " + parameterName);
        // Named form of setSQLXML, with the same dispatch.
        this.logger.println("xmlObject = " + xmlObject);

        this.logger.onInit();
        try
        {
            if (target instanceof CallableStatementWrapper) {
                ((CallableStatementWrapper) delegate).setSQLXML(parameterName, xmlObject);
            } else {
                ((CallableStatementImpl) delegate).setSQLXML(parameterName, xmlObject);
            }
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        this.logger.println("\n" + this + ".setRowId(int parameterIndex, RowId x)");
        this.logger.println("parameterIndex = " + parameterIndex);
        this.logger.println("x = " + x);

        this.logger.onInit();
        try
        {
            // No braces here, but each branch is still one statement, so the dispatch matches the
            // braced methods.
            if (target instanceof CallableStatementWrapper)
                ((CallableStatementWrapper) delegate).setRowId(parameterIndex, x);
            else
                ((CallableStatementImpl) delegate).setRowId(parameterIndex, x);
        }
        catch (Throwable e)
        {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }

        this.logger.onClose();
        this.logger.println("OK");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) {
        // No onInit or onClose here. The check is answered by WrapperSupport
        // against this spy object, and no driver call is timed.
        this.logger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
        // iface is logged via Class.toString, e.g. interface java.sql.CallableStatement.
        this.logger.println("iface = " + iface);
        boolean ret = WrapperSupport.isWrapperFor(iface, this);
        // Logs OK (true) or OK (false); this method declares no SQLException, so nothing goes
        // through sqlException.
        this.logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // unwrap is bracketed by onInit and onClose even though no driver method is called.
        this.logger.println("\n" + this + ".unwrap(Class<T> iface)");
        this.logger.println("iface = " + iface);
        Object ret = null;
        this.logger.onInit();
        try {
            // WrapperSupport receives this spy, so unwrapping starts from the spy rather than from
            // the driver statement.
            ret = WrapperSupport.unwrap(iface, this);
            // A null result becomes an SQLException with SQLState HY000 and a message naming the
            // requested class's canonical name. It is thrown inside the try, so it also passes
            // through the catch and logger.sqlException before reaching the caller.
            if (ret == null) {
                this.logger.onClose();
                throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
            }
        } catch (Throwable e) {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }
        this.logger.onClose();
        this.logger.println("OK (" + ret + ")");

        // The cast to T is unchecked because of erasure, so a mismatched object is only caught
        // where the caller uses the result as a T.
        return (T) ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        this.logger.println("\n" + this + ".getObject(int parameterIndex, Class<T> type)");
        this.logger.println("parameterIndex = " + parameterIndex);
        this.logger.println("type = " + type);

        Object ret = null;

        this.logger.onInit();
        try {
            if (target instanceof CallableStatementWrapper) {
                // The requested Class is forwarded to the driver, which does the type conversion;
                // this class only logs and dispatches.
                ret = ((CallableStatementWrapper) delegate).getObject(parameterIndex, type);
            } else {
                ret = ((CallableStatementImpl) delegate).getObject(parameterIndex, type);
            }
        } catch (Throwable e) {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }
        this.logger.onClose();
        // The converted value is wrapped after onClose, so a caller asking for a LOB type may
        // receive a spy object.
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        // Erasure makes this cast unchecked; a wrapper that is not a T fails only at the caller's
        // use site.
        return (T) ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        this.logger.println("\n" + this + ".getObject(String parameterName, Class<T> type)");
        this.logger.println("parameterName = " + parameterName);
        this.logger.println("type = " + type);

        Object ret = null;

        this.logger.onInit();
        try {
            if (target instanceof CallableStatementWrapper) {
                // Named form of the typed getObject, with the same dispatch and the same wrap step
                // after onClose.
                ret = ((CallableStatementWrapper) delegate).getObject(parameterName, type);
            } else {
                ret = ((CallableStatementImpl) delegate).getObject(parameterName, type);
            }
        } catch (Throwable e) {
            this.logger.onClose();
            throw this.logger.sqlException(e);
        }
        this.logger.onClose();
        ret = this.logger.wrapIfEnabled(ret);
        this.logger.println("OK (" + ret + ")");

        // As in the index form, the unchecked cast leaves type checking to the caller's
        // assignment.
        return (T) ret;
    }
}
