/*
 * Wraps a driver Clob and writes log lines for every call before forwarding it to the wrapped
 * object. Each forwarding method follows one pattern. It prints the call and its arguments and
 * calls logger.onInit. It then invokes the delegate and calls logger.onClose on whichever path
 * follows, then either prints an OK line or throws what logger.sqlException returns for the caught
 * Throwable. The no-argument getCharacterStream and getAsciiStream wrap their stream in SpyReader
 * or SpyInputStream when logger.spyStreams is set, so reads on those streams are logged too. Each
 * instance carries a numeric id that prefixes its log lines.
 */
package com.welrovo.jdbcspy.mongodb;

import com.welrovo.jdbc.mongodb.base.ClobImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Spy implementation of java.sql.Clob.
 */
class SpyClob implements Clob {
    private static String footprint = "$Revision$";

    /**
     * Clob that this Clob decorates.
     */
    private ClobImpl delegate;


    /**
     * Logger to write log info to.
     */
    private SpyLogger logger;

    /**
     * Object ID.
     */
    private int id;

    /**
     * Creates a spy Clob that decorates and logs operations on a given Clob.
     *
     * @param p      Clob that this Clob decorates.
     * @param logger Logger to write log info to.
     */
    SpyClob(java.sql.Clob p, SpyLogger logger) {
        // The cast requires the given Clob to be a ClobImpl: any other Clob makes the constructor
        // throw ClassCastException, while null passes the cast and fails only on the first
        // forwarded call.
        this.delegate = (ClobImpl) p;
        this.logger = logger;
        // Ids come from the static counter Id, pre-incremented and shared by all instances, so the
        // first SpyClob logs as Clob[1] and the next as Clob[2].
        this.id = ++Id;
    }


