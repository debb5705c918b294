package com.welrovo.jdbc.oraclesalescloud.phoenix.api.core;

/** How a REST response body is read: AUTO reads JSON when the body is JSON, else keeps the text. */
public enum ResponseFormat {
	/**
	 * Under JSON a malformed JSON body fails the call; TEXT never parses.
	 */
	AUTO, JSON, TEXT
}
