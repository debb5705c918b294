/*
 * Redirects PrintWriter output to a java.util.logging Logger at FINER level. The print overloads
 * only add text to a StringBuilder, and println sends that text as one log record. The write
 * methods skip the buffer and log each call right away. Every record uses the logger's name as the
 * source class and an empty method name. The printf methods throw UnsupportedOperationException.
 */
package com.welrovo.jdbc.ddcloud;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A PrintWriter that sends its output to java.util.logging rather than
 * writing to stdout or some arbitrary file.
 */
public class DDCloudCommonLoggingWriter extends PrintWriter {
    static String footprint = "$Revision$";

    Logger logger = null;

    /**
     * Holds the text from print calls until println logs it; nothing is logged before then.
     */
    StringBuilder buffer = new StringBuilder();

    public DDCloudCommonLoggingWriter(String name) {
        // The CharArrayWriter is there only to satisfy the PrintWriter constructor; the overridden
        // print, println and write methods send text to the logger instead.
        super(new CharArrayWriter());
        this.logger = Logger.getLogger(name);
    }

    public void print(boolean b) {
        buffer.append(b);
    }

    public void print(char c) {
        buffer.append(c);
    }

    public void print(char[] s) {
        buffer.append(s);
    }

    public void print(double d) {
        buffer.append(d);
    }

    public void print(float f) {
        buffer.append(f);
    }

    public void print(int i) {
        buffer.append(i);
    }

    public void print(long l) {
        buffer.append(l);
    }

    public void print(Object obj) {
        buffer.append(obj);
    }

    public void print(String s) {
        buffer.append(s);
    }

    public void println() {
        // A leading newline is removed and logged first as a separate empty record; for example, a
        // buffer holding "\nabc" gives the records "" and "abc".
        if (buffer.length() > 0 && buffer.charAt(0) == '\n') {
            buffer.deleteCharAt(0);
            logger.logp(Level.FINER, logger.getName(), "", "");
        }

        logger.logp(Level.FINER, logger.getName(), "", buffer.toString());
        // Emptying the buffer after logging makes the next println start a new line instead of
        // logging the old text again.
        buffer.setLength(0);
    }

    public void println(boolean x) {
        print(x);
        println();
    }

    public void println(char x) {
        print(x);
        println();
    }

    public void println(char[] x) {
        print(x);
        println();
    }

    public void println(double x) {
        print(x);
        println();
    }

    public void println(float x) {
        print(x);
        println();
    }

    public void println(int x) {
        print(x);
        println();
    }

    public void println(long x) {
        print(x);
        println();
    }

    public void println(Object x) {
        print(x);
        println();
    }

    public void println(String x) {
        print(x);
        println();
    }

    /**
     * Each write call becomes its own record, so text written in pieces is not joined into one
     * line.
     */
    public void write(char[] buf, int off, int len) {
        String text = new String(buf, off, len);
        logger.logp(Level.FINER, logger.getName(), "", text);
    }

    public void write(int c) {
        // c is taken as a Unicode code point; new String(int[], int, int) throws
        // IllegalArgumentException if it is not a valid one.
        int[] codePoints = new int[1];
        codePoints[0] = c;
        String text = new String(codePoints, 0, 1);
        logger.logp(Level.FINER, logger.getName(), "", text);
    }

    public void write(String s, int off, int len) {
        logger.logp(Level.FINER, logger.getName(), "", s.subSequence(off, off + len).toString());
    }

    public PrintWriter printf(Locale l, String format, Object... args) {
        throw new UnsupportedOperationException("printf functionality not currently supported in SpyLog4JWriter");
    }

    public PrintWriter printf(String format, Object... args) {
        throw new UnsupportedOperationException("printf functionality not currently supported in SpyLog4JWriter");
    }

}
