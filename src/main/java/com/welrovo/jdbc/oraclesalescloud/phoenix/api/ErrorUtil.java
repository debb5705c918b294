package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** Wraps a cause as the driver's exception (see ErrorFactory). */
public final class ErrorUtil {
	private ErrorUtil() {
	}

	public static PhoenixException wrap(Throwable e) {
		// Same result as ErrorFactory.wrap.
		return ErrorFactory.wrap(e);
	}
}
