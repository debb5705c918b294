/*
 * Implements the JDBC CallableStatement contract on top of BasePreparedStatement by adding
 * output-parameter registration, reads of parameter values by index or by name, and binding of
 * input values by name. Nearly every public method takes the shared lock and then applies one
 * guard: error 6009 when the statement state is 4, the connection has no protocol, or the protocol
 * status is 1. Named methods also fail with 6003 when the connection metadata reports no
 * named-parameter support. Reads go through findParameter or findParameterByName, which drain
 * pending results until the slot is resolved, and each read records lastWasNull for wasNull. Named
 * writes mostly funnel into bindParameter, which updates the slot in currentParams and raises
 * currentParams.typesChanged whenever a slot's JDBC type changes.
 */
package com.welrovo.jdbc.mongodb.base;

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
import java.sql.Types;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one field of its own, lastWasNull; the lock, state, connection, currentParams, warnings
 * and result-walking members come from BasePreparedStatement. Most index-based setters are
 * inherited, while this class supplies the name-based setters, every getter, output registration
 * and two index-based setters (setNClob and setSQLXML). Output parameters must be registered
 * before execution so that findParameter and findParameterByName can locate them afterwards.
 */
public class CallableStatementImpl extends BasePreparedStatement implements CallableStatement
{
    // last result from getXXX() was a null (calls to wasNull() return this)

    boolean lastWasNull;

    // ------------------------------ Constructor ---------------------------------
    public CallableStatementImpl() {

    }

    /**
     * Builds a usable statement by running init with the connection, SQL text, result-set type,
     * concurrency and holdability. The no-argument constructor sets none of these, so an instance
     * made that way needs init before any other call.
     */
    public CallableStatementImpl(
            BaseConnection con, String sql, int type, int concurrency, int holdability)
            throws SQLException {
        // Routing through init keeps constructor setup and later setup on one path, so lastWasNull
        // is cleared the same way in both.
        init(con, sql, type, concurrency, holdability);
    }

    /**
     * Public so that an instance made by the no-argument constructor can be set up later; it must
     * run before any getter, setter or registration, because those all read connection, lock and
     * currentParams.
     */
    public void init(
            BaseConnection con, String sql, int type, int concurrency, int holdability)
            throws SQLException {

        // All connection and SQL setup is delegated to the base initialize, with false and two
        // nulls passed for its last three arguments.
        super.initialize(con, sql, type, concurrency, holdability, false, null, null);
        // Starting at false means wasNull reports false until the first getter reads a slot.
        lastWasNull = false;
    }

    // ------------------- JDBC API Implementation ---------------------

    @Override
    public int[] executeBatch() throws SQLException {

        // Batch processing is only for input parameters, not output.

        if (currentParams.hasOutParameters()) {
            // Checked before delegating, so a statement with any registered output parameter never
            // reaches the base batch path and the caller receives error 6092 instead of partial
            // batch results.
            throw exceptions.createException(6092);
        }
        // With only input parameters registered, the base batch implementation runs unchanged.
        return super.executeBatch();
    }

    /**
     * Passes true to reset, whereas beginExecution passes false; the two calls share one reset
     * method and the flag is what tells a caller-requested clear apart from the reset done at each
     * execution.
     */
    @Override
    public void clearParameters() throws SQLException {

        // Both the parameter-set reset and the base clear run under one lock acquisition, so no
        // getter can run between them and observe a half-cleared set.
        synchronized (lock) {
            currentParams.reset(true);
            super.clearParameters();
        }
    }

    /**
     * Runs at the start of each execution. The parameter set is reset with false first and only
     * then does the base class begin its own execution steps.
     */
    @Override
    void beginExecution() throws SQLException {

        currentParams.reset(false);
        super.beginExecution();
    }

    // -------------------------- Parameters -----------------------------

    // Get the array corresponding to a parameter.

    @Override
    public Array getArray(int index) throws SQLException {
        synchronized (lock) {
            // The guard used throughout this class. Testing protocol for null before reading its
            // status relies on short-circuit evaluation, so the status read never dereferences
            // null; any of the three conditions raises error 6009 before a slot is touched.
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            // findParameter may drain and skip pending results to resolve the slot, so calling a
            // getter can move the statement past results the caller has not read yet.
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // The slot's own sqlType is handed back to its array conversion together with this
            // statement; a null slot yields null and leaves lastWasNull true for wasNull.
            return (lastWasNull) ? null : slot.getArray(slot.sqlType, this);
        }
    }

    // Get the big decimal corresponding to a parameter.

