package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixFactory;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.autorest.phoenix.api.core.PhoenixAction;
import com.welrovo.jdbc.autorest.phoenix.api.io.RowSink;
import com.welrovo.jdbc.autorest.phoenix.api.io.SessionIO;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.phoenix.sql.types.BinaryValue;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;
import com.welrovo.jdbc.autorest.pxrest.RestLocalMessages;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHeaders;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * A session with a JSON REST service over HTTP: it authenticates each request the way
 * AuthenticationMethod says, follows the service's next-page links, applies the configured
 * actions to error statuses, and turns JSON rows into the values of a table's columns.
 */
public class RestSession extends PhoenixSession {
	/** The most pages a table is read in; a service that pages further is cut there. */
	private static final int MAX_PAGES = 100000;
	/**
	 * Checked in this order at each holder that next() searches.
	 */
	private static final String[] NEXT_MEMBERS = {"next", "nextLink", "next_page", "@odata.nextLink"};
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private CloseableHttpClient client;
	/**
	 * True only during connect's health check, so failures there get SQLState 08001 and the
	 * connection error code.
	 */
	private boolean connecting;

	public RestSession(PhoenixFactory factory, SessionIO io, PropertyBag properties, PropertyBag localProperties, PhoenixMetaData metaData) {
		super(factory, io, properties, localProperties, metaData);
	}

	/** The error code of a failed request; while connecting, that of a failed connection. */
	protected int getErrorCode(boolean connecting) {
		return RestLocalMessages.HTTP_STATUS_ERROR_CODE;
	}

	/** The error code of a wrong or missing REST configuration. */
	protected int getConfigErrorCode() {
		return RestLocalMessages.REST_CONFIG_ERROR_CODE;
	}

	protected SQLException error(String message, String sqlState, int code) {
		return io.getExceptions().get(message, sqlState, code);
	}

	/** The base address of the service: ServerName, with http:// and PortNumber added where missing. */
	public String getBaseUrl() {
		String server = properties.getString("ServerName");
		if (server == null || server.isEmpty()) {
			return null;
		}
		if (!server.matches("(?i)https?://.*")) {
			String port = properties.getString("PortNumber");
			server = "http://" + server + ((port == null || port.isEmpty()) ? "" : ":" + port);
		}
		// Trailing slashes are dropped so that resolve adds exactly one.
		return server.replaceAll("/+$", "");
	}

	/** The URL of a path: an absolute URL as it is, else the path under the base address. */
	public String resolve(String path) {
		// An absolute URL does not need ServerName, so full next-page links and full configured
		// paths work without it.
		if (path.matches("(?i)https?://.*")) {
			return path;
		}
		String base = getBaseUrl();
		if (base == null) {
			throw new IllegalArgumentException("ServerName is needed for the relative path " + path);
		}
		return base + (path.startsWith("/") ? "" : "/") + path;
	}

