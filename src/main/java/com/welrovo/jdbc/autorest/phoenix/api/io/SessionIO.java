package com.welrovo.jdbc.autorest.phoenix.api.io;

import com.welrovo.jdbc.autorest.base.BaseExceptions;

import java.sql.SQLWarning;

/**
 * What a session reports through: the driver's exceptions, and the warnings it collects for the
 * connection.
 */
public class SessionIO {
	private final BaseExceptions exceptions;
	private SQLWarning warnings;

	public SessionIO(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public BaseExceptions getExceptions() {
		return exceptions;
	}

	public synchronized void addWarning(String message) {
		// SQLState 01000 marks a general warning.
		SQLWarning w = new SQLWarning(message, "01000");
		if (warnings == null) {
			warnings = w;
		} else {
			// setNextWarning appends at the end of the chain, so warnings keep their order.
			warnings.setNextWarning(w);
		}
	}

	public synchronized SQLWarning takeWarnings() {
		SQLWarning w = warnings;
		// Clearing the chain means each warning is handed out only once.
		warnings = null;
		return w;
	}
}
