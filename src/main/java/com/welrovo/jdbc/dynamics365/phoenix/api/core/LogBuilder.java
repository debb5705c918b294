/*
 * Collects one message in a shared buffer and writes it through java.util.logging: startLogMessage
 * clears the buffer and sets the text, addLogPair appends pairs, and log writes the buffer and
 * clears it. Calls on one instance must therefore come in that order and must not overlap. For
 * example, "Connect" plus the pair user=x logs "Connect user=x".
 */
package com.welrovo.jdbc.dynamics365.phoenix.api.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Builds one log message from a text and name/value pairs, then writes it to the driver's logger. */
public class LogBuilder {
    private final Logger logger;
    private final StringBuilder message = new StringBuilder();

    public LogBuilder(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public boolean isConfigLoggable() {
        return logger.isLoggable(Level.CONFIG);
    }

    public void startLogMessage(String text) {
        message.setLength(0);
        message.append(text);
    }

    public void addLogPair(String name, Object value) {
        message.append(' ').append(name).append('=').append(value);
    }

    public void log(Level level, String where) {
        log(level, where, null);
    }

    public void log(Level level, String where, Throwable t) {
        logger.logp(level, where, null, message.toString(), t);
        message.setLength(0);
    }
}