    /**
     * @see java.sql.Clob#length
     */
    @Override
    public final long length() throws SQLException {
        // The leading newline starts a fresh block per call, and toString supplies the prefix,
        // giving lines such as "Clob[1].length()".
        logger.println("\n" + this + ".length()");
        long ret;
        // onInit and onClose bracket only the delegate call, and onClose runs on exactly one path,
        // in the catch block or after the try, so every onInit here is paired with one onClose
        // whether the call succeeds or fails.
        logger.onInit();
        try {
            ret = delegate.length();
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            // The caught object is not rethrown directly: it is passed to logger.sqlException and
            // that method's return value is what leaves this call, even for unchecked exceptions
            // and Errors.
            throw logger.sqlException(ex);
        }
        logger.onClose();
        // The result is joined by string concatenation, so a clob of 42 characters logs "OK (42)".
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#getSubString
     */
    @Override
    public final String getSubString(long pos, int length) throws SQLException {
        logger.println("\n" + this + ".getSubString(long pos, int length)");
        // Arguments are logged before the call, so they appear in the log even when the delegate
        // throws.
        logger.println("pos = " + pos);
        logger.println("length = " + length);
        String ret;
        logger.onInit();
        try {
            ret = delegate.getSubString(pos, length);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        // The whole returned substring goes into the log line, and a null result prints as "OK
        // (null)".
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#getCharacterStream
     */
    @Override
    public final Reader getCharacterStream() throws SQLException {
        logger.println("\n" + this + ".getCharacterStream()");
        Reader ret;
        logger.onInit();
        try {
            ret = delegate.getCharacterStream();
            // Wrapping happens only when logger.spyStreams is set and the delegate returned a
            // stream; a null result is returned and logged as is. Because the wrap sits inside the
            // try, a failure while building SpyReader is reported the same way as a delegate
            // failure.
            if (logger.spyStreams && ret != null) {
                ret = new SpyReader(ret, logger);
            }
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#getAsciiStream
     */
    @Override
    public final InputStream getAsciiStream() throws SQLException {
        logger.println("\n" + this + ".getAsciiStream()");
        InputStream ret;
        logger.onInit();
        try {
            ret = delegate.getAsciiStream();
            // With wrapping, each later read on the returned stream is logged under its own
            // InputStream[n] id, counted separately from the Clob ids.
            if (logger.spyStreams && ret != null) {
                ret = new SpyInputStream(ret, logger);
            }
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#position(String, long)
     */
    @Override
    public final long position(String searchstr, long start) throws SQLException {
        logger.println("\n" + this + ".position(String searchstr, long start)");
        // For the String overload the search text is logged in full; a null search string prints
        // as "searchstr = null".
        logger.println("searchstr = " + searchstr);
        logger.println("start = " + start);
        logger.onInit();
        long ret;
        try {
            ret = delegate.position(searchstr, start);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#position
     */
    @Override
    public final long position(java.sql.Clob searchstr, long start) throws SQLException {
        logger.println("\n" + this + ".position(Clob searchstr, long start)");
        // The Clob argument is logged through its toString, so passing a SpyClob prints something
        // like "searchstr = Clob[2]".
        logger.println("searchstr = " + searchstr);
        logger.println("start = " + start);
        logger.onInit();
        long ret;
        try {
            // The search Clob reaches the delegate exactly as given, so a SpyClob argument arrives
            // at ClobImpl.position still wrapped.
            ret = delegate.position(searchstr, start);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#setString(long, String)
     */
    @Override
    public final int setString(long pos, String str) throws SQLException {
        logger.println("\n" + this + ".setString(long pos, String str)");
        logger.println("pos = " + pos);
        logger.println("str = " + str);
        logger.onInit();
        int ret;
        try {
            // The returned count is whatever the delegate reports for characters written, e.g. "OK
            // (5)" after writing five characters.
            ret = delegate.setString(pos, str);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#setString(long, String, int, int)
     */
    @Override
    public final int setString(long pos, String str, int offset, int len)
            throws SQLException {
        logger.println("\n" + this + ".setString(long pos, String str, int offset, int len)");
        logger.println("pos = " + pos);
        // The full str is logged even though only the slice chosen by offset and len is written.
        logger.println("str = " + str);
        logger.println("offset = " + offset);
        logger.println("len = " + len);
        logger.onInit();
        int ret;
        try {
            ret = delegate.setString(pos, str, offset, len);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#setAsciiStream
     */
    @Override
    public final OutputStream setAsciiStream(long pos) throws SQLException {
        logger.println("\n" + this + ".setAsciiStream(long pos)");
        logger.println("pos = " + pos);
        logger.onInit();
        OutputStream ret;
        try {
            // The returned OutputStream is passed back as the delegate gave it, so writes through
            // it are not logged by this spy.
            ret = delegate.setAsciiStream(pos);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#setCharacterStream
     */
    @Override
    public final Writer setCharacterStream(long pos) throws SQLException {
        logger.println("\n" + this + ".setCharacterStream(long pos)");
        logger.println("pos = " + pos);
        logger.onInit();
        Writer ret;
        try {
            // As with setAsciiStream, the Writer is returned unwrapped and writes through it leave
            // no log lines.
            ret = delegate.setCharacterStream(pos);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK (" + ret + ")");
        return ret;
    }

    /**
     * @see java.sql.Clob#truncate
     */
    @Override
    public final void truncate(long len) throws SQLException {
        logger.println("\n" + this + ".truncate(long len)");
        logger.println("len = " + len);
        logger.onInit();
        try {
            delegate.truncate(len);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        // truncate returns nothing, so the success line is a bare "OK".
        logger.println("OK");
    }


    /**
     * @return id
     */
    @Override
    public final String toString() {
        // This is the prefix of every log line written by this class; it holds only the id, so the
        // clob's text never appears through it.
        return "Clob[" + id + "]";
    }


    /**
     * Next available id.
     */
    private static int Id = 0;

    @Override
    public void free() throws SQLException {
        logger.println("\n" + this + ".free()");
        logger.onInit();
        try {
            // The delegate field is not cleared after free, so later calls on this wrapper still
            // forward to ClobImpl, which decides how they behave.
            delegate.free();
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        // Unlike the no-argument overload, pos and length are not logged, the Reader is returned
        // without a SpyReader wrapper even when logger.spyStreams is set, and the OK line carries
        // no result.
        logger.println("\n" + this + ".getCharacterStream(long pos, long length)");
        Reader ret = null;
        logger.onInit();
        try {
            ret = delegate.getCharacterStream(pos, length);
        } catch (java.lang.Throwable ex) {
            logger.onClose();
            throw logger.sqlException(ex);
        }
        logger.onClose();
        logger.println("OK");
        return ret;
    }
}
