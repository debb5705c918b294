package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.DatabaseManager;
import org.hsqldb.lib.HsqlTimer;
import org.hsqldb.persist.HsqlProperties;

/**
 * Opens the engine's sessions and keeps what they share: the timer their periodic work runs on.
 */
public final class SessionFactory {

    private SessionFactory() {
    }

    /**
     * Runs tasks on the engine's shared timer thread.
     */
    public static final class Scheduler {

        private final HsqlTimer timer;

        Scheduler(HsqlTimer timer) {
            this.timer = timer;
        }

        /**
         * Runs a task every period milliseconds, the first time after delay milliseconds.
         *
         * @param relative whether a late run moves the following runs (true) or they keep to the
         *                 fixed rate (false)
         * @return the handle of the task, for cancel
         */
        public Object schedule(long delay, long period, Runnable task, boolean relative) {
            // The handle is passed back as given, for cancel.
            return timer.schedulePeriodicallyAfter(delay, period, task, relative);
        }

        /** runs a task once, after delay milliseconds */
        public Object scheduleOnce(long delay, Runnable task) {
            return timer.scheduleAfter(delay, task);
        }

        public void cancel(Object handle) {
            HsqlTimer.cancel(handle);
        }
    }

    /**
     * One scheduler for all sessions, made when the class loads, on the timer of
     * org.hsqldb.DatabaseManager.
     */
    private static final Scheduler SCHEDULER = new Scheduler(DatabaseManager.getTimer());

    /** guards the opening of sessions against the closing of their database */
    private static final Object DATABASE_LOCK = new Object();

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }

    /**
     * A new session of the database of this type and name, which is opened on the first
     * session.
     */
    public static Session newSession(DatabaseURLType type, String databaseName, HsqlProperties config,
                                     int timeZoneSeconds, boolean readOnly) {
        // The lock keeps detach from removing the database between its lookup and the connect.
        synchronized (DATABASE_LOCK) {
            // The name is written in full because org.hsqldb.DatabaseManager is imported under the
            // same simple name.
            Database database = com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseManager.getDatabase(type, databaseName,
                    config);
            return database.connect(config, timeZoneSeconds, readOnly);
        }
    }

    /** closes the database once its last session has left it */
    public static void detach(Database database) {
        synchronized (DATABASE_LOCK) {
            // DATABASE_LOCK is always taken before database.sessions, and keeping that order
            // avoids a deadlock with other code that takes both.
            synchronized (database.sessions) {
                // Any session still connected keeps the database open.
                if (database.sessions.size() > 0) {
                    return;
                }
            }
            com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseManager.removeDatabase(database);
        }
    }
}
