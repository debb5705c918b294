package com.welrovo.jdbc.eloqua.phoenix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.eloqua.phoenix.api.auth.AuthOptions;
import com.welrovo.jdbc.eloqua.phoenix.api.auth.AuthenticationModel;
import com.welrovo.jdbc.eloqua.phoenix.api.core.LogBuilder;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Operation;
import com.welrovo.jdbc.eloqua.phoenix.api.core.PageResponse;
import com.welrovo.jdbc.eloqua.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.eloqua.phoenix.api.core.Util;
import com.welrovo.jdbc.eloqua.phoenix.api.io.ChangeSet;
import com.welrovo.jdbc.eloqua.phoenix.api.io.IoManager;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetadataCache;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ConditionExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.eloqua.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertySet;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * A session with the service: it sends the REST calls (with the Authorization header of its
 * authentication model), reads their answers and turns an error status into the driver's
 * exception. The adapter's session adds the reading and writing of rows.
 */
public abstract class Session {
	protected final DriverFactory factory;
	protected final IoManager io;
	protected final PropertySet options;
	protected final PropertySet connectionOptions;
	protected final MetadataCache metadata;
	public final LogBuilder logger;
	protected BaseRequest request;
	protected DriverError errors;
	private DriverError error;
	private RequestPool pool;
	private AuthenticationModel authentication;
	private CloseableHttpClient client;

	protected Session(DriverFactory factory, IoManager io, ConnectionProperties settings, ConnectionProperties connProps, MetadataCache metadata) {
		this.factory = factory;
		this.io = io;
		this.options = (PropertySet) settings;
		this.connectionOptions = (PropertySet) connProps;
		this.metadata = metadata;
		this.logger = new LogBuilder("com.welrovo.jdbc." + factory.getDriver().toLowerCase() + ".session");
		// This runs inside the constructor, before subclass fields are set, so createError must
		// not depend on them.
		this.errors = getError();
	}

	public abstract void open();

	public abstract void close();

	public abstract DriverError createError();

	public abstract RowReader executeReader(SelectQuery query, long timeout, boolean unhandledExpressionsAllowed);

	public abstract String getNativeCommandText(SelectQuery query);

	public abstract String getVersion();

	public abstract int changeRows(ChangeSet changes);

	public abstract boolean canPushFullWhereFilter(SelectQuery query, ConditionExpression where);

	public abstract boolean canPushAggregates(SelectQuery query, ConditionExpression[] aggregates);

	public DriverError getError() {
		// The error object is created once and then reused.
		if (error == null) {
			error = createError();
		}
		return error;
	}

	public BaseRequest getRequest() {
		return request;
	}

	public DriverFactory getFactory() {
		return factory;
	}

	public PropertySet getOptions() {
		return options;
	}

	public PropertySet getConnectionOptions() {
		return connectionOptions;
	}

	public LogBuilder getLogBuilder() {
		return logger;
	}

	public IoManager getIoManager() {
		return io;
	}

	public Session getOwnerSession() {
		return this;
	}

	public Session getOwnerContext() {
		return this;
	}

	/** The offset of the client's time zone (ClientTimeZone, else the JVM's) from UTC now, in seconds. */
	public int getOffsetSeconds() {
		String tz = options.getString("ClientTimeZone");
		TimeZone zone = tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
		// This follows daylight saving at the current instant; for example, UTC+05:30 gives 19800.
		// An unknown zone ID gives GMT, which is 0.
		return zone.getOffset(System.currentTimeMillis()) / 1000;
	}

	/** The label the calls of this session are logged under. */
	public String getSessionToken() {
		// For example, Abc@1b6d3586. Identity hash codes can repeat, so the label is not
		// guaranteed unique.
		return factory.getDriver() + '@' + Integer.toHexString(System.identityHashCode(this));
	}

	public void setAuthenticationModel(AuthenticationModel authentication) {
		this.authentication = authentication;
	}

