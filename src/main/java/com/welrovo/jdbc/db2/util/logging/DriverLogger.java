/*
 * Builds one-line log texts of the form title: name=value, name=value and writes them at CONFIG
 * level to a wrapped java.util.logging Logger. A caller gets an Entry from beginEntry, chains add
 * calls that append to that entry's own buffer, then calls commit once with the method name.
 * Nothing reaches the logger before commit. Callers can check isLoggable first to skip building
 * text that would be dropped.
 */
package com.welrovo.jdbc.db2.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Structured log entries ("title: name=value, ...") written through a java.util.logging logger.
 */
public class DriverLogger
{
    private final Logger baseLogger;

    public DriverLogger(Logger baseLogger)
    {
        this.baseLogger = baseLogger;
    }

    public Logger getBaseLogger()
    {
        return baseLogger;
    }

    public boolean isLoggable(Level level)
    {
        return baseLogger.isLoggable(level);
    }

    public Entry beginEntry(String title)
    {
        return new Entry(title);
    }

    /** One entry under construction; commit writes it at CONFIG level. */
    public class Entry
    {
        private final StringBuilder text;
        /**
         * Number of pairs added so far; at zero the next pair follows the title after a colon, and
         * later pairs follow a comma.
         */
        private int pairs;

        Entry(String title)
        {
            text = new StringBuilder(title);
        }

        private Entry pair(String name, String value)
        {
            text.append(pairs++ == 0 ? ": " : ", ").append(name).append('=').append(value);
            return this;
        }

        public Entry addString(String name, String value)
        {
            return pair(name, value);
        }

        public Entry addObject(String name, Object value)
        {
            return pair(name, String.valueOf(value));
        }

        public Entry addThrowable(Throwable error, boolean withStack)
        {
            // The full trace is appended on its own lines and does not count as a pair, so a pair
            // added after it still takes the separator the count gives.
            if (withStack)
            {
                StringWriter trace = new StringWriter();
                error.printStackTrace(new PrintWriter(trace));
                text.append('\n').append(trace);
            }
            else
                pair("exception", String.valueOf(error));
            return this;
        }

        public void commit(String method)
        {
            // The source class is passed as null and the caller's method name stands in for the
            // log record's source method.
            baseLogger.logp(Level.CONFIG, null, method, text.toString());
        }
    }
}
