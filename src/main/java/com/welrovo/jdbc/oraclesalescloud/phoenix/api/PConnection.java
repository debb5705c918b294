/*
 * Builds service URIs from the connection's config options, sends requests through the
 * connection's own HTTP client and turns each answer into a RestResponse or an AdapterException. A
 * caller builds a URI with getAugmentedServiceName, wraps it in a request and passes it to doREST,
 * which adds headers and delegates to execute; close shuts the shared client.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.Authentication;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestUtils;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.SessionOptions;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConfigOptions;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * The HTTP connection to a REST service: its base URI (LoginURL, else https on ServerName and
 * PortNumber), its credentials and its client. An answer of status 400 or more is thrown as an
 * AdapterException carrying the service's message and the status as code.
 */
public class PConnection implements SessionOptions {
	private final AbstractAdapterFactory factory;
	private final ConfigOptions options;
	private final CloseableHttpClient client = HttpClients.createDefault();

	public PConnection(AbstractAdapterFactory factory, ConfigOptions options) {
		this.factory = factory;
		this.options = options;
	}

	public AbstractAdapterFactory getFactory() {
		return factory;
	}

	@Override
	public ConfigOptions getConfigOptions() {
		return options;
	}

	private String base() {
		String login = options.getString("LoginURL");
		if (!RestUtils.isNullOrEmpty(login)) {
			return login;
		}
		String host = options.getString("ServerName");
		if (RestUtils.isNullOrEmpty(host)) {
			throw new DriverException(0, "No LoginURL or ServerName is set", null);
		}
		String port = options.getString("PortNumber");
		return "https://" + host + (RestUtils.isNullOrEmpty(port) || port.equals("443") ? "" : ":" + port);
	}

	/** The service's base URI with the given path (and query parameters) appended. */
	public URI getAugmentedServiceName(String path, Map<String, String> parameters) throws URISyntaxException {
		String b = base();
		// Drops the base's trailing slash when the path starts with one, so base b/ and path /x
		// give b/x rather than b//x.
		if (b.endsWith("/") && path.startsWith("/")) {
			b = b.substring(0, b.length() - 1);
		}
		StringBuilder sb = new StringBuilder(b).append(path);
		if (parameters != null && !parameters.isEmpty()) {
			RestURI uri = new RestURI(sb);
			parameters.forEach(uri::setParameter);
			return new URI(uri.toString());
		}
		return new URI(sb.toString());
	}

	/** A call with the connection's credentials (LOGIN) or none. */
	public RestResponse doREST(HttpRequestBase method, Authentication authentication, Object body, String label) {
		// Only LOGIN calls get an Authorization header, and only when RestUtils derives one from
		// the options; the JSON header goes on every call.
		if (authentication == Authentication.LOGIN) {
			String auth = RestUtils.getAuthorizationHeader(options);
			if (auth != null) {
				method.setHeader("Authorization", auth);
			}
		}
		method.setHeader(RestUtils.JSON_HEADER);
		return execute(method, body, ResponseFormat.AUTO);
	}

	public RestResponse execute(HttpRequestBase method, Object body, ResponseFormat format) {
		try {
			// Only requests that carry an entity get the body: a JsonNode is serialised by the
			// shared mapper, anything else by toString.
			if (body != null && method instanceof HttpEntityEnclosingRequestBase) {
				String text = body instanceof JsonNode ? RestUtils.MAPPER.writeValueAsString(body) : body.toString();
				((HttpEntityEnclosingRequestBase) method).setEntity(new StringEntity(text, ContentType.APPLICATION_JSON));
			}
			HttpResponse response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();
			String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			// An empty array by default, so has() finds no field in an answer that is not JSON and
			// an error message falls back to the raw text.
			JsonNode json = RestUtils.MAPPER.getNodeFactory().arrayNode();
			String t = text.trim();
			// Parsed only when the text looks like JSON; with AUTO a parse failure keeps the empty
			// array, with JSON it is rethrown and becomes a code 0 error in the handler below.
			if (format != ResponseFormat.TEXT && (t.startsWith("{") || t.startsWith("["))) {
				try {
					json = RestUtils.MAPPER.readTree(t);
				} catch (IOException e) {
					if (format == ResponseFormat.JSON) {
						throw e;
					}
				}
			}
			if (status >= 400) {
				// Prefers detail, then title, then the trimmed text: a 404 from GET /items with
				// {"title":"Not Found"} gives "GET /items: 404 Not Found" and code 404.
				String message = json.has("detail") ? json.get("detail").asText()
						: json.has("title") ? json.get("title").asText() : t;
				throw new AdapterException(status, method.getMethod() + " " + method.getURI().getPath() + ": " + status + " "
						+ message, null);
			}
			return new RestResponse(status, text, json);
		} catch (IOException e) {
			throw new AdapterException(0, "Cannot reach the service: " + e.getMessage(), e);
		} finally {
			// Runs on success and on every failure, so the request's connection is released before
			// any exception leaves.
			method.releaseConnection();
		}
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			// the connection is closed either way
		}
	}
}
