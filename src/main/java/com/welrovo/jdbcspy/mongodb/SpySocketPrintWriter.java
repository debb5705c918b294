package com.welrovo.jdbcspy.mongodb;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * PrintWriter for the log server socket; every line is flushed as it is written.
 */
public class SpySocketPrintWriter extends PrintWriter {
    private static String footprint = "$Revision$";

    public SpySocketPrintWriter(OutputStream stream) {
        // Autoflush flushes on println, printf and format, not on print or write.
        super(stream, true);
    }
}
