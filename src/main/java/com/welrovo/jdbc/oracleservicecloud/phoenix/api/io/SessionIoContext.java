package com.welrovo.jdbc.oracleservicecloud.phoenix.api.io;

import java.util.ArrayList;
import java.util.List;

/** What a session shares with the statement that runs it: its warnings. */
public class SessionIoContext {
	private final List<Exception> warnings = new ArrayList<>();

	public synchronized void addWarning(Exception warning) {
		warnings.add(warning);
	}

	/**
	 * Returns a copy and empties the list, so each warning is handed out once.
	 */
	public synchronized List<Exception> takeWarnings() {
		List<Exception> list = new ArrayList<>(warnings);
		warnings.clear();
		return list;
	}
}
