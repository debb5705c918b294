package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.client.utils.URLEncodedUtils;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.JsonWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Holds the status line, headers and parsed body of an HTTP response.
 */
public class ErrorDetail implements StatusLine {

  final private Header headers0[];
  final private String etag;
  final private long expiresAt;
  final private boolean expiresByTimeout;
  private ResponseFormat detectedType;
  private ResponseFormat resolvedType;
  private boolean streaming;
  private MigrationContext content;
  private JsonNode jsonBody;
  private final ProtocolVersion protocolVersion;
  private final Charset charset;
  private final int statusCode;
  private final String reasonPhrase;
  private final Header contentTypeHeader;
  private final long retryDelayMs;
  private long duration;
  private ConversionException error = null;
  private boolean retained = false;

  /**
   * Public constructor.
   *
   * @param session the session
   * @param request the request
   * @param connection the response
   * @param content the buffered response body
   * @param duration the request duration in milliseconds
   * @param contentType the requested format
   *
   * @throws IOException
   */
  public ErrorDetail(final AbstractPhoenixSession session, final HttpRequestBase request, final HttpResponse connection, final MigrationContext content, final long duration, final ResponseFormat contentType) throws IOException {
    // The status line parts are copied into fields so this object answers StatusLine calls from
    // its own state rather than from the connection.
    final StatusLine statusLine = connection.getStatusLine();
    protocolVersion = statusLine.getProtocolVersion();
    statusCode = statusLine.getStatusCode();
    reasonPhrase = statusLine.getReasonPhrase();

    // extract headers and parse content type
    headers0 = connection.getAllHeaders();
    // Without an entity there is no content type header, so getContentType returns null and the
    // charset falls back to UTF-8.
    contentTypeHeader = connection.getEntity() == null ? null : connection.getEntity().getContentType();
    // parseCharset reads contentTypeHeader, so this line must follow it.
    charset = parseCharset();
    retryDelayMs = parseRetryDelay(connection);
    this.duration = duration;
    this.content = content;
    // parseBody runs after charset, contentTypeHeader and content are set because it reads all
    // three. It also sets detectedType, resolvedType, streaming and error.
    jsonBody = parseBody(session, request, connection, contentType);

    final int cacheTimeout = session.getOptions().getInteger("HTTPCacheTimeout");
    // With an etag, expiresAt is Long.MAX_VALUE and isExpired always reports false. Without one,
    // the expiration from HttpCacheManager is used as is.
    final Header etag0 = connection.getFirstHeader("etag");
    if (etag0 == null) {
      final long expires1 = HttpCacheManager.getExpiration(connection);
      // Only this exact value from getExpiration, together with a positive HTTPCacheTimeout,
      // switches to timeout expiry. Example: a timeout of 60 gives now + 60000 ms.
      if (expires1 == -9223372036854775807L && cacheTimeout > 0) {
        expiresByTimeout = true;
        expiresAt = System.currentTimeMillis() + cacheTimeout * 1000;
      } else {
        expiresByTimeout = false;
        expiresAt = expires1;
      }
      etag = null;
    } else {
      expiresByTimeout = false;
      etag = etag0.getValue();
      expiresAt = Long.MAX_VALUE;
    }
  }

  /**
   *
   * @see org.apache.http.HttpResponse#getAllHeaders()
   */
  public Header[] getAllHeaders() {
    return headers0;
  }

  /**
   *
   * @see org.apache.http.HttpResponse#getHeaders(java.lang.String)
   */
  public Header[] getHeaders(final String name) {
    // Grows a copy of the shared empty array by one slot per match, so callers always get a
    // non-null array. Header names are compared ignoring case.
    Header[] result = NO_HEADERS;
    for (final Header header : headers0) {
      if (header.getName().equalsIgnoreCase(name)) {
        result = Arrays.copyOf(result, result.length + 1);
        result[result.length - 1] = header;
      }
    }
    return result;
  }

  private static final Header[] NO_HEADERS = new Header[0];

  /**
   *
   * @see org.apache.http.HttpResponse#getFirstHeader(java.lang.String)
   */
  public Header getFirstHeader(final String name) {
    // Returns the first match in received order, ignoring case, or null when the header is absent.
    for (final Header header : headers0) {
      if (header.getName().equalsIgnoreCase(name)) {
        return header;
      }
    }
    return null;
  }

