package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** Builds the driver's exceptions: coded messages from the message table, and wrapped causes. */
public final class ErrorFactory {
	private ErrorFactory() {
	}

	public static PhoenixException create(int code, Object[] args) {
		// Coded errors carry no cause.
		return new PhoenixException(code, AdapterFactory.MESSAGES.format(code, args), null);
	}

	public static PhoenixException wrap(Throwable e) {
		if (e instanceof PhoenixException) {
			return (PhoenixException) e;
		}
		// A PhoenixException is returned as it is, never wrapped twice; other causes get code 0
		// and their message, or their toString when the message is null.
		return new PhoenixException(0, String.valueOf(e.getMessage() != null ? e.getMessage() : e), e);
	}
}