	/** Opens the session: starts the HTTP client and the request (the adapter's login call). */
	public void connect() {
		// WSTimeout is in seconds, so 30 gives 30000 ms. A missing value gives 0, which HttpClient
		// treats as no timeout.
		int timeout = options.getInteger("WSTimeout") == null ? 0 : options.getInteger("WSTimeout") * 1000;
		client = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(timeout)
				.setSocketTimeout(timeout).build()).useSystemProperties().build();
		// The client exists before open, so the adapter's login in open can already send calls.
		// The request is taken only after open.
		pool = factory.createRequestPool();
		open();
		request = pool.get(this);
	}

	/** Closes the request and the HTTP client. */
	public void disconnect() {
		try {
			if (pool != null) {
				// The pool's request closes before close(). The client closes in finally even if
				// either throws, and the null client makes later calls fail as closed.
				pool.close(this);
			}
			close();
		} finally {
			Util.closeQuietly(client);
			client = null;
		}
	}

	/**
	 * Sets the headers of a call: the Authorization of the session; with EncryptionMethod
	 * NoEncryption an https address is called over plain http.
	 */
	public void adjustHttpMethod(HttpRequestBase request, Operation sender) {
		// An Authorization header already set on the request is kept. Otherwise the model is asked
		// on every call.
		if (authentication != null && request.getFirstHeader("Authorization") == null) {
			request.setHeader("Authorization", authentication.getAuthorization(this, new AuthOptions(options)));
		}
		URI uri = request.getURI();
		if ("NoEncryption".equalsIgnoreCase(options.getString("encryptionMethod")) && "https".equalsIgnoreCase(uri.getScheme())) {
			request.setURI(URI.create("http" + uri.toString().substring(5)));
		}
	}

	/** Sends a call without the session's headers (token requests) and reads its JSON answer. */
	public RestResponse send(HttpRequestBase request, Operation operation, String label) {
		// No adjustHttpMethod here, so no Authorization is added. OAuth2Provider calls this from
		// inside getAuthorization, and going through adjustHttpMethod would re-enter it.
		return json(call(request, label));
	}

	/** Sends a REST call and reads its JSON answer; an error status is thrown as the driver's exception. */
	public RestResponse doREST(HttpRequestBase request, Operation operation, Object expected, String label) {
		adjustHttpMethod(request, operation);
		return json(call(request, label));
	}

	/** Sends a call whose answer is read as a stream (pages of rows); an empty answer is an empty page. */
	public PageResponse doStream(HttpRequestBase request, Operation operation, String label) {
		adjustHttpMethod(request, operation);
		byte[] body = call(request, label).body;
		// An empty body gives a page with a null stream.
		return new PageResponse(body.length == 0 ? null : new ByteArrayInputStream(body));
	}

	private static final class Answer {
		final int status;
		final byte[] body;

		Answer(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	private RestResponse json(Answer a) {
		try {
			// Only statuses below 400 reach this point, because call throws for the rest. An empty
			// body gives null JSON.
			return new RestResponse(a.status, a.body.length == 0 ? null : Util.MAPPER.readTree(a.body));
		} catch (IOException e) {
			throw getError().createException(e, 0, new Object[] {e.getMessage()});
		}
	}

	private Answer call(HttpRequestBase request, String label) {
		if (client == null) {
			// This happens before connect and after disconnect.
			throw getError().createException("The session is closed.");
		}
		// The check skips building the log message when FINE is off.
		if (logger.isLoggable(Level.FINE)) {
			logger.startLogMessage().addLogPair("method", request.getMethod()).addLogPair("uri", request.getURI())
					.log(Level.FINE, label);
		}
		try (CloseableHttpResponse response = client.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// A missing entity counts as an empty body. The body is read in full before the
			// response closes.
			byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			if (status >= 400) {
				throw serviceError(status, response.getStatusLine().getReasonPhrase(), body);
			}
			return new Answer(status, body);
		} catch (IOException e) {
			// The message names the method and the URI of the failed call.
			throw getError().createException(e, 0, new Object[] {request.getMethod() + ' ' + request.getURI() + ": " + e.getMessage()});
		}
	}

	/** The error of an answer: the service's own message where the body holds one. */
	private DriverException serviceError(int status, String reason, byte[] body) {
		String detail = new String(body, Util.CHARSET).trim();
		try {
			JsonNode json = detail.isEmpty() ? null : Util.MAPPER.readTree(detail);
			// For a JSON array the first element is used, so [{"message":"x"}] gives x. An empty
			// array is kept whole.
			JsonNode first = json != null && json.isArray() && json.size() > 0 ? json.get(0) : json;
			if (first != null && first.isObject()) {
				// message is preferred over error_description. If neither is present, the body
				// text stays as the detail.
				String m = Util.getText(first, "message");
				if (m == null) {
					m = Util.getText(first, "error_description");
				}
				if (m != null) {
					detail = m;
				}
			}
		} catch (IOException e) {
			// the body is not JSON: its text is the detail
		}
		// 401 and 403 give 28000, 404 gives 42S02, and anything else HY000. The HTTP status is
		// passed along as the exception's code.
		String state = status == 401 || status == 403 ? "28000" : status == 404 ? "42S02" : "HY000";
		return new DriverException("[" + factory.getDriver() + "]HTTP " + status + " " + reason
				+ (detail.isEmpty() ? "" : ": " + detail), state, status, null);
	}
}
