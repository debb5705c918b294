package com.welrovo.jdbc.autorest.pxrest.adapter;

import com.welrovo.jdbc.autorest.phoenix.api.PhoenixFactory;
import com.welrovo.jdbc.autorest.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.autorest.phoenix.api.core.PhoenixAction;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;

import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The tables of a REST driver, read by its configuration loader from a REST configuration file
 * and from sampling the service.
 */
public abstract class RestMetaData implements NativeMetaData {
	protected final PhoenixMetaData metadata;
	protected final PhoenixFactory factory;
	protected final PropertyBag properties;
	/** The version the REST configuration names ("#version"), or null. */
	protected String databaseVersion;
	/**
	 * Empty until load, and replaced as a whole by each load.
	 */
	private List<RestTable> tables = new ArrayList<>();

	protected RestMetaData(PhoenixMetaData metadata, PhoenixFactory factory, PropertyBag properties) {
		this.metadata = metadata;
		this.factory = factory;
		this.properties = properties;
	}

	/** The configuration version this driver reads. */
	public abstract int getExpectedVersion();

	public String getDatabaseVersion() {
		return databaseVersion;
	}

	protected abstract String getDefaultSchema();

	protected RestConfigLoader createRestLoader() {
		return new RestConfigLoader(this);
	}

	protected List<String> getStaticDefinedRoutineNames() {
		return Collections.emptyList();
	}

	/** The names of the driver's routines, which no table may take. */
	public List<String> getRoutineNames() {
		// The loader rejects a table whose name is in this list, just as it rejects a duplicate
		// table name.
		return getStaticDefinedRoutineNames();
	}

	@Override
	public void load(PhoenixSession session) throws SQLException {
		RestSession rest = (RestSession) session;
		RestConfigLoader loader = createRestLoader();
		tables = loader.load(rest, properties);
		databaseVersion = loader.getVersion();
		// A different version only adds a warning, and a missing "#version" adds nothing. The
		// comparison is on text, so "2.0" does not equal expected version 2.
		if (databaseVersion != null && !databaseVersion.equals(Integer.toString(getExpectedVersion()))) {
			session.getIO().addWarning("REST configuration version " + databaseVersion + " is not the expected version "
					+ getExpectedVersion());
		}
	}

	@Override
	public List<RestTable> getTables() {
		return tables;
	}

	@Override
	public String getSchemaName() {
		return getDefaultSchema();
	}

	/**
	 * What the configuration says to do on the response statuses of a request: the actions of the
	 * table whose endpoint the request is for, or null.
	 */
	public Map<Integer, List<PhoenixAction>> getConfigRESTActionMap(PhoenixSession session, HttpRequestBase request) {
		// Only paths are compared, so the host and the query, including a parameter added by
		// UrlParameter authentication, do not matter.
		String requested = request.getURI().getPath();
		for (RestTable t : tables) {
			// Tables without actions are skipped, and the first table whose resolved path matches
			// wins.
			if (!t.getActions().isEmpty() && requested.equals(URI.create(((RestSession) session).resolve(t.getPath())).getPath())) {
				return t.getActions();
			}
		}
		// null means no configured actions, so every error status fails.
		return null;
	}
}
