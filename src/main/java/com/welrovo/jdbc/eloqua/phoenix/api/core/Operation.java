package com.welrovo.jdbc.eloqua.phoenix.api.core;

/** The kind of call made to the service. */
public enum Operation {
	/**
	 * Page fetches pass SELECT; EndpointType and RequestKind only alias API.
	 */
	API, SELECT, INSERT, UPDATE, DELETE
}
