/*
 * Collects one log record of a connection in a reused StringBuilder and writes it to the logger
 * taken from that connection. A caller starts a record with startLogMessage, adds name=value
 * pairs, and ends it with logConnectionInfo, logConnectionError or a log method, which write the
 * text and empty the buffer. The is*Loggable checks let callers skip building records the logger
 * would drop. The buffer is instance state shared by every call, so one record must be ended
 * before the next is started. logPacketDump builds its own text and leaves the record buffer
 * alone.
 */
package com.welrovo.jdbc.ddcloud;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds one log record of a connection at a time: a title, then name=value pairs, then the
 * connection's identity, written to the connection's logger at the level given.
 */
public class DDCloudLogBuffer
{
    private final DDCloudImplConnection connection;
    private final Logger logger;
    private final StringBuilder message = new StringBuilder(256);

    public DDCloudLogBuffer(DDCloudImplConnection connection)
    {
        this.connection = connection;
        this.logger = connection.getLogger();
    }

    public boolean isLoggable(Level level)
    {
        return logger.isLoggable(level);
    }

    public boolean isSevereLoggable()
    {
        return logger.isLoggable(Level.SEVERE);
    }

    public boolean isWarningLoggable()
    {
        return logger.isLoggable(Level.WARNING);
    }

    public boolean isInfoLoggable()
    {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isConfigLoggable()
    {
        return logger.isLoggable(Level.CONFIG);
    }

    public boolean isFineLoggable()
    {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isFinestLoggable()
    {
        return logger.isLoggable(Level.FINEST);
    }

    public void startLogMessage(String title)
    {
        // Clearing first drops any leftover pairs of a record that was never written.
        message.setLength(0);
        message.append(title);
    }

    public void addLogPair(String name, String value)
    {
        // Each pair gets a leading space, so title "fetch" plus addLogPair("rows", 3) gives "fetch
        // rows=3".
        message.append(' ').append(name).append('=').append(value);
    }

    public void addLogPair(String name, int value)
    {
        addLogPair(name, String.valueOf(value));
    }

    public void addLogPair(String name, long value)
    {
        addLogPair(name, String.valueOf(value));
    }

    /**
     * String.valueOf of a null Long gives the text "null".
     */
    public void addLogPair(String name, Long value)
    {
        addLogPair(name, String.valueOf(value));
    }

    public void addLogPair(String name, boolean value)
    {
        addLogPair(name, String.valueOf(value));
    }

    public void addLogPair(String name, Throwable value)
    {
        addLogPair(name, String.valueOf(value));
    }

    /** Adds the connection's identity and writes the record. */
    public void logConnectionInfo(Level level)
    {
        message.append(" connection=").append(connection.getObjectId());
        // Only the hex hash code of the session token goes into the record, never the token text.
        if (connection.sessionToken != null)
            message.append(" session=").append(Integer.toHexString(connection.sessionToken.hashCode()));
        log(level);
    }

    public void logConnectionError(Level level, Throwable error)
    {
        message.append(" connection=").append(connection.getObjectId());
        log(level, error);
    }

    public void log(Level level)
    {
        logger.log(level, message.toString());
        // Emptying after writing keeps the next record from starting with this one's text.
        message.setLength(0);
    }

    public void log(Level level, Throwable error)
    {
        logger.log(level, message.toString(), error);
        message.setLength(0);
    }

    /** Writes the bytes of a request or response in hex, 16 to a line. */
    public void logPacketDump(Level level, byte[] bytes, int length, boolean isRequest)
    {
        // About three characters per byte (" XX"), plus room for the title and the offset
        // prefixes; length must not exceed bytes.length.
        StringBuilder dump = new StringBuilder(length * 3 + 64);
        dump.append(isRequest ? "REQUEST PACKET" : "RESPONSE PACKET").append(" length=").append(length);
        for (int i = 0; i < length; i++) {
            // A new line starts every 16 bytes with an 8-digit hex offset, so byte 16 opens the
            // line "00000010:".
            if (i % 16 == 0)
                dump.append(String.format("%n%08X:", i));
            // Masking with 0xFF prints a negative byte as two digits, so -1 prints as FF.
            dump.append(String.format(" %02X", bytes[i] & 0xFF));
        }
        logger.log(level, dump.toString());
    }
}
