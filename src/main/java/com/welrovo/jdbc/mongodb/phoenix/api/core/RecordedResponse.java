/*
 * Serves a read-only HTTP response, either replayed from a recording file or built from a data,
 * resource, jar or file source, and passes itself to the given ResponseHandler as the last step of
 * construction. A recording is parsed in strict order: a 36-byte id line, a request line that must
 * agree with the request, and a preamble; then the status line; then key=value headers with an
 * optional inline body; then the rest of the file as the entity. Headers are kept both in an
 * array, for ordered scans, and in a lower-cased map that holds the first header per name. The
 * setters for status, headers, entity and params throw UnsupportedOperationException.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.ellefen.portal.errors.ResourceNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

public class RecordedResponse implements StatusLine, CloseableHttpResponse {
	/**
	 * The message puts the recording's absolute path, the request's toString and the detail on
	 * separate lines.
	 */
	static IOException newRecordingException(File recording,
			HttpRequestBase request, String detail) {
		String message = String.format("File=%s%nMethod=%s%n%s",
				recording.getAbsolutePath(), request.toString(), detail);
		return new IOException(message);
	}

	private final String reasonPhrase;
	private final Integer statusCode;
	private final Header[] headers;
	private final ProtocolVersion protocolVersion;
	/**
	 * Holds the inline bytes named by a count line inside the header block, or null when there is
	 * none; entity holds everything after the header block.
	 */
	private final HttpEntity bodyEntity;
	private final HttpEntity entity;
	private final String recordingId;
	private Locale locale = null;
	/**
	 * Keyed by lower-cased header name, and only the first occurrence is kept. It stays null for
	 * the source-based constructor, so containsHeader and getFirstHeader find nothing there even
	 * though headers holds one default header.
	 */
	private Map<String, BasicHeader> map;

	public RecordedResponse(HttpRequestBase request,
			ResponseHandler<CloseableHttpResponse> handler, File fileName)
			throws IOException {
		// The parse steps below must run in this order, because each step starts where the
		// previous one stopped in the same stream.
		try (InputStream input = new FileInputStream(fileName)) {
			this.recordingId = readRecordingId(request, fileName, input);

			Object[] parts = readStatusLine(input);
			this.statusCode = (Integer) parts[0];
			this.protocolVersion = new ProtocolVersion((String) parts[1],
					(Integer) parts[2], (Integer) parts[3]);
			this.reasonPhrase = (String) parts[4];
			ParsedHeaders parsed = readHeaders(input);
			this.headers = parsed.headers;
			this.bodyEntity = parsed.entity;

			// readEntity must follow readHeaders, because it looks up Content-Type in the map that
			// readHeaders fills.
			this.entity = readEntity(input);
			
			// The entity is already fully buffered in memory, so closing the file when the try
			// block ends does not affect what the handler reads.
			handler.handleResponse(this);
		}
	}

	public RecordedResponse(ResponseHandler<CloseableHttpResponse> handler,
			SourceType type, AbstractPhoenixSession session, String queryString, ResponseFormat format)
			throws IOException {
		HttpEntity source = null;
		// Drops any query part; e.g. "res/a.json?x=1" becomes "res/a.json".
		int stringIndex = queryString.indexOf('?');
		if (stringIndex > -1)
			queryString = queryString.substring(0, stringIndex);
		
		switch (type) {
		case DATA:
			try {
				source = new DataUrlSource(session, queryString, format);
			} catch (IllegalArgumentException ex) {
				IOException newEx = new MalformedURLException(ex.getMessage());
				newEx.initCause(ex);
				throw newEx;
			}
			break;
		case RES:
			// A resource name the session cannot resolve fails with ResourceNotFoundException
			// before any stream is set up.
			if (session.getResourceURL(queryString) == null)
				throw new ResourceNotFoundException(queryString);
			source = new StreamSource(session, queryString);
			break;
		case JAR:
			source = new UrlSource(new URL(queryString), format);
			break;
		case FILE:
			// Backslashes become slashes. A path starting with "//" is first tried as returned by
			// StringUtils.stripLeading with '/', and the raw path is used if that file does not
			// exist.
			queryString = queryString.replace('\\', '/'); 
            File fileSource = null;
            if (queryString.startsWith("//"))
            {
				fileSource = new File(StringUtils.stripLeading(queryString, '/'));
                if (!fileSource.exists()) {
                    fileSource = new File(queryString);
                }
            } else {
            	fileSource = new File(queryString);
            }
            
            if (fileSource.exists())
                source = new StreamSource(fileSource);
            else
                throw new FileNotFoundException(fileSource.getAbsolutePath());
			break;
		}

		this.recordingId = null;
		this.entity = source;
		this.bodyEntity = null;
		// Every case either sets source or throws, so 400 "Bad Request" comes only from a type
		// that no case handles; otherwise the result is 200 "OK".
		this.statusCode = source == null ? 400 : 200;
		this.reasonPhrase = this.statusCode == 400 ? "Bad Request" : this.statusCode == 404 ? "Not Found" : "OK";
		// The protocol is named after the source type, e.g. FILE/1.0.
		this.protocolVersion = new ProtocolVersion(type.name(), 1, 0);
		this.headers = new Header[]{StringUtils.DEFAULT_HEADER};
		this.map = null;
		this.locale = null;
		handler.handleResponse(this);
	}

	public String getRecordingId() {
		return this.recordingId;
	}
	
	public StatusLine getStatusLine() {
		return this;
	}

	public void setStatusLine(StatusLine statusline) {
		throw new UnsupportedOperationException("setStatusLine(StatusLine)");
	}

	public void setStatusLine(ProtocolVersion ver, int code) {
		throw new UnsupportedOperationException(
				"setStatusLine(ProtocolVersion,int)");
	}

	public void setStatusLine(ProtocolVersion ver, int code, String reason) {
		throw new UnsupportedOperationException(
				"setStatusLine(ProtocolVersion,int,String)");
	}

	public void setStatusCode(int code) {
		throw new UnsupportedOperationException("setStatusCode(int)");
	}

	public void setReasonPhrase(String reason) {
		throw new UnsupportedOperationException("setReasonPhrase(String)");
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public String getReasonPhrase() {
		return this.reasonPhrase;
	}

	public ProtocolVersion getProtocolVersion() {
		return this.protocolVersion;
	}

	public HttpEntity getBodyEntity() {
		return this.bodyEntity;
	}

	public boolean containsHeader(String name) {
		// Case is ignored by lower-casing the name to match the map's keys.
		return this.map == null ? false : map.containsKey(name.toLowerCase());
	}

	public Header[] getHeaders(String name) {
		// A linear scan that keeps file order and matches names without regard to case.
		List<Header> matches = new ArrayList<Header>(this.headers.length);
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase(name))
				matches.add(header);
		}

		return matches.toArray(new Header[matches.size()]);
	}

	public Header getFirstHeader(String name) {
		return this.map == null ? null : map.get(name.toLowerCase());
	}

	/**
	 * Scans from the end, so the last occurrence is returned, while getFirstHeader uses the
	 * first-occurrence map.
	 */
	public Header getLastHeader(String name) {
		name = name.toLowerCase();
		for (int i = headers.length - 1; i >= 0; i--) {
			Header header = headers[i];
			if (header.getName().equalsIgnoreCase(name))
				return header;
		}

		return null;
	}

	public Header[] getAllHeaders() {
		return headers;
	}

	public void addHeader(Header header) {
		throw new UnsupportedOperationException("addHeader(Header)");
	}

	public void addHeader(String name, String value) {
		throw new UnsupportedOperationException("addHeader(String,String)");
	}

	public void setHeader(Header header) {
		throw new UnsupportedOperationException("setHeader(Header)");
	}

	public void setHeader(String name, String value) {
		throw new UnsupportedOperationException("setHeader(String,String)");
	}

	public void setHeaders(Header[] headers) {
		throw new UnsupportedOperationException("setHeader(Header[])");
	}

	public void removeHeader(Header header) {
		throw new UnsupportedOperationException("removeHeader(String)");
	}

	public void removeHeaders(String name) {
		throw new UnsupportedOperationException("removeHeaders(String)");
	}

	public HeaderIterator headerIterator() {
		// Iterates over the response's own header array in file order.
		return new PseudoHeaderIterator(this.headers);
	}

	public HeaderIterator headerIterator(String name) {
		return new PseudoHeaderIterator(this.getHeaders(name));
	}

	private class PseudoHeaderIterator implements HeaderIterator {
		private final Header[] headerArray;
		private int index = 0;

		private PseudoHeaderIterator(Header[] headers) {
			this.headerArray = headers;
		}

		/**
		 * Throws NoSuchElementException once every header has been returned.
		 */
		public Header nextPseudoHeader() {
			if (index < headerArray.length)
				return this.headerArray[this.index++];
			throw new NoSuchElementException();
		}

		public boolean hasNext() {
			return this.index < headerArray.length;
		}

		@Override
		public Header nextHeader() {
			return this.headerArray[this.index++];
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException(
					"PseudoHeaderIterator.remove()");
		}

		@Override
		public Object next() {
			return nextPseudoHeader();
		}
	}

	public HttpEntity getEntity() {
		return entity;
	}

	/**
	 * Reads everything left in the stream into memory; with no Content-Type header the entity gets
	 * a null content type.
	 */
	private HttpEntity readEntity(InputStream input) throws IOException {

		Header contentType = this.getFirstHeader("Content-Type");
		ContentType type = null;
		if (contentType != null)
			type = ContentType.parse(contentType.getValue());

		byte[] content = StringUtils.readBytes(input, null);
		return new ByteArrayEntity(content, type);
	}

	protected static class ParsedHeaders {
		private BasicHeader[] headers;
		private HttpEntity entity;

		private ParsedHeaders(ArrayList<BasicHeader> headers, byte[] content) {
			this.headers = headers.toArray(new BasicHeader[headers.size()]);
			// A null content array means the header block had no count line, so bodyEntity stays
			// null.
			this.entity = content == null ? null : new ByteArrayEntity(content);
		}

		public BasicHeader[] getHeaders() {
			return headers;
		}
	}

	public void setEntity(HttpEntity entity) {
		throw new UnsupportedOperationException("setEntity(HttpEntity)");
	}

	public Locale getLocale() {
		return this.locale == null ? Locale.getDefault() : this.locale;
	}

	public void setLocale(Locale loc) {
		this.locale = loc;
	}

	public HttpParams getParams() {
		throw new UnsupportedOperationException("getParams()");
	}

	public void setParams(HttpParams params) {
		throw new UnsupportedOperationException("setParams(HttpParams)");
	}

	public void close() throws IOException {
	}

	// Internal parsing methods. Methods should be called in this order:
	// readRecordingId
	// readStatusLine
	// readHeaders
	// readEntity

	private String readRecordingId(HttpRequestBase request, File fileName,
			InputStream input) throws IOException {
		// The first 36 bytes are taken as the recording id, and the rest of that line is
		// discarded.
		ByteStringBuilder recordingId = new ByteStringBuilder(36);
		for (int i = 0; i < 36; i++) {
			recordingId.append(input.read());
		}

		String id = recordingId.toString();
		recordingId.clear();
		skipLine(input);

		int nextChar;
		// The method token runs up to the first space and must equal the request's method exactly,
		// case included.
		while ((nextChar = input.read()) != 32)
			recordingId.append(nextChar);

		if (!recordingId.toString().equals(request.getMethod()))
			throw newRecordingException(fileName, request, String.format(
					"Recording says URI method %s but request was for %s",
					recordingId.toString(), request.getMethod()));

		recordingId.clear();
		// The rest of the request line is the recorded URI.
		readLine(input, recordingId);

		String expectedPath = recordingId.toString();
		String actualPath = request.getURI().toString();
		if (!expectedPath.equals(actualPath)) {
			// A differing URI is tolerated only for http(s) URIs, and then only if the path and
			// the non X-Amz- query parameters match.
			String protocol = expectedPath.substring(0,
					expectedPath.indexOf('/'));
			if (!StringUtils.isEmpty(protocol)
					&& protocol.toLowerCase().startsWith("http")) {
				// Without X-Amz params a side keeps the whole URI as its single element. If only
				// one side has X-Amz params, the arrays differ and replay fails.
				String[] expectedParams = new String[] { expectedPath };
				String[] actualParams = new String[] { actualPath };

				if (expectedPath.contains("X-Amz"))
					expectedParams = removeMatchingParams(expectedPath
							.substring(expectedPath.indexOf('?') + 1),
							"^X-Amz-.*");

				if (actualPath.contains("X-Amz"))
					actualParams = removeMatchingParams(
							actualPath.substring(actualPath.indexOf('?') + 1),
							"^X-Amz-.*");

				String expectedBase = expectedPath.split("\\?", 2)[0];
				String actualBase = actualPath.split("\\?", 2)[0];
				// The part before the first '?' must match exactly, and so must the filtered,
				// sorted params.
				if (!expectedBase.equals(actualBase)
						|| !Arrays.equals(expectedParams, actualParams))
					throw newRecordingException(fileName, request,
							String.format(
									"Recording and playback URIs differ.%nRecorded URI=%s%nPlayback URI=%s",
									expectedPath, actualPath));

			}
		}

		// Preamble lines after the request line: a blank line ends the preamble, lines starting
		// with '#' or holding '=' are skipped, and the first other line is parsed as a byte count
		// to skip.
		do {
			recordingId.clear();
			readLine(input, recordingId);
			if (recordingId.isEmpty())
				return id;

			// lines starting with '#' or holding '=' are skipped
			String byLine = recordingId.toString();
			// charAt(0) is reached only for a non-empty line, because an empty line already
			// returned.
			if (byLine.charAt(0) != '#' && byLine.indexOf('=') == -1)
				break;

		} while (true);
		
		// any other line gives a number of bytes to skip
		input.skip(Integer.parseInt(recordingId.toString()));

		// The id is returned after the skip, so the stream is positioned at the status line.
		return id;
	}

	/**
	 * Splits a query on '&', drops every param that the regex matches in full, and sorts the rest
	 * so that order does not matter in comparisons.
	 */
	protected static String[] removeMatchingParams(String queryString,
			String pattern) {
		String[] params = queryString.split("&");
		Pattern regex = Pattern.compile(pattern);
		for (int i = 0; i < params.length;) {
			if (regex.matcher(params[i]).matches()) {
				// A match is overwritten by the last element and the array shrinks by one, so the
				// moved element is tested again at the same index. e.g. ["X-Amz-A=1", "b=2",
				// "X-Amz-B=3"] becomes ["X-Amz-B=3", "b=2"] and then ["b=2"].
				if (i == params.length - 1)
					i++;
				else
					params[i] = params[params.length - 1];
				params = Arrays.copyOf(params, params.length - 1);
			} else {
				i++;
			}
		}

		Arrays.sort(params);
		return params;
	}

	/**
	 * Consumes input through the next '\n', or up to end of stream.
	 */
	static void skipLine(InputStream input) throws IOException {
		int lastRead = input.read();
		while (lastRead != '\n' && lastRead != -1)
			lastRead = input.read();
	}

	/**
	 * Appends bytes up to the next '\n' or end of stream. Every '\r' is dropped, and the '\n' is
	 * consumed but not appended.
	 */
	static void readLine(InputStream input, ByteStringBuilder target)
			throws IOException {
		int lastRead = input.read();
		while (lastRead != '\n' && lastRead != -1) {
			if (lastRead == '\r') {
				lastRead = input.read();
				continue;
			} else
				target.append(lastRead);

			lastRead = input.read();
		}
	}

	/**
	 * e.g. "200 HTTP/1.1 OK\n" gives code 200, protocol "HTTP", major 1, minor 1 and reason "OK".
	 */
	private Object[] readStatusLine(InputStream input) throws IOException {
		int statusCode = 0;
		int lastRead;
		// Blank lines left over before the status line are skipped.
		for (lastRead = input.read(); lastRead == '\n' || lastRead == '\r'; lastRead = input
				.read());
		for (; lastRead >= '0' && lastRead <= '9'; lastRead = input.read())
			statusCode = (statusCode * 10) + (lastRead - '0');

		ByteStringBuilder protocolBuilder = new ByteStringBuilder();
		// The char after the digits is a separator and is discarded by this read.
		lastRead = input.read();
		while (lastRead != '/') {
			protocolBuilder.append(lastRead);
			lastRead = input.read();
		}

		int major = 0;
		lastRead = input.read();
		while (lastRead != '.') {
			major = major * 10 + (lastRead - '0');
			lastRead = input.read();
		}

		int minor = 0;
		lastRead = input.read();
		while (lastRead != ' ') {
			minor = minor * 10 + (lastRead - '0');
			lastRead = input.read();
		}

		String protocol = protocolBuilder.toString();
		protocolBuilder.clear();
		readLine(input, protocolBuilder);
		String reason = protocolBuilder.toString();
		return new Object[] { statusCode, protocol, major, minor, reason };
	}

	/**
	 * Handles one header line per pass. '\r' is ignored, a blank line ends the block with no body,
	 * and '#' lines are comments. A key=value line adds a header, and a line without '=' is a byte
	 * count whose body is read at once and ends the block.
	 */
	protected ParsedHeaders readHeaders(InputStream input) throws IOException {
		ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
		byte[] content = null;
		// Reset first, so a response with no headers leaves the map null.
		this.map = null;
		ByteStringBuilder headerBuilder = new ByteStringBuilder();

		int lastRead;
		for (lastRead = -1; (lastRead = input.read()) != -1;) {
			if (lastRead == '\r')
				continue;

			if (lastRead == '\n')
				return new ParsedHeaders(headers, content);

			if (lastRead == '#') {
				skipLine(input);
			} else {
				while (lastRead != '=' && lastRead != '\r' && lastRead != '\n') {
					headerBuilder.append(lastRead);
					lastRead = input.read();
				}

				String headerKey = headerBuilder.toString();
				headerBuilder.clear();
				// e.g. a line "12" is followed by 12 raw body bytes, which become bodyEntity.
				if (lastRead != '=') {
					if (lastRead == '\r')
						input.read(); // skip the new line

					int len = Integer.parseInt(headerKey);
					content = new byte[len];
					for (int i = 0; i < content.length; i++)
						content[i] = (byte) input.read();

					return new ParsedHeaders(headers, content);
				} else {
					readLine(input, headerBuilder);
					BasicHeader header = new BasicHeader(headerKey,
							headerBuilder.toString());
					headers.add(header);
					String hKeyLow = headerKey.toLowerCase();
					if (this.map == null)
						this.map = new HashMap<String, BasicHeader>();

					// Only the first header of each name goes into the map, which is what
					// getFirstHeader returns.
					if (!this.map.containsKey(hKeyLow))
						this.map.put(hKeyLow, header);

					headerBuilder.clear();
				}
			}
		}

		return new ParsedHeaders(headers, content);
	}
}