	@Override
	public void connect() throws SQLException {
		// WSTimeout is in seconds. A value of 0 means the HTTP client waits without limit.
		int timeout = properties.getInt("WSTimeout") * 1000;
		client = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom()
				.setConnectTimeout(timeout).setSocketTimeout(timeout).build()).build();
		String health = properties.getString("HealthURI");
		if (health != null) {
			// Reset in finally so that a failed health check cannot leave later errors marked as
			// connection errors.
			connecting = true;
			try {
				fetch(health, null);
			} finally {
				connecting = false;
			}
		}
	}

	/** Adds the credentials to a request, the way AuthenticationMethod says. */
	protected String authenticate(HttpRequestBase request, String url) throws SQLException {
		String method = properties.getString("AuthenticationMethod");
		String token = properties.getString("SecurityToken");
		// A null or None method (any case) adds nothing. The other method names must match their
		// case exactly.
		if (method == null || method.equalsIgnoreCase("None")) {
			return url;
		}
		switch (method) {
		case "Basic":
			String userPass = properties.getString("User") + ":" + String.valueOf(properties.getString("Password"));
			request.setHeader(HttpHeaders.AUTHORIZATION,
					"Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8)));
			return url;
		case "HttpHeader":
			request.setHeader(properties.getString("AuthHeader"), token);
			return url;
		case "UrlParameter":
			// This method changes the URL, while the header methods return it unchanged. The
			// parameter name and the token are both URL-encoded.
			return url + (url.contains("?") ? "&" : "?") + URLEncoder.encode(properties.getString("AuthParam"), StandardCharsets.UTF_8)
					+ "=" + URLEncoder.encode(String.valueOf(token), StandardCharsets.UTF_8);
		case "OAuth2":
			request.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + properties.getString("AccessToken"));
			return url;
		default:
			throw error("Unsupported AuthenticationMethod " + method, "08001", getErrorCode(true));
		}
	}

	/** The actions for the statuses of a request: the configuration's, else none. */
	private Map<Integer, List<PhoenixAction>> actions(HttpRequestBase request) {
		RestMetaData md = (RestMetaData) metaData.getNativeMetaData();
		return md == null ? null : md.getConfigRESTActionMap(this, request);
	}

	/**
	 * GETs a path as JSON. An error status is retried, taken as an empty answer or reported as
	 * the driver's SQLException with the service's message, as the status's actions say.
	 */
	public JsonNode fetch(String path, MetaTable table) throws SQLException {
		String url = resolve(path);
		// Loops only on a RETRY outcome. attempt goes to the action, and the action decides the
		// outcome.
		for (int attempt = 1;; attempt++) {
			// A new request on each attempt, authenticated again, because authentication may
			// rewrite the URL.
			HttpGet get = new HttpGet();
			try {
				get.setURI(URI.create(authenticate(get, url)));
			} catch (IllegalArgumentException e) {
				throw error("Invalid URL " + url + ": " + e.getMessage(), "08001", getErrorCode(connecting));
			}
			get.setHeader(HttpHeaders.ACCEPT, "application/json");
			int status;
			String body;
			// A transport failure gets REQUEST_ERROR_CODE whatever the connecting flag is, and it
			// is never retried.
			try (CloseableHttpResponse response = client.execute(get)) {
				status = response.getStatusLine().getStatusCode();
				// The body is read inside the try so that it is complete before the response
				// closes.
				body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw io.getExceptions().get("Cannot reach " + url + ": " + e, "08001", RestLocalMessages.REQUEST_ERROR_CODE, e);
			}
			// Every status below 300 counts as success. An empty body reads as an empty array,
			// which means no rows.
			if (status < 300) {
				try {
					return body.isEmpty() ? JsonNodeFactory.instance.arrayNode() : MAPPER.readTree(body);
				} catch (IOException e) {
					throw error("The answer of " + url + " is not JSON: " + e.getMessage(), "HY000", RestLocalMessages.RESPONSE_FORMAT_ERROR_CODE);
				}
			}
			// Only the first configured action of a status is performed. A status without actions
			// fails.
			Map<Integer, List<PhoenixAction>> actions = actions(get);
			int outcome = PhoenixAction.FAIL;
			if (actions != null && actions.get(status) != null && !actions.get(status).isEmpty()) {
				outcome = actions.get(status).get(0).perform(this, attempt);
			}
			if (outcome == PhoenixAction.EMPTY) {
				return JsonNodeFactory.instance.arrayNode();
			}
			if (outcome != PhoenixAction.RETRY) {
				// 401 and 403 give SQLState 28000. Other statuses give 08001 while connecting,
				// else HY000.
				throw error("HTTP " + status + " from " + url + ": " + serviceMessage(body),
						(status == 401 || status == 403) ? "28000" : connecting ? "08001" : "HY000", getErrorCode(connecting));
			}
		}
	}

	/** The message of an error answer: its message, error or detail member, else its text. */
	private static String serviceMessage(String body) {
		try {
			JsonNode node = MAPPER.readTree(body);
			// Members are tried in this order. An object member gives its own "message", e.g.
			// {"error":{"message":"m"}} gives m.
			for (String member : new String[] {"message", "error_description", "error", "detail"}) {
				JsonNode m = node == null ? null : node.get(member);
				if (m != null && m.isValueNode()) {
					return m.asText();
				}
				if (m != null && m.has("message")) {
					return m.get("message").asText();
				}
			}
		} catch (IOException e) {
			// not JSON: the text is the message
		}
		// A non-JSON or unmatched answer is cut to its first 200 characters.
		return body.length() > 200 ? body.substring(0, 200) : body;
	}

	/** The rows of an answer: the array at the root path, else the answer if an array, else its first array of objects, else the answer itself. */
	static List<JsonNode> rows(JsonNode answer, String root) {
		// root is a dotted member path, e.g. "data.items". A missing member along the path gives
		// no rows.
		JsonNode node = answer;
		if (root != null && !root.isEmpty()) {
			for (String member : root.split("\\.")) {
				node = node == null ? null : node.get(member);
			}
		} else if (answer.isObject()) {
			// Without a root, the first member that holds a non-empty array of objects is used;
			// otherwise the object itself is one row.
			for (JsonNode member : answer) {
				if (member.isArray() && member.size() > 0 && member.get(0).isObject()) {
					node = member;
					break;
				}
			}
		}
		List<JsonNode> rows = new ArrayList<>();
		if (node != null && node.isArray()) {
			node.forEach(rows::add);
		} else if (node != null && node.isObject()) {
			rows.add(node);
		}
		return rows;
	}

	/** The next page's URL from the answer's next link (top level, or under links or paging), or null. */
	private static String next(JsonNode answer, String url) {
		if (!answer.isObject()) {
			return null;
		}
		// Searched in order: top level, then links, then paging. Within each, NEXT_MEMBERS order
		// applies.
		for (JsonNode holder : new JsonNode[] {answer, answer.get("links"), answer.get("paging")}) {
			for (String member : NEXT_MEMBERS) {
				JsonNode link = holder == null ? null : holder.get(member);
				if (link != null && link.isTextual() && !link.asText().isEmpty()) {
					// Resolved against the current page, so a link such as "/items?page=2" keeps
					// the host.
					return URI.create(url).resolve(link.asText()).toString();
				}
			}
		}
		return null;
	}

	/** The rows of the table's first page. */
	public List<JsonNode> sample(RestTable table) throws SQLException {
		// Only the first page is read; the loader infers columns from it.
		return rows(fetch(table.getPath(), table), table.getRoot());
	}

	@Override
	public void readRows(MetaTable table, RowSink sink) throws SQLException {
		RestTable t = (RestTable) table;
		Set<String> seen = new HashSet<>();
		String url = resolve(t.getPath());
		// Stops when there is no next link, after MAX_PAGES pages, or at a URL already read, so
		// pages that link back to each other cannot loop forever.
		for (int page = 0; url != null && page < MAX_PAGES && seen.add(url); page++) {
			JsonNode answer = fetch(url, t);
			for (JsonNode row : rows(answer, t.getRoot())) {
				List<MetaColumn> columns = t.getColumns();
				Object[] values = new Object[columns.size()];
				for (int i = 0; i < values.length; i++) {
					// The cast holds because the loader only builds RestColumns.
					values[i] = value(row, (RestColumn) columns.get(i));
				}
				sink.row(values);
			}
			url = next(answer, url);
		}
	}

	/** The value of a column in a row, in the column's type; null where it is missing or does not convert. */
	private Object value(JsonNode row, RestColumn column) {
		JsonNode node = row;
		for (String member : column.getPath()) {
			node = node == null ? null : node.get(member);
		}
		if (node == null || node.isNull()) {
			return null;
		}
		// Objects and arrays are taken as their JSON text.
		String text = node.isValueNode() ? node.asText() : node.toString();
		try {
			switch (column.getSqlType()) {
			case Types.INTEGER:
				// A JSON number uses Jackson's conversion. Text is trimmed and then parsed, so
				// "42" also converts.
				return node.isNumber() ? Integer.valueOf(node.intValue()) : Integer.valueOf(text.trim());
			case Types.BIGINT:
				return node.isNumber() ? Long.valueOf(node.longValue()) : Long.valueOf(text.trim());
			case Types.DOUBLE:
				return node.isNumber() ? Double.valueOf(node.doubleValue()) : Double.valueOf(text.trim());
			case Types.BOOLEAN:
				// Text other than "true" (any case) reads as false rather than failing.
				return node.isBoolean() ? Boolean.valueOf(node.booleanValue()) : Boolean.valueOf(text.trim());
			case Types.DATE:
				// Takes the first 10 characters so that a timestamp's date part converts. Shorter
				// text throws, which gives NULL.
				return java.sql.Date.valueOf(text.substring(0, 10));
			case Types.TIMESTAMP:
				return timestamp(text);
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				// Invalid base64 throws IllegalArgumentException, which gives NULL and a warning.
				return new BinaryValue(Base64.getDecoder().decode(text));
			default:
				return text;
			}
		} catch (RuntimeException e) {
			// Any runtime failure of a conversion gives NULL and a warning instead of failing the
			// read. The warning shows the numeric java.sql.Types code.
			io.addWarning("Value " + text + " of column " + column.getName() + " is not " + column.getSqlType() + ": set to NULL");
			return null;
		}
	}

	/**
	 * First tries text with an offset or Z and keeps its instant. Otherwise it reads a local
	 * date-time without offset. A space instead of T fails both parses, and value then gives NULL.
	 */
	static Timestamp timestamp(String text) {
		try {
			return Timestamp.from(OffsetDateTime.parse(text).toInstant());
		} catch (RuntimeException e) {
			return Timestamp.valueOf(LocalDateTime.parse(text));
		}
	}


	@Override
	public void close() {
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
				io.addWarning("Closing the HTTP client: " + e.getMessage());
			}
			// Cleared so that a second close does nothing.
			client = null;
		}
	}
}
