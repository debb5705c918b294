package com.welrovo.jdbc.autorest.phoenix.api.core;

import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;

/**
 * What a session does with a response of a given status: retry the request, take the response as
 * an empty result, or fail.
 */
public interface PhoenixAction {
	int RETRY = 1;
	int EMPTY = 2;
	int FAIL = 3;

	/**
	 * @param attempt how many times the request has been sent
	 * @return RETRY, EMPTY or FAIL
	 */
	int perform(PhoenixSession session, int attempt);

	/** Retries while the session's retry count allows, after a pause that grows with each attempt. */
	PhoenixAction RETRY_ACTION = (session, attempt) -> {
		// An attempt count above the retry count fails. With 5, attempts 1 to 5 are retried.
		if (attempt > session.getRetryCount()) {
			return FAIL;
		}
		try {
			// The pause is 100 ms times the attempt, capped at 1 s: attempt 3 waits 300 ms, and 10
			// or more waits 1000 ms.
			Thread.sleep(Math.min(100L * attempt, 1000L));
		} catch (InterruptedException e) {
			// The interrupt flag is restored so that callers still see it.
			Thread.currentThread().interrupt();
			return FAIL;
		}
		return RETRY;
	};

	PhoenixAction EMPTY_ACTION = (session, attempt) -> EMPTY;

	PhoenixAction FAIL_ACTION = (session, attempt) -> FAIL;
}
