/*
 * Exposes the two streaming ResponseType constants, CSV and JSON, under this class name.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.core;

public final class ResponseFormat {
	public static final ResponseType STREAM_CSV = ResponseType.STREAM_CSV;
	public static final ResponseType STREAM_JSON = ResponseType.STREAM_JSON;
}
