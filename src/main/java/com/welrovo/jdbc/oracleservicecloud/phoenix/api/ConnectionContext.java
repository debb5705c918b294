/*
 * Base for a driver's factory, named at construction; subclasses supply its sessions, native
 * metadata, table and column definitions, map builder, expression visitor, type factory and
 * request pool. AbstractServiceSession uses the name for its logger and calls createRequestPool
 * when it connects, and AbstractMetaField reaches getTypeFactory through the session. The concrete
 * methods supply defaults: no extra engine properties, a scale for NUMERIC only, and a version
 * read from the package.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaDataContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.TableInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.QueryExpressionVisitor;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.AbstractTypeFactory;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

import java.sql.Types;
import java.util.Properties;

/**
 * The factory of a driver (one per driver): makes its sessions, metadata, map builder, type
 * factory and request pool, and tells its version.
 */
public abstract class ConnectionContext {
	private final String name;

	protected ConnectionContext(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract AbstractServiceSession createSession(com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ConnectionContext ctx,
			ConnectionProperties sysProperties, ConnectionProperties userProperties, MetaDataContext metaDataCtx)
			throws ServiceException;

	public abstract NativeMetaData createNativeMetaData(MetaDataContext ctx, ConnectionProperties connEnv)
			throws ServiceException;

	public abstract TableDefinition createTableDefinition(TableInfo tableInfo) throws ServiceException;

	public abstract ColumnDefinition createColumnDefinition() throws ServiceException;

	public abstract MetaMapBuilder createMetaMapBuilder();

	public abstract QueryExpressionVisitor createQueryExpressionVisitorClass(AbstractServiceSession session)
			throws ServiceException;

	public abstract String getVersion();

	public abstract AbstractTypeFactory<?> getTypeFactory();

	public abstract RequestPool createRequestPool();

	/** Settings of the SQL engine the driver needs. */
	public void setDriverProperties(Properties props) {
	}

	/** Whether columns of that SQL type always report a scale. */
	public boolean scaleShouldBeNonNull(int sqlType) {
		// Only NUMERIC qualifies by default, so DECIMAL returns false unless a subclass overrides
		// this.
		return sqlType == Types.NUMERIC;
	}

	public String getDriverVersion() {
		Package p = getClass().getPackage();
		// The Implementation-Version comes from the manifest of the jar holding the class; without
		// one, or without a Package object, the fixed fallback is returned.
		String v = p == null ? null : p.getImplementationVersion();
		return v == null ? "1.4.0.0" : v;
	}

	public String getBuildNumber() {
		// Always "0" unless a subclass overrides it.
		return "0";
	}
}
