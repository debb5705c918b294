/*
 * Wraps a driver's ParameterMetaData so that every getter call is written to a SpyLogger and then
 * forwarded to the wrapped object. Each getter follows one sequence: log a header naming this
 * instance and the method, log the parameter index as p0, call logger.onInit, call the target,
 * call logger.onClose on both the return and the failure path, then log the result as OK (...).
 * Any Throwable from the target is handed to logger.sqlException, and the value it returns is
 * thrown instead. Instances are numbered from a static counter so that calls on different wrappers
 * can be told apart in the log.
 */
package com.welrovo.jdbcspy.mongodb;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Spy implementation of ParameterMetaData: logs each call with its arguments and its result.
 */
public class SpyParameterMetaData implements ParameterMetaData {

    private static String footprint = "$Revision$";

    /**
     * Driver object that every getter forwards to; the unwrap methods also fall back to it when
     * this spy does not implement the requested interface.
     */
    protected ParameterMetaData target;
    protected SpyLogger logger;
    /**
     * Sequence number set at construction and shown by toString, so the first wrapper logs as
     * ParameterMetaData[1] and the second as ParameterMetaData[2].
     */
    private int id;

    public SpyParameterMetaData(ParameterMetaData target, SpyLogger logger) {
        this.target = target;
        this.logger = logger;
        // Pre-increment makes numbering start at 1, not 0; the counter is shared by all instances
        // of this class.
        id = ++idCounter;
    }

    @Override
    public String toString() {
        return "ParameterMetaData[" + id + "]";
    }

    /**
     * Declared after the constructor that uses it, which Java allows because static fields are
     * initialised when the class loads, before any instance exists.
     */
    private static int idCounter = 0;

    /**
     * Neither wrapper method is logged. Asking about ParameterMetaData itself answers true from
     * the spy without consulting the target.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || target.isWrapperFor(iface);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // unwrap(ParameterMetaData.class) returns this spy, not the driver's object, because the
        // spy implements that interface; to reach the driver's class, pass that concrete class so
        // the check fails and target.unwrap handles it.
        return iface.isInstance(this) ? iface.cast(this) : target.unwrap(iface);
    }

    @Override
    public String getParameterClassName(int param) throws SQLException {
        // The leading newline separates each call's block in the log from the one before.
        logger.println("\n" + this + ".getParameterClassName(int p0)");
        logger.println("p0 = " + param);
        // onInit runs after the arguments are logged and just before the forwarded call, so what
        // it brackets is the driver call alone.
        logger.onInit();
        String result;
        try {
            result = target.getParameterClassName(param);
        } catch (Throwable e) {
            // Catching Throwable sends runtime exceptions and errors down the same path as
            // SQLExceptions; onClose is called here so that it still pairs with onInit when the
            // call fails.
            logger.onClose();
            throw logger.sqlException(e);
        }
        // Reached only on success, because the catch block has already called onClose and thrown;
        // each call therefore gets exactly one onClose.
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getParameterCount() throws SQLException {
        logger.println("\n" + this + ".getParameterCount()");
        logger.onInit();
        int result;
        try {
            result = target.getParameterCount();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getParameterMode(int param) throws SQLException {
        // The mode comes back as a raw int and is logged as a number, for example OK (1) for
        // parameterModeIn.
        logger.println("\n" + this + ".getParameterMode(int p0)");
        logger.println("p0 = " + param);
        logger.onInit();
        int result;
        try {
            result = target.getParameterMode(param);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        // The java.sql.Types code is logged as its number; a VARCHAR parameter shows as OK (12).
        logger.println("\n" + this + ".getParameterType(int p0)");
        logger.println("p0 = " + param);
        logger.onInit();
        int result;
        try {
            result = target.getParameterType(param);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException {
        logger.println("\n" + this + ".getParameterTypeName(int p0)");
        logger.println("p0 = " + param);
        logger.onInit();
        String result;
        try {
            result = target.getParameterTypeName(param);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        // Parameter indexes are 1-based in JDBC and are passed through unchanged, so an
        // out-of-range index fails in the driver and is reported through sqlException.
        logger.println("\n" + this + ".getPrecision(int p0)");
        logger.println("p0 = " + param);
        logger.onInit();
        int result;
        try {
            result = target.getPrecision(param);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int getScale(int param) throws SQLException {
        logger.println("\n" + this + ".getScale(int p0)");
        logger.println("p0 = " + param);
        logger.onInit();
        int result;
        try {
            result = target.getScale(param);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int isNullable(int param) throws SQLException {
        // Logged as the raw int: parameterNoNulls is 0, parameterNullable 1 and
        // parameterNullableUnknown 2.
        logger.println("\n" + this + ".isNullable(int p0)");
        logger.println("p0 = " + param);
        logger.onInit();
        int result;
        try {
            result = target.isNullable(param);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        logger.println("\n" + this + ".isSigned(int p0)");
        logger.println("p0 = " + param);
        logger.onInit();
        boolean result;
        try {
            result = target.isSigned(param);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }
}
