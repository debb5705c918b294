package com.welrovo.jdbc.eloqua.phoenix.api.core;

import java.io.InputStream;

/** The body of one page; empty where the service answered without content. */
public class PageResponse {
	private final ResponseStream stream;

	public PageResponse(InputStream content) {
		// A null body stays null, so isEmpty is true and getContent and getStream both return
		// null.
		this.stream = content == null ? null : new ResponseStream(content);
	}

	public boolean isEmpty() {
		return stream == null;
	}

	public InputStream getContent() {
		return stream;
	}

	public ResponseStream getStream() {
		return stream;
	}
}
