package com.welrovo.jdbc.eloqua.phoenix.api.core;

/** How the body of a page is read. */
public enum ResponseType {
	/**
	 * Each Page carries one; ResponseFormat aliases only the two stream kinds.
	 */
	JSON, STREAM_JSON, STREAM_CSV
}
