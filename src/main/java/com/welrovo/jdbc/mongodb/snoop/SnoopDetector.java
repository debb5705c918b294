package com.welrovo.jdbc.mongodb.snoop;

import java.util.Properties;

/**
 * Tells whether connection properties switch protocol tracing on (see TraceChecker).
 */
public final class SnoopDetector {
	private SnoopDetector() {
	}

	/**
	 * False for null properties; TraceChecker.isSnoopEnabled decides which keys count.
	 */
	public static boolean isActive(Properties props) {
		return TraceChecker.isSnoopEnabled(props);
	}
}
