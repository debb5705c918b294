/*
 * Forwards stored-procedure calls to a wrapped CallableStatement held in delegate: it registers
 * OUT parameters, binds input values by name and reads results by position or name. The
 * package-private constructor, init and reset let one instance be attached to a statement, used,
 * and detached again. Most forwarding methods share one error scheme. A NullPointerException,
 * which is what a call on a detached null delegate raises, becomes the exception built by
 * statementClosedException. An SQLException is first handed to the inherited connectionWrapper's
 * processSQLException and then rethrown unchanged. Several JDBC 4.0 methods are reached by casting
 * the delegate to Jdbc4Statement, or otherwise to CallableStatementImpl, instead of through the
 * interface.
 */
package com.welrovo.jdbcx.mongodb.base;

import com.welrovo.jdbc.mongodb.base.CallableStatementImpl;
import com.welrovo.jdbc.mongodb.base.Jdbc4Statement;
import com.welrovo.jdbc.mongodb.base.WrapperSupport;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Calendar;

/**
 * An instance can serve several statements in turn. It starts empty, init attaches a connection
 * wrapper and a statement, and reset detaches them. While detached, delegate is null, so forwarded
 * calls report a closed statement. The connectionWrapper field read by every catch clause here is
 * inherited and is not assigned in this class.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements
        CallableStatement {
    private static String footprint = "$Revision$";

    /**
     * Detaches the wrapped callable statement and then lets the parent run its own reset.
     * Afterwards each forwarding method below dereferences a null delegate, so its
     * NullPointerException handler reports a closed statement instead of reaching the old
     * statement. init must run again before the wrapper can be used.
     */
    @Override
    public void reset() {
        delegate = null;
        super.reset();
    }

    /**
     * Typed view of the same statement that init hands to super.initialize, so the OUT-parameter
     * and named-parameter methods of CallableStatement can be called on it without a cast. It is
     * null before init and after reset, and the NullPointerException handlers rely on that null to
     * detect a detached wrapper.
     */
    protected CallableStatement delegate;

    /**
     * Creates an unattached wrapper with delegate left null. Until init is called, the forwarding
     * methods that catch NullPointerException fail with the closed-statement exception.
     */
    CallableStatementWrapper() {
        super();
    }

    /**
     * Builds an attached wrapper in one step by running the same init path that a reused instance
     * goes through, so both routes set the parent and delegate the same way.
     */
    public CallableStatementWrapper(BaseConnectionWrapper c, CallableStatement actualStatement) {
        this.init(c, actualStatement);
    }

    /**
     * Attaches a connection wrapper and the statement to wrap. The parent is initialized first
     * with the same statement, so the inherited prepared-statement methods and the
     * callable-statement methods here act on one underlying object.
     */
    public void init(BaseConnectionWrapper c, CallableStatement actualStatement) {
        super.initialize(c, actualStatement);
        // Assigned only after super.initialize returns normally. If the parent's initialization
        // throws, delegate keeps whatever value it had before this call.
        delegate = actualStatement;
    }

    /**
     * Registers an OUT parameter by its 1-based position and a java.sql.Types code, and must come
     * before execution so the value can be read back. For example, registerOutParameter(2,
     * Types.INTEGER) followed by execute lets getInt(2) return the procedure's second parameter.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            delegate.registerOutParameter(parameterIndex, sqlType);
        } catch (NullPointerException npe) {
            // Reached when delegate is null, that is, before init or after reset. Because the
            // handler covers the whole call, a NullPointerException raised inside the delegate's
            // own code is also reported as a closed statement.
            throw statementClosedException();
        } catch (SQLException sql) {
            // The connection wrapper sees the failure first. The same exception object is then
            // rethrown, so the caller still gets the driver's original message, SQLState and
            // vendor code.
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Adds the scale, the number of digits after the decimal point, which JDBC uses for
     * Types.NUMERIC and Types.DECIMAL outputs. For example, scale 2 describes values such as
     * 12.34.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        try {
            delegate.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The typeName form is the JDBC variant for user-defined and REF output types, where the
     * driver needs the fully qualified SQL type name as well as the type code. The name is passed
     * on unchanged.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            delegate.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Answers whether the last OUT parameter read from the delegate was SQL NULL. Every getter in
     * this class reads through this same delegate, so the answer refers to whichever getter ran
     * most recently. It must therefore be asked after that getter, not before.
     */
    @Override
    public boolean wasNull() throws SQLException {
        try {
            return delegate.wasNull();
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the OUT parameter at the 1-based index as a String, or null when the value is SQL
     * NULL. For reference-typed getters like this one, the null itself marks a missing value, so
     * wasNull is not needed.
     */
    @Override
    public String getString(int parameterIndex) throws SQLException {
        try {
            return delegate.getString(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * A primitive getter cannot return null, so an SQL NULL comes back as false. Call wasNull
     * afterwards to tell a stored false from a missing value.
     */
    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return delegate.getBoolean(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * An SQL NULL comes back as 0. The conversion from the stored SQL type to a byte, including
     * any out-of-range handling, is decided by the delegate.
     */
    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return delegate.getByte(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Same pattern as getByte with a short result: 0 for SQL NULL, with the delegate doing the
     * conversion.
     */
    @Override
    public short getShort(int parameterIndex) throws SQLException {
        try {
            return delegate.getShort(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Worked case: after registerOutParameter(1, Types.INTEGER) and execution, a procedure that
     * left parameter 1 NULL makes getInt(1) return 0 and the following wasNull() return true. A
     * stored 0 gives 0 and false.
     */
    @Override
    public int getInt(int parameterIndex) throws SQLException {
        try {
            return delegate.getInt(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0L for SQL NULL. The delegate decides how wider or non-numeric stored values map to
     * a long.
     */
    @Override
    public long getLong(int parameterIndex) throws SQLException {
        try {
            return delegate.getLong(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0.0f for SQL NULL; only wasNull distinguishes that from a stored zero.
     */
    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return delegate.getFloat(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0.0 for SQL NULL. The value comes straight from the delegate, and this wrapper does
     * no conversion or rounding.
     */
    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return delegate.getDouble(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The JDBC overload that takes an explicit scale, deprecated in the interface in favour of the
     * single-argument form. Both arguments are forwarded as given, and the delegate applies the
     * scale.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return delegate.getBigDecimal(parameterIndex, scale);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the raw bytes of a binary OUT parameter, or null for SQL NULL. This wrapper hands
     * out the array it receives without copying it.
     */
    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return delegate.getBytes(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * With no Calendar given, the delegate builds the date using its own default time zone.
     */
    @Override
    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        try {
            return delegate.getDate(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Time counterpart of getDate(int): no Calendar is passed, so the delegate's default zone
     * applies.
     */
    @Override
    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        try {
            return delegate.getTime(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Timestamp counterpart of getDate(int). The fractional-second precision of the result comes
     * from the delegate and the stored value.
     */
    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return delegate.getTimestamp(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the OUT parameter as whatever Java object the delegate maps its SQL type to. This
     * suits parameters registered with a type that has no dedicated getter here.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return delegate.getObject(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Unlike the deprecated two-argument overload above, this returns the value at its full stored
     * scale, or null for SQL NULL.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return delegate.getBigDecimal(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The map, raw-typed as in the older JDBC signature, tells the delegate which Java class to
     * build for a user-defined SQL type. This wrapper passes it on without inspecting or copying
     * it.
     */
    @Override
    public Object getObject(int parameterIndex, java.util.Map map) throws SQLException {
        try {
            return delegate.getObject(parameterIndex, map);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns a REF OUT parameter as the java.sql.Ref built by the delegate. The returned object
     * is handed out as is, with no wrapper around it.
     */
    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        try {
            return delegate.getRef(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns a BLOB OUT parameter. The Blob comes from the delegate's driver, and any reads on it
     * go to that driver rather than through this class.
     */
    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        try {
            return delegate.getBlob(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Character large object counterpart of getBlob(int), forwarded in the same way and returned
     * unwrapped.
     */
    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        try {
            return delegate.getClob(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns an SQL ARRAY OUT parameter. The element type and how the elements are fetched are
     * defined by the delegate's Array implementation.
     */
    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        try {
            return delegate.getArray(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The Calendar supplies the time zone used to build the date when the stored value carries
     * none. For example, a UTC calendar makes a stored midnight come back as midnight UTC rather
     * than midnight in the JVM's default zone.
     */
    @Override
    public java.sql.Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        try {
            return delegate.getDate(parameterIndex, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Time variant of the Calendar-based read. The delegate uses the calendar's zone to interpret
     * the stored time, and this wrapper only passes the calendar along.
     */
    @Override
    public java.sql.Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        try {
            return delegate.getTime(parameterIndex, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Timestamp variant. Like the two methods above, it forwards the Calendar and does no zone
     * arithmetic itself.
     */
    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        try {
            return delegate.getTimestamp(parameterIndex, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named form of registerOutParameter: the parameter is identified by its declared name in the
     * procedure instead of its position. For example, registerOutParameter("total", Types.DECIMAL)
     * registers a parameter declared as total.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        try {
            delegate.registerOutParameter(parameterName, sqlType);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named form with a scale for NUMERIC and DECIMAL outputs. Scale 2 describes values such as
     * 99.95.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        try {
            delegate.registerOutParameter(parameterName, sqlType, scale);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named form for user-defined and REF types, carrying the SQL type name alongside the type
     * code.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        try {
            delegate.registerOutParameter(parameterName, sqlType, typeName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The setters from here on bind input values by procedure parameter name. Most index-based
     * setters are not declared in this class and come from PreparedStatementWrapper. This one
     * binds a java.net.URL, which JDBC uses for DATALINK parameters.
     */
    @Override
    public void setURL(String parameterName, java.net.URL x) throws SQLException {
        try {
            delegate.setURL(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds SQL NULL to the named parameter. The sqlType code tells the delegate which type of
     * NULL to send.
     */
    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        try {
            delegate.setNull(parameterName, sqlType);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a boolean by name. Whether named and positional binding may be mixed on one statement
     * is for the delegate to accept or reject.
     */
    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        try {
            delegate.setBoolean(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a byte by name; the delegate converts it to the parameter's SQL type.
     */
    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        try {
            delegate.setByte(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a short by name, in the same way as setByte.
     */
    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        try {
            delegate.setShort(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Worked case: setInt("qty", 5) followed by execute passes 5 to the procedure parameter
     * declared as qty. If the wrapper was reset first, the call throws the closed-statement
     * exception and nothing is bound.
     */
    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        try {
            delegate.setInt(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a long by name; whether it fits the procedure's declared type is checked by the
     * delegate, not here.
     */
    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        try {
            delegate.setLong(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a float by name.
     */
    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        try {
            delegate.setFloat(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a double by name; this wrapper does no range or precision check.
     */
    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        try {
            delegate.setDouble(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a BigDecimal by name. A null argument is passed on as is for the delegate to handle.
     */
    @Override
    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
        try {
            delegate.setBigDecimal(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a String by name; the delegate chooses the SQL character type used to send it.
     */
    @Override
    public void setString(String parameterName, String x) throws SQLException {
        try {
            delegate.setString(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a byte array by name. The array reference is forwarded, not copied, so changing it
     * before execution may affect what the delegate sends.
     */
    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        try {
            delegate.setBytes(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a date by name. Without a Calendar, the delegate's default zone is used when the value
     * is sent.
     */
    @Override
    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        try {
            delegate.setDate(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a time by name using the delegate's default zone.
     */
    @Override
    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        try {
            delegate.setTime(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a time by name, using the calendar's zone instead of the default to convert the value
     * before sending.
     */
    @Override
    public void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException {
        try {
            delegate.setTime(parameterName, x, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a timestamp by name using the delegate's default zone.
     */
    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        try {
            delegate.setTimestamp(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a timestamp by name, using the calendar's zone for the conversion.
     */
    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) throws SQLException {
        try {
            delegate.setTimestamp(parameterName, x, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * This int-length stream setter belongs to the original CallableStatement interface and is
     * called through it directly. The long-length and length-free stream setters further down go
     * through the driver-class casts instead.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        try {
            delegate.setAsciiStream(parameterName, x, length);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Streams length bytes of binary data into the named parameter. The delegate reads the stream,
     * and this wrapper neither reads nor closes it.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        try {
            delegate.setBinaryStream(parameterName, x, length);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * targetSqlType names the java.sql.Types code to convert x to, and scale applies to DECIMAL
     * and NUMERIC targets. For example, setObject("p", new BigDecimal("1.5"), Types.DECIMAL, 2)
     * asks for 1.50.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        try {
            delegate.setObject(parameterName, x, targetSqlType, scale);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Converts x to targetSqlType with no scale, leaving the scale to the delegate.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        try {
            delegate.setObject(parameterName, x, targetSqlType);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Leaves the SQL type to the delegate's default mapping for the Java class of x.
     */
    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        try {
            delegate.setObject(parameterName, x);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Streams length characters from reader into the named parameter. The reader is consumed by
     * the delegate, not by this wrapper.
     */
    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
        try {
            delegate.setCharacterStream(parameterName, reader, length);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a date by name, using the calendar's zone to convert it before sending.
     */
    @Override
    public void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException {
        try {
            delegate.setDate(parameterName, x, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        // Does nothing; the call is not passed on to the wrapped statement.
    }

    /**
     * The named-parameter getters from here mirror the positional ones above, looking up the OUT
     * parameter by its declared name. They follow the same rules for SQL NULL: null for reference
     * types, zero or false for primitives.
     */
    @Override
    public String getString(String parameterName) throws SQLException {
        try {
            return delegate.getString(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns false for SQL NULL; check wasNull to tell the two apart.
     */
    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        try {
            return delegate.getBoolean(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0 for SQL NULL, with the conversion done by the delegate.
     */
    @Override
    public byte getByte(String parameterName) throws SQLException {
        try {
            return delegate.getByte(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0 for SQL NULL, in the same way as the positional getShort.
     */
    @Override
    public short getShort(String parameterName) throws SQLException {
        try {
            return delegate.getShort(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Example: with an OUT parameter named count registered as Types.INTEGER, getInt("count")
     * returns its value after execution. If the procedure left it NULL, it returns 0 and wasNull()
     * returns true.
     */
    @Override
    public int getInt(String parameterName) throws SQLException {
        try {
            return delegate.getInt(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0L for SQL NULL.
     */
    @Override
    public long getLong(String parameterName) throws SQLException {
        try {
            return delegate.getLong(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0.0f for SQL NULL.
     */
    @Override
    public float getFloat(String parameterName) throws SQLException {
        try {
            return delegate.getFloat(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns 0.0 for SQL NULL.
     */
    @Override
    public double getDouble(String parameterName) throws SQLException {
        try {
            return delegate.getDouble(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the bytes the delegate produces, or null for SQL NULL, without copying them.
     */
    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        try {
            return delegate.getBytes(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Reads the date by name, with the delegate's default zone.
     */
    @Override
    public java.sql.Date getDate(String parameterName) throws SQLException {
        try {
            return delegate.getDate(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Reads the time by name, with the delegate's default zone.
     */
    @Override
    public java.sql.Time getTime(String parameterName) throws SQLException {
        try {
            return delegate.getTime(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Reads the timestamp by name, with the delegate's default zone.
     */
    @Override
    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        try {
            return delegate.getTimestamp(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the named OUT parameter as the object type the delegate maps its SQL type to.
     */
    @Override
    public Object getObject(String parameterName) throws SQLException {
        try {
            return delegate.getObject(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the named OUT parameter at its full stored scale, or null for SQL NULL.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        try {
            return delegate.getBigDecimal(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getObject(int, Map). The type map is forwarded untouched.
     */
    @Override
    public Object getObject(String parameterName, java.util.Map map) throws SQLException {
        try {
            return delegate.getObject(parameterName, map);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the named REF OUT parameter as produced by the delegate.
     */
    @Override
    public Ref getRef(String parameterName) throws SQLException {
        try {
            return delegate.getRef(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the named BLOB OUT parameter without wrapping it.
     */
    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        try {
            return delegate.getBlob(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the named CLOB OUT parameter without wrapping it.
     */
    @Override
    public Clob getClob(String parameterName) throws SQLException {
        try {
            return delegate.getClob(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns the named ARRAY OUT parameter as the delegate's Array object.
     */
    @Override
    public Array getArray(String parameterName) throws SQLException {
        try {
            return delegate.getArray(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named Calendar-based date read; the calendar's zone is used when the stored value has none.
     */
    @Override
    public java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException {
        try {
            return delegate.getDate(parameterName, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named Calendar-based time read.
     */
    @Override
    public java.sql.Time getTime(String parameterName, Calendar cal) throws SQLException {
        try {
            return delegate.getTime(parameterName, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named Calendar-based timestamp read.
     */
    @Override
    public java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        try {
            return delegate.getTimestamp(parameterName, cal);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns a DATALINK OUT parameter as a java.net.URL. The delegate builds the URL, and an
     * invalid stored value is reported by the delegate as an SQLException.
     */
    @Override
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        try {
            return delegate.getURL(parameterIndex);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getURL(int).
     */
    @Override
    public java.net.URL getURL(String parameterName) throws SQLException {
        try {
            return delegate.getURL(parameterName);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The JDBC 4.0 methods from here on are not called through the CallableStatement reference.
     * Each checks whether the delegate is a Jdbc4Statement and otherwise casts it to
     * CallableStatementImpl, so the delegate is expected to be one of those two driver classes.
     */
    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        try {
            Reader reader;
            // A null delegate fails the instanceof test and takes the else branch. Casting null
            // succeeds, and the method call then throws the NullPointerException that becomes the
            // closed-statement exception. A delegate of neither class raises ClassCastException
            // instead, which neither catch clause handles.
            if (delegate instanceof Jdbc4Statement) {
                reader = ((Jdbc4Statement) delegate).getCharacterStream(parameterIndex);
            } else {
                reader = ((CallableStatementImpl) delegate).getCharacterStream(parameterIndex);
            }
            return reader;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getCharacterStream(int), with the same two-way dispatch and the same
     * handling of a null delegate.
     */
    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        try {
            Reader reader;
            if (delegate instanceof Jdbc4Statement) {
                reader = ((Jdbc4Statement) delegate).getCharacterStream(parameterName);
            } else {
                reader = ((CallableStatementImpl) delegate).getCharacterStream(parameterName);
            }
            return reader;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Reads a national-character value (NCHAR, NVARCHAR, LONGNVARCHAR) as a Reader, dispatched
     * through the same Jdbc4Statement or CallableStatementImpl check.
     */
    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        try {
            Reader reader;
            if (delegate instanceof Jdbc4Statement) {
                reader = ((Jdbc4Statement) delegate).getNCharacterStream(parameterIndex);
            } else {
                reader = ((CallableStatementImpl) delegate).getNCharacterStream(parameterIndex);
            }
            return reader;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getNCharacterStream(int).
     */
    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        try {
            Reader reader;
            if (delegate instanceof Jdbc4Statement) {
                reader = ((Jdbc4Statement) delegate).getNCharacterStream(parameterName);
            } else {
                reader = ((CallableStatementImpl) delegate).getNCharacterStream(parameterName);
            }
            return reader;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns a national-character OUT parameter as a String, or null for SQL NULL, using the same
     * driver-class dispatch.
     */
    @Override
    public String getNString(int parameterIndex) throws SQLException {
        try {
            String nString;
            if (delegate instanceof Jdbc4Statement) {
                nString = ((Jdbc4Statement) delegate).getNString(parameterIndex);
            } else {
                nString = ((CallableStatementImpl) delegate).getNString(parameterIndex);
            }
            return nString;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getNString(int).
     */
    @Override
    public String getNString(String parameterName) throws SQLException {
        try {
            String nString;
            if (delegate instanceof Jdbc4Statement) {
                nString = ((Jdbc4Statement) delegate).getNString(parameterName);
            } else {
                nString = ((CallableStatementImpl) delegate).getNString(parameterName);
            }
            return nString;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Length-free overload: the delegate reads the stream to its end, so the caller need not know
     * the byte count in advance.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setAsciiStream(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setAsciiStream(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The long length can describe streams larger than the int-length overload allows, that is,
     * more than 2,147,483,647 bytes.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setAsciiStream(parameterName, x, length);
            } else {
                ((CallableStatementImpl) delegate).setAsciiStream(parameterName, x, length);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Length-free binary stream setter, read to end of stream by the delegate.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBinaryStream(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setBinaryStream(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binary stream setter with a long length, dispatched like the ASCII version above.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBinaryStream(parameterName, x, length);
            } else {
                ((CallableStatementImpl) delegate).setBinaryStream(parameterName, x, length);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds an existing Blob object to the named parameter; the Blob is forwarded as given.
     */
    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBlob(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The InputStream form asks the delegate to send the bytes as a BLOB, read until end of
     * stream.
     */
    @Override
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBlob(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Sends length bytes from the stream as a BLOB. JDBC lets the delegate fail the call when the
     * stream holds a different number of bytes than length.
     */
    @Override
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBlob(parameterName, x, length);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, x, length);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Length-free character stream setter, read to end of stream by the delegate.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setCharacterStream(parameterName, reader);
            } else {
                ((CallableStatementImpl) delegate).setCharacterStream(parameterName, reader);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Character stream setter with a long length.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setCharacterStream(parameterName, reader, length);
            } else {
                ((CallableStatementImpl) delegate).setCharacterStream(parameterName, reader, length);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds an existing Clob object to the named parameter.
     */
    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setClob(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Sends the reader's characters as a CLOB, read until end of stream.
     */
    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setClob(parameterName, reader);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, reader);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Sends length characters from the reader as a CLOB. JDBC lets the delegate fail the call when
     * the count does not match.
     */
    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setClob(parameterName, reader, length);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, reader, length);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * National-character stream setter without a length.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNCharacterStream(parameterName, reader);
            } else {
                ((CallableStatementImpl) delegate).setNCharacterStream(parameterName, reader);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * National-character stream setter with a long length.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNCharacterStream(parameterName, reader, length);
            } else {
                ((CallableStatementImpl) delegate).setNCharacterStream(parameterName, reader, length);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Sends the reader's characters as an NCLOB, read until end of stream.
     */
    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(parameterName, reader);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, reader);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Sends length characters as an NCLOB.
     */
    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(parameterName, reader, length);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, reader, length);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a national-character String by name.
     */
    @Override
    public void setNString(String parameterName, String x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNString(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setNString(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns an NCLOB OUT parameter through the two-way driver-class dispatch.
     */
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        try {
            NClob nClob;
            if (delegate instanceof Jdbc4Statement) {
                nClob = ((Jdbc4Statement) delegate).getNClob(parameterIndex);
            } else {
                nClob = ((CallableStatementImpl) delegate).getNClob(parameterIndex);
            }
            return nClob;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getNClob(int).
     */
    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        try {
            NClob nClob;
            if (delegate instanceof Jdbc4Statement) {
                nClob = ((Jdbc4Statement) delegate).getNClob(parameterName);
            } else {
                nClob = ((CallableStatementImpl) delegate).getNClob(parameterName);
            }
            return nClob;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns a ROWID OUT parameter. How long it stays valid is defined by the data source, not by
     * this wrapper.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        try {
            RowId rowId;
            if (delegate instanceof Jdbc4Statement) {
                rowId = ((Jdbc4Statement) delegate).getRowId(parameterIndex);
            } else {
                rowId = ((CallableStatementImpl) delegate).getRowId(parameterIndex);
            }
            return rowId;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getRowId(int).
     */
    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        try {
            RowId rowId;
            if (delegate instanceof Jdbc4Statement) {
                rowId = ((Jdbc4Statement) delegate).getRowId(parameterName);
            } else {
                rowId = ((CallableStatementImpl) delegate).getRowId(parameterName);
            }
            return rowId;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Returns an XML OUT parameter as the delegate's SQLXML object.
     */
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        try {
            SQLXML sqlxml;
            if (delegate instanceof Jdbc4Statement) {
                sqlxml = ((Jdbc4Statement) delegate).getSQLXML(parameterIndex);
            } else {
                sqlxml = ((CallableStatementImpl) delegate).getSQLXML(parameterIndex);
            }
            return sqlxml;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Named counterpart of getSQLXML(int).
     */
    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        try {
            SQLXML sqlxml;
            if (delegate instanceof Jdbc4Statement) {
                sqlxml = ((Jdbc4Statement) delegate).getSQLXML(parameterName);
            } else {
                sqlxml = ((CallableStatementImpl) delegate).getSQLXML(parameterName);
            }
            return sqlxml;
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds an existing NClob object to the named parameter.
     */
    @Override
    public void setNClob(String parameterName, NClob x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds a RowId to the named parameter.
     */
    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setRowId(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setRowId(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Binds an SQLXML value to the named parameter.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setSQLXML(parameterName, x);
            } else {
                ((CallableStatementImpl) delegate).setSQLXML(parameterName, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Index-based JDBC 4.0 setter, implemented in this class with the same driver-class dispatch
     * on delegate as the named ones. A null delegate therefore still ends in the closed-statement
     * exception.
     */
    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(parameterIndex, x);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterIndex, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Index-based RowId setter, dispatched the same way.
     */
    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setRowId(parameterIndex, x);
            } else {
                ((CallableStatementImpl) delegate).setRowId(parameterIndex, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Index-based SQLXML setter, dispatched the same way.
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setSQLXML(parameterIndex, x);
            } else {
                ((CallableStatementImpl) delegate).setSQLXML(parameterIndex, x);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The decision rests entirely with WrapperSupport, which examines this wrapper object. This
     * override declares no SQLException.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    /**
     * WrapperSupport.unwrap signals failure by returning null, which becomes an SQLException with
     * SQLState HY000. For example, when it returns null for String.class, the message reads
     * "Cannot unwrap object to class java.lang.String".
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object t = WrapperSupport.unwrap(iface, this);
        if (t == null) {
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        }
        // The cast is unchecked because of type erasure, so the type is checked only where the
        // caller assigns the result.
        return (T) t;
    }

    /**
     * Asks the delegate to convert the OUT parameter to the requested class, for example
     * getObject(1, java.time.LocalDate.class). The class is passed through as given.
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return delegate.getObject(parameterIndex, type);
    }

    /**
     * Named counterpart of getObject(int, Class), forwarding the name and target class to the
     * delegate.
     */
    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return delegate.getObject(parameterName, type);
    }
}
