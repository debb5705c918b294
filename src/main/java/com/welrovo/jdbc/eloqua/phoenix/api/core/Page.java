/*
 * Wraps the request for one page of a reader and sends it lazily: getResponse sends it through the
 * session's doStream as a SELECT on its first call and keeps the PageResponse for later calls.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.core;

import com.welrovo.jdbc.eloqua.phoenix.api.RowReader;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import org.apache.http.client.methods.HttpRequestBase;

import java.net.URI;

/** One page of a reader's result: the request is sent when the page is first read. */
public class Page {
	private final Session session;
	private final RowReader reader;
	private final HttpRequestBase request;
	private final ResponseType type;
	private PageResponse response;

	public Page(Session session, RowReader reader, HttpRequestBase request, ResponseType type) {
		this.session = session;
		this.reader = reader;
		this.request = request;
		this.type = type;
	}

	public PageResponse getResponse() {
		// Later calls return the same response, and with it the same body stream.
		if (response == null) {
			response = session.doStream(request, Operation.SELECT, "page");
		}
		return response;
	}

	public URI getURI() {
		return request.getURI();
	}

	public ResponseType getType() {
		return type;
	}

	public RowReader getReader() {
		return reader;
	}
}
