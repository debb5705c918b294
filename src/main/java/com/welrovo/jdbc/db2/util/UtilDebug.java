package com.welrovo.jdbc.db2.util;

import java.io.PrintWriter;

/**
 * setWriter replaces the public writer field and does not close the previous writer.
 */
public final class UtilDebug {
    private static String footprint = "$Revision$";
    public PrintWriter writer;

    public final void setWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public static final void trace(String message, boolean condition) {}

    /** A check of the driver's own assumptions; like trace, it reports nothing in this build. */
    public static final void check(String message, boolean condition) {}
}
