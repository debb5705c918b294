/*
 * Builds one log message at a time in a reusable buffer through chained calls and hands it to a
 * wrapped java.util.logging logger. A message starts with a startLogMessage variant, which clears
 * the buffer, grows through addLogPair, addSection, endSection, addException and addText, and is
 * written by log(Level, String) or log(Level, String, Throwable), which clear the buffer
 * afterwards. Most text goes through addText(char), which escapes line breaks and control
 * characters so a message stays on one line. Every call shares one buffer, so a message must be
 * finished before the next one starts on the same instance.
 */
package com.welrovo.jdbc.mongodb.portal.impl.util;

import com.ellefen.portal.api.LoggerAPI;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogMessageBuilder implements LoggerAPI
{
    /**
     * A logger that callers can pass to the constructor; the class itself only uses the instance
     * field.
     */
    public static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("datadirect.cloud.common");

    public LogMessageBuilder(java.util.logging.Logger aLogger)
    {
        logger = aLogger;
    }
    /**
     * Wrapped java logger.
     */
    protected final Logger logger;
    /**
     * String buffer to fill up.
     */
    protected final StringBuilder buffer = new StringBuilder(256);

    /**
     * Resets and prepares this instance for building a log message.
     *
     * @return this
     */
    @Override
    public LoggerAPI startLogMessage()
    {
        buffer.setLength(0);
        return this;
    }

    /**
     * Resets and prepares this instance for building a log message.
     *
     * @param aMessage initial text of the message
     * @return this
     */
    @Override
    public LoggerAPI startLogMessage(String aMessage)
    {
        buffer.setLength(0);
        addText(aMessage);
        return this;
    }

    /**
     * Resets and prepares this instance for building a log message.
     *
     * @param msg success flag
     * @param start start time in milliseconds
     * @return this
     */
    @Override
    public LoggerAPI startLogMessage(boolean msg, long start)
    {
        buffer.setLength(0);
        // Elapsed time is taken at this call, so a start 250 ms ago gives [success=true][ms=250];
        // the boxed Long goes through the Object overload.
        final long end = System.currentTimeMillis();
        addLogPair("success", msg);
        addLogPair("ms", Long.valueOf(end - start));
        return this;
    }

    /**
     * Formats aSectionName as "aSectionName{"
     *
     * @param aSectionName Name of section
     * @return this
     */
    @Override
    public LoggerAPI addSection(String aSectionName)
    {
        addText(aSectionName);
        buffer.append('{');
        return this;
    }

    @Override
    public LoggerAPI endSection()
    {
        buffer.append('}');
        return this;
    }

    @Override
    public LoggerAPI addException(Throwable e, boolean aStackTrace)
    {
        // The counter carries on across the cause chain, so with two frames in the exception and
        // three in its cause the frames are numbered 0 to 4.
        int throwableCounter = 0;
        Set<Throwable> set = new HashSet<>();
        Throwable t = e;
        // The set of seen throwables ends the walk when a cause chain loops back on itself.
        while (t != null && !set.contains(t))
        {
            throwableCounter = addThrowableSection(t, throwableCounter, aStackTrace);
            set.add(t);
            t = t.getCause();
        }
        return this;
    }

    protected int addThrowableSection(Throwable e, int throwableCounter, boolean aStackTrace)
    {
        // A null message becomes the section name null; stack frame text is appended as is,
        // without the escaping of addText.
        addSection(e.getMessage());
        if (aStackTrace)
            for (StackTraceElement ste : e.getStackTrace())
                buffer.append('[').append(throwableCounter++).append('=').append(ste.toString()).append(']');
        endSection();
        return throwableCounter;
    }

    @Override
    public LoggerAPI addLogPair(String aType, Object aValue)
    {
        buffer.append('[');
        addText(aType);
        buffer.append('=');
        addText(aValue == null ? "null" : aValue.toString());
        buffer.append(']');
        return this;
    }

    @Override
    public LoggerAPI addLogPair(String aType, boolean aValue)
    {
        buffer.append('[');
        addText(aType);
        buffer.append('=').append(aValue).append(']');
        return this;
    }

    @Override
    public LoggerAPI addLogPair(String aType, String aValue)
    {
        buffer.append('[');
        addText(aType);
        buffer.append('=');
        addText(aValue);
        buffer.append(']');
        return this;
    }

    @Override
    public LoggerAPI addLogPair(String aType, String[] aValue)
    {
        buffer.append('[');
        addText(aType);
        buffer.append('=');
        // A null array gives [name=null] and an empty one [name=].
        if (aValue == null)
            buffer.append("null]");
        else
        {
            if (aValue.length == 0)
                buffer.append(']');
            else
            {
                for (String s: aValue)
                {
                    addText(s);
                    buffer.append(',');
                }
                // The trailing comma after the last element becomes the closing bracket, so the
                // elements a and b give [name=a,b].
                buffer.setCharAt(buffer.length() - 1, ']');
            }
        }
        return this;
    }

    @Override
    public LoggerAPI addText(char c)
    {
        if (c == '\r')
            buffer.append("\\r");
        else if (c == '\n')
            buffer.append("\\n");
        else if ((c >= 0x0000 && c < 0x0020) || (c >= 0x007f && c <= 0x00a0))
            buffer.append(String.format("\\u%04x", (int)c));
        else
            buffer.append(c);
        return this;
    }

    @Override
    public LoggerAPI addText(long aValue)
    {
        buffer.append(aValue);
        return this;
    }

    @Override
    public LoggerAPI addText(CharSequence aValue)
    {
        // A null sequence is written as the text null, matching addLogPair with a null value.
        if (aValue == null)
            buffer.append("null");
        else
            for (int i = 0, l = aValue.length(); i < l; ++i)
                addText(aValue.charAt(i));

        return this;
    }

    @Override
    public LoggerAPI addText(CharSequence... aValue)
    {
        for (CharSequence item : aValue)
            addText(item);
        return this;
    }

    /**
     * These checks let callers skip building a message the logger would discard.
     */
    @Override
    public boolean isLoggable(Level aLevel)
    {
        return logger.isLoggable(aLevel);
    }

    @Override
    public boolean isSevereLoggable()
    {
        return logger.isLoggable(Level.SEVERE);
    }

    @Override
    public boolean isWarningLoggable()
    {
        return logger.isLoggable(Level.WARNING);
    }

    @Override
    public boolean isInfoLoggable()
    {
        return logger.isLoggable(Level.INFO);
    }

    @Override
    public boolean isConfigLoggable()
    {
        return logger.isLoggable(Level.CONFIG);
    }

    @Override
    public boolean isFineLoggable()
    {
        return logger.isLoggable(Level.FINE);
    }

    @Override
    public boolean isFinerLoggable()
    {
        return logger.isLoggable(Level.FINER);
    }

    @Override
    public boolean isFinestLoggable()
    {
        return logger.isLoggable(Level.FINEST);
    }

    @Override
    public void log(Level aLevel, String aSourceMethod)
    {
        // The logger name is passed as the source class; clearing afterwards lets the next message
        // start empty even without startLogMessage.
        logger.logp(aLevel, logger.getName(), aSourceMethod, buffer.toString());
        buffer.setLength(0);
    }

    @Override
    public void log(Level aLevel, String aSourceMethod, Throwable aThrown)
    {
        logger.logp(aLevel, logger.getName(), aSourceMethod, buffer.toString(), aThrown);
        buffer.setLength(0);
    }

    @Deprecated
    @Override
    public void log(Level aLevel, String aSourceMethod, CharSequence aMessage)
    {
        // Logs the given text directly and leaves the buffer unchanged.
        logger.logp(aLevel, logger.getName(), aSourceMethod, aMessage.toString());
    }

    @Override
    public String toString()
    {
        // Returns the message built so far without clearing it.
        return buffer.toString();
    }
}
