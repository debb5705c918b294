package com.welrovo.jdbcspy.mongodb;

import com.welrovo.jdbc.mongodb.util.FileUtils;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;

/**
 * A bean that contains info about the current configuration.
 * Also used for opening a new log.
 */
public class SpyConfig implements SpyConfigInterface {
    private static String footprint = "$Revision$";

    /**
     * Spy properties.
     */
    Properties properties;

    /**
     * Log file counter, used for filePrefix.
     */
    static int fileCounter = 1; // file prefixes are updated thread-safe

    /**
     * Lock object for synchronizing access to fileCounter.
     */
    static Object fileCounterLock = new Object();

    /**
     * @see #setProperties
     */
    public SpyConfig() {
    }

    /**
     * Sets the properties to the specified properties.
     *
     * @param p properties.
     */
    @Override
    public void setProperties(Properties p) {
        this.properties = p;
    }

    /**
     * @see SpyConfigInterface#getLogWriter
     */
    @Override
    public PrintWriter getLogWriter() {

        // The "log" property selects the target by its prefix. If the property is missing, no
        // writer is created and null is returned.
        String logstr = properties.getProperty("log");

        if (logstr == null) {
            return null;
        }

        // Any value that begins with System.out selects the console. That writer autoflushes and
        // ignores close.
        if (logstr.startsWith("System.out")) {
            return new SpyConsolePrintWriter(System.out, true);
        }

        if (logstr.startsWith("(filePrefix)")) {
            // 12 is the length of "(filePrefix)". For example, "(filePrefix)trace" gives
            // trace1.log on the first call and trace2.log on the next.
            logstr = logstr.substring(12);

            String log;

            // The counter is static, so it is shared by all SpyConfig instances. Reading and
            // incrementing it under one lock means two concurrent calls never get the same number.
            synchronized (fileCounterLock) {
                log = logstr + fileCounter + ".log";
                fileCounter++;
            }

            return openFileWriter(log);
        }

        if (logstr.startsWith("(file)")) {
            // 6 is the length of "(file)". For example, "(file)app" opens app.log.
            logstr = logstr.substring(6);
            return openFileWriter(logstr);
        }

        if (logstr.startsWith("(logger)")) {
            // 8 is the length of "(logger)". The rest of the value is taken as the logger name.
            logstr = logstr.substring(8);
            return openLoggerWriter(logstr);
        }

        if (logstr.startsWith("(socket)")) {
            // 8 is the length of "(socket)". The rest of the value must have the form host:port.
            logstr = logstr.substring(8);
            return openSocketWriter(logstr);
        }


        // An unrecognised prefix gives null, the same result as a missing property.
        return null;
    }

    /**
     * Opens a PrintWriter to a file
     *
     * @param log log file
     */
    private PrintWriter openFileWriter(String log) {
        try {
            String normalizedLog = normalizeLogFileName(log);
            // Any exception while opening the file is swallowed, and the method returns null
            // instead of throwing.
            return new SpyFilePrintWriter(FileUtils.openAppendStream(normalizedLog, true), true);
        } catch (Exception exx) {

        }
        return null;
    }

    /**
     * Appends .log if no such extension is given; a blank name
     * falls back to spy.log.
     */
    private String normalizeLogFileName(String log) {
        // A null name, or one made only of whitespace, becomes spy.log.
        if (log == null || log.trim().isEmpty()) {
            return "spy.log";
        }

        String trimmed = log.trim();
        // The check ignores case. "Trace.LOG" is kept as it is, while "trace.txt" becomes
        // "trace.txt.log".
        if (trimmed.toLowerCase().endsWith(".log")) {
            return trimmed;
        }

        return trimmed + ".log";
    }

