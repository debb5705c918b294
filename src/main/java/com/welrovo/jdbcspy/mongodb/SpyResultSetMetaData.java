/*
 * Wraps a ResultSetMetaData so that each question about a column is echoed to a SpyLogger around
 * being forwarded to the wrapped object. Every logged method keeps one fixed order: print a header
 * naming this instance and the method, print the column argument as p0, call logger.onInit, call
 * the target, then call logger.onClose on both the success and the failure path. On success an "OK
 * (result)" line follows and the target's value is returned unchanged; on failure no OK line
 * appears and the exception that logger.sqlException builds from the caught Throwable is thrown
 * instead. Instances are told apart in the log by a number from a counter static to this class.
 */
package com.welrovo.jdbcspy.mongodb;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Spy implementation of ResultSetMetaData: logs each call with its arguments and its result.
 */
public class SpyResultSetMetaData implements ResultSetMetaData {

    private static String footprint = "$Revision$";

    /**
     * The object each call is forwarded to; the spy stores none of its answers, so every call
     * reaches it again.
     */
    protected ResultSetMetaData target;
    /**
     * Receives the header, argument and OK lines and the onInit/onClose pair around each forwarded
     * call; it also supplies the exception thrown when the target fails.
     */
    protected SpyLogger logger;
    /**
     * The number shown by toString, fixed once the constructor runs.
     */
    private int id;

    public SpyResultSetMetaData(ResultSetMetaData target, SpyLogger logger) {
        this.target = target;
        this.logger = logger;
        // Pre-increment means the first instance gets 1, the next 2; the counter belongs to this
        // class alone, so a statement spy and a metadata spy can both be number 1.
        id = ++idCounter;
    }

    @Override
    public String toString() {
        // Every log header starts with this text, e.g. the fifth instance prints
        // "ResultSetMetaData[5]".
        return "ResultSetMetaData[" + id + "]";
    }

    /**
     * Declared below the constructor but, being static, it is set to 0 when the class loads,
     * before any instance exists.
     */
    private static int idCounter = 0;

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Answers true for ResultSetMetaData or any other type this spy implements without asking
        // the target; only other types are passed on, and this check is not logged.
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // For example unwrap(ResultSetMetaData.class) returns this spy, not the target, because
        // the spy already satisfies that type; the target is reached only for types the spy lacks,
        // and its answer or exception goes to the caller unlogged.
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        // The leading newline puts a blank line before each call's block; getCatalogName(2) on
        // instance 3 prints "ResultSetMetaData[3].getCatalogName(int p0)" and then "p0 = 2".
        logger.println("\n" + this + ".getCatalogName(int p0)");
        logger.println("p0 = " + column);
        // onInit runs after the argument lines and before the target call, and each path below
        // pairs it with one onClose.
        logger.onInit();
        String result;
        try {
            // The column index goes to the target as given, with no range check here; an index the
            // target rejects comes back through the catch below.
            result = target.getCatalogName(column);
        } catch (Throwable e) {
            // onClose has to come before the throw, since nothing after the throw would run.
            logger.onClose();
            // Whatever logger.sqlException returns is what the caller receives; the OK line is
            // skipped on this path, so a header without an OK marks a failed call.
            throw logger.sqlException(e);
        }
        logger.onClose();
        // A null answer from the target prints as "OK (null)" through string concatenation and is
        // still returned.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnClassName(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        String result;
        try {
            result = target.getColumnClassName(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getColumnCount() throws SQLException {
        // No argument line is printed, since this getter takes no column.
        logger.println("\n" + this + ".getColumnCount()");
        logger.onInit();
        int result;
        try {
            result = target.getColumnCount();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnDisplaySize(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        int result;
        try {
            result = target.getColumnDisplaySize(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnLabel(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        String result;
        try {
            result = target.getColumnLabel(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnName(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        String result;
        try {
            result = target.getColumnName(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnType(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        int result;
        try {
            // The type code is logged as a bare number, e.g. 12 for java.sql.Types.VARCHAR; it is
            // not translated into a name.
            result = target.getColumnType(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        logger.println("\n" + this + ".getColumnTypeName(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        String result;
        try {
            result = target.getColumnTypeName(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        logger.println("\n" + this + ".getPrecision(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        int result;
        try {
            // Precision and scale are logged as the target reports them, with no adjustment by the
            // spy.
            result = target.getPrecision(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getScale(int column) throws SQLException {
        logger.println("\n" + this + ".getScale(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        int result;
        try {
            result = target.getScale(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        logger.println("\n" + this + ".getSchemaName(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        String result;
        try {
            result = target.getSchemaName(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getTableName(int column) throws SQLException {
        logger.println("\n" + this + ".getTableName(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        String result;
        try {
            result = target.getTableName(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        logger.println("\n" + this + ".isAutoIncrement(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            // Boolean answers print as "OK (true)" or "OK (false)".
            result = target.isAutoIncrement(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        logger.println("\n" + this + ".isCaseSensitive(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            result = target.isCaseSensitive(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        logger.println("\n" + this + ".isCurrency(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            result = target.isCurrency(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        logger.println("\n" + this + ".isDefinitelyWritable(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            result = target.isDefinitelyWritable(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        logger.println("\n" + this + ".isNullable(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        int result;
        try {
            // Returns an int rather than a boolean, so the log shows 0, 1 or 2 for columnNoNulls,
            // columnNullable or columnNullableUnknown.
            result = target.isNullable(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        logger.println("\n" + this + ".isReadOnly(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            result = target.isReadOnly(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        logger.println("\n" + this + ".isSearchable(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            result = target.isSearchable(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        logger.println("\n" + this + ".isSigned(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            result = target.isSigned(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        logger.println("\n" + this + ".isWritable(int p0)");
        logger.println("p0 = " + column);
        logger.onInit();
        boolean result;
        try {
            // Same bracket as every other getter: onInit before, onClose on both exits.
            result = target.isWritable(column);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }
}
