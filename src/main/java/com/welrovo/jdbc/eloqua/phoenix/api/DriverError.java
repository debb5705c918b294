/*
 * Builds the driver's DriverExceptions, all with SQL state HY000 and a message prefixed by the
 * driver name in brackets, and logs each one at FINE before handing it back.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.core.LogBuilder;

import java.util.logging.Level;

/** Makes the exceptions of one driver: the message names the driver and, for a numbered error, its code and arguments. */
public class DriverError {
	private final String driver;
	private final LogBuilder logger;

	public DriverError(String driver, LogBuilder logger) {
		this.driver = driver;
		this.logger = logger;
	}

	public String getDriver() {
		return driver;
	}

	/**
	 * The text follows the bracket directly, so driver "Abc" and message "Timeout" give
	 * "[Abc]Timeout", with error code 0 and no cause.
	 */
	public DriverException createException(String message) {
		return log(new DriverException("[" + driver + "]" + message, "HY000", 0, null));
	}

	public DriverException createException(int code) {
		return createException(null, code, new Object[0]);
	}

	/**
	 * With driver "Abc", code 7 and args {"x", 2} the message is "[Abc]Error 7: x 2"; the cause's
	 * message is added only when there are no args, as in "[Abc]Error 7: refused".
	 */
	public DriverException createException(Throwable cause, int code, Object[] args) {
		StringBuilder sb = new StringBuilder("[").append(driver).append("]Error ").append(code);
		if (args != null && args.length > 0) {
			sb.append(':');
			for (Object a : args) {
				sb.append(' ').append(a);
			}
		}
		if (cause != null && cause.getMessage() != null && (args == null || args.length == 0)) {
			sb.append(": ").append(cause.getMessage());
		}
		return log(new DriverException(sb.toString(), "HY000", code, cause));
	}

	public DriverException create(Throwable cause, int code, Object... args) {
		return createException(cause, code, args);
	}

	private DriverException log(DriverException e) {
		if (logger != null && logger.isLoggable(Level.FINE)) {
			logger.startLogMessage().addLogPair("error", e.getMessage()).log(Level.FINE, "DriverError");
		}
		return e;
	}
}
