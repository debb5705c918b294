package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** An error of the driver while it sets up a connection. */
public class DriverException extends PhoenixException {
	public DriverException(int code, String message, Throwable cause) {
		// Adds nothing to PhoenixException but its type.
		super(code, message, cause);
	}
}