  /**
   * Create a copy that shares the parsed data and uses a copy of the content stream.
   */
  ErrorDetail copy() {
    return new ErrorDetail(this);
  }

  /**
   * Rewind the results.
   */
  void rewind() {
    content.retain();
  }

  /**
   * Release the underlying stream.
   */
  void release() {
    content.release();
  }

  /**
   * Copy constructor.
   *
   * @param _parent The parent to clone.
   */
  private ErrorDetail(final ErrorDetail _parent) {
    // Parsed state, the headers array and the error are shared by reference; only the content
    // stream is copied. Copying therefore needs a non-null content.
    jsonBody = _parent.jsonBody;
    protocolVersion = _parent.protocolVersion;
    charset = _parent.charset;
    statusCode = _parent.statusCode;
    reasonPhrase = _parent.reasonPhrase;
    headers0 = _parent.headers0;
    retryDelayMs = _parent.retryDelayMs;
    contentTypeHeader = _parent.contentTypeHeader;
    resolvedType = _parent.resolvedType;
    duration = _parent.duration;
    content = _parent.content.copy();
    streaming = _parent.streaming;
    retained = _parent.retained;
    detectedType = _parent.detectedType;
    error = _parent.error;
    etag = _parent.etag;
    expiresAt = _parent.expiresAt;
    expiresByTimeout = _parent.expiresByTimeout;
  }

  /**
   * This single node is returned for every empty result, so adding to it would change all of them.
   */
  private static final JsonNode EMPTY_ARRAY = StringUtils.JSON_MAPPER.getNodeFactory().arrayNode();

