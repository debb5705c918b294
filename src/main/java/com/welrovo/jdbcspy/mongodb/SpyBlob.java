package com.welrovo.jdbcspy.mongodb;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Spy implementation of java.sql.Blob: logs each call with its arguments and its result.
 */
class SpyBlob implements Blob {
    private static String footprint = "$Revision$";

    private Blob delegate;
    private SpyLogger logger;
    private int id;

    SpyBlob(Blob p, SpyLogger logger) {
        this.delegate = p;
        this.logger = logger;
        this.id = ++Id;
    }

    @Override
    public String toString() {
        return "Blob[" + id + "]";
    }

    private static int Id = 0;

    @Override
    public void free() throws SQLException {
        logger.println("\n" + this + ".free()");
        logger.onInit();
        try {
            delegate.free();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        logger.println("\n" + this + ".getBinaryStream()");
        logger.onInit();
        InputStream result;
        try {
            result = delegate.getBinaryStream();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public InputStream getBinaryStream(long p0, long p1) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(long p0, long p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        InputStream result;
        try {
            result = delegate.getBinaryStream(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public byte[] getBytes(long p0, int p1) throws SQLException {
        logger.println("\n" + this + ".getBytes(long p0, int p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        byte[] result;
        try {
            result = delegate.getBytes(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public long length() throws SQLException {
        logger.println("\n" + this + ".length()");
        logger.onInit();
        long result;
        try {
            result = delegate.length();
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public long position(byte[] p0, long p1) throws SQLException {
        logger.println("\n" + this + ".position(byte[] p0, long p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        long result;
        try {
            result = delegate.position(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public long position(Blob p0, long p1) throws SQLException {
        logger.println("\n" + this + ".position(Blob p0, long p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        long result;
        try {
            result = delegate.position(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public OutputStream setBinaryStream(long p0) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(long p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        OutputStream result;
        try {
            result = delegate.setBinaryStream(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int setBytes(long p0, byte[] p1, int p2, int p3) throws SQLException {
        logger.println("\n" + this + ".setBytes(long p0, byte[] p1, int p2, int p3)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.println("p2 = " + p2);
        logger.println("p3 = " + p3);
        logger.onInit();
        int result;
        try {
            result = delegate.setBytes(p0, p1, p2, p3);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int setBytes(long p0, byte[] p1) throws SQLException {
        logger.println("\n" + this + ".setBytes(long p0, byte[] p1)");
        logger.println("p0 = " + p0);
        logger.println("p1 = " + p1);
        logger.onInit();
        int result;
        try {
            result = delegate.setBytes(p0, p1);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void truncate(long p0) throws SQLException {
        logger.println("\n" + this + ".truncate(long p0)");
        logger.println("p0 = " + p0);
        logger.onInit();
        try {
            delegate.truncate(p0);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK");
    }
}
