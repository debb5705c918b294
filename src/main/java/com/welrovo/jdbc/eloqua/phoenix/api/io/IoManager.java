package com.welrovo.jdbc.eloqua.phoenix.api.io;

import java.sql.SQLWarning;

/** Collects the warnings of a connection (unknown properties and the like). */
public class IoManager {
	private SQLWarning warnings;

	public synchronized void addWarning(String message) {
		SQLWarning w = new SQLWarning(message);
		if (warnings == null) {
			warnings = w;
		} else {
			// setNextWarning appends at the end of the chain, so warnings keep their order.
			warnings.setNextWarning(w);
		}
	}

	public synchronized SQLWarning takeWarnings() {
		SQLWarning w = warnings;
		warnings = null;
		return w;
	}
}