  /**
   * Parse the body and return the JSON representation.
   *
   * @param session the session, may be null.
   * @param request the request.
   * @param connection the HttpClient response.
   * @param requestedType the requested format.
   * @return Returns a JSON Node or array with all the content.
   *
   * @throws IOException Thrown if something cannot be read from the stream.
   */
  protected JsonNode parseBody(final AbstractPhoenixSession session, final HttpRequestBase request, final HttpResponse connection, final ResponseFormat requestedType) throws IOException {
    // do nothing
    if (requestedType == null) {
      // With no requested format nothing is parsed; the detected and resolved types stay null and
      // streaming stays false.
      return null;
    }
    ResponseFormat requestedType0 = requestedType;
    // A PROTOBUF request is always handled as its streaming form, so the body is never read here.
    if (requestedType0 == ResponseFormat.PROTOBUF) {
      requestedType0 = ResponseFormat.STREAM_PROTOBUF;
    }

    // return empty array
    if ((!requestedType0.isStreaming() && (content == null || content.getLength() == 0))
            || connection.getEntity() == null || connection.getEntity().getContent() == null) {
      resolvedType = ResponseFormat.EMPTY;
      StringUtils.closeQuietly(content);
      return EMPTY_ARRAY;
    }

    // return empty array
    if (content.getLength() == 0) {
      detectedType = requestedType0.getBaseFormat();
      streaming = requestedType0.isStreaming();
      return streaming ? null : EMPTY_ARRAY;
    }

    // detect content type
    if (URLEncodedUtils.isEncoded(connection.getEntity())) {
      detectedType = ResponseFormat.MAP;
    } else if (isHtml()) {
      detectedType = ResponseFormat.HTML;
    } else if (isXml()) {
      detectedType = ResponseFormat.XML;
    } else if (isYaml()) {
      detectedType = ResponseFormat.YAML;
    } else if (isJSON()) {
      detectedType = ResponseFormat.JSON;
    } else if (isProtobuf()) {
      detectedType = ResponseFormat.PROTOBUF;
    } else if (isCsv()) {
      detectedType = ResponseFormat.CSV;
    } else {
      String uri = request.getURI().toString();

      // remove anchors and query string
      final int indexOfAnyChar = StringUtils.indexOfAnyChar(uri, "#?");
      if (indexOfAnyChar > -1) {
        uri = uri.substring(0, indexOfAnyChar);
      }

      // remove .gz from returned content from server
      if (uri.endsWith(".gz")) {
        uri = uri.substring(0, uri.length() - 3);
      }

      // try to detect type based on url
      switch (uri.substring(uri.lastIndexOf('.') + 1)) {
        case "json":
        case "rest":
          detectedType = ResponseFormat.JSON;
          break;
        case "xml":
          detectedType = ResponseFormat.XML;
          break;
        case "yaml":
          detectedType = ResponseFormat.YAML;
          break;
        case "csv":
          detectedType = ResponseFormat.CSV;
          break;
        case "txt":
        case "text":
          detectedType = ResponseFormat.TEXT;
          break;
        default:
          if (isText()) {
            detectedType = ResponseFormat.TEXT;
          } else {
            detectedType = ResponseFormat.EMPTY;
          }
      }
    }

    // The streaming flag follows the request, not the detected type; the PROTOBUF case below
    // forces it on.
    streaming = requestedType0.isStreaming();

    ResponseFormat mimetype = requestedType0.getBaseFormat();

    // no base format requested
    if (mimetype == null) {
      return null;
    }

    // resolve auto detection, text needs to be handled the same
    if (mimetype == ResponseFormat.AUTO) {
      if (detectedType == ResponseFormat.CSV || detectedType == ResponseFormat.TEXT) {
        mimetype = session == null ? ResponseFormat.STREAM_CSV : session.getFactory().getDefaultTextMode();
      } else if (detectedType == ResponseFormat.HTML) {
        mimetype = session == null ? ResponseFormat.ERROR : session.getFactory().getDefaultHtmlMode();
      } else {
        mimetype = detectedType;
      }
    }

    // Compare value with resolved one
    switch (mimetype) {
      case EMPTY:
        if (detectedType == ResponseFormat.EMPTY) {
          return EMPTY_ARRAY;
        }
        break;
      case MAP:
        if (detectedType == ResponseFormat.MAP) {
          resolvedType = ResponseFormat.MAP;
          return parseMap();
        }
        break;
      case JSON:
        if (detectedType == ResponseFormat.JSON) {
          resolvedType = ResponseFormat.JSON;
          if (!streaming) {
            // An empty JSON body yields null rather than an empty node.
            final byte[] b = StringUtils.readBytes(content, null);
            if (b.length > 0) {
              return StringUtils.JSON_MAPPER.readTree(b);
            }
          }
          return null;
        }
        break;
      case CSV:
        if (detectedType == ResponseFormat.CSV || detectedType == ResponseFormat.TEXT) {
          resolvedType = ResponseFormat.CSV;
          return streaming ? null : new CsvParser().parse(this.content, charset);
        }
        break;
      case TEXT:
        if (detectedType == ResponseFormat.CSV || detectedType == ResponseFormat.TEXT) {
          resolvedType = ResponseFormat.TEXT;
          // TEXT keeps at most 2048 characters, while HTML below reads all of the text (maxSize
          // 0).
          return streaming ? null : readText(content, 2 * 1024, charset);
        }
        break;
      case HTML:
        if (detectedType == ResponseFormat.HTML) {
          resolvedType = ResponseFormat.TEXT;
          return readText(content, 0, charset);
        }
        break;
      case LINES:
        if (detectedType == ResponseFormat.CSV || detectedType == ResponseFormat.TEXT) {
          resolvedType = ResponseFormat.TEXT;
          // LINES and HTML parse the body even when streaming was requested.
          return readLines();
        }
        break;
      case XML:
        if (detectedType == ResponseFormat.XML) {
          resolvedType = ResponseFormat.XML;
          return streaming ? null : parseXml(content);
        }
        break;
      case YAML:
        if (detectedType == ResponseFormat.YAML) {
          resolvedType = ResponseFormat.YAML;
          return streaming ? null : parseYaml(content);
        }
        break;
      case PROTOBUF:
        if (detectedType == ResponseFormat.PROTOBUF) {
          resolvedType = ResponseFormat.PROTOBUF;
          // A protobuf body is always left as a stream, even when it was reached through AUTO.
          streaming = true;
          return null;
        }
        break;
      default:
        break;
    }

    // From here on, resolvedType records the detected type.
    resolvedType = detectedType;
    String fc = null;

    // 2nd try, the content may still be a JSON object.
    if (mimetype == ResponseFormat.JSON && !streaming && detectedType != ResponseFormat.JSON) {
      final InputStreamReader inputStreamReader = new InputStreamReader(content, charset);
      fc = StringUtils.readString(inputStreamReader, 0);
      inputStreamReader.close();

      if (!fc.isEmpty() && fc.charAt(0) == '{') {
        return StringUtils.JSON_MAPPER.readTree(fc);
      }
    }

    if (mimetype == ResponseFormat.JSON && streaming && detectedType != ResponseFormat.JSON) {
      if (detectedType == ResponseFormat.TEXT || detectedType == ResponseFormat.EMPTY) {
        // guess the type from the first byte
        final byte first = content.getLength() == 0 ? (byte) 0 : content.getBytes(1)[0];
        if (first == '<') {
          detectedType = ResponseFormat.XML;
        } else if (first == '{' || first == '[') {
          detectedType = ResponseFormat.JSON;
        } else if (looksLikeCsv(content)) {
          detectedType = ResponseFormat.CSV;
        }
      }

      switch (detectedType) {
        case XML:
          // The XML is converted to JSON bytes that replace content, so later reads of the stream
          // and getJson see JSON.
          final byte[] bytes = XmlToJsonConverter.convert(content);
          content = new MigrationContext(bytes);
          detectedType = ResponseFormat.JSON;
          return null;
        case JSON:
          return null;
        case HTML:
          // HTML and YAML are returned parsed even though streaming was requested.
          return readText(content, 0, charset);
        case YAML:
          return parseYaml(content);
        default:
          break;
      }
    }

    // CSV under a streaming JSON request is parsed now and serialized to JSON bytes that replace
    // content. The try block closes the original buffer.
    if (mimetype.getBaseFormat() == ResponseFormat.JSON && streaming && detectedType == ResponseFormat.CSV) {
      try ( final MigrationContext xc = content) {
        final byte[] bytes = JsonWriter.toBytes(new CsvParser().parse(content, charset));
        content = new MigrationContext(bytes);
        detectedType = ResponseFormat.JSON;
      }
      return null;
    }

    final String requestLine = request.getMethod() + ' ' + request.getURI().toString();
    String response = "";
    try {
      // The error message carries at most 2048 characters of the body. A read failure puts its
      // message in place of the body.
      response = fc == null ? readText(content, 2 * 1024, charset).get(0).asText() : fc.substring(0, Math.min(fc.length(), 2 * 1024));
    } catch (final IOException ex) {
      response = ex.getMessage();
    }

    // The error is recorded, not thrown; callers must check getError. ERROR is reported as AUTO,
    // and a null detected type as ERROR.
    error = ErrorFactory2.newException(9939, new Object[]{(mimetype == ResponseFormat.ERROR ? ResponseFormat.AUTO : mimetype).toString(), (detectedType == null ? ResponseFormat.ERROR : detectedType).toString(), requestLine, response});
    return EMPTY_ARRAY;
  }

