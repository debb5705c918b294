/*
 * Wraps a java.io.Reader so that each bulk read and the close are logged, and adds the characters
 * actually read to the log when the logger's logStreamData flag is set. Because java.io.Reader
 * implements its single-character and whole-array reads through read(char[], int, int), those
 * calls are logged too.
 */
package com.welrovo.jdbcspy.mongodb;

import java.io.IOException;
import java.io.Reader;

/**
 * Spy implementation of java.io.Reader: logs reads and their results; the characters read are
 * logged only when the logger logs stream data.
 */
class SpyReader extends Reader {
    private static String footprint = "$Revision$";

    private Reader reader;
    private SpyLogger logger;
    private int id;

    SpyReader(Reader p, SpyLogger logger) {
        this.reader = p;
        this.logger = logger;
        this.id = ++Id;
    }

    @Override
    public final int read(char[] cbuf, int off, int len) throws IOException {
        logger.println("\n" + this + ".read(char[] cbuf, int off, int len)");
        logger.println("off = " + off);
        logger.println("len = " + len);
        int ret;
        logger.onInit();
        try {
            ret = reader.read(cbuf, off, len);
        } catch (IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            throw ex;
        }
        logger.onClose();
        // ret is -1 at end of stream and can be 0, and new String with a negative count would
        // throw, so only positive counts are printed; with off 4 and ret 3, cbuf[4] through
        // cbuf[6] appear in the log.
        if (logger.logStreamData && ret > 0) {
            logger.println("cbuf = " + new String(cbuf, off, ret));
        }
        logger.println("OK (" + ret + ")");
        return ret;
    }

    @Override
    public final void close() throws IOException {
        logger.println("\n" + this + ".close()");
        logger.onInit();
        try {
            reader.close();
        } catch (IOException ex) {
            logger.onClose();
            logger.println("***" + ex.toString() + "***");
            throw ex;
        }
        logger.onClose();
        logger.println("OK");
    }

    @Override
    public final String toString() {
        return "Reader[" + id + "]";
    }

    private static int Id = 0;
}
