package com.welrovo.jdbc.oraclesalescloud.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

/** A REST answer: status, body text and, where the body is JSON, its tree (else an empty array). */
public class RestResponse {
	private final int status;
	private final String text;
	private final JsonNode json;

	public RestResponse(int status, String text, JsonNode json) {
		this.status = status;
		this.text = text;
		this.json = json;
	}

	public int getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}

	public JsonNode getJson() {
		return json;
	}

	/**
	 * Same tree as getJson(): an empty array when the body was not JSON or was not parsed.
	 */
	public JsonNode getContent() {
		return json;
	}
}
