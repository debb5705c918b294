package com.welrovo.jdbc.mongodb.util;

/**
 * Facts about the running Java platform.
 */
public final class SystemUtil {
	private SystemUtil() {
	}

	/** Java specification version, such as 1.8 or 17.0 (see Platform). */
	public static double getSpecVersion() {
		// A double, so versions compare numerically: 17.0 is above 1.8.
		return Platform.getSpecVersion();
	}
}
