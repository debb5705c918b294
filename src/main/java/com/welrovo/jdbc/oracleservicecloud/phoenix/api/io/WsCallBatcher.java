package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;

/**
 * Counts the web service calls of a statement against its limit (StmtCallLimit, -1 none): a
 * statement that needs more calls fails before it starts (error 10807).
 */
public class WsCallBatcher {
	private final int limit;
	private int used;

	public WsCallBatcher(int limit) {
		this.limit = limit;
	}

	/**
	 * Calls are counted only when they fit. With limit 10 and 8 used, asking for 3 throws (11 >
	 * 10) and used stays 8.
	 */
	public void ensureCallCount(int calls) throws ServiceException {
		if (limit >= 0 && used + calls > limit) {
			throw ErrorUtils.createException(10807, used + calls, limit);
		}
		used += calls;
	}

	public int getUsed() {
		return used;
	}
}
