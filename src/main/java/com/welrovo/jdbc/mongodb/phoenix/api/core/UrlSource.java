/*
 * A StreamSource whose raw stream is opened from the given URL on each openRawStream call, set up
 * through init with the URL's path.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UrlSource extends StreamSource {
	private URL url;
	
	public UrlSource(URL url, ResponseFormat format) throws IOException {
		this.url = url;
		this.init(url.getPath());
	}

	@Override
	protected InputStream openRawStream() throws IOException {
		return url.openStream();
	}
}
