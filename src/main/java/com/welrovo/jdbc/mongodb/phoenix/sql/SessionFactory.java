package com.welrovo.jdbc.mongodb.phoenix.sql;

import org.hsqldb.DatabaseManager;
import org.hsqldb.lib.HsqlTimer;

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

    private static final Scheduler SCHEDULER = new Scheduler(DatabaseManager.getTimer());

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }
}
