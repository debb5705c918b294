/*
 * Each instance owns one message buffer. Builder calls append to it under the object's lock, and
 * log then takes and clears it. Only single calls are locked, so one message should be built by
 * one thread at a time.
 */
package com.welrovo.jdbc.sforce.phoenix.api.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one log message from pieces (text and name=value pairs) and writes it to a
 * java.util.logging logger. startLogMessage begins a new message; log writes what was built.
 */
public class LogBuilder {
    protected final Logger logger;
    private final StringBuilder message = new StringBuilder();

    public LogBuilder(String name) {
        // A null name gives the logger "com.welrovo.jdbc.phoenix"; otherwise the name is
        // lowercased, so "SForce" gives "com.welrovo.jdbc.sforce".
        this.logger = Logger.getLogger("com.welrovo.jdbc." + (name == null ? "phoenix" : name.toLowerCase()));
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public boolean isFineLoggable() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isFinerLoggable() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean isConfigLoggable() {
        return logger.isLoggable(Level.CONFIG);
    }

    public synchronized LogBuilder startLogMessage() {
        message.setLength(0);
        return this;
    }

    public synchronized LogBuilder startLogMessage(String title) {
        message.setLength(0);
        message.append(title);
        return this;
    }

    public synchronized LogBuilder addSection(String title) {
        // A space goes in only when text already exists: startLogMessage("Query") then
        // addSection("sql") gives "Query [sql]".
        if (message.length() > 0) {
            message.append(' ');
        }
        message.append('[').append(title).append(']');
        return this;
    }

    public synchronized LogBuilder endSection() {
        message.append(" [/]");
        return this;
    }

    /**
     * Adds no separator, unlike addSection and addLogPair.
     */
    public synchronized LogBuilder addText(Object text) {
        message.append(text);
        return this;
    }

    public LogBuilder addText(int value) {
        return addText(Integer.valueOf(value));
    }

    public synchronized LogBuilder addLogPair(String name, Object value) {
        if (message.length() > 0) {
            message.append(' ');
        }
        // For example, "Query" followed by addLogPair("rows", 5) gives "Query rows=5".
        message.append(name).append('=').append(value);
        return this;
    }

    public LogBuilder addLogPair(String name, long value) {
        return addLogPair(name, Long.valueOf(value));
    }

    public LogBuilder addLogPair(String name, boolean value) {
        return addLogPair(name, Boolean.valueOf(value));
    }

    private synchronized String take(String where) {
        // With an empty buffer the result is just where; otherwise, for example, where "execute"
        // and message "rows=5" give "execute: rows=5".
        String text = message.length() == 0 ? where : where + ": " + message;
        message.setLength(0);
        return text;
    }

    /** Writes the built message, headed by where (the method that logs). */
    public void log(Level level, String where) {
        if (logger.isLoggable(level)) {
            logger.log(level, take(where));
        } else {
            // Clears the buffer even when the level is off, so text built for a skipped message
            // does not carry into the next one.
            take(where);
        }
    }

    public void log(Level level, String where, Throwable t) {
        if (logger.isLoggable(level)) {
            logger.log(level, take(where), t);
        } else {
            take(where);
        }
    }

    /**
     * Writes directly to the logger and leaves the message being built untouched.
     */
    public void finer(String text) {
        logger.finer(text);
    }

    public void finest(String text) {
        logger.finest(text);
    }

    public Logger getLogger() {
        return logger;
    }
}
