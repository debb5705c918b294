package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.OperationType;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestResponse;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.SessionOptions;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ConnectionMetadata;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.PropertyBag;
import org.apache.http.client.methods.HttpRequestBase;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/** A session on a REST service: its calls go through the connection, adjusted by the adapter. */
public abstract class RestSession extends Session {
	protected RestRequest request;
	private final RequestPool pool;
	private final PropertyBag properties;
	private final ConnectionMetadata metadata;

	protected RestSession(AdapterFactory factory, SessionOptions options, PropertyBag properties,
			PropertyBag nlsQueryParameters, ConnectionMetadata metadata) {
		super(factory, options);
		this.properties = properties;
		this.metadata = metadata;
		// The request is taken inside this constructor, so openRequest runs before any subclass
		// field is set and must not rely on one.
		this.pool = factory.createRequestPool();
		this.request = pool.acquire(this);
	}

	public RestRequest getRequest() {
		return request;
	}

	public PConnection getConnection() {
		// The options given to the constructor must be a PConnection; any other SessionOptions
		// fails here with ClassCastException.
		return (PConnection) getOptions();
	}

	public PropertyBag getProperties() {
		return properties;
	}

	public ConnectionMetadata getMetadata() {
		return metadata;
	}

	public URI getAugmentedServiceName(String path, Map<String, String> parameters) throws URISyntaxException {
		return getConnection().getAugmentedServiceName(path, parameters);
	}

	/** Sets the headers of a call the adapter needs (credentials, formats). */
	public abstract void adjustHttpMethod(HttpRequestBase httpMethod, OperationType operation);

	/** Runs a call with the given JSON body (or none); a failure of the service is thrown. */
	public RestResponse doREST(HttpRequestBase method, OperationType operation, Object body, ResponseFormat format,
			String label) {
		// Unlike PConnection.doREST, no Accept or Authorization header is added here unless
		// adjustHttpMethod sets it.
		adjustHttpMethod(method, operation);
		return getConnection().execute(method, body, format);
	}

	@Override
	public void close() {
		// Hands the request back to the pool; the request field still points to it afterwards.
		pool.release(this);
	}
}