    @Override
    public BigDecimal getBigDecimal(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // A null slot returns null rather than a zero BigDecimal; otherwise the slot converts
            // its stored value and reports any conversion error through the shared exceptions
            // factory.
            return (lastWasNull) ? null : slot.getBigDecimal(exceptions);
        }
    }

    // Get the big decimal corresponding to a parameter.

  /* Deprecated. Use getBigDecimal(int index) */
    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // The caller's scale is applied by getScaledBigDecimal at read time, independent of
            // any scale given at registration; null handling matches getBigDecimal(int).
            return (lastWasNull) ? null : slot.getScaledBigDecimal(scale, exceptions);
        }
    }

    // Get the blob corresponding to a parameter.

    @Override
    public Blob getBlob(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            // Only slots typed BLOB, or LONGVARBINARY when the protocol has LOB conversion
            // enabled, are accepted; anything else fails with 6008. The type check runs before the
            // null test, so a wrongly typed null parameter still fails, and in that case
            // lastWasNull keeps its earlier value.
            if (slot.sqlType != Types.BLOB
                    && !(slot.sqlType == Types.LONGVARBINARY && connection.protocol.lobConversionEnabled())) {
                throw exceptions.createException(6008);
            }
            lastWasNull = slot.isNull();
            // A Blob object is only built for a non-null slot, using the connection and the
            // exceptions factory.
            return (lastWasNull) ? null : slot.getBlob(connection, exceptions);
        }
    }

    // Get the boolean corresponding to a parameter.

    @Override
    public boolean getBoolean(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // SQL NULL reads as false here; only wasNull tells it apart from a stored false.
            return (lastWasNull) ? false : slot.getBoolean(exceptions);
        }
    }

    // Get the byte corresponding to a parameter.

    @Override
    public byte getByte(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // Null becomes 0, as in getShort, getInt, getLong, getFloat and getDouble; callers
            // must check wasNull to separate it from a stored zero.
            return (lastWasNull) ? 0 : slot.getByte(exceptions);
        }
    }

    // Get the bytes corresponding to a parameter.

    @Override
    public byte[] getBytes(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // The slot chooses a codec from the connection's codec and converts with -1 as the
            // length argument; a null slot skips codec selection entirely.
            return (lastWasNull) ? null
                    : slot.getBytes(-1, slot.selectCodec(connection.getCodec()), exceptions);
        }
    }

    // Get the clob corresponding to a parameter.

    @Override
    public Clob getClob(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            // Accepted slot types are CLOB, -10, NCLOB, and LONGVARCHAR or LONGNVARCHAR when LOB
            // conversion is on. For example a slot registered as VARCHAR fails with 6008 whatever
            // the protocol setting, while a LONGVARCHAR slot passes only with conversion enabled.
            if (slot.sqlType != Types.CLOB
                    && slot.sqlType != -10
                    && slot.sqlType != Types.NCLOB
                    && !((slot.sqlType == Types.LONGVARCHAR
                    || slot.sqlType == Types.LONGNVARCHAR)
                    && connection.protocol.lobConversionEnabled())) {
                throw exceptions.createException(6008);
            }
            lastWasNull = slot.isNull();
            // As in getBlob, the type test precedes the null test, so lastWasNull is only updated
            // once the type has been accepted.
            return (lastWasNull) ? null : slot.getClob(connection, exceptions);
        }
    }

    // Get the date corresponding to a parameter.

    @Override
    public Date getDate(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // No caller calendar is involved; getDate(exceptions) performs the slot's plain
            // conversion.
            return (lastWasNull) ? null : slot.getDate(exceptions);
        }
    }

    // Get the date corresponding to a parameter.

    @Override
    public Date getDate(int index, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // The calendar is passed to getDateInCalendar and is not read at all when the
            // parameter is null.
            return (lastWasNull) ? null : slot.getDateInCalendar(cal, exceptions);
        }
    }

    // Get the double corresponding to a parameter.

    @Override
    public double getDouble(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // Null yields 0.0, so a stored zero and SQL NULL differ only through wasNull.
            return (lastWasNull) ? 0 : slot.getDouble(exceptions);
        }
    }

    // Get the float corresponding to a parameter.

    @Override
    public float getFloat(int i) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(i);
            lastWasNull = slot.isNull();
            // Same pattern as getDouble, with the float conversion done by the slot.
            return (lastWasNull) ? 0 : slot.getFloat(exceptions);
        }
    }

    // Get the int corresponding to a parameter.

    @Override
    public int getInt(int i) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(i);
            lastWasNull = slot.isNull();
            // Narrowing or range problems, if any, are left to the slot's getInt, which reports
            // through the exceptions factory.
            return (lastWasNull) ? 0 : slot.getInt(exceptions);
        }
    }

    // Get the long corresponding to a parameter.

    @Override
    public long getLong(int i) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(i);
            lastWasNull = slot.isNull();
            // Null yields 0L; the conversion itself belongs to the slot.
            return (lastWasNull) ? 0 : slot.getLong(exceptions);
        }
    }

    // Get the object corresponding to a parameter.

    @Override
    public Object getObject(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                // The guard here precedes slot lookup, so no results are drained when the
                // statement cannot be used.
                throw exceptions.createException(6009);
            }
            Object result;
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            if (lastWasNull) {
                return null;
            }
            // Branch order matters: null is tested first, then SQLXML and NCLOB slots are wrapped
            // straight from the raw value, then slot type -11 is parsed as JSON, and only the
            // remaining types are mapped through toInternalType.
            if (slot.sqlType == Types.SQLXML) {
                return ValueConversions.toSQLXML(slot.getValue(), connection, exceptions);
            }
            if (slot.sqlType == Types.NCLOB) {
                return ValueConversions.toNClob(slot.getValue(), connection, exceptions);
            }
            if (slot.sqlType == -11) {
                // JSON parsing works on the text returned by getString(-1), so the result is
                // whatever parseJson builds from that string.
                return ValueConversions.parseJson(slot.getString(-1, exceptions));
            } else {
                // The slot's JDBC type is mapped to the driver's internal type code; internal type
                // 99 is the only one that can take the cursor path below.
                int type = BaseData.toInternalType(slot.sqlType);
                if (type == 99) {
                    // Result sets and cursor indexes both come from DriverContext rather than this
                    // statement's own result chain, and they are matched to each other by array
                    // position.
                    AbstractResultSet[] results = DriverContext.getResultSets();
                    int[] values = DriverContext.getCursorIndexes();
                    if (values != null) {
                        // Every cursor position is compared.
                        int idx = -1;
                        // The lookup gives idx the position of this parameter among the cursor
                        // indexes. An index that matches none leaves idx at -1, and
                        // results[-1] would fail with an index error rather than a driver
                        // exception. The cursor is built only when getCursorIndexes returns
                        // non-null; otherwise the slot value is converted in the usual way.
                        for (int i = 0; i < values.length; i++) {
                            // Parameter indexes are 1-based and cursor indexes 0-based: for index
                            // 3 and cursor indexes {0, 2}, 3 - 1 equals values[1], so idx becomes
                            // 1.
                            if (index - 1 == values[i]) {
                                idx = i;
                                break;
                            }
                        }
                        // The column list and the result set are both taken at position idx, so
                        // getColumns and getResultSets must list cursors in the same order for the
                        // cursor to pair the right columns with the right rows.
                        ColumnList list = DriverContext.getColumns(idx);
                        return BaseDriverFactory.classCreator.createCursor(this, list, results[idx]);

                    }
                }
                // Every non-cursor type reaches here, with -1 passed as the length argument and
                // the connection for any object the conversion must build.
                result = slot.getObject(type, -1, connection, exceptions);
            }
            // result is assigned only on the path above; each earlier branch returns directly.
            return result;
        }
    }

    // Get the object corresponding to a parameter.

    @Override
    public Object getObject(int i, Map map) throws SQLException {
        synchronized (lock) {
            // The type map is ignored and the call forwards to getObject(int); Java monitors are
            // re-entrant, so taking the lock again inside is allowed.
            return getObject(i);
        }
    }

    // Get the ref corresponding to a parameter.

    @Override
    public Ref getRef(int i) throws SQLException {
        synchronized (lock) {
            // Always fails with 6003 naming the method; the lock is taken but no guard runs, so
            // this error is reported even in state 4.
            throw exceptions.createExceptionWithArgs(
                    6003, new String[]{"CallableStatement.getRef"});
        }
    }

    // Get the short corresponding to a parameter.

    @Override
    public short getShort(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // Null yields 0 as a short; the slot performs the conversion.
            return (lastWasNull) ? 0 : slot.getShort(exceptions);
        }
    }

    // Get the string corresponding to a parameter.

    @Override
    public String getString(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            // The lookup runs before the -100008 test, so an unknown index fails with 6010 even
            // for cursor reads.
            ParameterSlot slot = findParameter(index);
            // A slot of type -100008 returns the cursor's text form through the same cursor
            // lookup as getObject. lastWasNull is not updated on this path, so wasNull still
            // reports the earlier read.
            if (slot.sqlType == -100008) {
                AbstractResultSet[] results = DriverContext.getResultSets();
                int[] values = DriverContext.getCursorIndexes();
                if (values != null) {
                    // Every cursor position is compared.
                    int idx = -1;
                    for (int i = 0; i < values.length; i++) {
                        // Same 1-based to 0-based match as in getObject: a parameter index of 1
                        // matches a cursor index of 0.
                        if (index - 1 == values[i]) {
                            idx = i;
                            break;
                        }
                    }
                    ColumnList list = DriverContext.getColumns(idx);
                    // A cursor object is created and only its toString result is returned; the
                    // cursor object itself is not stored by this statement.
                    return BaseDriverFactory.classCreator.createCursor(this, list, results[idx]).toString();
                }
            }
            // When DriverContext has no cursor indexes, a -100008 slot falls through to this
            // ordinary string conversion like any other type.
            lastWasNull = slot.isNull();
            return (lastWasNull) ? null : slot.getString(-1, exceptions);
        }
    }

    // Get the time corresponding to a parameter.

    @Override
    public Time getTime(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // Null slots return null; otherwise the slot's time conversion runs without a
            // calendar.
            return (lastWasNull) ? null : slot.getTime(exceptions);
        }
    }

    // Get the time corresponding to a parameter.

    @Override
    public Time getTime(int index, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // The calendar is only consulted for a non-null value.
            return (lastWasNull) ? null : slot.getTimeInCalendar(cal, exceptions);
        }
    }

    // Get the timestamp corresponding to a parameter.

    @Override
    public Timestamp getTimestamp(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // Plain conversion without a caller calendar; compare the Calendar overload below.
            return (lastWasNull) ? null : slot.getTimestamp(exceptions);
        }
    }

    // Get the timestamp corresponding to a parameter.

    @Override
    public Timestamp getTimestamp(int index, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // The caller's calendar is handed to the slot unchanged.
            return (lastWasNull) ? null : slot.getTimestampInCalendar(cal, exceptions);
        }
    }

    // ----------------------- Parameter Registry -----------------------

    // Register the given type for the output parameter.

    @Override
    public void registerOutParameter(int index, int type) throws SQLException {
        synchronized (lock) {
            // The type is remapped by mapSqlType before the guard, and it is the remapped type,
            // not the caller's, that checkResultSetSupport validates and the slot stores.
            type = mapSqlType(type);
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            checkResultSetSupport(type);
            // Each call builds a fresh slot with scale -1 and registers it under mode 2, the mode
            // findParameter searches first.
            ParameterSlot slot = new ParameterSlot(type, -1, connection);
            currentParams.register(index, 2, slot);
        }
    }

    // Register the given type for the output parameter.

    @Override
    public void registerOutParameter(int index, int type, int scale)
            throws SQLException {
        synchronized (lock) {
            type = mapSqlType(type);
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            checkResultSetSupport(type);
            // Identical to the two-argument form except that the caller's scale is stored in the
            // slot instead of -1.
            ParameterSlot slot = new ParameterSlot(type, scale, connection);
            currentParams.register(
                    index, 2, slot);
        }
    }

    // Register the given type for the output parameter.

    @Override
    public void registerOutParameter(int index, int type, String typeName)
            throws SQLException {
        synchronized (lock) {
            type = mapSqlType(type);
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            checkResultSetSupport(type);

            ParameterSlot slot = new ParameterSlot(type, -1, connection);
            currentParams.register(
                    index, 2, slot);
            // typeName is assigned only after registration, on the slot created just above, so
            // neither mapSqlType nor checkResultSetSupport sees it.
            slot.typeName = typeName;
        }
    }

    // Test if last parameter was null or not.

    @Override
    public boolean wasNull() throws SQLException {
        // Under the guard conditions this throws 6009 instead of answering.
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            // Reflects the most recent getter that got as far as reading its slot; a getter that
            // threw before that point leaves the earlier value in place.
            return lastWasNull;
        }
    }

    // -----------------------  Functions -------------------------------

    // Finds parameter structure given the index of parameter.

    ParameterSlot findParameter(int indexParam) throws SQLException {
        // The parameter has to be input or output parameter.

        ParameterSlot slot = currentParams.find(indexParam, 2);

        // Output registrations (mode 2) take precedence; an index that was only set as an input
        // (mode 1) is found by this second lookup, so getters can also read back input values.
        if (slot == null) {
            slot = currentParams.find(indexParam, 1);
        }

        // Neither registration exists, so the index is rejected with 6010 and SQLState 07009.
        if (slot == null) {
            throw exceptions.createExceptionWithState(
                    6010, "07009");
        }

        // Output values may only be available after the remaining
        // results have been read.

        if (!slot.isResolved()) {

            // Dump remaining info from cache

            DriverContext.drainResults();

            // Draining may already have filled the slot; only when it has not are the remaining
            // results closed and skipped.
            if (!slot.isResolved()) {
                // Dump any remaining error conditions

                closeResults(3, true);
                // Loops until currentResultType is 1, adding warning 6084 for each result of type
                // 3 and 6083 for any other type. For example a sequence of types 3, 2, 1 adds 6084
                // then 6083 and stops, so the skipped results leave a trace in the warning chain.
                while (currentResultType != 1) {
                    if (currentResultType == 3) {
                        warnings.add(
                                6084);
                    } else {
                        warnings.add(
                                6083);
                    }
                    advanceResult();
                }

                // Still no output value: fall back to the input parameter

                if (!slot.isResolved()) {
                    // outSlot holds the mode-1 slot for the same index; when it exists it is
                    // returned in place of the unresolved slot, otherwise the read fails with
                    // 6025.
                    ParameterSlot outSlot = currentParams.find(indexParam, 1);
                    if (outSlot == null) {
                        throw exceptions.createException(6025);
                    } else {
                        slot = outSlot;
                    }
                }
            }
        }
        // A fallback mode-1 slot is returned without a further isResolved check.
        return slot;
    }

    // Finds parameter structure given the name.

    ParameterSlot findParameterByName(String name) throws SQLException {

        // Only named output registrations (mode 2) are searched; with no input fallback, a name
        // that was only bound through a setter fails here with 6010 and SQLState 07009.
        ParameterSlot slot =
                currentParams.findNamed(name, 2);
        if (slot == null) {
            throw exceptions.createExceptionWithState(
                    6010, "07009");
        }

        // Output values may only be available after the remaining
        // results have been read.

        if (!slot.isResolved()) {

            // Dump all cached info from results

            DriverContext.drainResults();

            // As in findParameter, a slot filled by draining skips the result-closing loop.
            if (!slot.isResolved()) {
                // Dump any remaining error conditions.

                closeResults(3, true);
                // Same warning codes as findParameter: 6084 for each type-3 result, 6083 for any
                // other, until type 1 is current.
                while (currentResultType != 1) {
                    if (currentResultType == 3) {
                        warnings.add(
                                6084);
                    } else {
                        warnings.add(
                                6083);
                    }
                    advanceResult();
                }

                // A named output parameter still unresolved after all results are consumed is an
                // error (6025) rather than a fallback.
                if (!slot.isResolved()) {
                    throw exceptions.createException(6025);
                }
            }
        }
        return slot;
    }

    // Register out parameter by name and type

    @Override
    public void registerOutParameter(String name, int type) throws SQLException {
        synchronized (lock) {
            // Named registration checks named-parameter support before remapping the type or
            // applying the guard, the reverse of the named setters; on a connection without
            // support this reports 6003 even in state 4.
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.registerOutParameter"});
            }

            type = mapSqlType(type);

            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }

            checkResultSetSupport(type);

            ParameterSlot slot = new ParameterSlot(type, -1, connection);
            // Stored by name under mode 2, which is exactly what findParameterByName searches, so
            // named getters only find parameters registered through these overloads.
            currentParams.registerNamed(
                    name, 2, slot);
        }
    }

    // Register out parameter by name, type and scale

    @Override
    public void registerOutParameter(String name, int type, int scale)
            throws SQLException {
        synchronized (lock) {
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.registerOutParameter"});
            }

            type = mapSqlType(type);

            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            checkResultSetSupport(type);

            // The caller's scale is stored instead of -1; otherwise this matches the two-argument
            // named form.
            ParameterSlot slot = new ParameterSlot(type, scale, connection);
            currentParams.registerNamed(
                    name, 2, slot);
        }
    }

    // Register out parameter by name, type and typeName

    @Override
    public void registerOutParameter(String name, int type, String typeName)
            throws SQLException {
        synchronized (lock) {
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.registerOutParameter"});
            }

            type = mapSqlType(type);

            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            checkResultSetSupport(type);

            ParameterSlot slot = new ParameterSlot(type, -1, connection);
            currentParams.registerNamed(
                    name, 2, slot);
            // As in the index form, typeName is set only after registration on the newly created
            // slot.
            slot.typeName = typeName;
        }
    }

    // Set the value of a parameter by name.

    @Override
    public void setURL(String name, URL url) throws SQLException {
        // Fails with 6003 every time, without taking the lock or applying the guard.
        throw exceptions.createExceptionWithArgs(
                6003,
                new String[]{"CallableStatement.setURL"});
    }

    // Set the value of a parameter by name to a null value.

    @Override
    public void setNull(String name, int type) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setNull"});
            }
            // The internal type comes from toInternalType(type) while the caller's type is kept as
            // the JDBC type; unlike the registration methods, type is not passed through
            // mapSqlType first.
            bindParameter(name, null, BaseData.toInternalType(type), type, -1);
        }
    }

    // Set the value of a parameter by name to a boolean value.

    @Override
    public void setBoolean(String name, boolean val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setBoolean"});
            }
            // The primitive named setters bypass bindParameter: they fetch the slot, compare its
            // current type with the target and store through the slot's typed setter. Because the
            // comparison runs before sqlType is overwritten, setting the same parameter twice as a
            // boolean raises typesChanged only on the first call.
            ParameterSlot slot = currentParams.getNamed(name);
            if (slot.sqlType != Types.BIT) {
                currentParams.typesChanged = true;
            }
            slot.setBoolean(val);
            // checkResultSetSupport is not called on this path, unlike bindParameter; the type is
            // written after the value.
            slot.sqlType = Types.BIT;
        }
    }

    // Set the value of a parameter by name to a byte value.

    @Override
    public void setByte(String name, byte val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setByte"});
            }
            // getNamed supplies the slot for the name; as with setBoolean, the type comparison
            // must come before the assignment below.
            ParameterSlot slot = currentParams.getNamed(name);
            if (slot.sqlType != Types.TINYINT) {
                currentParams.typesChanged = true;
            }
            slot.setByte(val);
            // A byte is recorded as TINYINT, so a later setInt on the same name raises
            // typesChanged.
            slot.sqlType = Types.TINYINT;
        }
    }

    // Set the value of a parameter by name to a short value.

    @Override
    public void setShort(String name, short val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setShort"});
            }
            // Same direct-slot pattern as setByte, with SMALLINT as the target type.
            ParameterSlot slot = currentParams.getNamed(name);
            if (slot.sqlType != Types.SMALLINT) {
                currentParams.typesChanged = true;
            }
            slot.setShort(val);
            // Recording SMALLINT after the value keeps the comparison above meaningful on the next
            // call.
            slot.sqlType = Types.SMALLINT;
        }
    }

    // Set the value of a parameter by name to an int value.

    @Override
    public void setInt(String name, int val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setInt"});
            }
            // A slot last set as TINYINT or SMALLINT still counts as a type change when set as
            // INTEGER.
            ParameterSlot slot = currentParams.getNamed(name);
            if (slot.sqlType != Types.INTEGER) {
                currentParams.typesChanged = true;
            }
            slot.setInt(val);
            // sqlType becomes INTEGER only after setInt has stored the value.
            slot.sqlType = Types.INTEGER;
        }
    }

    // Set the value of a parameter by name to a long value.

    @Override
    public void setLong(String name, long val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setLong"});
            }
            // Same pattern, with BIGINT as the target type.
            ParameterSlot slot = currentParams.getNamed(name);
            if (slot.sqlType != Types.BIGINT) {
                currentParams.typesChanged = true;
            }
            slot.setLong(val);
            // BIGINT is written last so the next setter compares against it.
            slot.sqlType = Types.BIGINT;
        }
    }

    // Set the value of a parameter by name to a float value.

    @Override
    public void setFloat(String name, float val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setFloat"});
            }
            // A float is recorded as REAL, not FLOAT, so switching between setFloat and setDouble
            // on one name raises typesChanged each time.
            ParameterSlot slot = currentParams.getNamed(name);
            if (slot.sqlType != Types.REAL) {
                currentParams.typesChanged = true;
            }
            slot.setFloat(val);
            // REAL is written after the value.
            slot.sqlType = Types.REAL;
        }
    }

    // Set the value of a parameter by name to a double value.

    @Override
    public void setDouble(String name, double val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setDouble"});
            }
            // Same direct-slot pattern with DOUBLE as the target type.
            ParameterSlot slot = currentParams.getNamed(name);
            if (slot.sqlType != Types.DOUBLE) {
                currentParams.typesChanged = true;
            }
            slot.setDouble(val);
            // DOUBLE is written last so the next setter compares against it.
            slot.sqlType = Types.DOUBLE;
        }
    }

    // Set the value of a parameter by name to a big decimal value.

    @Override
    public void setBigDecimal(String name, BigDecimal val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setBigDecimal"});
            }
            // Bound with internal type 8 and JDBC type 2 (Types.NUMERIC) with scale -1, so the
            // rescaling branch of bindParameter is skipped and the value is stored as given.
            bindParameter(name, val, 8, 2, -1);
        }
    }

    // Set the value of a parameter by name to a string value.

    @Override
    public void setString(String name, String val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setString"});
            }
            // Internal type 10 with JDBC type 12 (Types.VARCHAR); a null string is bound as a null
            // of those types.
            bindParameter(name, val, 10, 12, -1);
        }
    }

    // Set the value of a parameter by name to a byte array value.

    @Override
    public void setBytes(String name, byte[] val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setBytes"});
            }
            // Internal type 2 with JDBC type -3 (Types.VARBINARY).
            bindParameter(name, val, 2, -3, -1);
        }
    }

    // Set the value of a parameter by name to a date value.

    @Override
    public void setDate(String name, Date val) throws SQLException {
        // java.util.Date.clone returns a copy, taken before the lock, so later changes to the
        // caller's Date cannot alter the bound value; a null date passes through unchanged.
        if (val != null) {
            val = (Date) (val.clone());
        }

        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setDate"});
            }
            // Internal type 11 with JDBC type 91 (Types.DATE).
            bindParameter(name, val, 11, 91, -1);
        }
    }

    // Set the value of a parameter by name to a time value.

    @Override
    public void setTime(String name, Time val) throws SQLException {
        // Same copy-before-lock step as setDate, for the Time value.
        if (val != null) {
            val = (Time) (val.clone());
        }

        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setTime"});
            }
            // Internal type 12 with JDBC type 92 (Types.TIME).
            bindParameter(name, val, 12, 92, -1);
        }
    }

    // Set the value of a parameter by name to a time value,
    // adjusted with the given calendar.

    @Override
    public void setTime(String name, Time val, Calendar cal)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setTime"});
            }
            // The time is first adjusted with the calendar by BaseData.adjustTime (third argument
            // true) and the adjusted value is bound; unlike setTime without a calendar, the
            // caller's object is not cloned here.
            bindParameter(name, BaseData.adjustTime(val, cal, true), 12, 92, -1);
        }
    }

    // Set the value of a parameter by name to a timestamp value.

    @Override
    public void setTimestamp(String name, Timestamp val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setTimestamp"});
            }
            // A null timestamp is bound as-is; a non-null one is wrapped in a DateTimeValue with
            // no calendar. Both use internal type 13 with JDBC type 93 (Types.TIMESTAMP).
            if (val == null) {
                bindParameter(name, null, 13, 93, -1);
            } else {
                bindParameter(name,
                        new DateTimeValue(val, null),
                        13, 93, -1);
            }
        }
    }

    // Set the value of a parameter by name to a timestamp value,
    // adjusted with the given calendar.

    @Override
    public void setTimestamp(String name, Timestamp val, Calendar cal)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setTimestamp"});
            }
            if (val == null) {
                bindParameter(name, null, 13, 93, -1);
            } else {
                // The caller's calendar travels inside the DateTimeValue rather than being applied
                // here.
                bindParameter(name, new DateTimeValue(val, cal), 13, 93, -1);
            }
        }
    }

    // Set the value of a parameter by name to an ascii stream value.

    @Override
    public void setAsciiStream(String name, InputStream val, int len)
            throws SQLException {
        synchronized (lock) {
            // The int length widens to long and the long overload performs the guard and the
            // named-parameter check; the lock is simply re-entered there.
            setAsciiStream(name, val, (long) len);
        }
    }

    // Set the value of a parameter by name to a binary stream value.

    @Override
    public void setBinaryStream(String name, InputStream val, int len)
            throws SQLException {
        synchronized (lock) {
            // Same widening delegation as setAsciiStream, to the long binary overload.
            setBinaryStream(name, val, (long) len);
        }
    }

    // Bind the given value.

    protected final void bindParameter(String name, Object value,
                                       int type, int jdbcType, int scale)
            throws SQLException {
        // objValue starts as the caller's value and is replaced only by the rescaling branch
        // below.
        Object objValue = value;

        // Callers in this class call this while holding the lock and after their own guard and
        // named-parameter checks; the JDBC type is validated here, before any slot changes.
        checkResultSetSupport(jdbcType);

        // Is scale is specified and target type is a decimal one,
        // convert value to the given scale

        if ((scale != -1)
                && ((jdbcType == Types.DECIMAL) || (jdbcType == Types.NUMERIC))) {
            // Only a DECIMAL or NUMERIC target with an explicit scale is rescaled: the protocol
            // builds a value from the internal type and the caller's value, then rescales it. For
            // example setObject(name, new BigDecimal("1.2345"), Types.DECIMAL, 2) arrives with
            // scale 2, and the rescaled value replaces the original.
            objValue =
                    connection
                            .protocol
                            .createValue(type, DefaultTypeDescriptor.DEFAULT, value)
                            .rescale(scale, exceptions);

            // With modified value, we need to resugest the new type
            // with no scale

            type = 8;
            // The rescaled value is then recorded as internal type 8 with scale -1.
            scale = -1;
        }

        // The type comparison must precede the assignment so typesChanged reflects a real change:
        // a slot last bound as VARCHAR and now bound as DATE raises it, while a repeated DATE bind
        // does not.
        ParameterSlot slot = currentParams.getNamed(name);
        if (slot.sqlType != jdbcType) {
            slot.sqlType = jdbcType;
            currentParams.typesChanged = true;
        }

        // Value and scale are written last, so the slot ends up holding type, value and scale from
        // this one call.
        slot.setValue(type, objValue);
        slot.scale = scale;
    }

    // Set the value of a parameter by name to an object value.

    @Override
    public void setObject(String name, Object value, int type, int scale)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setObject"});
            }
            // The type is remapped first, but the branches below test the value's class, so an
            // NClob or SQLXML value is routed by its class whatever type was requested.
            type = mapSqlType(type);

            if (value instanceof NClob) {
                // Only an NClobProxy owned by this same connection (compared by identity) is bound
                // directly as internal type 20; any other NClob is streamed through
                // setNCharacterStream.
                if ((value instanceof NClobProxy)
                        && (((NClobProxy) value).connection == connection)) {
                    bindParameter(name, value, 20, type, -1);
                } else {
                    // The length is cast to int and then widened back to long by overload
                    // resolution; a length above Integer.MAX_VALUE keeps only its low 32 bits, so
                    // 3000000000 becomes -1294967296.
                    setNCharacterStream(name,
                            ((NClob) value).getCharacterStream(),
                            (int) ((NClob) value).length());
                }
            } else if (value instanceof SQLXML) {
                Reader reader = null;
                if (value instanceof SQLXMLProxy) {
                    reader = ((SQLXMLProxy) value).getReader();
                } else {
                    reader = ((SQLXML) value).getCharacterStream();
                }
                // Whichever reader was obtained is wrapped in a TrackedReader with length -1 and
                // opened before binding; the caller's scale is passed on but only affects DECIMAL
                // or NUMERIC targets.
                TrackedReader streamReader = new TrackedReader(reader, -1, connection, exceptions);
                streamReader.open();
                bindParameter(name, streamReader, 18, type, scale);
            } else {
                // Get the java base type.

                int sourceType = BaseData.resolveType(value, type);
                // resolveType combines the value's class with the requested type; 0 means no
                // mapping and is reported here as 6069, while the other two setObject overloads
                // report 6033.
                if (sourceType == 0) {
                    throw exceptions.createException(6069);
                }

                // Internal type 20 values that are not this connection's own ClobImpl are
                // streamed, with an AbstractClob first wrapped in a ClobImpl. The blob branch
                // below streams any blob not owned by this connection without the BlobValue
                // wrapping the other two overloads apply.
                if (sourceType == 20
                        && !((value instanceof ClobImpl)
                        && (((ClobImpl) value).connection == connection))) {
                    // Convert if not internal clob

                    if (value instanceof AbstractClob) {
                        value = new ClobImpl((AbstractClob) value, connection, exceptions);
                    }

                    // isNationalCharType(type) selects the N stream setter, which binds as
                    // LONGNVARCHAR (-16), or the plain one, which binds as LONGVARCHAR (-1).
                    if (isNationalCharType(type)) {
                        setNCharacterStream(name,
                                ((Clob) value).getCharacterStream(),
                                (int) ((Clob) value).length());
                    } else {
                        setCharacterStream(name,
                                ((Clob) value).getCharacterStream(),
                                (int) ((Clob) value).length());
                    }
                } else if (sourceType == 19
                        && !((value instanceof BaseBlob)
                        && (((BaseBlob) value).connection == connection))) {
                    // Convert if not internal blob

                    setBinaryStream(name,
                            ((Blob) value).getBinaryStream(),
                            (int) ((Blob) value).length());
                } else {

                    // A timestamp (internal type 13) is wrapped in a DateTimeValue with no
                    // calendar; every other value goes through wrapStream with the caller's scale
                    // before the final bind.
                    if (sourceType == 13) {

                        // A timestamp is to be stored

                        if (value != null) {
                            value = new DateTimeValue((Timestamp) value, null);
                        }
                    } else {
                        value = wrapStream(value, scale);
                    }

                    // Set the parameter and target type

                    bindParameter(name, value, sourceType, type, scale);
                }
            }
        }
    }

    // Set the value of a parameter by name to an object value.

    @Override
    public void setObject(String name, Object value, int type)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setObject"});
            }

            // Remapped before use, as in the four-argument overload; here no scale is involved
            // anywhere.
            type = mapSqlType(type);

            if (value instanceof NClob) {
                if ((value instanceof NClobProxy)
                        && (((NClobProxy) value).connection == connection)) {
                    // A same-connection NClobProxy is bound directly as internal type 20 with the
                    // requested type.
                    bindParameter(name, value, 20, type, -1);
                } else {
                    setNCharacterStream(name,
                            ((NClob) value).getCharacterStream(),
                            (int) ((NClob) value).length());
                }
            } else if (value instanceof SQLXML) {
                Reader reader = null;
                if (value instanceof SQLXMLProxy) {
                    reader = ((SQLXMLProxy) value).getReader();
                } else {
                    reader = ((SQLXML) value).getCharacterStream();
                }
                // A null reader from the SQLXML leaves streamReader null, so a null value is bound
                // rather than a wrapper around a null reader; the other two setObject overloads
                // wrap the reader without this check.
                TrackedReader streamReader = null;
                if (reader != null) {
                    streamReader = new TrackedReader(reader, -1, connection, exceptions);
                    streamReader.open();
                }
                bindParameter(name, streamReader, 18, type, -1);
            } else {

                // Get the java base type.

                int sourceType = BaseData.resolveType(value, type);
                // Unmappable values are reported as 6033 in this overload.
                if (sourceType == 0) {
                    throw exceptions.createException(6033);
                }

                if (sourceType == 20
                        && !((value instanceof ClobImpl)
                        && (((ClobImpl) value).connection == connection))) {
                    // Convert if not an internal clob

                    if (value instanceof AbstractClob) {
                        value = new ClobImpl((AbstractClob) value, connection, exceptions);
                    }

                    // National or plain character streaming is chosen from the requested type, as
                    // in the four-argument overload.
                    if (isNationalCharType(type)) {
                        setNCharacterStream(name,
                                ((Clob) value).getCharacterStream(),
                                (int) ((Clob) value).length());
                    } else {
                        setCharacterStream(name,
                                ((Clob) value).getCharacterStream(),
                                (int) ((Clob) value).length());
                    }
                } else if (sourceType == 19
                        && !((value instanceof BaseBlob)
                        && (((BaseBlob) value).connection == connection))) {
                    // Convert if not an internal blob

                    if (value instanceof BlobValue) {
                        // A BlobValue is wrapped in a BaseBlob so its stream and length can be
                        // read through the Blob interface before streaming.
                        value = new BaseBlob((BlobValue) value, connection, exceptions);
                    }

                    setBinaryStream(name,
                            ((Blob) value).getBinaryStream(),
                            (int) ((Blob) value).length());
                } else {

                    if (sourceType == 13) {

                        // A timestamp is to be stored

                        if (value != null) {
                            value = new DateTimeValue((Timestamp) value, null);
                        }
                    } else {
                        // wrapStream gets -1L instead of a scale and the bind uses scale -1, so
                        // this overload never reaches the rescaling branch of bindParameter.
                        value = wrapStream(value, -1L);
                    }

                    // Set the parameter and target type

                    bindParameter(name, value, sourceType, type, -1);
                }
            }
        }
    }

    // Set the value of a parameter by name to an object value.

    @Override
    public void setObject(String name, Object value) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setObject"});
            }

            if (value instanceof NClob) {
                if ((value instanceof NClobProxy)
                        && (((NClobProxy) value).connection == connection)) {
                    // With no requested type the JDBC type is fixed: 2011 (Types.NCLOB) for a
                    // same-connection NClob proxy, and 2009 (Types.SQLXML) for the XML branch
                    // below.
                    bindParameter(name, value, 20, 2011, -1);
                } else {
                    setNCharacterStream(name,
                            ((NClob) value).getCharacterStream(),
                            (int) ((NClob) value).length());
                }
            } else if (value instanceof SQLXML) {
                Reader reader = null;
                if (value instanceof SQLXMLProxy) {
                    reader = ((SQLXMLProxy) value).getReader();
                } else {
                    reader = ((SQLXML) value).getCharacterStream();
                }
                // The reader is wrapped with length -1 and opened before binding, as in the
                // four-argument overload.
                TrackedReader streamReader = new TrackedReader(reader, -1, connection, exceptions);
                streamReader.open();
                bindParameter(name, streamReader, 18, 2009, -1);
            } else {

                // Get the java base type.

                int sourceType = BaseData.inferType(value);
                // inferType looks only at the value itself; 0 means its class has no mapping and
                // is reported as 6033.
                if (sourceType == 0) {
                    throw exceptions.createException(6033);
                }

                if (sourceType == 20
                        && !((value instanceof ClobImpl)
                        && (((ClobImpl) value).connection == connection))) {
                    // Convert if not an internal clob

                    if (value instanceof AbstractClob) {
                        value = new ClobImpl((AbstractClob) value, connection, exceptions);
                    }

                    // Without a requested type there is no national choice: a foreign clob always
                    // goes through setCharacterStream and is bound as LONGVARCHAR.
                    setCharacterStream(name,
                            ((Clob) value).getCharacterStream(),
                            (int) ((Clob) value).length());
                } else if (sourceType == 19
                        && !((value instanceof BaseBlob)
                        && (((BaseBlob) value).connection == connection))) {
                    // Convert if not internal blob

                    if (value instanceof BlobValue) {
                        value = new BaseBlob((BlobValue) value, connection, exceptions);
                    }

                    setBinaryStream(name,
                            ((Blob) value).getBinaryStream(),
                            (int) ((Blob) value).length());
                } else {
                    int type;

                    // Timestamps are wrapped in a DateTimeValue with no calendar; all other values
                    // go through wrapStream with -1L.
                    if (sourceType == 13) {
                        // A timestamp is to be stored

                        value = new DateTimeValue((Timestamp) value, null);
                    } else {
                        value = wrapStream(value, -1L);
                    }
                    // The JDBC type is derived from the internal type by TypeMapping, so the
                    // slot's sqlType follows the value's class; binding a value of a different
                    // class than before raises typesChanged.
                    type = TypeMapping.toJdbcType(sourceType);

                    // Set the parameter and target type

                    bindParameter(name, value, sourceType, type, -1);
                }
            }
        }
    }

    // Set the value of a parameter by name to a character stream.

    @Override
    public void setCharacterStream(String name, Reader val, int len)
            throws SQLException {
        synchronized (lock) {
            // The int length widens to long for the long overload, which performs the checks.
            setCharacterStream(name, val, (long) len);
        }
    }

    // Set the value of a parameter by name to a date value.

    @Override
    public void setDate(String name, Date val, Calendar cal)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setDate"});
            }
            if (val == null) {
                bindParameter(name, null, 13, 91, -1);
            } else {
                // Create a timestamp object from the date value
                Timestamp ts = new Timestamp(val.getTime());
                // The date's milliseconds become a Timestamp so the calendar can travel in a
                // DateTimeValue; it is stored with internal type 13 but JDBC type 91 (Types.DATE),
                // and a null date binds null with the same pair.
                bindParameter(name, new DateTimeValue(ts, cal), 13, 91, -1);
            }
        }
    }

    // Set the value of a parameter by name to a null value.

    @Override
    public void setNull(String name, int type, String typeName)
            throws SQLException {
        // typeName is dropped; setNull(name, type) takes the lock itself and performs all checks.
        setNull(name, type);
    }

    // Get the data for the given parameter as string.

    @Override
    public String getString(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getString"});
            }

            // Named reads resolve through findParameterByName, which only sees parameters
            // registered by name as outputs.
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            return (lastWasNull) ? null : slot.getString(-1, exceptions);
        }
    }

    // Get the data for the given parameter as boolean.

    @Override
    public boolean getBoolean(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getBoolean"});
            }

            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // SQL NULL reads as false; wasNull separates it from a stored false.
            return (lastWasNull) ? false : slot.getBoolean(exceptions);
        }
    }

    // Get the data for the given parameter as byte.

    @Override
    public byte getByte(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getByte"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Null yields 0 as with the index form.
            return (lastWasNull) ? 0 : slot.getByte(exceptions);
        }
    }

    // Get the data for the given parameter as short.

    @Override
    public short getShort(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getShort"});
            }

            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Same null-to-zero rule as the other primitive getters.
            return (lastWasNull) ? 0 : slot.getShort(exceptions);
        }
    }

    // Get the data for the given parameter as int.

    @Override
    public int getInt(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getInt"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // The slot converts the value; null yields 0.
            return (lastWasNull) ? 0 : slot.getInt(exceptions);
        }
    }

    // Get the data for the given parameter as long.

    @Override
    public long getLong(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getLong"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Null yields 0L.
            return (lastWasNull) ? 0 : slot.getLong(exceptions);
        }
    }

    // Get the data for the given parameter as float.

    @Override
    public float getFloat(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getFloat"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Null yields 0.0f.
            return (lastWasNull) ? 0 : slot.getFloat(exceptions);
        }
    }

    // Get the data for the given parameter as double.

    @Override
    public double getDouble(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getDouble"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Null yields 0.0.
            return (lastWasNull) ? 0 : slot.getDouble(exceptions);
        }
    }

    // Get the data for the given parameter as byte array.

    @Override
    public byte[] getBytes(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getBytes"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Codec choice and the -1 length argument match getBytes(int).
            return (lastWasNull) ? null
                    : slot.getBytes(-1, slot.selectCodec(connection.getCodec()), exceptions);
        }
    }

    // Get the data for the given parameter as date.

    @Override
    public Date getDate(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getDate"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Plain date conversion without a caller calendar.
            return (lastWasNull) ? null : slot.getDate(exceptions);
        }
    }

    // Get the data for the given parameter as time.

    @Override
    public Time getTime(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getTime"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Plain time conversion without a caller calendar.
            return (lastWasNull) ? null : slot.getTime(exceptions);
        }
    }

    // Get the data for the given parameter as timestamp.

    @Override
    public Timestamp getTimestamp(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getTimestamp"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Plain timestamp conversion without a caller calendar.
            return (lastWasNull) ? null : slot.getTimestamp(exceptions);
        }
    }

    // Get the data for the given parameter as object.

    @Override
    public Object getObject(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getObject"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            if (lastWasNull) {
                return null;
            }
            if (slot.sqlType == Types.SQLXML) {
                return ValueConversions.toSQLXML(slot.getValue(), connection, exceptions);
            }
            if (slot.sqlType == Types.NCLOB) {
                return ValueConversions.toNClob(slot.getValue(), connection, exceptions);
            } else {
                // Unlike getObject(int), this path has no JSON (-11) or cursor branch: after the
                // SQLXML and NCLOB checks every type goes through toInternalType and
                // slot.getObject.
                int type = BaseData.toInternalType(slot.sqlType);
                return slot.getObject(type, -1, connection, exceptions);
            }
        }
    }

    // Get the data for the given parameter as BigDecimal.

    @Override
    public BigDecimal getBigDecimal(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getBigDecimal"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Null yields null, matching getBigDecimal(int).
            return (lastWasNull) ? null : slot.getBigDecimal(exceptions);
        }
    }

    // Get the data for the given parameter as an object with the given
    // type map.

    @Override
    public Object getObject(String name, Map map) throws SQLException {
        synchronized (lock) {
            // The type map is ignored, as in the index form.
            return getObject(name);
        }
    }

    // Get the data for the given parameter as ref.

    @Override
    public Ref getRef(String name) throws SQLException {
        // Fails with 6003 without taking the lock or applying the guard.
        throw exceptions.createExceptionWithArgs(
                6003,
                new String[]{"CallableStatement.getRef"});
    }

    // Get the data for the given parameter as blob.

    @Override
    public Blob getBlob(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getBlob"});
            }
            ParameterSlot slot = findParameterByName(name);
            // Same accepted types as getBlob(int): BLOB, or LONGVARBINARY with LOB conversion
            // enabled.
            if (slot.sqlType != Types.BLOB
                    && !(slot.sqlType == Types.LONGVARBINARY && connection.protocol.lobConversionEnabled())) {
                throw exceptions.createException(6008);
            }
            lastWasNull = slot.isNull();
            return (lastWasNull) ? null : slot.getBlob(connection, exceptions);
        }
    }

    // Get the data for the given parameter as clob.

    @Override
    public Clob getClob(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getClob"});
            }
            ParameterSlot slot = findParameterByName(name);
            // Same accepted types as getClob(int), with the type test again ahead of the null
            // test.
            if (slot.sqlType != Types.CLOB
                    && slot.sqlType != -10
                    && slot.sqlType != Types.NCLOB
                    && !(((slot.sqlType == Types.LONGVARCHAR)
                    || (slot.sqlType == Types.LONGNVARCHAR))
                    && connection.protocol.lobConversionEnabled())) {
                throw exceptions.createException(6008);
            }
            lastWasNull = slot.isNull();
            return (lastWasNull) ? null : slot.getClob(connection, exceptions);
        }
    }

    // Get the data for the given parameter as array.

    @Override
    public Array getArray(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getArray"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // The slot's own sqlType drives the array conversion, as in getArray(int).
            return (lastWasNull) ? null : slot.getArray(slot.sqlType, this);
        }
    }

    // Get the data for the given parameter as date.

    @Override
    public Date getDate(String name, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getDate"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // The calendar is passed through only for a non-null value.
            return (lastWasNull) ? null : slot.getDateInCalendar(cal, exceptions);
        }
    }

    // Get the data for the given parameter as time.

    @Override
    public Time getTime(String name, Calendar cal) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getTime"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // As with getDate, the calendar is unused when the parameter is null.
            return (lastWasNull) ? null : slot.getTimeInCalendar(cal, exceptions);
        }
    }

    // Get the data for the given parameter as timestamp.

    @Override
    public Timestamp getTimestamp(String name, Calendar cal)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getTimestamp"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // The caller's calendar is handed to the slot unchanged.
            return (lastWasNull) ? null : slot.getTimestampInCalendar(cal, exceptions);
        }
    }

    // Get the data for the given parameter as URL.

    @Override
    public URL getURL(int index) throws SQLException {
        // URL reads are not supported by index or by name: 6003 is raised without taking the lock
        // or applying the guard.
        throw exceptions.createExceptionWithArgs(
                6003,
                new String[]{"CallableStatement.getURL"});
    }

    // Get the data for the given parameter as URL.

    @Override
    public URL getURL(String name) throws SQLException {
        throw exceptions.createExceptionWithArgs(
                6003,
                new String[]{"CallableStatement.getURL"});
    }

    // Get the data for the given parameter as character stream.

    @Override
    public Reader getCharacterStream(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // The slot builds a Reader with -1 as the length argument and the connection; null
            // slots give null.
            return (lastWasNull) ? null
                    : slot.getCharacterStream(-1, connection, exceptions);
        }
    }

    // Get the data for the given parameter as character stream.

    @Override
    public Reader getCharacterStream(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getCharacterStream"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Named form of the same reader path, after the named-parameter support check.
            return (lastWasNull) ? null
                    : slot.getCharacterStream(-1, connection, exceptions);
        }
    }

    // Get the data for the given parameter as unicode character stream.

    @Override
    public Reader getNCharacterStream(int index) throws SQLException {
        synchronized (lock) {
            // The national variant reuses the plain reader path, so no separate national type
            // check is made.
            return getCharacterStream(index);
        }
    }

    // Get the data for the given parameter as unicode character stream.

    @Override
    public Reader getNCharacterStream(String name) throws SQLException {
        synchronized (lock) {
            return getCharacterStream(name);
        }
    }

    // Get the data for the given parameter as a unicode string.

    @Override
    public String getNString(int index) throws SQLException {
        synchronized (lock) {
            // Reuses getString(int), including its cursor handling for slot type -100008.
            return getString(index);
        }
    }

    // Get the data for the given parameter as a unicode string.

    @Override
    public String getNString(String name) throws SQLException {
        synchronized (lock) {
            // Reuses getString(String), which has no cursor branch.
            return getString(name);
        }
    }

    // Set the value of a parameter by name to an ascii stream value.

    @Override
    public void setAsciiStream(String name, InputStream val)
            throws SQLException {
        synchronized (lock) {
            // The no-length overloads in this class all pass -1L as the length.
            setAsciiStream(name, val, -1L);
        }
    }

    // Variant of previous method with specified number of characters to read.

    @Override
    public void setAsciiStream(String name, InputStream val, long len)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setAsciiStream"});
            }
            if (val != null) {
                // A non-null stream is wrapped in a TrackedInputStream carrying the given length
                // and prepared before binding, as internal type 15 with Types.LONGVARCHAR (-1); a
                // null stream binds a null of the same types.
                TrackedInputStream input = new TrackedInputStream(val, len, connection, exceptions);
                input.prepare();
                bindParameter(name, input, 15, -1, -1);
            } else {
                bindParameter(name, null, 15, -1, -1);
            }
        }
    }

    // Set the value of a parameter by name to a binary stream value.

    @Override
    public void setBinaryStream(String name, InputStream val) throws SQLException {
        synchronized (lock) {
            // Delegates with -1L like the other no-length stream overloads.
            setBinaryStream(name, val, -1L);
        }
    }

    // Variant of previous method with specified number of bytes to read.

    @Override
    public void setBinaryStream(String name, InputStream val, long len)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setBinaryStream"});
            }
            if (val != null) {
                // Wrapped and prepared like the ASCII stream, but bound as internal type 14 with
                // Types.LONGVARBINARY (-4).
                TrackedInputStream input = new TrackedInputStream(val, len, connection, exceptions);
                input.prepare();
                bindParameter(name, input, 14, -4, -1);
            } else {
                bindParameter(
                        name, null, 14, -4, -1);
            }
        }
    }

    // Set the value of a parameter by name to a blob value.

    @Override
    public void setBlob(String name, Blob val) throws SQLException {
        synchronized (lock) {
            // val must be non-null, since its binary stream and length are read before delegation;
            // the long length goes straight to the long overload with no int narrowing.
            setBinaryStream(name, val.getBinaryStream(), val.length());
        }
    }

    // Set the value of a parameter by name to a blob value.

    @Override
    public void setBlob(String name, InputStream val) throws SQLException {
        synchronized (lock) {
            // A blob given as a stream is stored as a plain binary stream with no length.
            setBinaryStream(name, val, -1L);
        }
    }

    // Set the value of a parameter by name to a blob value.

    @Override
    public void setBlob(String name, InputStream val, long len)
            throws SQLException {
        synchronized (lock) {
            // Same as setBinaryStream with an explicit length.
            setBinaryStream(name, val, len);
        }
    }

    // Set the value of a parameter by name to a character stream value.

    @Override
    public void setCharacterStream(String name, Reader val) throws SQLException {
        synchronized (lock) {
            // Delegates with -1L for no length.
            setCharacterStream(name, val, -1L);
        }
    }

    // Set the value of a parameter by name to a character stream value.

    @Override
    public void setCharacterStream(String name, Reader val, long len)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setCharacterStream"});
            }
            if (val != null) {
                // A non-null reader is wrapped in a TrackedReader with the given length and opened
                // before binding as internal type 18 with Types.LONGVARCHAR (-1); a null reader
                // binds a null of those types.
                TrackedReader input = new TrackedReader(val, len, connection, exceptions);
                input.open();
                bindParameter(name, input, 18, -1, -1);
            } else {
                bindParameter(name, null, 18, -1, -1);
            }
        }
    }

    // Set the value of a parameter by name to a clob value.

    @Override
    public void setClob(String name, Clob val) throws SQLException {
        synchronized (lock) {
            // val must be non-null; its reader and long length pass straight to the long
            // character-stream overload.
            setCharacterStream(name, val.getCharacterStream(), val.length());
        }
    }

    // Set the value of a parameter by name to a clob value.

    @Override
    public void setClob(String name, Reader val) throws SQLException {
        synchronized (lock) {
            // A clob given as a reader is stored as a plain character stream with no length.
            setCharacterStream(name, val, -1L);
        }
    }

    // Set the value of a parameter by name to a clob value.

    @Override
    public void setClob(String name, Reader val, long len) throws SQLException {
        synchronized (lock) {
            // Same as setCharacterStream with an explicit length.
            setCharacterStream(name, val, len);
        }
    }

    // Set the value of a parameter by name to a unicode stream value.

    @Override
    public void setNCharacterStream(String name, Reader val) throws SQLException {
        synchronized (lock) {
            // Delegates with -1L for no length.
            setNCharacterStream(name, val, -1L);
        }
    }

    // Variant of previous method with specified number of characters to read.

    @Override
    public void setNCharacterStream(String name, Reader val, long len)
            throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setNCharacterStream"});
            }
            if (val != null) {
                // Same wrapping as setCharacterStream, but bound as internal type 18 with
                // Types.LONGNVARCHAR (-16).
                TrackedReader input = new TrackedReader(val, len, connection, exceptions);
                input.open();
                bindParameter(name, input, 18, -16, -1);
            } else {
                bindParameter(name, null, 18, -16, -1);
            }
        }
    }

    // Set the value of a parameter by name to a nclob value.

    @Override
    public void setNClob(String name, Reader val) throws SQLException {
        synchronized (lock) {
            // An NClob given as a reader is stored as a national character stream with no length.
            setNCharacterStream(name, val, -1L);
        }
    }

    // Set the value of a parameter by name to a nclob value.

    @Override
    public void setNClob(String name, Reader val, long len) throws SQLException {
        synchronized (lock) {
            // Same as setNCharacterStream with an explicit length.
            setNCharacterStream(name, val, len);
        }
    }

    // Set the value of a parameter by name to a unicode string.

    @Override
    public void setNString(String name, String val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setNString"});
            }
            // Internal type 10, as for setString, but with JDBC type -9 (Types.NVARCHAR), so
            // alternating setString and setNString on one name raises typesChanged each time.
            bindParameter(name, val, 10, -9, -1);
        }
    }

    // Get the data for the given parameter as nclob.

    @Override
    public NClob getNClob(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            // Accepts CLOB, NCLOB, and LONGVARCHAR or LONGNVARCHAR with LOB conversion enabled;
            // unlike getClob, slot type -10 is not in the list and fails with 6008.
            if (slot.sqlType != Types.CLOB
                    && slot.sqlType != Types.NCLOB
                    && !(slot.sqlType == Types.LONGVARCHAR && connection.protocol.lobConversionEnabled())
                    && !(slot.sqlType == Types.LONGNVARCHAR && connection.protocol.lobConversionEnabled())) {
                throw exceptions.createException(6008);
            }
            lastWasNull = slot.isNull();
            // The NClob is built by ValueConversions from the raw slot value, the same conversion
            // getObject uses for NCLOB slots.
            return (lastWasNull) ? null
                    : ValueConversions.toNClob(slot.getValue(), connection, exceptions);
        }
    }

    // Get the data for the given parameter as nclob.

    @Override
    public NClob getNClob(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getNClob"});
            }
            ParameterSlot slot = findParameterByName(name);
            if (slot.sqlType != Types.CLOB
                    && slot.sqlType != Types.NCLOB
                    && !(slot.sqlType == Types.LONGVARCHAR && connection.protocol.lobConversionEnabled())
                    && !(slot.sqlType == Types.LONGNVARCHAR && connection.protocol.lobConversionEnabled())) {
                throw exceptions.createException(6008);
            }
            lastWasNull = slot.isNull();
            // Named form with the same accepted types and conversion as getNClob(int).
            return (lastWasNull) ? null
                    : ValueConversions.toNClob(slot.getValue(), connection, exceptions);
        }
    }

    // Get the data for the given parameter as rowid.

    @Override
    public RowId getRowId(int index) throws SQLException {
        // RowId access is refused with 6137 rather than the 6003 used for getRef and getURL.
        throw exceptions.createExceptionWithArgs(
                6137,
                new String[]{"CallableStatement.getRowId(int parameterIndex)"});
    }

    // Get the data for the given parameter as rowid.

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        // Same 6137 refusal for the named form.
        throw exceptions.createExceptionWithArgs(
                6137,
                new String[]{"CallableStatement.getRowId(String parameterName)"});
    }

    // Get the data for the given parameter as SQLXML.

    @Override
    public SQLXML getSQLXML(int index) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            ParameterSlot slot = findParameter(index);
            lastWasNull = slot.isNull();
            // No slot type check is made here; whatever raw value the slot holds is converted by
            // ValueConversions.toSQLXML.
            return (lastWasNull) ? null
                    : ValueConversions.toSQLXML(slot.getValue(), connection, exceptions);
        }
    }

    // Get the data for the given parameter as an SQLXML.

    @Override
    public SQLXML getSQLXML(String name) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.getSQLXML"});
            }
            ParameterSlot slot = findParameterByName(name);
            lastWasNull = slot.isNull();
            // Named form of the same unchecked SQLXML conversion.
            return (lastWasNull) ? null
                    : ValueConversions.toSQLXML(slot.getValue(), connection, exceptions);
        }
    }

    // Set the value of a parameter by name to a nclob value.

    @Override
    public void setNClob(String name, NClob val) throws SQLException {
        synchronized (lock) {
            // val must be non-null; its reader and long length go to the long national stream
            // overload.
            setNCharacterStream(name, val.getCharacterStream(), val.length());
        }
    }

    // Set the value of a parameter by index to a nclob value.

    @Override
    public void setNClob(int index, NClob val) throws SQLException {
        synchronized (lock) {
            // The index form delegates to the index-based setNCharacterStream inherited from the
            // base class, so no named-parameter check applies.
            setNCharacterStream(index, val.getCharacterStream(), val.length());
        }
    }

    // Set the value of a parameter by name to a rowid value.

    @Override
    public void setRowId(String name, RowId val) throws SQLException {
        // Named RowId binding is refused with 6137 before any lock or guard.
        throw exceptions.createExceptionWithArgs(
                6137,
                new String[]{"CallableStatement.setRowId(String parameterName, RowId x)"});
    }

    // Set the value of a parameter by index to a SQLXML value.

    @Override
    public void setSQLXML(int index, SQLXML val) throws SQLException {
        synchronized (lock) {
            // Index-based, so only the guard applies; the value is stored through the base class's
            // setParameterValue with internal type 18 and Types.SQLXML (2009) rather than through
            // bindParameter.
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (val != null) {
                Reader reader;
                if (val instanceof SQLXMLProxy) {
                    reader = ((SQLXMLProxy) val).getReader();
                } else {
                    reader = val.getCharacterStream();
                }
                TrackedReader input = new TrackedReader(reader, -1, connection, exceptions);
                input.open();
                setParameterValue(index, input, 18, 2009, -1);
            } else {
                setParameterValue(index, null, 18, 2009, -1);
            }
        }
    }

    // Set the value of a parameter by name to a SQLXML value.

    @Override
    public void setSQLXML(String name, SQLXML val) throws SQLException {
        synchronized (lock) {
            if (state == 4
                    || connection.protocol == null
                    || connection.protocol.status == 1) {
                throw exceptions.createException(6009);
            }
            if (!connection.getMetaData().supportsNamedParameters()) {
                throw exceptions.createExceptionWithArgs(
                        6003,
                        new String[]{"CallableStatement.setSQLXML"});
            }
            if (val != null) {
                Reader reader;
                if (val instanceof SQLXMLProxy) {
                    reader = ((SQLXMLProxy) val).getReader();
                } else {
                    reader = val.getCharacterStream();
                }
                TrackedReader input = new TrackedReader(reader, -1, connection, exceptions);
                input.open();
                // Named form: the same opened TrackedReader is bound by name through
                // bindParameter.
                bindParameter(name, input, 18, 2009, -1);
            } else {
                bindParameter(name, null, 18, 2009, -1);
            }
        }
    }

    // Set the value of a parameter by index to a rowid value.

    @Override
    public void setRowId(int index, RowId val) throws SQLException {
        // Index-based RowId binding is refused with 6137 as well.
        throw exceptions.createExceptionWithArgs(
                6137,
                new String[]{"CallableStatement.setRowId(int parameterIndex, RowId x)"});
    }

    // Get map of parameter names and corresponding values.

    public Map<String, String> getParameterMap() throws SQLException {
        // LinkedHashMap keeps the order of currentParams.slots; a name seen twice keeps its first
        // position but holds the later value.
        Map<String, String> parms = new LinkedHashMap<String, String>();
        for (ParameterSlot p : currentParams.slots) {
            // Null entries in the slot array are skipped.
            if (p != null) {
                // Each slot is looked up again by its name and converted with getString(-1); no
                // lock is taken and no results are drained, so output slots are read in whatever
                // state they are in.
                ParameterSlot slot = currentParams.getNamed(p.name);
                String val = slot.getString(-1, exceptions);
                parms.put(p.name, val);
            }
        }
        return parms;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        // Delegates entirely to WrapperSupport with this statement as the candidate.
        return WrapperSupport.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        Object ret = WrapperSupport.unwrap(iface, this);
        // A null from WrapperSupport means this object cannot serve iface; the error carries
        // SQLState HY000 and the requested class name.
        if(ret == null){
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName(), "HY000");
        }
        // The cast is unchecked, so the returned object is typed only by what
        // WrapperSupport.unwrap produced.
        return (T) ret;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        // Refused with 6137, so close-on-completion can never be enabled.
        throw exceptions.createExceptionWithArgs(
                6137,
                new String[]{"CallableStatement.closeOnCompletion()"});
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        // Since closeOnCompletion always throws, this always reports false.
        return false;
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // Typed object retrieval by index is refused with 6137.
        throw exceptions.createExceptionWithArgs(
                6137,
                new String[]{"CallableStatement.getObject(int parameterIndex, Class<T> type)"});
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        // Typed object retrieval by name is refused with 6137 as well.
        throw exceptions.createExceptionWithArgs(
                6137,
                new String[]{"CallableStatement.getObject(String parameterName, Class<T> type)"});
    }
}
