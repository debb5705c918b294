/*
 * Wraps a java.util.logging Logger so callers can build one message from free text and name=value
 * pairs and log it at a chosen level. A LogMessage writes to its enclosing PhoenixLogger's logger,
 * joining the parts with single spaces. The is*Loggable checks let callers skip building messages
 * that would be discarded.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A session's log: messages built from text and name/value pairs. */
public class PhoenixLogger {
    /** A message being built. */
    public final class LogMessage {
        private final StringBuilder sb = new StringBuilder();

        /**
         * A null starting text leaves the message empty, so the first part added gets no leading
         * space.
         */
        LogMessage(String text) {
            if (text != null)
                sb.append(text);
        }

        public LogMessage addText(String text) {
            // A space is added only when something precedes the new part:
            // startLogMessage("read").addLogPair("rows", 5).addText("done") gives "read rows=5
            // done".
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(text);
            return this;
        }

        public LogMessage addLogPair(String name, Object value) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(name).append('=').append(value);
            return this;
        }

        public void log(Level level, String where) {
            // The where argument is logged as the source class, and the source method is left
            // null.
            logger.logp(level, where, null, sb.toString());
        }
    }

    private final Logger logger;

    /**
     * Logger.getLogger returns the same logger for the same name, so sessions created with one
     * name share its level and handlers.
     */
    public PhoenixLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }

    public boolean isConfigLoggable() {
        return logger.isLoggable(Level.CONFIG);
    }

    public boolean isFineLoggable() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isFinerLoggable() {
        return logger.isLoggable(Level.FINER);
    }

    public LogMessage startLogMessage() {
        return new LogMessage(null);
    }

    public LogMessage startLogMessage(String text) {
        return new LogMessage(text);
    }
}
