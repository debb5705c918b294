/*
 * Supplies the adapter's own implementations that the connection framework asks for through
 * ConnectionContext: sessions, native metadata, table and column definitions, a meta map builder,
 * a query expression visitor and a request pool. Each create method builds a fresh object and
 * passes this factory along where that constructor takes it. getTypeFactory is the exception,
 * handing back one shared instance. getVersion reports apiVersion, which
 * OracleServiceCloudMetaData also returns as its database version. setDriverProperties and
 * scaleShouldBeNonNull adjust core JDBC behaviour for this adapter.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.AbstractServiceSession;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.RequestPool;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaDataContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.TableInfo;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.QueryExpressionVisitor;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

import java.sql.Types;
import java.util.Properties;

/**
 * Factory object for the Oracle Service Cloud adapter.
 */
public class OracleServiceCloudFactory extends ConnectionContext {
	public OracleServiceCloudFactory() {
		// The fixed name is handed to the superclass constructor, so every factory instance
		// registers under the same name.
		super("OracleServiceCloud");
	}
	
    public static final String productName = "Oracle Service Cloud";

    /**
     * This is the version of the API supported by the adapter.
     */
    public static final String apiVersion = "v1_4";
	
	public static final String driverVersion = "1.4.0.0";
	
	public static final int majorVersion = 1;
	public static final int minorVersion = 4;
	
	@Override
    public OracleServiceCloudSession createSession(
			com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ConnectionContext ctx, 
			ConnectionProperties sysProperties, 
			ConnectionProperties userProperties, 
			MetaDataContext metaDataCtx) throws ServiceException
	{
		// The ctx parameter is the io-package ConnectionContext, a different type from the
		// ConnectionContext this class extends, which is why it is fully qualified; the session
		// gets this factory, both property sets and the metadata context.
		return new OracleServiceCloudSession(this, ctx, sysProperties, userProperties, metaDataCtx);
	}
	
	@Override
	public NativeMetaData createNativeMetaData(MetaDataContext ctx, ConnectionProperties connEnv) throws ServiceException {
		// The metadata constructor takes the context first and the factory second, and it reads
		// MapSystemColumnNames from connEnv once.
		return new OracleServiceCloudMetaData(ctx, this, connEnv);
	}

	@Override
	public TableDefinition createTableDefinition(TableInfo tableInfo) throws ServiceException {
		// Table definitions are built from the TableInfo alone and do not keep a reference to this
		// factory.
		return new OracleServiceCloudTableDefinition(tableInfo);
	}

	@Override
	public ColumnDefinition createColumnDefinition() throws ServiceException {
		return new OracleServiceCloudColumnDefinition();
	}

	@Override
	public MetaMapBuilder createMetaMapBuilder() {
		return new OracleServiceCloudMetaMapBuilder(this);
	}
	
	@Override
	public QueryExpressionVisitor createQueryExpressionVisitorClass(AbstractServiceSession session) throws ServiceException
	{
		return new OracleServiceCloudExpressionGenerator(session);
	}

	@Override
	public String getVersion() {
		return apiVersion;
	}

	@Override
	public OracleServiceCloudTypeFactory getTypeFactory() {
		// Returns the shared singleton rather than a new object, so sessions and metadata read
		// type details from the same table.
		return OracleServiceCloudTypeFactory.INSTANCE;
	}

  	/**
  	 * Adds OracleServiceCloud specific properties to the driver's properties for use by the core JDBC implementation.
  	 * Sets the following properties: 
	 * <ul>
	 * <li>clouddisablefeatures</li>
	 * <li>sql.ignore_case</li>
	 * </ul>
  	 */
	@Override
	public void setDriverProperties(Properties props) {
		// setProperty overwrites any value already present under these keys, so callers cannot
		// pre-set different values here.
		props.setProperty("clouddisablefeatures", "0");
		props.setProperty("sql.ignore_case", "true");
	}
	
	@Override
	public RequestPool createRequestPool() {
		return new OracleServiceCloudRequestPool();
	}

	/**
	 * Requires a non-null scale for these numeric types; all other types
	 * are left to the default behaviour.
	 */
	@Override
	public boolean scaleShouldBeNonNull(int sqlType)
	{
		// Types.INTEGER, for example, is not listed, so its answer comes from the superclass.
		switch (sqlType)
		{
		case Types.DECIMAL:
		case Types.DOUBLE:
			return true;
		default:
			return super.scaleShouldBeNonNull(sqlType);
		}
	}
}