  /**
   * Try to detect if this is a CSV file. This is done by reading a max amount of data and check if a most common delimiters are included.
   *
   * @param responseBuffer
   * @return
   */
  private static boolean looksLikeCsv(final MigrationContext responseBuffer) {
    // Only the first 1024 bytes are examined. The first ',', '|', tab, ':' or ';' before any line
    // break means CSV. Example: "a,b\n" is true, "ab\nc,d" is false.
    final byte[] bytes = responseBuffer.getBytes(2 * 512);
    final byte[] chars = (",|\t:;").getBytes(StandardCharsets.US_ASCII);
    for (final byte b : bytes) {
      if (b == '\n' || b == '\r') {
        return false;
      }
      for (final byte c : chars) {
        if (c == b) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isStreaming() {
    return streaming;
  }

  /**
   * Return a conversion exception if an exception occurred, null otherwise
   *
   * @return ConversionException
   */
  public ConversionException getError() {
    return error;
  }

  /**
   * Parse the body and provides a JSON result.
   *
   * @param input The input stream
   * @param charset The charset
   * @param contentType The mime type
   *
   * @return JSON tree
   *
   * @exception IOException Thrown if parsing failed.
   */
  private static JsonNode parseStream(final MigrationContext input, final Charset charset, final ResponseFormat contentType) throws IOException {
    // When the YAML reader is unavailable, YAML falls to the error below, which quotes the first
    // 1024 bytes.
    if (contentType == ResponseFormat.YAML && YamlReader.isYamlAvailable()) {
      return parseYaml(input);
    }

    switch (contentType) {
      case JSON:
        return StringUtils.JSON_MAPPER.readTree(input);
      case XML:
        return parseXml(input);
      case CSV:
        return new CsvParser().parse(input, charset);
      case TEXT:
      case HTML:
        return readText(input, 0, charset);
      case YAML:
        throw ErrorFactory2.newException(9611, new Object[]{contentType.toString(), new String(input.getBytes(1024), charset)});
      default:
        throw ErrorFactory2.newException(9611, new Object[]{contentType.toString()});
    }

  }

  private boolean isText() {
    // String.matches must match the whole lowercased type. Parameters such as charset never take
    // part, since getContentType returns only the element name.
    return matchesContentType("text/.*|application/(javascript|rtf)");
  }

  private boolean isCsv() {
    return matchesContentType("text/csv");
  }

  private boolean isJSON() {
    // Example: application/json, application/vnd.api+json and application/x-json-stream all match.
    return matchesContentType("application/([-+.0-9a-zA-Z]+[+-.])?json([+-.][-+.0-9a-zA-Z]+)?");
  }

  private boolean isYaml() {
    return matchesContentType("(application|text)/(x-)?yaml");
  }

  private boolean isHtml() {
    return matchesContentType("text/html");
  }

  private boolean isXml() {
    return matchesContentType("(application|text)/xml");
  }

  private boolean isProtobuf() {
    return matchesContentType("application/(x-)?protobuf");
  }

  private boolean matchesContentType(final String expectedMime) {
    final String contentType = getContentType();
    return contentType != null && contentType.toLowerCase().matches(expectedMime);
  }

  /**
   * Return the content type. NULL if not found.
   *
   * @return The content type.
   */
  public String getContentType() {
    if (contentTypeHeader == null) {
      return null;
    }
    final HeaderElement[] headerElements = contentTypeHeader.getElements();
    if (headerElements.length > 0) {
      // Example: "text/csv; charset=ISO-8859-1" gives "text/csv".
      return headerElements[0].getName();
    }
    return null;
  }

  private Charset parseCharset() {
    if (contentTypeHeader == null) {
      return StringUtils.UTF8;
    }
    final HeaderElement[] headerElements = contentTypeHeader.getElements();
    if (headerElements.length > 0) {
      final NameValuePair p = headerElements[0].getParameterByName("charset");
      if (p != null) {
        try {
          // An unknown or unsupported charset name falls back to UTF-8 instead of failing the
          // response.
          return Charset.forName(p.getValue());
        } catch (final Exception ex) {
          // ignore
        }
      }
    }
    return StringUtils.UTF8;
  }

  /**
   * Parse the retry delay on 503 and ratelimit case.
   *
   * @param response
   * @return
   */
  private static long parseRetryDelay(final HttpResponse response) {
    // find retry header
    final Header rHeader = response.getFirstHeader("Retry-After");
    if (rHeader != null) {
      // A numeric Retry-After below 3600 seconds becomes milliseconds (120 gives 120000); 3600 or
      // more gives 0. A negative parse result sends the value to HTTP-date parsing, and a past
      // date gives 0.
      int header = StringUtils.parseUnsignedInt(rHeader.getValue());
      if (header >= 0) {
        if (header < 0 || header >= 3600) {
          header = 0;
        }
        // delay the server recovery up to 1 hour
        return 1000L * header;
      }
      // the header value was valid date or an invalid value
      return Math.max(0, DateUtils.parseDate(rHeader.getValue()).getTime() - System.currentTimeMillis());
    }

    // there was no header based on server deadline
    final Header header = response.getFirstHeader("X-Ratelimit-Reset");
    if (header != null) {
      // Read as epoch seconds; the result is the milliseconds left until then, never negative.
      return Math.max(0, StringUtils.parseUnsignedInt(header.getValue()) * 1000L - System.currentTimeMillis());
    }

    // there was no header based on server deadline
    final Header header2 = response.getFirstHeader("X-Rate-Limit-Time-Reset-Ms");
    if (header2 != null) {
      // Used as a delay in milliseconds unchanged. Retry-After takes precedence, then
      // X-Ratelimit-Reset.
      return StringUtils.parseUnsignedInt(header2.getValue());
    }
    return 0;
  }

  /**
   * Parse the content in the format a=b&c=d
   *
   * @return The parsed stream.
   * @throws IOException
   */
  private JsonNode parseMap() throws IOException {
    // Decoded as UTF-8 whatever the response charset. With duplicate names the later value
    // overwrites the earlier one.
    final List<NameValuePair> params = URLEncodedUtils.parse(StringUtils.bytesToString(StringUtils.readBytes(content, null)), StringUtils.UTF8);
    final ObjectNode object = new ObjectNode(StringUtils.JSON_MAPPER.getNodeFactory());
    for (final NameValuePair nameValuePair : params) {
      object.put(nameValuePair.getName(), nameValuePair.getValue());
    }
    StringUtils.closeQuietly(content);
    return object;
  }

  /**
   * Read the text of a stream into a single element array and close the reader.
   *
   * @param inputStream the stream
   * @param maxSize the maximum size to read, 0 for all
   * @param charser the charset
   * @return
   * @throws IOException
   */
  private static ArrayNode readText(final InputStream inputStream, final int maxSize, final Charset charser) throws IOException {
    final ArrayNode array = StringUtils.JSON_MAPPER.createArrayNode();
    final InputStreamReader data = new InputStreamReader(inputStream, charser);
    // maxSize 0 reads everything; the result is always a one-element array.
    array.add(StringUtils.readString(data, maxSize));
    StringUtils.closeQuietly(data);
    return array;
  }

  private ArrayNode readLines() throws IOException {
    // read all the lines

    final ArrayNode array = StringUtils.JSON_MAPPER.createArrayNode();
    try ( final BufferedReader reader = new BufferedReader(new InputStreamReader(content, charset))) {
      for (String line; (line = reader.readLine()) != null;) {
        // Blank and whitespace-only lines are skipped; kept lines are not trimmed.
        if (line.trim().length() > 0) {
          array.add(line);
        }
      }
    }
    return array;
  }

  /**
   * Parse a given YAML file.
   *
   * @param inputStream
   * @return
   */
  private static JsonNode parseYaml(final InputStream inputStream) {
    try {
      final YamlReader stun = new YamlReader();
      return stun.readYaml(inputStream);
    } finally {
      StringUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Parse a given XML file.
   *
   * @param inputStream
   * @return
   */
  private static JsonNode parseXml(final InputStream inputStream) throws IOException {
    try {
      // The stream is closed in every outcome. XML stream and factory errors are rethrown as
      // IOException.
      final XMLStreamReader streamReader = AbstractSqlExecutor.newXMLInputFactoryInstance().createXMLStreamReader(inputStream);
      return buildXmlTree(streamReader);
    } catch (final XMLStreamException ex) {
      throw new IOException(ex);
    } catch (final FactoryConfigurationError ex) {
      throw new IOException(ex);
    } finally {
      StringUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Brute force XML2JSON Parser.
   *
   * @param streamReader The stream reader.
   * @return The node as json.
   * @throws javax.xml.stream.XMLStreamException
   */
  private static JsonNode buildXmlTree(final XMLStreamReader streamReader) throws XMLStreamException {

    // The root is a synthetic parent. Text, whitespace and CDATA each become "#text" children.
    // END_ELEMENT moves up a level, other events such as comments are ignored, and the tree is
    // returned at END_DOCUMENT.
    final XmlNode root = new XmlNode();
    XmlNode cur = root;

    while (true) {
      final int event = streamReader.next();
      switch (event) {
        case XMLEvent.CHARACTERS:
        case XMLEvent.SPACE:
        case XMLEvent.CDATA:
          cur.addChild(null, "#text", streamReader.getText());
          break;
        case XMLEvent.START_ELEMENT:
          cur = cur.addChild(streamReader.getPrefix(), streamReader.getLocalName(), null);
          for (int i = 0; i < streamReader.getAttributeCount(); i++) {
            // Attributes become "@name" children of the new element and take the element's prefix.
            cur.addChild(streamReader.getPrefix(), '@' + streamReader.getAttributeLocalName(i), streamReader.getAttributeValue(i));
          }
          break;
        case XMLEvent.END_ELEMENT:
          cur = cur.parent;
          break;
        case XMLEvent.END_DOCUMENT:
          return root.toJsonNode();
        default:
          break;
      }
    }
  }

  /**
   * @return the etag
   */
  public String getEtag() {
    return etag;
  }

  public boolean isExpiresByTimeout() {
    return expiresByTimeout;
  }

  public boolean isExpired(final long timestamp) {
    // Without an etag, the entry is expired once expiresAt is strictly before the timestamp.
    return etag == null && expiresAt < timestamp;
  }

  /**
   * @return the expiresAt
   */
  public long getExpiresAt() {
    return expiresAt;
  }

  public long getLength() {
    return content.getLength();
  }

  public void logRaw(final AsyncLogger dbg, final boolean fullLogging) {
    dbg.addSection("RAW");
    // -1 asks for the whole body; otherwise only the first 200 bytes are logged.
    final byte[] bytes = content.getBytes(fullLogging ? -1 : 200);
    dbg.addLogPair("raw", StringUtils.escapeBytes(bytes, bytes.length));
  }

  @Override
  public ProtocolVersion getProtocolVersion() {
    return protocolVersion;
  }

  @Override
  public int getStatusCode() {
    return statusCode;
  }

  @Override
  public String getReasonPhrase() {
    return reasonPhrase;
  }

  /**
   * Return the request duration in milliseconds.
   *
   * @return Duration ins Milliseconds.
   */
  public long getDuration() {
    return duration;
  }

  /**
   * Return the conversion to JSON if possible, a streamed body is parsed on first use.
   *
   * @return JSON node
   */
  public JsonNode getJson() {
    // A streamed body is parsed on first use from a copy, so getStream stays readable. The result
    // is cached, and failures surface as ErrorFactory2.ioException.
    if (streaming && jsonBody == null) {
      try {
        jsonBody = parseStream(content.copy(), charset, detectedType);
      } catch (final IOException ex) {
        throw ErrorFactory2.ioException(ex);
      }
    }
    return jsonBody;
  }

  /**
   * @return response format
   */
  public ResponseFormat getMode() {
    return resolvedType;
  }

  /**
   * Return an input stream to the result. The input stream has to be closed manually.
   *
   * @return InputStream for the result.
   */
  public MigrationContext getStream() {
    return content;
  }

  /**
   * Return a XMLStreamReader on the content.
   *
   * @return XMLStreamReader the reader for this XML document.
   *
   * @throws XMLStreamException
   */
  public XMLStreamReader getXmlReader() throws XMLStreamException {
    return AbstractSqlExecutor.newXMLInputFactoryInstance().createXMLStreamReader(content);
  }

  /**
   * Return the file size of this request.
   *
   * @return long The file size.
   */
  public long getSize() {
    // Unlike getLength, this tolerates null content.
    return content == null ? 0 : content.getLength();
  }

  /**
   * Associated delay before next retry.
   *
   * @return
   */
  public long getRetryDelay() {
    return retryDelayMs;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(protocolVersion).append(' ').append(statusCode).append(' ');
    if (reasonPhrase != null) {
      sb.append(reasonPhrase);
    }
    return sb.toString();
  }

  public void retain() {
    this.retained = true;
  }

  public boolean isRetained() {
    return retained;
  }

  public Charset getCharset() {
    return charset;
  }

  /*
   * The response under the names the readers and the session use.
   */

  public JsonNode getBodyJson() {
    return getJson();
  }

  /** The body as a stream; see getStream. */
  public java.io.InputStream getBodyStream() {
    return getStream();
  }

  public java.io.InputStream getContent() {
    return getStream();
  }

  public java.io.InputStream getContentStream() {
    return getStream();
  }

  public String getETag() {
    return getEtag();
  }

  public int getStatus() {
    return getStatusCode();
  }

  /** The delay, in milliseconds, the service asked for before a retry. */
  public long getRetryAfter() {
    return getRetryDelay();
  }

  /** Whether the response still holds a body stream that must be closed. */
  public boolean hasResource() {
    return content != null;
  }

  public java.io.Closeable getResource() {
    return content;
  }

  /** Takes the response as one without rows: the body is dropped and read as empty. */
  public void setZeroRows() {
    if (content != null)
      content.release();
    content = new MigrationContext(new byte[0]);
    jsonBody = EMPTY_ARRAY;
    detectedType = ResponseFormat.EMPTY;
    resolvedType = ResponseFormat.EMPTY;
  }

  /** The body as text in the response's charset; "" without a body. */
  public String getBody() {
    if (content == null)
      return "";
    final byte[] bytes = content.getBytes(-1);
    return new String(bytes, getCharset() == null ? StringUtils.UTF8 : getCharset());
  }
}
