/*
 * Wraps an InputStream and logs each call on it; SpyClob.getAsciiStream hands one out when
 * logger.spyStreams is set. Each forwarding method prints its name and arguments and calls
 * logger.onInit. It then forwards to the wrapped stream and calls logger.onClose before logging
 * the result or the failure. IOException, RuntimeException and Error are logged between asterisks
 * and rethrown as the same object. Any other Throwable is passed to logger.sqlException and
 * replaced by a new Error, because the signatures allow only IOException and unchecked exceptions.
 * The single-byte read logs only when logger.logStreamData is set.
 */
package com.welrovo.jdbcspy.mongodb;

import java.io.IOException;
import java.io.InputStream;

/**
 * Spy implementation of java.io.InputStream class.
 */

class SpyInputStream extends InputStream {
    private static String footprint = "$Revision$";

    /**
     * InputStream that this InputStream decorates.
     */
    private InputStream stream;

    /**
     * Logger to write log info to.
     */
    private SpyLogger logger;

    /**
     * Object ID.
     */
    private int id;

    /**
     * Creates a spy InputStream that decorates and logs operations
     * on a given InputStream.
     *
     * @param p      InputStream that this InputStream decorates.
     * @param logger Logger to write log info to.
     */
    SpyInputStream(InputStream p, SpyLogger logger) {
        this.stream = p;
        this.logger = logger;
        // Ids count separately from SpyClob's and start at InputStream[1], so a clob and its
        // stream may show the same number.
        this.id = ++Id;
    }


    /**
     * @see java.io.InputStream#available
     */
    @Override
    public final int available() throws IOException {
        logger.println("\n" + this + ".available()");
        int ret;
        logger.onInit();
        try {
            // The count is the wrapped stream's estimate of bytes readable without blocking; "OK
            // (0)" alone does not mean end of stream.
            ret = stream.available();
        } catch (java.io.IOException ex) {
            logger.onClose();
            // The exception text is framed by *** so failures stand out among the OK lines.
            logger.println("***" + ex.toString() + "***");
            // fillInStackTrace replaces the recorded stack with the current frames, so the trace
            // the caller sees starts in this spy method, not where the wrapped stream threw.
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.RuntimeException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Error ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            // The return value of sqlException is discarded here.
            logger.sqlException(ex);
            // A checked Throwable other than IOException cannot pass through this signature, so a
            // new Error with no message is thrown in its place and the original survives only in
            // what the logger recorded.
            throw new java.lang.Error();
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.io.InputStream#close
     */
    @Override
    public final void close() throws IOException {
        logger.println("\n" + this + ".close()");
        logger.onInit();
        try {
            // Closing this spy closes the wrapped stream, and with it the clob's stream.
            stream.close();
        } catch (java.io.IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.RuntimeException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Error ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            logger.sqlException(ex);
            throw new java.lang.Error();
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * @see java.io.InputStream#mark
     */
    @Override
    public final void mark(int readlimit) {
        logger.println("\n" + this + ".mark(int readlimit)");
        logger.println("readlimit = " + readlimit);
        logger.onInit();
        // mark and markSupported declare no checked exception, so the call is made without the
        // catch chain used by the other methods.
        stream.mark(readlimit);
        logger.onClose();
        logger.println("OK");
    }

    /**
     * @see java.io.InputStream#markSupported
     */
    @Override
    public final boolean markSupported() {
        logger.println("\n" + this + ".markSupported()");
        logger.onInit();
        boolean ret = stream.markSupported();
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.io.InputStream#read
     */
    @Override
    public final int read() throws IOException {
        // Single-byte reads are logged only when logger.logStreamData is set, so a byte-by-byte
        // loop does not add two lines per byte unless asked; onInit and onClose still run on every
        // call.
        if (logger.logStreamData) {
            logger.println("\n" + this + ".read()");
        }
        int ret;
        logger.onInit();
        try {
            ret = stream.read();
        } catch (java.io.IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.RuntimeException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Error ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            logger.sqlException(ex);
            throw new java.lang.Error();
        }
        logger.onClose();
        if (logger.logStreamData) {
            // The result is a byte value from 0 to 255 or -1 at end of stream, e.g. "OK (10)" or
            // "OK (-1)".
            logger.println("OK (" + ret + ")");
        }
        return ret;
    }

    /**
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public final int read(byte b[]) throws IOException {
        logger.println("\n" + this + ".read(byte b[])");
        // Only the array's length is logged, never its contents. A null array is logged and still
        // passed on, and if the wrapped stream then throws a NullPointerException, the
        // RuntimeException branch logs and rethrows it.
        if (b != null) {
            logger.println("b.length = " + b.length);
        } else {
            logger.println("b = null");
        }
        int ret;
        logger.onInit();
        try {
            ret = stream.read(b);
        } catch (java.io.IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.RuntimeException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Error ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            logger.sqlException(ex);
            throw new java.lang.Error();
        }
        logger.onClose();
        // ret is the number of bytes read or -1 at end of stream; with b.length 8192 and 100 bytes
        // left, this may log "OK (100)".
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public final int read(byte b[], int off, int len) throws IOException {
        logger.println("\n" + this + ".read(byte b[], int off, int len)");
        if (b != null) {
            logger.println("b.length = " + b.length);
        } else {
            logger.println("b = null");
        }
        // off and len are logged as given; checking them against b.length is left to the wrapped
        // stream.
        logger.println("off = " + off);
        logger.println("len = " + len);
        int ret;
        logger.onInit();
        try {
            ret = stream.read(b, off, len);
        } catch (java.io.IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.RuntimeException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Error ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            logger.sqlException(ex);
            throw new java.lang.Error();
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.io.InputStream#reset
     */
    @Override
    public final synchronized void reset() throws IOException {
        // reset is the only method here that locks this spy instance, and the lock does not cover
        // the other forwarding methods.
        logger.println("\n" + this + ".reset()");
        logger.onInit();
        try {
            // The wrapped stream may refuse, for example when no mark was set or marks are
            // unsupported; that IOException is logged and rethrown.
            stream.reset();
        } catch (java.io.IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.RuntimeException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Error ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            logger.sqlException(ex);
            throw new java.lang.Error();
        }
        logger.onClose();
        logger.println("OK");
    }

    /**
     * @see java.io.InputStream#skip
     */
    @Override
    public final long skip(long n) throws IOException {
        logger.println("\n" + this + ".skip(long n)");
        logger.println("n = " + n);
        long ret;
        logger.onInit();
        try {
            // The wrapped stream may skip fewer bytes than n, and ret is the actual count, so n =
            // 500 with 120 bytes left may log "OK (120)".
            ret = stream.skip(n);
        } catch (java.io.IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.RuntimeException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Error ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            ex.fillInStackTrace();
            throw ex;
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            logger.sqlException(ex);
            throw new java.lang.Error();
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }


    /**
     * @return id
     */
    @Override
    public final String toString() {
        // This prefixes every log line from this stream, as in "InputStream[4].read(byte b[])".
        return "InputStream[" + id + "]";
    }


    /**
     * Next available id.
     */
    private static int Id = 0;
}
