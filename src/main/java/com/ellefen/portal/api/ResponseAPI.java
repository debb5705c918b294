package com.ellefen.portal.api;

import java.util.Map;

/**
 * A response to a request of the configuration UI: status code, MIME type, headers and body.
 */
public interface ResponseAPI {

	public int getStatus();

	public String getMIME();

	public Map<String, String> getHeaders();

	/**
	 * The body as raw bytes, so binary content needs no text encoding.
	 */
	public byte[] getEntity();
}
