/*
 * Sends log messages built by the inherited builder either straight to a java.util.logging Logger
 * or, while an instance is disabled, into one queue that all instances share. The first
 * constructor call creates that queue and a drainer and hands the drainer to the session scheduler
 * with FLUSH_PERIOD. setEnabled(true) also runs the drainer at once on the caller's thread. Each
 * message is frozen into a LogRecord when enqueued, so the builder's buffer can be cleared right
 * after.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.sql.SessionFactory;
import com.welrovo.jdbc.mongodb.portal.impl.util.LogMessageBuilder;
import com.ellefen.portal.logging.ThreadNameMapper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class AsyncLogger extends LogMessageBuilder {

    private static final int FLUSH_PERIOD = 50;

    public AsyncLogger(Logger l) {
        super(l);
        initialize();
    }

    /**
     * Synchronized and static so the queue and drainer are created and scheduled once, however
     * many loggers are built; later calls find queue non-null and do nothing.
     */
    private synchronized static void initialize() {
        if (queue == null) {
            queue = new LinkedBlockingQueue<LogEntry>();
            drainer = new LogDrainer();
            SessionFactory.getScheduler().schedule(0L, FLUSH_PERIOD, drainer, true);
        }
    }

    private static class LogDrainer implements Runnable {

        @Override
        public void run() {
            // Drains until empty; poll does not block here, as another drain may have taken
            // the last entry meanwhile.
            while (!queue.isEmpty()) {
                try {
                    LogEntry entry = queue.poll(0L, TimeUnit.MILLISECONDS);
                    if (entry != null)
                        entry.publish();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt(); // set interrupt flag
                }
            }
        }

    }

    private static LogDrainer drainer = null;
    protected boolean enabled = true;

    protected static class LogEntry {
        private Logger logger;
        private LogRecord record;

        public LogEntry(Logger logger, Level level, String methodName, CharSequence message, Throwable throwable) {
            this.logger = logger;
            // toString copies the text now, so the log methods can clear the shared buffer after
            // enqueueing without changing this record.
            record = new LogRecord(level, message.toString());
            record.setSourceClassName(logger.getName());
            record.setSourceMethodName(methodName);
            record.setThrown(throwable);
            // store the mapping between thread ID and name so we can write it later
            ThreadNameMapper.put(record.getThreadID(), Thread.currentThread().getName());
        }

        private void publish() {
            logger.log(record);
        }

    }

    private static LinkedBlockingQueue<LogEntry> queue = null;

    public void setEnabled(boolean enabled) {
        // Returns early when the flag is unchanged, so only a switch from disabled to enabled
        // drains the queue.
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        if (this.enabled)
            drainer.run();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void log(Level level, String methodName) {
        enqueue(level, methodName, buffer, null);
        // Clears the inherited buffer so the next message starts empty; the entry already holds
        // its own copy.
        buffer.setLength(0);
    }

    @Override
    public void log(Level level, String methodName, Throwable e) {
        enqueue(level, methodName, buffer, e);
        buffer.setLength(0);
    }

    @Override
    @Deprecated
    public void log(Level level, String methodName, CharSequence message) {
        // Unlike the other overloads, this one leaves the builder's buffer untouched.
        enqueue(level, methodName, message, null);
    }

    private void enqueue(Level level, String methodName, CharSequence message, Throwable t) {
        LogEntry le = new LogEntry(logger, level, methodName, message, t);
        // Enabled instances publish on the calling thread, and disabled ones only queue.
        if (enabled)
            le.publish();
        else
            queue.add(le);
    }

}
