/*
 * Base for one driver session: the constructor stores the factory, the contexts and the options,
 * and derives the metadata options and a logger named after the factory. connect must run first:
 * it opens a request through the factory's request pool and then calls the subclass's open. Each
 * statement begins with startStatement, which stores the parameter values that getParameterValue
 * reads and drops the call batcher, so getCallGovernor builds a fresh one from the StmtCallLimit
 * option. convertValue coerces values to a SQL type; the remaining abstract methods are the
 * service operations a driver implements.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.DriverClassLoader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ReportResult;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.SessionIoContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.WsCallBatcher;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ForeignKey;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaDataContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.Report;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ReportParameter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.FilterExpression;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.TableRef;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * One session of a connection with the service: its options, request (connection to the service),
 * log, warnings, and the operations a driver implements (queries, changes, reports).
 */
public abstract class AbstractServiceSession implements QueryContext, DriverClassLoader {
	protected final ConnectionContext factory;
	/**
	 * May be null, in which case addWarning discards warnings.
	 */
	final SessionIoContext ioContext;
	protected final ConnectionProperties options;
	protected final ConnectionProperties otherOptions;
	protected final MetaDataContext metaDataContext;
	protected final ConnectionProperties metaDataOptions;
	public SessionLogger logger;
	protected Object request;
	private final ErrorMessages errors = new ErrorMessages();
	private PhoenixConnection ownerSession;
	private WsCallBatcher callGovernor;
	private Object[] parameters = new Object[0];

	protected AbstractServiceSession(ConnectionContext factory, SessionIoContext ioContext, ConnectionProperties options,
			ConnectionProperties otherOptions, MetaDataContext metaDataContext) {
		this.factory = factory;
		this.ioContext = ioContext;
		this.options = options;
		this.otherOptions = otherOptions;
		this.metaDataContext = metaDataContext;
		// Falls back to a ConnectionProperties built with null when the context or its options are
		// absent, so getConfigOptions never returns null.
		this.metaDataOptions = metaDataContext != null && metaDataContext.getConfigOptions() != null
				? metaDataContext.getConfigOptions() : new ConnectionProperties(null);
		// For example, a factory named "Foo" gives a logger named "com.welrovo.jdbc.Foo"; a null
		// factory fails here.
		this.logger = new SessionLogger("com.welrovo.jdbc." + factory.getName());
	}

	/** Opens the request (the connection to the service) and then the session. */
	public void connect() throws ServiceException {
		// The request is stored before open runs, so open can use it; if open throws, the request
		// stays set.
		request = factory.createRequestPool().open(this);
		open();
	}

	public abstract void open() throws ServiceException;

	public abstract void close();

	public ConnectionContext getFactory() {
		return factory;
	}

	public ConnectionProperties getOptions() {
		return options;
	}

	public ConnectionProperties getConfigOptions() {
		return metaDataOptions;
	}

	public ErrorMessages getError() {
		return errors;
	}

	public void addWarning(ServiceException warning) {
		if (ioContext != null) {
			ioContext.addWarning(warning);
		}
	}

	public PhoenixConnection getOwnerSession() {
		return ownerSession;
	}

	public void setOwnerSession(PhoenixConnection owner) {
		this.ownerSession = owner;
	}

	public WsCallBatcher getCallGovernor() {
		// Built lazily; a missing limit or one of zero or less becomes -1, so 0 gives -1 and 50
		// gives 50.
		if (callGovernor == null) {
			Integer limit = options.getInteger("StmtCallLimit");
			callGovernor = new WsCallBatcher(limit == null || limit <= 0 ? -1 : limit);
		}
		return callGovernor;
	}

	/** Starts a new statement: its parameters and a fresh call count. */
	public void startStatement(Object[] parameterValues) {
		// A null argument becomes an empty array; the array is kept as given, so later changes by
		// the caller are seen. Clearing the batcher makes the next getCallGovernor start a new
		// count.
		this.parameters = parameterValues == null ? new Object[0] : parameterValues;
		this.callGovernor = null;
	}

	@Override
	public Object getParameterValue(int index) throws PhoenixException {
		// Indexes are zero-based but the message counts from one: index 2 with two parameters
		// reports "parameter 3" with SQLState 07001.
		if (index < 0 || index >= parameters.length) {
			throw new PhoenixException(PhoenixLocalMessages.format(9087, "parameter " + (index + 1)), "07001", 9087);
		}
		return parameters[index];
	}

