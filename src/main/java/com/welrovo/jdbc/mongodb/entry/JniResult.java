/*
 * Passes driver loading and message execution straight to JniCommunicator, using "mongodb" as the
 * product when none or an empty one is given.
 */
package com.welrovo.jdbc.mongodb.entry;

import com.welrovo.jdbc.mongodb.phoenix.api.core.JniCommunicator;

public class JniResult extends JniCommunicator {

	public JniResult(String prod, String path) {
		super(prod != null && !prod.isEmpty() ? prod : "mongodb", path);
	}
	
	@Override
	public byte[] loadDriver(String path) {
		return super.loadDriver(path);
	}

	@Override
	public byte[] execute(byte[] message) {
		return super.execute(message);
	}
}
