/*
 * Builds the parts of a driver's connections: a session, a query expression visitor and the native
 * metadata, with the session and the native metadata sharing one PhoenixMetaData. PhoenixDriver
 * also reads getVersion for its version numbers and portal answers, and getTypeFactory for its
 * type metadata. By default, users may not share a configuration and there are no procedures.
 */
package com.welrovo.jdbc.autorest.phoenix.api;

import com.welrovo.jdbc.autorest.phoenix.api.io.SessionIO;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.phoenix.api.query.QueryExpressionVisitor;
import com.welrovo.jdbc.autorest.phoenix.api.type.TypeFactory;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;

import java.util.Collections;
import java.util.List;

/**
 * Makes the pieces of a driver's connection: its session with the service and its metadata.
 */
public abstract class PhoenixFactory {
	private final String name;

	protected PhoenixFactory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract PhoenixSession createSession(SessionIO io, PropertyBag properties, PropertyBag localProperties, PhoenixMetaData metaData);

	public abstract QueryExpressionVisitor createQueryExpressionVisitorClass(PhoenixSession session);

	public abstract NativeMetaData createNativeMetaData(PhoenixMetaData metadata, PropertyBag properties);

	/** Whether all users of the driver may share one configuration. */
	public boolean allowUsersToShareConfig() {
		return false;
	}

	/**
	 * PhoenixDriver splits this on dots; a missing or non-numeric part reads as 0.
	 */
	public abstract String getVersion();

	public abstract TypeFactory getTypeFactory();

	/**
	 * The default list is immutable, so callers must not add to it.
	 */
	public List<String> getDriverProcedures() {
		return Collections.emptyList();
	}
}
