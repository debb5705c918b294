/*
 * Logs every java.sql.Blob call on a driver blob, then forwards it. Each method writes the call
 * line with its parameter signature and one "pN = value" line per argument, brackets the delegate
 * call with logger.onInit and logger.onClose, and then logs "OK" or the result. A failure closes
 * the bracket and is thrown as whatever logger.sqlException returns. Streams and byte arrays
 * handed back are not wrapped, so reads and writes on them go unlogged.
 */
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
    /**
     * Taken from the static Id counter at construction; it is the n in the Blob[n] name that
     * starts every log line.
     */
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
            // onClose runs on the failing path too, so each onInit is matched by one onClose
            // whether the delegate returns or throws.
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
        // The stream is logged through its own toString, and the caller gets the driver's stream
        // itself.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        logger.println("\n" + this + ".getBinaryStream(long p0, long p1)");
        // Arguments are logged as p0, p1 in signature order, before the call, so they stay in the
        // log even when the call fails.
        logger.println("p0 = " + pos);
        logger.println("p1 = " + length);
        logger.onInit();
        InputStream result;
        try {
            result = delegate.getBinaryStream(pos, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        logger.println("\n" + this + ".getBytes(long p0, int p1)");
        logger.println("p0 = " + pos);
        logger.println("p1 = " + length);
        logger.onInit();
        byte[] result;
        try {
            result = delegate.getBytes(pos, length);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // An array prints through Object.toString as its type and hash code, so the log shows
        // which array came back but not its bytes.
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
    public long position(byte[] pattern, long start) throws SQLException {
        logger.println("\n" + this + ".position(byte[] p0, long p1)");
        // The pattern array is likewise logged by identity, not by content.
        logger.println("p0 = " + pattern);
        logger.println("p1 = " + start);
        logger.onInit();
        long result;
        try {
            result = delegate.position(pattern, start);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        // Same as the byte-array form, except the pattern Blob is logged through its toString,
        // which for a SpyBlob is its Blob[n] name.
        logger.println("\n" + this + ".position(Blob p0, long p1)");
        logger.println("p0 = " + pattern);
        logger.println("p1 = " + start);
        logger.onInit();
        long result;
        try {
            result = delegate.position(pattern, start);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        logger.println("\n" + this + ".setBinaryStream(long p0)");
        logger.println("p0 = " + pos);
        logger.onInit();
        OutputStream result;
        try {
            // Writes through the returned stream reach the driver blob directly and leave no trace
            // in the log.
            result = delegate.setBinaryStream(pos);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        logger.println("\n" + this + ".setBytes(long p0, byte[] p1, int p2, int p3)");
        logger.println("p0 = " + pos);
        // Only the array's identity is logged; the offset p2 and length p3 show which part of it
        // is written.
        logger.println("p1 = " + bytes);
        logger.println("p2 = " + offset);
        logger.println("p3 = " + len);
        logger.onInit();
        int result;
        try {
            result = delegate.setBytes(pos, bytes, offset, len);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // The count the driver reports is logged as it is.
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        logger.println("\n" + this + ".setBytes(long p0, byte[] p1)");
        logger.println("p0 = " + pos);
        logger.println("p1 = " + bytes);
        logger.onInit();
        int result;
        try {
            result = delegate.setBytes(pos, bytes);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        logger.println("OK (" + result + ")");
        return result;
    }

    @Override
    public void truncate(long len) throws SQLException {
        logger.println("\n" + this + ".truncate(long p0)");
        logger.println("p0 = " + len);
        logger.onInit();
        try {
            delegate.truncate(len);
        } catch (Throwable e) {
            logger.onClose();
            throw logger.sqlException(e);
        }
        logger.onClose();
        // truncate returns nothing, so success is a bare OK rather than OK (result).
        logger.println("OK");
    }
}
