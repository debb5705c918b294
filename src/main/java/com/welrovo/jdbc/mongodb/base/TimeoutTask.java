package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Cancels a statement that runs longer than its query timeout: start arms the timer for a run,
 * cancel disarms it when the run ends in time, stop ends the timer thread.
 */
final class TimeoutTask {
	/**
	 * A daemon thread, so a live timer does not keep the JVM running.
	 */
	private final Timer timer = new Timer("statement-timeout", true);
	private TimerTask pending;

	/** Cancels the statement after the given seconds unless cancel comes first. */
	synchronized void start(final BaseStatement statement, int seconds) {
		// This disarms the previous run's task, so at most one cancel is pending.
		cancel();
		pending = new TimerTask() {
			@Override
			public void run() {
				try {
					statement.cancel();
				} catch (SQLException e) {
					// the statement ended or its connection closed meanwhile
				}
			}
		};
		// Multiplying by a long keeps large second counts from overflowing int; 3 seconds gives
		// 3000 ms.
		timer.schedule(pending, seconds * 1000L);
	}

	/** The run ended: no cancel. */
	synchronized void cancel() {
		if (pending != null) {
			pending.cancel();
			pending = null;
		}
	}

	/** Ends the timer thread. */
	synchronized void stop() {
		cancel();
		// After this the Timer refuses new tasks, and start throws IllegalStateException.
		timer.cancel();
	}
}
