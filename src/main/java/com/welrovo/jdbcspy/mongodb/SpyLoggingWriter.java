package com.welrovo.jdbcspy.mongodb;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A PrintWriter that forwards spy log lines to a java.util.logging Logger at level FINER
 * instead of writing them to a character stream.
 */
public class SpyLoggingWriter extends PrintWriter {

    private final Logger logger;
    private final StringBuilder buffer = new StringBuilder();
    private final String className = this.getClass().getName();

    public SpyLoggingWriter(String passedName) {
        /* PrintWriter needs a valid Writer object, so a CharArrayWriter is passed here; output goes to the logger. */
        super(new CharArrayWriter());
        // The logger is chosen by the caller's name, so output follows that logger's level and
        // handlers. Nothing appears unless FINER is enabled for it.
        logger = Logger.getLogger(passedName);
    }

    /* The print*() methods collect text in the buffer; println() sends the buffered line to the logger. */

    @Override
    public void print(boolean b) {
        // The print methods only buffer text, and nothing reaches the logger until println.
        buffer.append(b);
    }

    @Override
    public void print(char c) {
        buffer.append(c);
    }

    @Override
    public void print(char[] s) {
        buffer.append(s);
    }

    @Override
    public void print(double d) {
        buffer.append(d);
    }

    @Override
    public void print(float f) {
        buffer.append(f);
    }

    @Override
    public void print(int i) {
        buffer.append(i);
    }

    @Override
    public void print(long l) {
        buffer.append(l);
    }

    @Override
    public void print(Object obj) {
        buffer.append(obj);
    }

    @Override
    public void print(String s) {
        buffer.append(s);
    }

    @Override
    public void println() {
        /* Marks the end of a message: the buffered text is logged and the buffer cleared. */
        if (buffer.length() > 0) {
            // A leading newline is logged as an empty record of its own
            if (buffer.charAt(0) == '\n') {
                // This newline comes from SpyLogger.println, which puts it before its prefix.
                buffer.deleteCharAt(0);
                if (logger.isLoggable(Level.FINER)) {
                    logger.logp(Level.FINER, className, "println", "");
                }
            }
        }
        // This is reached even with an empty buffer, so a bare println() logs an empty record.
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, className, "println", buffer.toString());
        }
        // The buffer is cleared whether or not FINER was loggable, so suppressed lines do not pile
        // up.
        buffer.setLength(0);
    }

    @Override
    public void println(boolean x) {
        print(x);
        println();
    }

    @Override
    public void println(char x) {
        print(x);
        println();
    }

    @Override
    public void println(char[] x) {
        print(x);
        println();
    }

    @Override
    public void println(double x) {
        print(x);
        println();
    }

    @Override
    public void println(float x) {
        print(x);
        println();
    }

    @Override
    public void println(int x) {
        print(x);
        println();
    }

    @Override
    public void println(long x) {
        print(x);
        println();
    }

    @Override
    public void println(Object x) {
        print(x);
        println();
    }

    @Override
    public void println(String x) {
        print(x);
        println();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        // The write methods bypass the buffer and log each chunk at once as a separate record.
        String string = new String(cbuf, off, len);
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, className, "write", string);
        }
    }

    @Override
    public void write(int c) {
        int[] sourceArray = {c};
        // The int is read as a Unicode code point, so a value outside the valid range throws
        // IllegalArgumentException.
        String string = new String(sourceArray, 0, 1);
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, className, "write", string);
        }
    }

    @Override
    public void write(String str, int off, int len) {
        if (logger.isLoggable(Level.FINER)) {
            // off and len must lie within str, or substring throws.
            logger.logp(Level.FINER, className, "write", str.substring(off, off + len));
        }
    }

    /**
     * Not supported.
     */
    @Override
    public PrintWriter printf(Locale l, String format, Object... args) {
        throw new UnsupportedOperationException("printf functionality not currently supported in SpyLoggingWriter");
    }

    /**
     * Not supported.
     */
    @Override
    public PrintWriter printf(String format, Object... args) {
        throw new UnsupportedOperationException("printf functionality not currently supported in SpyLoggingJWriter");
    }
}
