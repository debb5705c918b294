package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** Wraps a cause as the driver's exception (see ErrorFactory). */
public final class ExceptionFactory {
	private ExceptionFactory() {
	}

	public static PhoenixException wrap(Throwable e) {
		// Same result as ErrorFactory.wrap.
		return ErrorFactory.wrap(e);
	}
}
