package com.welrovo.jdbc.oraclesalescloud.phoenix.api.core;

/** The kind of statement a REST call serves. */
public enum OperationType {
	/**
	 * Passed to RestSession.adjustHttpMethod, so an adapter can set headers for each kind.
	 */
	SELECT, INSERT, UPDATE, DELETE, METADATA
}
