package com.welrovo.jdbc.autorest.phoenix.api;

import com.welrovo.jdbc.autorest.phoenix.api.io.RowSink;
import com.welrovo.jdbc.autorest.phoenix.api.io.SessionIO;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;

import java.sql.SQLException;

/**
 * A connection's session with the service: it logs in and reads the rows of the tables.
 */
public abstract class PhoenixSession {
	protected final PhoenixFactory factory;
	/**
	 * The session reports warnings and exceptions through this; the connection collects the
	 * warnings from it.
	 */
	protected final SessionIO io;
	/** The session's properties (where the service is, who logs in). */
	protected final PropertyBag properties;
	/** The properties that shape the schema. */
	protected final PropertyBag localProperties;
	protected final PhoenixMetaData metaData;

	protected PhoenixSession(PhoenixFactory factory, SessionIO io, PropertyBag properties, PropertyBag localProperties, PhoenixMetaData metaData) {
		this.factory = factory;
		this.io = io;
		this.properties = properties;
		this.localProperties = localProperties;
		this.metaData = metaData;
	}

	public SessionIO getIO() {
		return io;
	}

	public PropertyBag getProperties() {
		return properties;
	}

	public PropertyBag getLocalProperties() {
		return localProperties;
	}

	public PhoenixMetaData getMetaData() {
		return metaData;
	}

	/** How many times a failed request is sent again. */
	public int getRetryCount() {
		// This reads the session property "ConnectionRetryCount", which PhoenixSessionTemplate
		// adds with 5 given.
		return properties.getInt("ConnectionRetryCount");
	}

	/** Logs in, or checks that the service answers. */
	public abstract void connect() throws SQLException;

	/** Reads all rows of a table, in the order of its columns. */
	public abstract void readRows(MetaTable table, RowSink sink) throws SQLException;

	/**
	 * This does nothing by default, so it can be called even when connect never ran.
	 */
	public void close() {
	}
}
