package com.welrovo.jdbcspy.mongodb;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Spy implementation of ResultSetMetaData: logs each call with its arguments and its result.
 */
public class SpyResultSetMetaData implements ResultSetMetaData {

    private static String footprint = "$Revision$";

    protected ResultSetMetaData target;
    protected SpyLogger logger;
    private int id;

    public SpyResultSetMetaData(ResultSetMetaData target, SpyLogger logger) {
        this.target = target;
        this.logger = logger;
        id = ++idCounter;
    }

    @Override
    public String toString() {
        return "ResultSetMetaData[" + id + "]";
    }

    private static int idCounter = 0;

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    @Override
    public String getCatalogName(int p0) throws SQLException {
        logger.println("\n" + this + ".getCatalogName(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getCatalogName(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnClassName(int p0) throws SQLException {
        logger.println("\n" + this + ".getColumnClassName(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getColumnClassName(p0);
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
    public int getColumnDisplaySize(int p0) throws SQLException {
        logger.println("\n" + this + ".getColumnDisplaySize(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.getColumnDisplaySize(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnLabel(int p0) throws SQLException {
        logger.println("\n" + this + ".getColumnLabel(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getColumnLabel(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnName(int p0) throws SQLException {
        logger.println("\n" + this + ".getColumnName(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getColumnName(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getColumnType(int p0) throws SQLException {
        logger.println("\n" + this + ".getColumnType(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.getColumnType(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getColumnTypeName(int p0) throws SQLException {
        logger.println("\n" + this + ".getColumnTypeName(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getColumnTypeName(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getPrecision(int p0) throws SQLException {
        logger.println("\n" + this + ".getPrecision(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.getPrecision(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getScale(int p0) throws SQLException {
        logger.println("\n" + this + ".getScale(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.getScale(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getSchemaName(int p0) throws SQLException {
        logger.println("\n" + this + ".getSchemaName(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getSchemaName(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getTableName(int p0) throws SQLException {
        logger.println("\n" + this + ".getTableName(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        String result;
        try {
            result = target.getTableName(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isAutoIncrement(int p0) throws SQLException {
        logger.println("\n" + this + ".isAutoIncrement(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isAutoIncrement(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isCaseSensitive(int p0) throws SQLException {
        logger.println("\n" + this + ".isCaseSensitive(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isCaseSensitive(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isCurrency(int p0) throws SQLException {
        logger.println("\n" + this + ".isCurrency(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isCurrency(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isDefinitelyWritable(int p0) throws SQLException {
        logger.println("\n" + this + ".isDefinitelyWritable(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isDefinitelyWritable(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int isNullable(int p0) throws SQLException {
        logger.println("\n" + this + ".isNullable(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        int result;
        try {
            result = target.isNullable(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isReadOnly(int p0) throws SQLException {
        logger.println("\n" + this + ".isReadOnly(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isReadOnly(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isSearchable(int p0) throws SQLException {
        logger.println("\n" + this + ".isSearchable(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isSearchable(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isSigned(int p0) throws SQLException {
        logger.println("\n" + this + ".isSigned(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isSigned(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isWritable(int p0) throws SQLException {
        logger.println("\n" + this + ".isWritable(int p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        boolean result;
        try {
            result = target.isWritable(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }
}
