/*
 * Holds the connection metadata, an error factory and a logger bound to the owning
 * ExecutionContext, and declares the abstract operations a data source has to supply: open and
 * close, reads, reports, bulk changes, DDL and server time. The owning context supplies the call
 * governor, the session, the time zone and the place where warnings are kept. Optional
 * capabilities get defaults that answer false, return null, do nothing or throw error 9956, so a
 * subclass overrides only what its source supports. It also logs bulk rows and bulk failures, and
 * it builds StAX factories after putting a combined context class loader on the current thread.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.CacheConfig;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataPage;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.AbstractTableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Report;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ReportParameter;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.OrderByItem;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.sql.NativeStatementInput;
import com.welrovo.jdbc.mongodb.phoenix.sql.QueryStatement;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableStatement;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.ParameterBatch;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.util.DelegatingClassLoader;

public abstract class AbstractSqlExecutor implements SqlEngine, IoConnection {

	static String footprint = "$Revision$";

	protected final MetaDatabase connectionMetadata;

	protected MetaMap metaMap;

	protected boolean allowReportParameters = true;

	protected final ErrorFactory2 error;

	protected ConfigOptions options = null;

	/**
	 * The owning context. The constructor calls owner.getLogger(), so it must be non-null.
	 */
	private final ExecutionContext ownerContext;

	protected final AbstractPhoenixDriver serviceConfig;

	public final AsyncLogger logBuilder;

	/**
	 * The constructor calls createError, so a subclass override runs before that subclass's field
	 * initialisers and constructor body and must not rely on them.
	 */
	protected AbstractSqlExecutor(AbstractPhoenixDriver serviceConfig, ExecutionContext owner,
			MetaDatabase connectionMetadata) {
		this.ownerContext = owner;
		this.serviceConfig = serviceConfig;
		this.logBuilder = new AsyncLogger(owner.getLogger());

		this.connectionMetadata = connectionMetadata;
		this.error = createError();
	}

	public abstract ErrorFactory2 createError();

	public boolean checkWebServiceCallLimit() {
		CallGovernor callGovernor = ownerContext.getCallGovernor();
		if (callGovernor.limit == Integer.MAX_VALUE) {
			// an unlimited governor enforces no call limit
			return false;
		} else {
			// Refuses the call that would exceed the limit; with limit 10 and count 10 a
			// warning is added and true is returned. The count itself is not incremented here.
			if (callGovernor.count + 1 > callGovernor.limit) {
				addWarning(error.newError(9088));
				return true;
			}
			return false;
		}
	}

	public void setAllowReportParameters(boolean allow) {
		this.allowReportParameters = allow;
	}

	public boolean getAllowReportParameters() {
		return allowReportParameters;
	}

	public void setMetaMap(MetaMap metaMap) {
		this.metaMap = metaMap;
	}

	public MetaMap getMetaMap() {
		return metaMap;
	}

	public CallGovernor getCallGovernor() {
		return ownerContext.getCallGovernor();
	}

	public Session getOwnerSession() {
		return ownerContext.getOwnerSession();
	}

	public ExecutionContext getOwnerContext() {
		return ownerContext;
	}

	/**
	 * Warnings are not stored on the executor. They are passed to the owning context.
	 */
	public void addWarning(ConversionException warning) {
		ownerContext.addWarning(warning);
	}

	public abstract void open() throws ConversionException;

	public abstract void close() throws ConversionException;

	public abstract SchemaToolFactory getFactory();

	public abstract ConfigOptions getOptions();

	public abstract ConfigOptions getConfigOptions();

	public abstract ReadResult executeReader(Query query, long cursorId, boolean cacheable) throws ConversionException;

	public abstract String getNativeCommandText(Query query) throws ConversionException;

	public abstract long getTableRowCount(TableStatement stmnt, TableMeta meta);

	/**
	 * Accepts every query by default. A subclass overrides this to reject queries its source
	 * cannot run.
	 */
	public boolean validateQuery(Query query) throws ConversionException {
		return true;
	}

	public boolean getAdditiveOnlyRefreshMap() {
		return false;
	}

	/**
	 * No data page is kept by default: getDataPage returns null and setDataPage discards its
	 * argument.
	 */
	public DataPage getDataPage() {
		return null;
	}

	public void setDataPage(DataPage pageData) {
	}

	public abstract ReportResult executeReport(Report report, ReportParameter[] params, Object[] paramValues)
			throws ConversionException;

	public abstract Report[] buildReportList() throws ConversionException;

	public abstract void loadReportParameterInfo(Report report) throws ConversionException;

	public abstract int changeRows(BulkBatch batch) throws ConversionException;

	public abstract int getBulkMaxBatchSize(int desiredBatchSize);

	public abstract BulkJob createBulkJob(BulkJob.BulkJobSpec spec) throws ConversionException;

	public abstract HashMap<String, Integer> createTable(TableDefinition table) throws ConversionException;

	public abstract HashMap<String, Integer> dropTable(TableMeta table, boolean cascade) throws ConversionException;

	public abstract HashMap<String, Integer> alterAddColumn(TableMeta table, ColumnDefinition column,
			int accountField) throws ConversionException;

	public abstract HashMap<String, Integer> alterDropColumn(ColumnMetadata column)
			throws ConversionException;

	public abstract HashMap<String, Integer> alterAddForeignKey(TableMeta table, ColumnMetadata column,
			AbstractTableMetadata primary) throws ConversionException;

	public abstract long getServerTime() throws ConversionException;

	public abstract ReadResult getCacheDeletedRows(TableMeta meta, QueryColumn cacheRecordColumn, long cursorId)
			throws ConversionException;

	public abstract String getVersion();

	public abstract String getInstanceName();

	/**
	 * Indexed by BulkBatch.operation minus one: 1 gives INSERT, 2 DELETE, 3 UPDATE and 4 UPSERT.
	 * The logging methods therefore need an operation from 1 to 4.
	 */
	private static String[] operationNames = { "INSERT", "DELETE", "UPDATE", "UPSERT" };

	/**
	 * Native statements are refused by default. DDL fails with error 5581 naming NATIVE DDL, and
	 * the DQML and DDQL forms fail with 9956.
	 */
	public QueryResult executeNativeDDL(Session session, NativeStatement nativeStatement, String exceptionPhase) {
		throw ErrorFactory2.newException(5581, new Object[] { "NATIVE DDL" });
	}

	public QueryResult prepareNativeDQML(Session session, NativeStatement nativeStatement, String exceptionPhase) {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult prepareNativeDDQL(Session session, NativeStatement nativeStatement, String exceptionPhase) {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult executeNativeDQML(Session session, NativeStatement nativeStatement, String exceptionPhase) {
		throw ErrorFactory2.newException(9956);
	}

	/**
	 * Returns null by default. A subclass returns a NativeStatement when it can offer a
	 * pass-through form.
	 */
	public NativeStatement optimizeStatementQueryAsPassThru(Session session, QueryStatement queryStatement) {
		return null;
	}

	public NativeStatement parseNativeStatement(NativeStatementInput nni) {
		return null;
	}

	/**
	 * Each canPush check answers false by default. A subclass overrides the checks its source can
	 * evaluate.
	 */
	public boolean canPushFullWhereFilter(Query query, QueryColumn primaryKey) {
		return false;
	}

	public boolean canPushAggregates(Query query, QueryColumn[] columns) {
		return false;
	}

	public boolean canPushGroupBy(Query query, QueryColumn[] columns) {
		return false;
	}

	public boolean canPushHaving(Query query, QueryColumn[] columns, QueryColumn queryColumn) {
		return false;
	}

	/**
	 * Unlike the canPush checks, this default answers true.
	 */
	public boolean setupServerEvaluation(Query query) {
		return true;
	}

	public boolean canPushOrderBy(Query query, OrderByItem[] orderBys) {
		return false;
	}

	public boolean canPushdownTruncateTable(TableMeta meta) {
		return false;
	}

	/**
	 * Throws 9956 by default, matching canPushdownTruncateTable answering false.
	 */
	public int truncateTable(TableMeta expressionMetaTable) {
		throw ErrorFactory2.newException(9956);
	}

	/**
	 * This capability defaults to true, unlike most of the others.
	 */
	public boolean canPushLogicalNotOperator() {
		return true;
	}

	/**
	 * Throws UnsupportedOperationException unconditionally, so a subclass has to override it
	 * before anything calls it.
	 */
	public void pushSkipAndLimit(Query query, int skip, int limit) {
		throw new UnsupportedOperationException(
				"This method must be implemented in the adapter layer, even if the data source does not support it --");
	}

	public boolean supportsParamBatchUpdate() {
		return false;
	}

	public boolean supportsParamBatchDelete() {
		return false;
	}

	/**
	 * Logs rows offset through offset+rows-1 of the batch, one message per row, and builds nothing
	 * when the level is not loggable. Row numbers restart at 1 for each chunk: offset 100 with
	 * rows 2 logs Row#:1 and Row#:2 for batch rows 100 and 101.
	 */
	public void logOperationChunk(Level level, BulkBatch twpb, int offset, int rows) {
		if (logBuilder.isLoggable(level)) {
			String cacheDescription = operationNames[twpb.operation - 1];
			for (int i = 0; i < rows; i++) {
				logBuilder.startLogMessage();
				Object[] values = twpb.rows[i + offset];
				logBuilder.addLogPair(cacheDescription, twpb.target.getMetaObject().getName());
				logBuilder.addSection(")-Row#:" + (i + 1));
				for (int fill = 0; fill < twpb.columns.length; fill++) {
					// for operation 1 only the columns listed in sortedIndexes are logged
					if (twpb.operation != BulkBatch.INSERT || (Arrays.binarySearch(twpb.sortedIndexes, fill) >= 0)) {
						ColumnMetadata cmeta = twpb.columns[fill];
						// Each value is written with String.valueOf, so a null shows as null, and
						// every pair is followed by a comma.
						logBuilder.addLogPair(cmeta.getColumnDef().getName(), String.valueOf(values[fill])).addText(',');
					}
				}
				logBuilder.endSection();
				logBuilder.log(level, "opChunk");
			}
		}
	}

	/**
	 * globalRow is zero-based and is logged one-based, so 41 logs Row#: 42. The message, SQLSTATE
	 * and error number follow in that order.
	 */
	protected void logOperationFailure(Level level, BulkBatch twpb, int globalRow, BulkError statementError) {
		if (logBuilder.isLoggable(level)) {
			String cacheDescription = operationNames[twpb.operation - 1];
			logBuilder.startLogMessage().addSection(cacheDescription).addLogPair("Row#:", Integer.valueOf(globalRow + 1))
					.addLogPair("FAILED:", statementError.getMessage()).addLogPair(" SQLSTATE", statementError.getSqlState())
					.addLogPair("ERROR NO", Integer.valueOf(statementError.getErrorNo())).endSection().log(level, "opFailure");
		}
	}

	/**
	 * -1 means the system property has not been read yet, 1 enables the class-loader swap and 0
	 * disables it. The property is read once and the result is cached here.
	 */
	private static int classLoaderWorkaroundMode = -1;

	/**
	 * The last wrapper built. It is reused while the thread's context loader is the same primary
	 * it wraps.
	 */
	private static DelegatingClassLoader workaroundClassLoader = null;

	/**
	 * adjustClassLoader runs first, so XMLInputFactory.newInstance finds its implementation
	 * through whatever context loader that step leaves on the thread.
	 */
	public static XMLInputFactory newXMLInputFactoryInstance() {
		adjustClassLoader();
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// no DTD processing and no external entities
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
				Boolean.FALSE);
		return factory;
	}

	/**
	 * Same class-loader step as the input factory, with no properties set.
	 */
	public static XMLOutputFactory newXMLOutputFactoryInstance() {
		adjustClassLoader();
		return XMLOutputFactory.newInstance();
	}

	public static XMLEventFactory newXMLEventFactoryInstance() {
		adjustClassLoader();
		return XMLEventFactory.newInstance();
	}

	/**
	 * Unless disabled by the ELLEFEN.enableClassLoaderWorkaround system property,
	 * replaces the thread's context class loader with a DelegatingClassLoader
	 * built from it and this class's loader.
	 */
	public static void adjustClassLoader() {
		// Reads the property only on the first call. It defaults to true when the property is
		// absent.
		if (classLoaderWorkaroundMode == -1) {
			classLoaderWorkaroundMode = getSystemPropertyAsBoolean("ELLEFEN.enableClassLoaderWorkaround", true) ? 1 : 0;
		}
		if (classLoaderWorkaroundMode == 1) {
			// Any Throwable from here on is caught and ignored, so the factory methods continue
			// with whatever context loader the thread then has.
			try {
				ClassLoader primary = Thread.currentThread().getContextClassLoader();
				// Nothing is done when the context loader is already the cached wrapper or this
				// class's own loader.
				if (primary != workaroundClassLoader && primary != AbstractSqlExecutor.class.getClassLoader()) {
					// A new wrapper is built only when none exists yet or the cached one wraps a
					// different context loader.
					if (workaroundClassLoader == null || (workaroundClassLoader.getPrimary() != primary)) {
						// Compared by class name, so a DelegatingClassLoader loaded by another
						// loader is also recognised. In that case its parent becomes the primary
						// instead of the wrapper itself.
						if (primary.getClass().getName().equals(DelegatingClassLoader.class.getName())) {
							primary = primary.getParent();
						}
						workaroundClassLoader = new DelegatingClassLoader(primary, AbstractSqlExecutor.class.getClassLoader());
					}
					// The thread keeps this context loader after the method returns.
					Thread.currentThread().setContextClassLoader(workaroundClassLoader);
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Reads the property inside doPrivileged. An absent property gives defaultVal; otherwise
	 * Boolean.parseBoolean decides, so TRUE is true while yes or 1 is false.
	 */
	static boolean getSystemPropertyAsBoolean(final String propertyName, final boolean defaultVal) {
		return ((Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Boolean resolveFlag() {
				String flagVal = System.getProperty(propertyName);
				if (flagVal == null) {
					return defaultVal;
				} else {
					return Boolean.parseBoolean(flagVal);
				}
			}

			// run only forwards to resolveFlag, and the caller casts and unboxes the Boolean it
			// returns.
			@Override
			public Object run() {
				return resolveFlag();
			}
		})).booleanValue();
	}

	/**
	 * A consistencyMode of 0 defers to the cache configuration, and any other value is used as
	 * given. For example, 0 with a configured mode of 2 gives 2, and 3 gives 3.
	 */
	public int getActualRefreshMode(int consistencyMode, CacheConfig cacheConfig) {
		if (consistencyMode == 0) {
			return cacheConfig.getRefreshMode();
		} else {
			return consistencyMode;
		}
	}

	/**
	 * No query database by default, and setQueryDatabase ignores its argument.
	 */
	public String getQueryDatabase() {
		return null;
	}

	public AsyncLogger getLogBuilder() {
		return logBuilder;
	}

	public void setQueryDatabase(String database) throws ConversionException {
	}

	/**
	 * A negative interval is rejected with error 9092. Zero and above pass through unchanged, so
	 * 30 returns 30.
	 */
	public int checkServiceStmtCallLimit(int timerInterval) throws ConversionException {
		if (timerInterval < 0) {
			throw error.newError(9092);
		}
		return timerInterval;
	}

	public ErrorFactory2 getError() {
		return error;
	}

	/**
	 * Every native metadata lookup below throws error 9956 by default. A subclass overrides the
	 * ones its source can answer.
	 */
	public QueryResult getCatalogsNative() throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getSchemasNative(String catlg, String schemaPattern) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getTabletypesNative() throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getTypeInfoNative() throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getTablesNative(String catalog, String schemaPattern, String tableNamePattern, String[] tableTypes)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getColumnsNative(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getColumnPrivilegesNative(String catalog, String schema, String table, String columnNamePattern)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getTablePrivilegesNative(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getPrimaryKeysNative(String catalog, String schema, String table) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getIndexInfoNative(String catalog, String schema, String table, boolean unique, boolean approximate)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getImportedKeysNative(String catalog, String schema, String table) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getExportedKeysNative(String catalog, String schema, String table) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getCrossReferenceNative(String catalog, String schema, String table, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getFunctionsNative(String catalog, String schemaPattern, String functionNamePattern)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getFunctionColumnsNative(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getProceduresNative(String catalog, String schemaPattern, String procedureNamePattern)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getProcedureColumnsNative(String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getBestRowIdentifierNative(String catlog, String chemp, String table, int scope, boolean nullable)
			throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public QueryResult getVersionColumnsNative(String catalog, String schema, String table) throws SQLException {
		throw ErrorFactory2.newException(9956);
	}

	public NativeStatement getPassthruStatement(String passthruQuery) {
		return null;
	}

	/**
	 * Transaction control does nothing by default: setAutoCommit, rollback and commit are all
	 * empty.
	 */
	public void setAutoCommit(boolean autoCommit) {
	}

	public void rollback() {
	}

	public void commit() {
	}

	public boolean canExecuteParameterBatch(NativeStatement stmnt) {
		return false;
	}

	/**
	 * Unlike the defaults that throw, this one returns a QueryResult carrying error 201, so the
	 * failure comes back as a result.
	 */
	public QueryResult executeNativeParameterBatch(Session session, NativeStatement stmnt, ParameterBatch pb) {
		return QueryResult.fromError(ErrorFactory.error(201));
	}

	public QueryResult initializeNonResultSetDBMetaDataForPassthru() {
		return null;
	}

	/**
	 * Read from the owner session's calendarOverride, so the session and that calendar must both
	 * be non-null.
	 */
	public TimeZone getClientTimeZone() {
		return ownerContext.getOwnerSession().calendarOverride.getTimeZone();
	}

}
