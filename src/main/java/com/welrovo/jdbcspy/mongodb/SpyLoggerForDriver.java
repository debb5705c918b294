package com.welrovo.jdbcspy.mongodb;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * The default Spy JDBC logger. Writes to the configured PrintWriter, or to the
 * PrintWriter set up in the DriverManager.
 *
 * @see SpyLoggerForDataSource
 */
public class SpyLoggerForDriver extends SpyLogger {
    private static String footprint = "$Revision$";

    /**
     * Use to write log lines. Set via configure().
     *
     * @see #getWriter()
     */
    private PrintWriter logWriter;

    public SpyLoggerForDriver() {
        // Configuration is read at construction time, so options come from spy.properties as it
        // exists at that moment.
        init();
    }

    /**
     * Loads options from "spy.properties" and applies them.
     * Can be called more than once.
     */
    public void init() {
        // Every call reloads the file and reapplies all options, overwriting any set since the
        // last call.
        Properties props = loadSpyProperties();
        setOptions(props);
    }

    /**
     * Set configuration properties.
     */
    @Override
    protected void configure(SpyConfigInterface config) {

        logWriter = config.getLogWriter(); // If not set, getWriter() falls back to DriverManager.
        includeTimestamp = config.isTimestampEnabled();
        Integer logInputStream = config.getLogInputStream();
        if (logInputStream != null)
            switch (logInputStream) {
                case 1:
                    spyStreams = true;
                    logStreamData = true;
                    break;
                case 2:
                    spyStreams = false;
                    logStreamData = false;
                    break;
                case 3:
                    spyStreams = true;
                    logStreamData = false;
                    break;
                default:
                    break;
            }

        Integer spyOnBlobs = config.getLogLobs();
        if (spyOnBlobs != null)
            switch (spyOnBlobs) {
                case 1:
                    spyLobs = true;
                    break;
                case 2:
                    spyLobs = false;
                    break;
                default:
                    break;
            }

        includeThreadName = config.isLogThreadName();
        Integer integer = config.getLineLimit();
        if (integer != null)
            maxMessageLength = integer.intValue();
        // Negative limits are clamped to 0, which means unlimited.
        if (maxMessageLength < 0)
            maxMessageLength = 0;
    }

    /**
     * Loads the file "spy.properties" from the working directory.
     *
     * @return Properties loaded from spy.properties, empty if it could not be read
     */
    private Properties loadSpyProperties() {
        Properties spyProps = new Properties();
        try {
            // The file is read relative to the process working directory. A missing or unreadable
            // file leaves the properties empty and is not reported.
            InputStream inStream = new FileInputStream("spy.properties");
            spyProps.load(inStream);
            inStream.close();
        } catch (Exception e) {
            // fall through if there is no "spy.properties".
        }
        return spyProps;
    }

    /**
     * No-op.
     */
    @Override
    final void onInit() {
    }

    /**
     * No-op.
     */
    @Override
    final void onClose() {
    }

    /**
     * Returns the configured writer, or DriverManager's log writer if none is set.
     */
    @Override
    protected PrintWriter getWriter() {
        if (logWriter != null) return logWriter;
        // This may be null when DriverManager has no log writer, and then nothing is printed.
        return DriverManager.getLogWriter();
    }

}