	@Override
	public Object convertValue(Object value, int sqlType) throws PhoenixException {
		// Null passes through for every type.
		if (value == null) {
			return null;
		}
		try {
			switch (sqlType) {
			case Types.BIGINT:
			// Type code 25 is converted the same way as BIGINT. Numbers are narrowed, so 3.9
			// becomes 3; strings are trimmed, so " 42 " becomes 42.
			case 25:
				return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
			case Types.INTEGER:
				// A Long that does not fit wraps silently through intValue, while a string such as
				// "3000000000" throws NumberFormatException.
				return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
			case Types.DOUBLE:
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
			case Types.DECIMAL:
			case Types.NUMERIC:
				// Uses toString even for numbers, so a Double 0.1 becomes the BigDecimal 0.1
				// rather than its exact binary value.
				return new BigDecimal(value.toString().trim());
			case Types.BOOLEAN:
				// Any string other than "true", ignoring case, gives false, so "yes" gives false.
				return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return value.toString();
			default:
				// Types not listed are returned unchanged.
				return value;
			}
		} catch (NumberFormatException e) {
			// Every parse failure, including one from BigDecimal, becomes SQLState 22018 with code
			// 9087, and the original exception is kept as the cause.
			throw new PhoenixException(PhoenixLocalMessages.format(9087, value), "22018", 9087, e);
		}
	}

	protected void logOperationChunk(Level level, ChangeRequest request, int offset, int count) {
		// Checks the level first, so no message is built when it would not be logged.
		if (logger != null && logger.isLoggable(level)) {
			logger.startLogMessage().addLogPair("operation", request.operation).addLogPair("offset", offset)
					.addLogPair("count", count).log(level, getClass().getName() + ".changeRows");
		}
	}

	public abstract Report[] buildReportList() throws ServiceException;

	public abstract BulkJob createBulkJob(BulkJob.Operation operation) throws ServiceException;
	public abstract HashMap<String, Integer> alterAddColumn(MetaTable metaTable, ColumnDefinition colDef, int jdbcType) throws ServiceException;
	public abstract HashMap<String, Integer> alterAddForeignKey(MetaTable metaTableToAlter, FieldDef columnToAlter, ForeignKey foreignKey) throws ServiceException;
	public abstract HashMap<String, Integer> alterDropColumn(FieldDef columnToDrop) throws ServiceException;
	public abstract HashMap<String, Integer> createTable(TableDefinition tableDef) throws ServiceException;
	public abstract HashMap<String, Integer> dropTable(MetaTable metaTable, boolean cascade) throws ServiceException;
	public abstract ReportResult executeReport(Report report, ReportParameter[] createdDeletedRowIDList, Object[] reportParameters) throws ServiceException;
	public abstract RowReader executeReader(Query query, long limit, boolean distinct) throws ServiceException;
	public abstract RowReader getCacheDeletedRows(MetaTable metaTable, FilterExpression filter, long timestamp) throws ServiceException;
	public abstract String getInstanceName();
	public abstract String getNativeCommandText(Query query) throws ServiceException;
	public abstract String getQueryDatabase();
	public abstract String getVersion();
	public abstract boolean validateQuery(Query query) throws ServiceException;
	public abstract int changeRows(ChangeRequest changeRequest) throws ServiceException;
	public abstract int checkServiceStmtCallLimit(int stmtCallLimit) throws ServiceException;
	public abstract int getBulkMaxBatchSize(int operation);
	public abstract int getTotalRestCallCount();
	public abstract int getWebServiceLimitCount();
	public abstract int getWebServiceOrderByCount();
	public abstract int getWebServiceSkipCount();
	public abstract long getServerTime() throws ServiceException;
	public abstract long getTableRowCount(TableRef table, MetaTable metaTable) throws ServiceException;
	public abstract void loadReportParameterInfo(Report report) throws ServiceException;
	public abstract void pushSkipAndLimit(Query query, int skip, int limit);
	public abstract void setQueryDatabase(String instanceName) throws ServiceException;
	public abstract void setWebServiceLimitCount(int webServiceLimitCount);
	public abstract void setWebServiceOrderByCount(int webServiceOrderByCount);
	public abstract void setWebServiceSkipCount(int webServiceSkipCount);
}
