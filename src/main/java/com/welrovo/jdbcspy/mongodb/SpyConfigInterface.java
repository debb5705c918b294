package com.welrovo.jdbcspy.mongodb;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * Spy configuration interface.
 * <p>
 * Methods in this interface specify the behaviour of the spy.
 * </p>
 */
public interface SpyConfigInterface {
    /**
     * Revision marker.
     */
    public static final String revision =
            "$Revision$";


    /**
     * These codes are returned boxed by getLogInputStream and getLogLobs, where null means the
     * property was not set or not recognised.
     */
    public static final int LOG_YES = 1;

    public static final int LOG_NO = 2;

    /**
     * Only getLogInputStream can produce this value, from the property value "NoSingleRead".
     */
    public static final int LOG_NO_SINGLE_READ = 3;


    /**
     * Sets the properties to the specified properties.
     *
     * @param p properties
     */
    void setProperties(Properties p);

    /**
     * Gets a PrintWriter for spy logging.
     *
     * @see SpyLogger
     */
    PrintWriter getLogWriter();

    /**
     * Should timestamps be present in log messages?
     */
    boolean isTimestampEnabled();

    /**
     * Should InputStreams be logged?
     */
    public Integer getLogInputStream();

    /**
     * Should LOBs be logged?
     */
    public Integer getLogLobs();


    /**
     * Line limit for logged strings.
     *
     * @return the configured limit, or null if not set or not a number
     */
    public Integer getLineLimit();

    /**
     * Should the thread name be logged on every line?
     */
    boolean isLogThreadName();

}
