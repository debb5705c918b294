package com.welrovo.jdbcspy.mongodb;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * PrintWriter for console output that is never closed.
 */
public class SpyConsolePrintWriter extends PrintWriter {
    private static String footprint = "$Revision$";

    public SpyConsolePrintWriter(OutputStream stream, boolean autoflush) {
        super(stream, autoflush);
    }

    /**
     * close does nothing, so closing the log writer never closes System.out. Output still reaches
     * the stream through autoflush.
     */
    @Override
    public void close() {
        // do not close, because we do not want to close System.out or System.err
    }
}
