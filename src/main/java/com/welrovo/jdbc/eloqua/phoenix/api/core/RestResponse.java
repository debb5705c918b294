package com.welrovo.jdbc.eloqua.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

/** The status and JSON body of a REST call. */
public class RestResponse {
	private final int status;
	private final JsonNode json;

	/**
	 * Neither value is checked; json is stored as given, null included.
	 */
	public RestResponse(int status, JsonNode json) {
		this.status = status;
		this.json = json;
	}

	public int getStatus() {
		return status;
	}

	public JsonNode getJson() {
		return json;
	}
}
