package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

/** An error reported by the service or met while talking to it. */
public class AdapterException extends PhoenixException {
	public AdapterException(int code, String message, Throwable cause) {
		// Adds nothing to PhoenixException but its type.
		super(code, message, cause);
	}
}
