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
 * Wraps a CallableStatement and forwards each call to the delegate set in init. Two rules hold for
 * the forwarding methods. A NullPointerException is reported as statementClosedException(). A
 * SQLException is first given to exceptionHandler and then rethrown unchanged, so callers still
 * see the driver's own exception.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements
        CallableStatement {
    private static String footprint = "$Revision$";

    /**
     * Clears this class's delegate before the parent resets its own state. From then until init is
     * called again, every forwarding method meets a null delegate and throws the statement-closed
     * exception.
     */
    @Override
    public void reset() {
        delegate = null;
        super.reset();
    }

    /**
     * Null before init and after reset. The forwarding methods rely on that null to detect a
     * closed or unbound wrapper.
     */
    protected CallableStatement delegate;

    /**
     * Leaves the wrapper unbound. init must run before any forwarding method, or each call reports
     * the statement as closed.
     */
    CallableStatementWrapper() {
        super();
    }

    public CallableStatementWrapper(BaseConnectionWrapper c, CallableStatement actualStatement) {
        this.init(c, actualStatement);
    }

    /**
     * The parent is initialized first with the same object, so the parent and this class always
     * wrap one statement. Calling init again after reset rebinds a reused wrapper.
     */
    public void init(BaseConnectionWrapper c, CallableStatement actualStatement) {
        super.initialize(c, actualStatement);
        delegate = actualStatement;
    }

    @Override
    public void registerOutParameter(int arg0, int arg1) throws SQLException {
        // Any NullPointerException raised here counts as a closed statement. That includes one
        // thrown from inside the delegate, not only one from a null delegate.
        try {
            delegate.registerOutParameter(arg0, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void registerOutParameter(int arg0, int arg1, int arg2) throws SQLException {
        try {
            delegate.registerOutParameter(arg0, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void registerOutParameter(int arg0, int arg1, String arg2) throws SQLException {
        try {
            delegate.registerOutParameter(arg0, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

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

    @Override
    public String getString(int arg0) throws SQLException {
        try {
            return delegate.getString(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public boolean getBoolean(int arg0) throws SQLException {
        try {
            return delegate.getBoolean(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public byte getByte(int arg0) throws SQLException {
        try {
            return delegate.getByte(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public short getShort(int arg0) throws SQLException {
        try {
            return delegate.getShort(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public int getInt(int arg0) throws SQLException {
        try {
            return delegate.getInt(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public long getLong(int arg0) throws SQLException {
        try {
            return delegate.getLong(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public float getFloat(int arg0) throws SQLException {
        try {
            return delegate.getFloat(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public double getDouble(int arg0) throws SQLException {
        try {
            return delegate.getDouble(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Forwards the scale argument unchanged. Rounding or rejecting it is left to the delegate.
     */
    @Override
    public java.math.BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
        try {
            return delegate.getBigDecimal(arg0, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public byte[] getBytes(int arg0) throws SQLException {
        try {
            return delegate.getBytes(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Date getDate(int arg0) throws SQLException {
        try {
            return delegate.getDate(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Time getTime(int arg0) throws SQLException {
        try {
            return delegate.getTime(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(int arg0) throws SQLException {
        try {
            return delegate.getTimestamp(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public Object getObject(int arg0) throws SQLException {
        try {
            return delegate.getObject(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int arg0) throws SQLException {
        try {
            return delegate.getBigDecimal(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The raw Map type is passed straight through to the delegate's getObject.
     */
    @Override
    public Object getObject(int arg0, java.util.Map arg1) throws SQLException {
        try {
            return delegate.getObject(arg0, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public Ref getRef(int arg0) throws SQLException {
        try {
            return delegate.getRef(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public Blob getBlob(int arg0) throws SQLException {
        try {
            return delegate.getBlob(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public Clob getClob(int arg0) throws SQLException {
        try {
            return delegate.getClob(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public Array getArray(int arg0) throws SQLException {
        try {
            return delegate.getArray(arg0);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Date getDate(int arg0, Calendar arg1) throws SQLException {
        try {
            return delegate.getDate(arg0, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Time getTime(int arg0, Calendar arg1) throws SQLException {
        try {
            return delegate.getTime(arg0, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException {
        try {
            return delegate.getTimestamp(arg0, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void registerOutParameter(String parameterName, int arg1) throws SQLException {
        try {
            delegate.registerOutParameter(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void registerOutParameter(String parameterName, int arg1, int arg2) throws SQLException {
        try {
            delegate.registerOutParameter(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void registerOutParameter(String parameterName, int arg1, String arg2) throws SQLException {
        try {
            delegate.registerOutParameter(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setURL(String parameterName, java.net.URL arg1) throws SQLException {
        try {
            delegate.setURL(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNull(String parameterName, int arg1) throws SQLException {
        try {
            delegate.setNull(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBoolean(String parameterName, boolean arg1) throws SQLException {
        try {
            delegate.setBoolean(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setByte(String parameterName, byte arg1) throws SQLException {
        try {
            delegate.setByte(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setShort(String parameterName, short arg1) throws SQLException {
        try {
            delegate.setShort(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setInt(String parameterName, int arg1) throws SQLException {
        try {
            delegate.setInt(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setLong(String parameterName, long arg1) throws SQLException {
        try {
            delegate.setLong(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setFloat(String parameterName, float arg1) throws SQLException {
        try {
            delegate.setFloat(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setDouble(String parameterName, double arg1) throws SQLException {
        try {
            delegate.setDouble(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBigDecimal(String parameterName, java.math.BigDecimal arg1) throws SQLException {
        try {
            delegate.setBigDecimal(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setString(String parameterName, String arg1) throws SQLException {
        try {
            delegate.setString(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBytes(String parameterName, byte[] arg1) throws SQLException {
        try {
            delegate.setBytes(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setDate(String parameterName, java.sql.Date arg1) throws SQLException {
        try {
            delegate.setDate(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setTime(String parameterName, java.sql.Time arg1) throws SQLException {
        try {
            delegate.setTime(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setTime(String parameterName, java.sql.Time arg1, Calendar arg2) throws SQLException {
        try {
            delegate.setTime(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp arg1) throws SQLException {
        try {
            delegate.setTimestamp(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp arg1, Calendar arg2) throws SQLException {
        try {
            delegate.setTimestamp(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream arg1, int arg2) throws SQLException {
        try {
            delegate.setAsciiStream(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream arg1, int arg2) throws SQLException {
        try {
            delegate.setBinaryStream(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setObject(String parameterName, Object arg1, int arg2, int arg3) throws SQLException {
        try {
            delegate.setObject(parameterName, arg1, arg2, arg3);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setObject(String parameterName, Object arg1, int arg2) throws SQLException {
        try {
            delegate.setObject(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setObject(String parameterName, Object arg1) throws SQLException {
        try {
            delegate.setObject(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setCharacterStream(String parameterName, java.io.Reader arg1, int arg2) throws SQLException {
        try {
            delegate.setCharacterStream(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setDate(String parameterName, java.sql.Date arg1, Calendar arg2) throws SQLException {
        try {
            delegate.setDate(parameterName, arg1, arg2);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNull(String parameterName, int arg1, String arg2) throws SQLException {
        // Does nothing; the call is not passed on to the wrapped statement.
    }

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

    @Override
    public Object getObject(String parameterName, java.util.Map arg1) throws SQLException {
        try {
            return delegate.getObject(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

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

    @Override
    public java.sql.Date getDate(String parameterName, Calendar arg1) throws SQLException {
        try {
            return delegate.getDate(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Time getTime(String parameterName, Calendar arg1) throws SQLException {
        try {
            return delegate.getTime(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(String parameterName, Calendar arg1) throws SQLException {
        try {
            return delegate.getTimestamp(parameterName, arg1);
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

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

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        try {
            Reader reader;
            // The JDBC 4 methods are reached by casting the delegate to one of two concrete types.
            // Any delegate that is neither a Jdbc4Statement nor a CallableStatementImpl fails with
            // a ClassCastException, which is not one of the caught exceptions.
            if (delegate instanceof Jdbc4Statement) {
                reader = ((Jdbc4Statement) delegate).getCharacterStream(parameterIndex);
            } else {
                // A null delegate fails the instanceof test and lands in this branch. Casting null
                // succeeds, so the call itself throws the NullPointerException that becomes the
                // statement-closed exception.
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

    @Override
    public void setAsciiStream(String parameterName, InputStream arg1) throws SQLException {
        try {
            // Same two-way dispatch as the getters. A null delegate reaches the
            // CallableStatementImpl branch and is reported as closed.
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setAsciiStream(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setAsciiStream(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream arg1, long arg2) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setAsciiStream(parameterName, arg1, arg2);
            } else {
                ((CallableStatementImpl) delegate).setAsciiStream(parameterName, arg1, arg2);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBinaryStream(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setBinaryStream(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream arg1, long arg2) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBinaryStream(parameterName, arg1, arg2);
            } else {
                ((CallableStatementImpl) delegate).setBinaryStream(parameterName, arg1, arg2);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBlob(String parameterName, Blob arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBlob(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBlob(String parameterName, InputStream arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBlob(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setBlob(String parameterName, InputStream arg1, long arg2) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setBlob(parameterName, arg1, arg2);
            } else {
                ((CallableStatementImpl) delegate).setBlob(parameterName, arg1, arg2);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setCharacterStream(String parameterName, Reader arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setCharacterStream(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setCharacterStream(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setCharacterStream(String parameterName, Reader arg1, long arg2) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setCharacterStream(parameterName, arg1, arg2);
            } else {
                ((CallableStatementImpl) delegate).setCharacterStream(parameterName, arg1, arg2);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setClob(String parameterName, Clob arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setClob(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setClob(String parameterName, Reader arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setClob(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setClob(String parameterName, Reader arg1, long arg2) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setClob(parameterName, arg1, arg2);
            } else {
                ((CallableStatementImpl) delegate).setClob(parameterName, arg1, arg2);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNCharacterStream(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setNCharacterStream(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader arg1, long arg2) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNCharacterStream(parameterName, arg1, arg2);
            } else {
                ((CallableStatementImpl) delegate).setNCharacterStream(parameterName, arg1, arg2);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNClob(String parameterName, Reader arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNClob(String parameterName, Reader arg1, long arg2) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(parameterName, arg1, arg2);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, arg1, arg2);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setNString(String parameterName, String arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNString(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setNString(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Each NClob, RowId and SQLXML accessor follows the same dispatch. The value the delegate
     * returns is passed back as is.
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

    @Override
    public void setNClob(String parameterName, NClob arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setNClob(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setRowId(String parameterName, RowId arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setRowId(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setRowId(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setSQLXML(parameterName, arg1);
            } else {
                ((CallableStatementImpl) delegate).setSQLXML(parameterName, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * Index-based setters use the same Jdbc4Statement and CallableStatementImpl dispatch as the
     * name-based ones.
     */
    @Override
    public void setNClob(int arg0, NClob arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setNClob(arg0, arg1);
            } else {
                ((CallableStatementImpl) delegate).setNClob(arg0, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setRowId(int arg0, RowId arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setRowId(arg0, arg1);
            } else {
                ((CallableStatementImpl) delegate).setRowId(arg0, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    @Override
    public void setSQLXML(int arg0, SQLXML arg1) throws SQLException {
        try {
            if (delegate instanceof Jdbc4Statement) {
                ((Jdbc4Statement) delegate).setSQLXML(arg0, arg1);
            } else {
                ((CallableStatementImpl) delegate).setSQLXML(arg0, arg1);
            }
        } catch (NullPointerException npe) {
            throw statementClosedException();
        } catch (SQLException sql) {
            connectionWrapper.processSQLException(sql);
            throw sql;
        }
    }

    /**
     * The answer comes from WrapperSupport applied to this wrapper, not from the delegate.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // WrapperSupport signals that it cannot unwrap by returning null.
        Object t = WrapperSupport.unwrap(iface, this);
        if (t == null) {
            // A failed unwrap becomes a SQLException with SQLState HY000 that names the requested
            // class.
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        }
        // The cast is unchecked, so a wrong result would only surface where the caller uses it.
        return (T) t;
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // This call goes to the delegate directly, with neither of the try blocks used above. A
        // null delegate therefore throws a raw NullPointerException here, and any SQLException
        // skips exceptionHandler.
        return delegate.getObject(parameterIndex, type);
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        // Same direct call as the index-based overload, with the same null and SQLException
        // behavior.
        return delegate.getObject(parameterName, type);
    }
}
