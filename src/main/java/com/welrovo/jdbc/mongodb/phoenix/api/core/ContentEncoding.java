package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.DeflateInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Maps a response Content-Encoding value to a decoder that wraps the body stream.
 */
enum ContentEncoding {
	/**
	 * Identity: return the stream as-is
	 */
	IDENTITY
	{
		public InputStream decode(final InputStream instream) throws IOException {
			return instream;
		}
	},
	/**
	 * GZIP: return the GZIP decoded stream
	 */
	GZIP
	{
		public InputStream decode(final InputStream instream) throws IOException {
			return new GzipStream(instream);
		}
	},
	/**
	 * DEFLATE: return the DEFLATE decoded stream
	 */
	DEFLATE
	{
		public InputStream decode(final InputStream instream) throws IOException {
			return new DeflateInputStream(instream);
		}
	};
	
	/**
	 * Decodes the given InputStream as necessary per the specified Content-Encoding.
	 * @param instream A decodable InputStream
	 * @return The decoded InputStream
	 * @throws IOException
	 */
	public abstract InputStream decode(final InputStream instream) throws IOException;
	
	/**
	 * Inspects an HttpResponse and instantiates the appropriate decoder instance based on the Content-Encoding header.
	 * @param response An HttpResponse
	 * @return One of: GZIP, DEFLATE or IDENTITY.
	 */
	static ContentEncoding fromResponse(final HttpResponse response) {
		// IDENTITY is returned when there is no entity, no Content-Encoding header, or no known
		// coding in it.
		ContentEncoding enc = ContentEncoding.IDENTITY;
		Header ce;
		if (response.getEntity() != null
		&&  (ce = response.getEntity().getContentEncoding()) != null) {
			// The first gzip, x-gzip or deflate element wins; unknown elements are skipped. Names
			// are compared case-sensitively, so "GZIP" is not recognised.
			for (HeaderElement e : ce.getElements()) {
				if ("gzip".equals(e.getName()) || "x-gzip".equals(e.getName()))
					enc = ContentEncoding.GZIP;
				else if ("deflate".equals(e.getName()))
					enc = ContentEncoding.DEFLATE;
				else
					continue;
				break;
			}
		}
		return enc;
	}
}
