/*
 * A PrintWriter for log files whose close calls PrintWriter.close directly, so closing it also
 * closes the underlying file stream.
 */
package com.welrovo.jdbcspy.mongodb;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * PrintWriter for log file output.
 */
public class SpyFilePrintWriter extends PrintWriter {
    private static String footprint = "$Revision$";

    public SpyFilePrintWriter(OutputStream stream, boolean autoflush) {
        super(stream, autoflush);
    }

    @Override
    public void close() {
        super.close();
    }
}