    /**
     * Opens a PrintWriter to a socket log server
     *
     * @param logurl host:port
     */
    private PrintWriter openSocketWriter(String logurl) {
        Socket socket;

        try {
            // The value is split at the first colon. For example, "localhost:4445" gives host
            // localhost and port 4445. A non-numeric port throws NumberFormatException, which is
            // caught, so null is returned.
            int colon = logurl.indexOf(':');

            if (colon == -1) {
                return null;
            }

            String host = logurl.substring(0, colon);
            int port = Integer.parseInt(logurl.substring(colon + 1));

            socket = new Socket(host, port);

            PrintWriter w =
                    new SpySocketPrintWriter(socket.getOutputStream());

            // "#logserver#" is always the first line sent on a new socket.
            w.println("#logserver#");

            return w;
        } catch (Exception exx) {
        }

        return null;
    }

    /**
     * Opens a PrintStream to a file
     *
     * @param log log file
     */
    private PrintStream openFileStream(String log) {
        try {
            // FileOutputStream without an append flag overwrites any existing file of that name.
            return new PrintStream(new FileOutputStream(log));
        } catch (Exception exx) {

        }

        return null;
    }

    /**
     * Opens a PrintStream to a socket log server
     *
     * @param logurl host:port
     */
    private PrintStream openSocketStream(String logurl) {
        Socket socket;

        try {
            int colon = logurl.indexOf(':');

            if (colon == -1) {
                return null;
            }

            String host = logurl.substring(0, colon);
            int port = Integer.parseInt(logurl.substring(colon + 1));

            socket = new Socket(host, port);

            PrintStream w =
                    new PrintStream(socket.getOutputStream());

            w.println("#logserver#");

            return w;
        } catch (Exception exx) {
        }

        return null;
    }

    /**
     * Opens a PrintWriter to a Logger
     *
     * @param className logger name passed to SpyLoggingWriter
     */
    public PrintWriter openLoggerWriter(String className) {
        try {
            return new SpyLoggingWriter(className);
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * @see SpyConfigInterface#isTimestampEnabled
     */
    @Override
    public boolean isTimestampEnabled() {
        // Timestamps stay on unless the property is exactly "no", in any case. A missing property
        // also leaves them on.
        return !"no".equalsIgnoreCase(properties.getProperty("timestamp"));
    }

    /**
     * @see SpyConfigInterface#getLogInputStream
     */
    @Override
    public Integer getLogInputStream() {
        // Both a missing value and an unrecognised value give null. The matching ignores case, so
        // "nosingleread" is accepted.
        String value = properties.getProperty("logIS");
        if (value == null) {
            return null;
        } else if (value.equalsIgnoreCase("yes")) {
            return new Integer(SpyConfigInterface.LOG_YES);
        } else if (value.equalsIgnoreCase("no")) {
            return new Integer(SpyConfigInterface.LOG_NO);
        } else if (value.equalsIgnoreCase("NoSingleRead")) {
            return new Integer(SpyConfigInterface.LOG_NO_SINGLE_READ);
        } else {
            return null;
        }
    }

    /**
     * @see SpyConfigInterface#getLogLobs
     */
    @Override
    public Integer getLogLobs() {
        String value = properties.getProperty("logLobs");
        if (value == null) {
            return null;
        } else if (value.equalsIgnoreCase("yes")) {
            return new Integer(SpyConfigInterface.LOG_YES);
        } else if (value.equalsIgnoreCase("no")) {
            return new Integer(SpyConfigInterface.LOG_NO);
        } else {
            return null;
        }

    }


    /**
     * @see SpyConfigInterface#isLogThreadName
     */
    @Override
    public boolean isLogThreadName() {
        // Only "yes", in any case, enables thread names. A missing or any other value disables
        // them.
        return "YES".equalsIgnoreCase(properties.getProperty("logTName"));
    }

    /**
     * @see SpyConfigInterface#getLineLimit
     */
    @Override
    public Integer getLineLimit() {
        String value = properties.getProperty("linelimit");

        if (value == null) {
            return null;
        } else {
            try {
                // Any text Integer.valueOf accepts is returned, including zero and negative
                // numbers. For example, "abc" gives null.
                return Integer.valueOf(value);
            } catch (Exception exx) {
                return null;
            }
        }
    }


}
