/*
 * Session that links the generic SQL engine to a MongoDB server. open() reads the settings and
 * opens a socket, through a DNS service lookup when that is enabled. It then checks the
 * replica-set name, switches to a node that fits the read preference, and authenticates. open()
 * must run before the pushdown methods, because they compare BSON sizes against the serverInfo it
 * fills in. The canPush* methods store BSON fragments in the query's MongoDBQueryPushDownInfo; a
 * refused WHERE, GROUP BY, aggregate or HAVING sets that object to null, so parts pushed earlier
 * are dropped as well. executeReader runs the query on a new ServerConnection and picks a flat or
 * hierarchical reader, and changeRows sends writes through the replica-set helper or straight to
 * the server.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.network.SocketConnection;
import com.welrovo.jdbc.mongodb.network.ConnectionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReportResult;
import com.welrovo.jdbc.mongodb.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ColumnDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkJob;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.Report;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ReportParameter;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.AbstractTableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryColumn;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.MetadataSource;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.KeywordConfig;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.OrderByItem;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.CommandBuffer;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileAccess;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.phoenix.sql.ColumnReference;
import com.welrovo.jdbc.mongodb.phoenix.sql.SortClause;
import com.welrovo.jdbc.mongodb.phoenix.sql.NamedOrderItem;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropertyTypeException;
import com.welrovo.jdbc.mongodb.util.DigitWriter;
import com.welrovo.jdbc.mongodb.util.CharsetConverter;
import com.welrovo.jdbc.mongodb.util.ByteArrayPool;
import com.welrovo.jdbc.mongodb.util.CharArrayPool;
import com.welrovo.jdbc.mongodb.wireprotocol.AuthRequest;
import com.welrovo.jdbc.mongodb.wireprotocol.ServerConnection;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonElement;
import com.welrovo.jdbc.mongodb.wireprotocol.IntegerElement;
import com.welrovo.jdbc.mongodb.wireprotocol.DocumentElement;
import com.welrovo.jdbc.mongodb.wireprotocol.StringElement;
import com.welrovo.jdbc.mongodb.wireprotocol.CompressedMessage;
import com.ellefen.portal.api.LoggerAPI;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

/**
 * Implements the engine's session, connection-context and schema-tool metadata contracts for
 * MongoDB. Buffers, the expression generator, the compressor and the random generator are created
 * lazily and reused by every caller of this session.
 */
public class MongoDBSession extends AbstractPhoenixSession implements ConnectionContext,
		MetadataSource {
	/**
	 * Current server link; handleReadPreference may close it and swap in a connection to another
	 * node, and close() closes its socket.
	 */
	protected ServerConnection connection;

	private AuthRequest authenticator; // The authentication method in use by this
							// session.

	public boolean useOpMsg() { return opMsgEnabled; }

	/**
	 * Returns null while usesAuth is still unset or no compressor type has been chosen; otherwise
	 * it creates one CompressedMessage on first use and returns that same instance afterwards.
	 */
	public CompressedMessage getCompressor() {
		if (null == usesAuth) return null;
		if (0 == compressorType) return null;
		if (null == compressor) compressor = new CompressedMessage();
		return compressor;
	}
	public void setCompressorType(byte type) { compressorType = type; }
	public byte getCompressorType() { return compressorType; }
	/**
	 * Created lazily by getCompressor; never rebuilt once it exists.
	 */
	CompressedMessage compressor;
	/**
	 * Zero means no compression, so getCompressor returns null for it.
	 */
	public byte compressorType = 0;
	/** Set when the handshake asked the server for compression. */
	public boolean pendingFlag;

	/**
	 * Public flag that this class only initializes; it is never read or written elsewhere in this
	 * class.
	 */
	public boolean connectionReset = false;

	/** The MongoDBReplicaSet connection used to interface with a MongoDB replica set. */
	private MongoDBReplicaSet replicaSet;

	// Current buffer used by readers to avoid allocating temporary buffers.
	private char[] charBuffer = CharArrayPool.EMPTY;
	/**
	 * Starts as the shared empty pool array and is replaced by a larger array by getByteBuffer
	 * when a caller needs more room.
	 */
	private byte[] byteBuffer = ByteArrayPool.EMPTY;

	// Current buffer used in concat to avoid allocating temporary buffers.
	private StringBuilder stringBuilder = new StringBuilder(2048);

	/** A MongoDB Command buffer for use by command execution logic that renders a MongoDB Command in a
	 * buffer. */
	private CommandBuffer commandBuffer;

	/**
	 * Decided in open() from the server's maximum wire version and the UseMongoOpMsg option; see
	 * the rule there.
	 */
	private boolean opMsgEnabled;

	@Override
	public ErrorFactory2 createError() { return new MongoDBError(getLogBuilder()); }

    /**
     * Package-level access to the current connection; it can return null during a node switch in
     * handleReadPreference.
     */
    ServerConnection getBSONRequest() { return connection; }
    LoggerAPI getLogger() { return getLogBuilder(); }

	@Override
	public boolean getAdditiveOnlyRefreshMap() { return true; }
	/**
	 * Separator used between parts of complex field names; it is fixed at "_" because nothing in
	 * this class changes it.
	 */
	private String complexFieldSeparator = "_";

	/**
	 * Overwritten in open() from UppercaseIdentifiers and passed to createSchemaToolColumn.
	 */
	private boolean uppercaseIdentifiers = true;

	/** The data structure holding the MongoDB workspace statistics. */
	private MongoDBStats stats = new MongoDBStats();

	/**
	 * Toggled by the ENABLE_STATS report; when true, executeReader passes stats to each new
	 * ServerConnection so that statistics are recorded.
	 */
	private boolean statsEnabled;
	
	// Cached secure random generator.
	private SecureRandom rng;

	/** A record of the supported MongoDB SASL authentication mechanisms */
	private HashSet<String> saslMechanisms;

	/**
	 * Builds the set on the first call; adding the same mechanism twice keeps a single entry.
	 */
	public void addSupportedSaslMechanism(String mech) {
		if (null == saslMechanisms) saslMechanisms = new HashSet<String>();
		saslMechanisms.add(mech);
	}

	/**
	 * Before any mechanism has been added, every lookup is false.
	 */
	public boolean isSaslMechanismSupported(String mech) {
		return (saslMechanisms == null) ? false : saslMechanisms.contains(mech);
	}

	public boolean anySaslSupportedMechanisms() {
		return (saslMechanisms != null) && (saslMechanisms.size() > 0);
	}

	/**
	 * Gives the same answer as anySaslSupportedMechanisms: true only when at least one mechanism
	 * has been recorded.
	 */
	public boolean saslMechanismSupported() {
		if (saslMechanisms == null) return false;
		return !saslMechanisms.isEmpty();
	}

	/**
	 * Open connection to a MongoDB database
	 * 
	 * @param name
	 *            Server name
	 * @param portNumber
	 *            MongoDB port number
	 */
	protected ServerConnection simpleOpen(String name, int portNumber) throws ConversionException {
		// The last argument is passed to SocketConnection as zero; the socket is opened while the
		// ServerConnection is built.
		SocketConnection socket = new SocketConnection(this, name, portNumber,
				0);
		// Lets open() skip establishServerConnection when a socket already exists; close() resets
		// it.
		connectionOpen = true;
		return new ServerConnection(this, socket);
	}
	
	@Override
	public ConfigOptions getSessionOptions() {
        return getOptions();
    }

	/**
	 * Expects "host:port"; for example "db1:27017" splits into "db1" and the port 27017.
	 */
	public ServerConnection simpleOpen(String nameNport) {
		String a[] = nameNport.split(":");
		return simpleOpen(a[0], Integer.parseInt(a[1]));
	}

	/**
	 * Built once in the constructor and tied to this session; it is never replaced.
	 */
	private final MongoDBFormat formatter;

	/**
	 * Only stores the settings and builds the formatter; no connection exists until open() is
	 * called.
	 */
	public MongoDBSession(AbstractPhoenixDriver driver,
                          ExecutionContext executionContext,
                          ConfigOptions configOptions,
                          ConfigOptions sessionOptions,
                          MetaDatabase catalog) {
		super(driver, executionContext, configOptions, sessionOptions, catalog);
		formatter = new MongoDBFormat(this);
	}

	/**
	 * Valid only after open() has set schemaFormat; the comparison ignores case.
	 */
	public boolean isNormalized() {
		return schemaFormat.equalsIgnoreCase("NormalizeAll");
	}

	public MongoDBFormat getFormatter() { return formatter; }

	private boolean opened = false;
	private boolean closed = false;

	/**
	 * Counters exposed through the get/set web-service methods further down; this class only
	 * stores them.
	 */
	public long webServiceFetchCount2;
	public int webServiceCallCount;
	private int webServiceOrderByCount2;
	private int webServiceSkipCount2;
	private int webServiceLimitCount2;
	
	/**
	 * The boxed type gives three states, so code that reads it must handle the unset case:
	 * authenticate() does, but isAuthenticationNeeded and setupNativeDatabaseAccess unbox it
	 * directly.
	 */
	private Boolean usesAuth = null; // null until set; when true, authentication is performed
	String authDatabase; // The authentication database.
	/**
	 * Built in open() from the SchemaFilter option, with an empty string used when the option is
	 * null.
	 */
	MongoDBSchemaFilters schemaFilters;
	/**
	 * One shared ColumnSpec returned for every matching field, created on first need.
	 */
	private ColumnSpec typeOverride = null;

	/**
	 * Closes the socket under the current ServerConnection and clears connectionOpen, so a later
	 * open() opens a new socket.
	 */
	@Override
	public void close() {
		connection.connection.close();
		connectionOpen = false;
	}

	@Override
	public MongoDBError getError() {
		return (MongoDBError) error;
	}
	
    @Override
    public StringBuilder getStringBuilder() { return stringBuilder; }
	
    /**
     * Grows to exactly minSize when the array is too small and never shrinks. The same array goes
     * to every caller, so its contents are not kept between uses.
     */
    @Override
    public char[] getCharBuffer(int minSize)
    {
        if (charBuffer.length < minSize) {
            charBuffer = new char[minSize];
        }

        return charBuffer;
    }

	/**
	 * Read from the session options on every call, not cached.
	 */
	public int getNativeFetchSize() { 
		return getSessionOptions().getInteger("NativeFetchSize");
	}

	@Override
	public AsyncLogger getLogBuilder() {
		return logBuilder;
	}

	/**
	 * If the connector supports and offers specialized type information for a particular column, return it here
	 * The driver will use the information in the column metadata for any fields not set through this method
	 */
	@Override
	public ColumnSpec getTypeOverride(BaseMetaField field) {
		// Only string-typed fields qualify. Among them, only a field whose length is exactly
		// 16777204 is mapped to the long-varchar type; every other field keeps the metadata
		// defaults.
		if (field.getNativeTypeId() != MongoDBTypeFactory.STRING_TYPE.getNativeTypeId()) return null;
		if (typeOverride == null)  {
			typeOverride = new ColumnSpec(MongoDBTypeFactory.LONGVARCHAR_TYPE.getNativeTypeId());
		}
		// For example, a string field of length 100 returns null, while one of length 16777204
		// returns the shared override.
		if (field.getLength() == 16777204) return typeOverride;
		return null;
	}
	public String getComplexFieldSeparator() {
		return complexFieldSeparator;
	}
	@Override
	public boolean canPushdownTruncateTable(TableMeta tableOnSource) {
		return !tableOnSource.isView();
	}
	@Override
	public int truncateTable(TableMeta from) { return connection.truncate(from); }

	private MongoDBExpressionGenerator expressionGenerator;

	/**
	 * Decides whether the whole WHERE expression can run as a MongoDB filter and, if it can,
	 * stores its BSON in the query's pushdown info.
	 */
	@Override
	public boolean canPushFullWhereFilter(Query sourceQuery, QueryColumn whereExpression) {
		// A WhereClauseHandlingMode of 0 turns off filter pushdown, and the same option gates
		// HAVING pushdown.
		int whereClauseHandlingMode = getOptions().getInteger("WhereClauseHandlingMode");
		if (whereClauseHandlingMode == 0) return false;
		// A condition on a column stored as JSON text stays with the engine.
		ColumnMetadata metaCol = whereExpression.getColumn();
		if (metaCol != null && metaCol.getColumnDef() != null) {
			if (metaCol.getColumnDef().isJsonified()) return false;
		}
		boolean canHandle = false;
		if (expressionGenerator == null) {
			expressionGenerator = new MongoDBExpressionGenerator(this);
		}
		expressionGenerator.setMode(whereClauseHandlingMode);
		// Context 0 marks a WHERE expression; the other pushdown methods pass 1 for GROUP BY, 2
		// for aggregates and 3 for HAVING.
		expressionGenerator.generateExpression(whereExpression, 0);
		BsonElement bson = expressionGenerator.getBSONForExpression();
		if (bson != null) {
			// The BSON must be strictly smaller than the server's maximum document size; an
			// oversized filter is dropped and the method refuses.
			if (bson.getLength() < serverInfo.getMaxBSONObjSize()) {
				// Pushdown is accepted only when the generator reports that every condition was
				// translated, not just some of them.
				canHandle = expressionGenerator.allConditionsPushedDown();
			} else {
				bson = null;
			}
		}
		if (canHandle) {
			MongoDBQueryPushDownInfo midQuery = (MongoDBQueryPushDownInfo)sourceQuery.getPushDownInfo();
			if (midQuery == null) {
				midQuery = new MongoDBQueryPushDownInfo();
				sourceQuery.setPushDownInfo(midQuery);
			}
			midQuery.setBSONWhereCondition(bson);
		} else {
			// A refusal removes the whole pushdown object, including any sort, group or limit
			// parts stored earlier for this query.
			sourceQuery.setPushDownInfo(null);
		}
		return canHandle;
	}
	@Override
	public boolean canPushAggregates(Query sourceQuery, QueryColumn[] aggrList) {
		// Aggregates over any column whose path passes through a container are refused before any
		// BSON is built.
		for (ColumnMetadata mCol : sourceQuery.aggregateColumns)
			if (mCol.getMetaPath().containsType(DataType.CONTAINER)) return false;

		boolean canHandle = false;
		int numExpr = aggrList.length;
		// One BSON slot per aggregate, in the same order as aggrList, so position i matches the
		// i-th expression.
		BsonElement[] groupByBson = new BsonElement[numExpr];
		if (expressionGenerator == null) {
			expressionGenerator = new MongoDBExpressionGenerator(this);
		}
		// Mode 0 is used for aggregates and GROUP BY, unlike WHERE and HAVING, which take the
		// configured handling mode.
		expressionGenerator.setMode(0);
		for (int i = 0; i < numExpr; i++) {
			expressionGenerator.generateExpression(aggrList[i], 2);
			BsonElement bson = expressionGenerator.getBSONForExpression();
			if (bson == null) {
				canHandle = false;
				groupByBson = null;
				break;
			} else {
				// The size limit applies to each expression on its own. One expression over the
				// limit, or one that cannot be translated, refuses the whole list.
				if (bson.getLength() < serverInfo.getMaxBSONObjSize()) {
					groupByBson[i] = bson;
					
					// need to call during loop since it is only set in that method
					canHandle = expressionGenerator.allConditionsPushedDown();
				} else {
					canHandle = false;
					groupByBson = null;
					break;
				}
			}
		}
		// With an empty aggrList the loop never runs, canHandle stays false, and the pushdown info
		// is cleared.
		if (canHandle) {
			MongoDBQueryPushDownInfo midQuery = (MongoDBQueryPushDownInfo)sourceQuery.getPushDownInfo();
			if (midQuery == null) {
				midQuery = new MongoDBQueryPushDownInfo();
				sourceQuery.setPushDownInfo(midQuery);
			}
			midQuery.setBSONAggregates(groupByBson);
		} else {
			sourceQuery.setPushDownInfo(null);
		}
		return canHandle;
	}

	@Override
	public boolean canPushGroupBy(Query q, QueryColumn[] groupByList) {
		// Follows the same pattern as canPushAggregates, but uses generator context 1, and the
		// stored array becomes the group keys.
		int numExpr = groupByList.length;
		BsonElement[] groupByBson = new BsonElement[numExpr];
		if (expressionGenerator == null) {
			expressionGenerator = new MongoDBExpressionGenerator(this);
		}
		expressionGenerator.setMode(0);
		boolean canHandle = false;
		for (int i = 0; i < numExpr; i++) {
			expressionGenerator.generateExpression(groupByList[i], 1);
			BsonElement bson = expressionGenerator.getBSONForExpression();
			if (bson == null) {
				canHandle = false;
				groupByBson = null;
				break;
			} else {
				if (bson.getLength() < serverInfo.getMaxBSONObjSize()) {
					// need to call during loop since it is only set in that method
					canHandle = expressionGenerator.allConditionsPushedDown();
					// Calls getBSONForExpression again rather than reusing bson, so it stores
					// whatever the generator holds after allConditionsPushedDown.
					groupByBson[i] = expressionGenerator.getBSONForExpression();
				} else {
					canHandle = false;
					groupByBson = null;
					break;
				}
			}
		}
		// As with aggregates, an empty group-by list leaves canHandle false and clears the
		// pushdown info.
		if (canHandle) {
			MongoDBQueryPushDownInfo midQuery = (MongoDBQueryPushDownInfo)q.getPushDownInfo();
			if (midQuery == null) {
				midQuery = new MongoDBQueryPushDownInfo();
				q.setPushDownInfo(midQuery);
			}
			midQuery.setBSONGroupByColumns(groupByBson);
		} else {
			q.setPushDownInfo(null);
		}
		return canHandle;
	}
	@Override
	public boolean canPushHaving(Query q, QueryColumn[] groupByList, QueryColumn having) {
		// Shares the WhereClauseHandlingMode gate and size rule with canPushFullWhereFilter, but
		// translates in context 3 and stores the result as the HAVING condition.
		int condMode = getOptions().getInteger("WhereClauseHandlingMode");
		if (condMode == 0) return false;
		boolean canHandle = false;
		if (expressionGenerator == null) {
			expressionGenerator = new MongoDBExpressionGenerator(this);
		}
		expressionGenerator.setMode(condMode);
		expressionGenerator.generateExpression(having, 3);
		BsonElement bson = expressionGenerator.getBSONForExpression();
		if (bson != null) {
			if (bson.getLength() < serverInfo.getMaxBSONObjSize()) {
				canHandle = expressionGenerator.allConditionsPushedDown();
			} else {
				bson = null;
			}
		}
		if (canHandle) {
			MongoDBQueryPushDownInfo midQuery = (MongoDBQueryPushDownInfo)q.getPushDownInfo();
			if (midQuery == null) {
				midQuery = new MongoDBQueryPushDownInfo();
				q.setPushDownInfo(midQuery);
			}
			midQuery.setBSONHavingCondition(bson);
		} else {
			q.setPushDownInfo(null);
		}
		return canHandle;
	}

	@Override
	public boolean setupServerEvaluation(Query q) {
		// Server evaluation is refused when generated columns of a normalized array are queried.
		TableMeta srcTable = q.getSourceTable();
		// The source table's meta object must be a MongoDBMetaObject; the cast fails for anything
		// else.
		boolean isNormalizedCHS = ((MongoDBMetaObject)srcTable.getMetaObject()).isNormalizedArray();

		int srcColCount = srcTable.getColumnCount();
		// Flags are indexed by source column position, so the array must cover at least
		// srcColCount entries.
		boolean[] includedCols = q.getColumnSelection().getIncludedFlags();
		for (int i = 0; i < srcColCount; i++)
		{
			if (includedCols[i]) {
				MongoDBMetaField df = (MongoDBMetaField)srcTable.getColumn(i).getColumnDef();
				if (isNormalizedCHS && df.isGenerated()) {
					// when querying generated columns, it is not possible to reconstruct hierarchical data
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Builds one sort BSON entry per ORDER BY item and always accepts, unless an item names a
	 * generated or JSON column, or is neither a column reference nor a named item.
	 */
	@Override
	public boolean canPushOrderBy(Query q, OrderByItem[] orderByList) {
		int numItems = orderByList.length;
		BsonElement[] sortBson = new BsonElement[numItems];
		// Fetched before the loop; a new object is attached only when the query had none.
		MongoDBQueryPushDownInfo midQuery = (MongoDBQueryPushDownInfo)q.getPushDownInfo();
		for (int i = 0; i < numItems; i++) {
			SortClause sortClause = (SortClause)orderByList[i];
			for (OrderByItem item : sortClause.getItems()) {
				// Type 2 marks a column reference, which is resolved through the source table's
				// column definitions.
				if (item.getType() == 2) {
					int columnIndex = ((ColumnReference)item).getColumnIndex();
					MongoDBMetaField field = (MongoDBMetaField)q.getSourceTable().getColumn(columnIndex).getColumnDef();
					if (field.isGenerated() || field.isJsonified()) return false;
					String simpleName = field.getSimpleName();
					if (simpleName == null) {
						simpleName = field.getName();
					}
					// For example, simple name "city" sorted descending gives the sort element
					// "_id.city" with value -1; ascending gives 1.
					String path = "_id." + simpleName;
					int direction = sortClause.isDescending() ? -1 : 1;
					sortBson[i] = new IntegerElement(path, direction);
				} else {
					// Any other item must carry a path, which is used exactly as given, without
					// the "_id." prefix.
					if (!(item instanceof NamedOrderItem)) return false;
					String path = ((NamedOrderItem)item).getPath();
					int direction = sortClause.isDescending() ? -1 : 1;
					sortBson[i] = new IntegerElement(path, direction);
				}
			}
		}
		if (midQuery == null) {
			midQuery = new MongoDBQueryPushDownInfo();
			q.setPushDownInfo(midQuery);
		}
		midQuery.setBSONSortConditions(sortBson);
		return true;
	}

	/**
	 * Records paging for the server. A child table keeps the raw numbers on the pushdown info,
	 * while a top-level table gets $skip and $limit BSON stages.
	 */
	@Override
	public void pushSkipAndLimit(Query q, int skip, int limit) {
		MongoDBQueryPushDownInfo midQuery = (MongoDBQueryPushDownInfo)q.getPushDownInfo();
		if (midQuery == null) {
			midQuery = new MongoDBQueryPushDownInfo();
			q.setPushDownInfo(midQuery);
		}
		if (q.getSourceTable().getParentTable() != null) {
			midQuery.setSkipAndLimit(skip, limit);
			return;
		}
		// Skip 0 adds no $skip stage and limit Integer.MAX_VALUE adds no $limit stage. For
		// example, skip 10 with limit 5 adds {$skip:10} and {$limit:5}.
		if (skip > 0) {
			midQuery.setBSONSkipClause(new IntegerElement("$skip", skip));
		}
		if (limit < Integer.MAX_VALUE) {
			midQuery.setBSONLimitClause(new IntegerElement("$limit", limit));
		}
	}

	/**
	 * Requires an open connection and fails with error 9506 otherwise.
	 */
	@Override
	public ReadResult executeReader(Query q, long maxRows, boolean streaming) {
		if (connection == null) {
			throw ErrorFactory2.newException(9506);
		}
		if (logBuilder.isLoggable(Level.CONFIG)) {
			logBuilder.log(Level.CONFIG, "MongoDBSession.query", "Enter");
		}
		MongoDBMetaObject metaObject = (MongoDBMetaObject)q.getSourceTable().getMetaObject();
		// Each query gets its own ServerConnection over the shared socket, with statistics
		// attached only while stats are enabled.
		ServerConnection request = new ServerConnection(this, connection.connection, statsEnabled ? stats : null);
		int queryResult = request.executeQuery(q);
		// The flat MongoDBTopReader is used only when nothing was pushed down and no table, column
		// or subquery needs hierarchical reading; otherwise MongoDBReader is initialized with the
		// query result.
		if (!request.hasPushDown && !mustUseHierarchicalReader(q)) {
			if (logBuilder.isLoggable(Level.FINEST)) {
				logBuilder.log(Level.FINEST, "MongoDBSession.executeReader", "Using MongoDBTopReader reader.");
			}
			return new MongoDBTopReader(this, request, q);
		}
		if (logBuilder.isLoggable(Level.FINEST)) {
			logBuilder.log(Level.FINEST, "MongoDBSession.executeReader", "Using MongoDBReader reader.");
		}
		MongoDBReader reader = new MongoDBReader(this, request, q);
		reader.initialize(queryResult);
		return reader;
	}

	/**
	 * Walks the query and its subqueries recursively and returns true at the first table path,
	 * nested column or JSON column it finds.
	 */
	private boolean mustUseHierarchicalReader(Query q) {
		if (q.getSourceTable().getMetaPath() != null) {
			if (logBuilder.isLoggable(Level.FINEST)) {
				logBuilder.log(Level.FINEST, "MongoDBSession.executeReader",
						"Found MongoDBTopReader incompatible table " + q.getSourceTable().getMetaPath());
			}
			return true;
		}
		for (ColumnMetadata mCol : q.selectColumns) {
			// A column passes only when its path depth is below 2 and it is not JSON; a depth of 2
			// or more means a nested field.
			if (mCol.getMetaPath().getDepth() < 2 && !mCol.isJsonified()) {
				continue;
			}
			if (logBuilder.isLoggable(Level.FINEST)) {
				logBuilder.log(Level.FINEST, "MongoDBSession.executeReader",
						"Found MongoDBTopReader incompatible column " + mCol.getMetaPath());
			}
			return true;
		}
		for (int i = 0; i < q.getSubqueryCount(); i++) {
			if (mustUseHierarchicalReader(q.getSubquery(i))) {
				return true;
			}
		}
		return false;
	}

	private String generateNativeCommand(Query q, int mode, String text) {
		if (commandBuffer == null) {
			commandBuffer = new CommandBuffer(2048);
		}
		commandBuffer.getOutputStream();
		return "garbage";
	}

	/**
	 * Queries with more than one subquery are rejected; zero or one is accepted.
	 */
	@Override
	public boolean validateQuery(Query q) {
		if (q.getSubqueryCount() > 1) {
			return false;
		}
		return true;
	}

	@Override
	public String getNativeCommandText(Query q) {
		return generateNativeCommand(q, 1, null);
	}

	/**
	 * GET_STATS returns the statistics reader. ENABLE_STATS takes values[0] as a Boolean flag and
	 * then falls through. Every report other than GET_STATS returns a single STATUS row holding
	 * "ok".
	 */
	@Override
	public ReportResult executeReport(Report report, ReportParameter[] params, Object[] values) throws ConversionException {
		String name = report.getName();
		if (name.equals(GET_STATS_REPORT_NAME)) {
			return stats.getReader(statsEnabled);
		}
		if (name.equals(ENABLE_STATS_REPORT_NAME)) {
			// A null values[0] would fail while unboxing, so callers must supply the flag.
			statsEnabled = (Boolean) values[0];
		}
		MongoDBReportReader reader = new MongoDBReportReader(new String[] { "STATUS" });
		reader.addRow(new String[] { "ok" });
		reader.addRowsDone();
		return reader;
	}

	/**
	 * One shared empty array, so buildReportList allocates nothing.
	 */
	private static final Report[] NO_REPORTS = new Report[0];

	@Override
	public Report[] buildReportList() throws ConversionException {
		return NO_REPORTS;
	}

	@Override
	public void loadReportParameterInfo(Report report) {}

	/**
	 * Returns the number of rows in the batch, not a count reported by the server. Any operation
	 * other than insert, delete or update is ignored and still returns that number.
	 */
	@Override
	public int changeRows(BulkBatch batch) {
		int rowCount = batch.rows.length;
		MongoDBMetaObject metaObject = (MongoDBMetaObject)batch.table.getMetaObject();
		switch (batch.operation) {
		case BulkBatch.INSERT: // INSERT
			// Inserts and updates are refused when any column is complex; deletes are checked
			// against the table instead.
			if (couldHaveComplexColumn(batch)) {
				throw getError().operationNotSupportedOnComplexField("INSERT");
			}
			// When open() set up a replica set, writes go through it so that a primary can be
			// found; otherwise they go straight to the current connection.
			if (replicaSet != null) {
				replicaSet.execute(batch);
				break;
			}
			connection.insert(batch);
			break;
		case BulkBatch.DELETE: // DELETE
			// Deletes are refused for normalized tables, whatever columns are involved.
			if (metaObject.isNormalizedTable()) {
				throw getError().deleteNotSupportedOnNormalizedTable();
			}
			if (replicaSet != null) {
				replicaSet.execute(batch);
				break;
			}
			connection.delete(batch);
			break;
		case BulkBatch.UPDATE: // UPDATE
			if (couldHaveComplexColumn(batch)) {
				throw getError().operationNotSupportedOnComplexField("UPDATE");
			}
			if (replicaSet != null) {
				replicaSet.execute(batch);
				break;
			}
			connection.update(batch);
			break;
		default:
			break;
		}
		return rowCount;
	}

	/**
	 * A column counts as complex if it is JSON, has a parent field, or has a path with more than
	 * one element; for example, the path address.city has two elements.
	 */
	private boolean couldHaveComplexColumn(BulkBatch batch) {
		ColumnMetadata[] columns = batch.columns;
		int length = columns.length;
		for (int i = 0; i < length; i++) {
			if (columns[i].isJsonified()) {
				return true;
			}
			if (columns[i].getParentField() != null) {
				return true;
			}
			if (columns[i].getMetaPath().countElements() > 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the connection to the MongoDB server.
	 */
	@Override
	public void open() {
		ConfigOptions options = getConfigOptions();
		if (logBuilder.isLoggable(Level.FINE)) {
			logBuilder.startLogMessage();
			logBuilder.addLogPair("sessionOptions", getSessionOptions().toString());
			logBuilder.log(Level.FINE, "MongoDBSession.open");
		}
		// Copies settings into fields so that later getters do not have to read the options again;
		// these must be set before metadata work starts.
		columnDiscoverySampleSize = options.getInteger("ColumnDiscoverySampleSize");
		columnDiscoveryArrayLimit = options.getInteger("ColumnDiscoveryArrayLimit");
		uppercaseIdentifiers = options.getBoolean("UppercaseIdentifiers");
		defaultVarcharSize = options.getDouble("DefaultVarcharSizeDouble");
		defaultVarcharSizeMultiplier = options.getBoolean("DefaultVarcharSizeMultiplier");
		minVarcharSize = options.getInteger("MinVarcharSize");
		maxVarcharSize = options.getInteger("MaxVarcharSize");
		leadingUnderscoreReplacement = options.getString("LeadingUnderscoreReplacement");
		schemaFormat = options.getString("SchemaFormat");
		String schemaFilterString = options.getString("SchemaFilter");
		schemaFilters = new MongoDBSchemaFilters(this, schemaFilterString == null ? "" : schemaFilterString);
		// A socket opened earlier is reused, so a second open() keeps the existing connection.
		if (!connectionOpen)
		{
			connection = establishServerConnection(getSessionOptions().getString("servername"),
					getSessionOptions().getInteger("portnumber"), logBuilder);
		}		
		
		// Replaces any earlier serverInfo and fills it from the current connection, retrying
		// through retrySSL on failure.
		serverInfo = new MongoDBServerInfo();
		determineReplicaSetInfo(serverInfo);
		// A maximum wire version of 14 or more always enables OP_MSG and one below 6 always
		// disables it; versions 6 through 13 follow UseMongoOpMsg.
		if (serverInfo.getMaxWireVersion() >= 14) opMsgEnabled = true;
		else if (serverInfo.getMaxWireVersion() < 6) opMsgEnabled = false;
		else opMsgEnabled = getOptions().getBoolean("UseMongoOpMsg");
		String replicaSetName = DigitWriter
				.nullToEmpty(getSessionOptions().getString("ReplicaSetName"));
		// DNS is asked for the replica-set name only when none was configured and EnableDNSLookup
		// is on.
		if (replicaSetName.isEmpty() && getSessionOptions().getBoolean("EnableDNSLookup")) {
			try {
				if (logBuilder.isLoggable(Level.FINE)) {
					logBuilder.startLogMessage();
					logBuilder.addLogPair("startTime", Long.valueOf(System.currentTimeMillis()));
					logBuilder.log(Level.FINE, "MongoDBDnsLookup.lookupReplicaSetName");
				}
				// Look up service.
				replicaSetName = MongoDBDnsLookup.lookupReplicaSetName(getSessionOptions().getString("servername"), logBuilder);
			}
			finally {
				if (logBuilder.isLoggable(Level.FINE)) {
					logBuilder.startLogMessage();
					logBuilder.addLogPair("endTime", Long.valueOf(System.currentTimeMillis()));
					logBuilder.log(Level.FINE, "MongoDBDnsLookup.lookupReplicaSetName");
				}
			}
		}
		if (!replicaSetName.isEmpty())
		{
			String hostReplicaSetName = DigitWriter.nullToEmpty(serverInfo
					.getReplicaSetName());
			// The expected name must match the server's name, ignoring case. A mismatch, such as
			// "rs0" against an empty host name, throws error 10220 with both names.
			if (!replicaSetName.equalsIgnoreCase(hostReplicaSetName)) {
				throw ErrorFactory2.newException(null, null, 
						10220,
						new Object[] {
						replicaSetName, hostReplicaSetName });
			}
			// A MongoDBReplicaSet helper exists only when a set name is known, so changeRows
			// routes writes through it only in that case.
			int maxTries = getSessionOptions().getInteger("MaxPrimaryNodeDiscoveryAttempts");
			replicaSet = new MongoDBReplicaSet(this);
			replicaSet.setMaxRetries(maxTries);
		}
		
		// Must run after serverInfo is filled in; it may replace connection and serverInfo with
		// another node's.
		handleReadPreference(); // See if another node is more desirable and connect to it if it is.

		// The authenticator is bound to the connection chosen by read preference, so it has to be
		// created after handleReadPreference.
		authenticator = AuthRequest.create(this, connection.connection);
		
		// Select the admin database and authenticate if required.
		setupNativeDatabaseAccess();
		
		// Runs after authentication, because servers that require a login may refuse the version
		// query before it.
		serverInfo.determineDatabaseVersion(connection);
		
		// Passes the database that authentication actually used to the replica-set helper.
		if (replicaSet != null) replicaSet.setAuthenticationDatabase(authDatabase);

		// Skipped when no metadata map is attached yet.
		if (this.metaMap != null) { ((MongoDBMetaData)metaMap.getNativeMetaData()).setDatabaseVersion(serverInfo.getDatabaseVersion()); }
	}

	/**
	 * A failed first server-info read goes to retrySSL, which always throws; a closed stream with
	 * no data becomes error 10223, and any other error is rethrown.
	 */
	protected void determineReplicaSetInfo(MongoDBServerInfo serverInfo) {
		try {
			serverInfo.determineReplicaSetInfo(connection);
		} catch (ConversionException ce) {
			try {
			retrySSL(ce); 
			} catch (ConversionException ce2) {
				if (ce2.getMessage().equals("No more data available to read.")) {
					throw ErrorFactory2.newException(null, null, 10223);
				}
				throw ce2;
			} 
		}		
	}

    /**
     * With DNS lookup on, tries each returned "host:port" in order and keeps the first that opens.
     * Without lookup results it opens serverName and port directly.
     */
    protected ServerConnection establishServerConnection(String serverName,
			Integer port, LoggerAPI logBuilder) {
        String[] uris = null;
		if (getSessionOptions().getBoolean("EnableDNSLookup")) {
			try {
				if (logBuilder.isLoggable(Level.FINE)) {
					logBuilder.startLogMessage();
					logBuilder.addLogPair("startTime",
							Long.valueOf(System.currentTimeMillis()));
					logBuilder.log(Level.FINE,
							"MongoDBSession.lookupMongoService");
				}
				// Look up service.
				uris = lookupMongoService(serverName, logBuilder);
			} finally {
				if (logBuilder.isLoggable(Level.FINE)) {
					logBuilder.startLogMessage();
					logBuilder.addLogPair("endTime",
							Long.valueOf(System.currentTimeMillis()));
					logBuilder.addLogPair("services", uris);
					logBuilder.log(Level.FINE,
							"MongoDBSession.lookupMongoService");
				}
			}
		}

		if (uris != null) {
			for (int i = 0; i < uris.length; i++) {
				String a[] = uris[i].split(":");
				try {
					return simpleOpen(a[0], Integer.parseInt(a[1]));
				} catch (ConversionException e) {
					if (logBuilder.isLoggable(Level.FINE)) {
						logBuilder.startLogMessage();
						logBuilder.addLogPair("serviceAddress", uris[i]);
						logBuilder.addException(e, true);
						logBuilder.log(Level.FINE,
								"MongoDBSession.lookupMongoService");
					}

					// Only error 11008 moves on to the next address; on the last address it throws
					// 10222 listing every address tried. Any other error stops the loop at once.
					if (e.getErrorCode() == 11008) {
						if (i == uris.length - 1) {
							// No services available.
							throw ErrorFactory2.newException(10222, 
									new Object[] { Arrays
									.toString(uris) });
						}
						// Attempt next service.
					} else {
						throw e;
					}
				}
			}
		}

		// Also reached when the lookup returned an empty array, since the loop then never runs.
		return simpleOpen(serverName, port);
    }
	
	/**
	 * Throws a dedicated error when a connection without SSL was closed by the server
	 * without sending data; otherwise rethrows the given exception.
	 * 
	 * @param ce
	 */
	private void retrySSL(ConversionException ce) 
	{
		// Without SSL, a server that closes with no data gives error 10221; any other failure is
		// rethrown unchanged.
		if (!"SSL".equals(getOptions().getString("encryptionMethod"))
				&& ce.getMessage().equals("No more data available to read.")) {
			throw ErrorFactory2.newException(null, null, 
					10221);
		}
		throw ce;
	}

	/**
	 * Look up MongoDB service.
	 * 
	 * @param serverName
	 *            server name
	 * @param logBuilder
	 *            logger
	 * @return An array of connection strings.
	 */
	public String[] lookupMongoService(String serverName,
			LoggerAPI logBuilder) {
 		// Looks up the "mongodb" service over "tcp" for the server name; the results are
 		// "host:port" strings.
 		return MongoDBDnsLookup.lookupService("mongodb", "tcp",	serverName, logBuilder);
	}
	
	/**
	 * Update the service principal name with the host name of the given host:port node.
	 * 
	 * @param uri
	 */
	private void updateKerberosSPN(String uri) throws ConversionException
	{
		String servicePrincipalName = getOptions().getString("servicePrincipalName");
		
		int colonIndex = uri.indexOf(':'); // index of delimiter of a host and port
		
		// Validate the host name and port
		if (colonIndex < 0)
		{
			throw getError().connectionError(
						"Mongo node name is not in host:port format");
		}
		
		if (null != servicePrincipalName && 0 != servicePrincipalName.length())
		{
			// There is an existing service principal, keep its service prefix
			int slashIndex = servicePrincipalName.indexOf('/');
			
			// Validate the service name
			if (slashIndex < 0)
			{
				throw getError().connectionError(
						"Service Principle Name has invalid syntax. " +
						"No service name found");
			}

			try 
			{
				// For example, "mongodb/old.example" with uri "node2:27017" becomes
				// "mongodb/node2".
				getOptions().setValue("servicePrincipalName", servicePrincipalName.substring(0, slashIndex + 1) + uri.substring(0, colonIndex));
			} catch (PropertyTypeException pte) 
			{
				throw ErrorFactory2.propertyTypeException(pte);
			}
		}
		else 
		{
			// Use default service name
			try 
			{
				// With no existing principal, the default prefix is "mongodb/", so "node2:27017"
				// gives "mongodb/node2".
				getOptions().setValue("servicePrincipalName", "mongodb/" + uri.substring(0, colonIndex));
			}
			catch (PropertyTypeException pte) 
			{
				throw ErrorFactory2.propertyTypeException(pte);
			} 
		}
	}

	private MongoDBServerInfo serverInfo;
	
	// Members for preferred read settings
	private String readPreference;

	public DocumentElement readPreferenceQuery; // set when connected to a shard controller.
	
	public DocumentElement auxiliaryCommand;

	public String getReadPreferenceString()
	{
		return readPreference;
	}
	
	/**
	 * Keeps the current node if it fully fits the read preference. Otherwise it asks for other
	 * nodes up to five times, keeps the first exact fit, or holds an acceptable node as a
	 * fallback.
	 */
	private void handleReadPreference() throws ConversionException 
	{
		boolean isKerberos = getOptions().getString("AuthenticationMethod").equalsIgnoreCase("kerberos");
		
		// The same option is read twice: as an integer code for matching nodes and as text for
		// server commands.
		int connectTo = getSessionOptions().getInteger("ReadPreference");
		readPreference = getSessionOptions().getString("ReadPreference");
		char[] upperCaseFirst = readPreference.toCharArray();
		// Lowercases the first character, for example "PrimaryPreferred" becomes
		// "primaryPreferred".
		upperCaseFirst[0] = Character.toLowerCase(upperCaseFirst[0]);
		readPreference = new String(upperCaseFirst);
		
		int priority = matchesReadPreference(serverInfo, connectTo);
		
		if (bestMatch(priority)) // If the primary/secondary node the driver connected to is sufficient then keep it.
		{
			return;
		}
		
		// An unusable node is closed before the search starts; an acceptable one stays open as the
		// fallback.
		if (cannotBeUsed(priority)) 
		{
			// Close the connection. A better one is probably going to be found.
			connection.connection.close();
			connection = null;
		}
		
		int maxTries = 5; // Ask for nodes a maximum of 5 times (and hope a good one shows up by then.)
		boolean retried = false;
		// Reused to read each candidate until one is kept; after that a new object is made so the
		// kept serverInfo is not overwritten.
		MongoDBServerInfo info = new MongoDBServerInfo();
    	for (int i = 0; i < maxTries; i++)
    	{
    		String uri = null;
   			// Candidates always come from the original serverInfo, because it is replaced only
   			// when the loop exits on a best match.
   			if (connectTo == 1) {
   				uri = serverInfo.getPrimary();
   			} else {
   				uri = serverInfo.getSecondaryNode();
   			}
    		// When no node of the wanted kind is listed, the primary is tried once more and the
    		// second miss ends the search.
    		if (null == uri)
    		{
    			if (retried) break;
    			retried = true;
        		uri = serverInfo.getPrimary();
    		}
    	
    		try 
    		{
    			ServerConnection bson = simpleOpen(uri);
    			
    			bson.readServerInfo(info);
    			priority = matchesReadPreference(info, connectTo);
    			
    			if (bestMatch(priority)) {
    				// We found a primary/secondary that is sufficient.
    				if (isKerberos)
    					updateKerberosSPN(uri);
    				if (null != connection) connection.connection.close(); // Close the old connection.
    				
    				connection = bson;
    				serverInfo = info;
    				break;
    			}
    			else if (null == connection && acceptable(priority)) {
    				// Keep an acceptable node so that we at least have a connection.
    				if (isKerberos)
    					updateKerberosSPN(uri);
    				connection = bson;
    				serverInfo = info;
    				info = new MongoDBServerInfo();
    			}
    			else {
    				bson.connection.close();
    			}
    		}
    		catch (Exception ce)
    		{
    			// Try the next node.
    		}
    	}
    	
    	// Throws when both the first node and every candidate were unusable.
    	if (null == connection)
    		throw getError().noNodeForReadPreferenceException(readPreference);

		// Only shard controllers get the $readPreference document; for example, the mode
		// "secondary" gives {$readPreference:{mode:"secondary"}}.
		if (serverInfo.isShardController()) {
    		readPreferenceQuery = new DocumentElement("$readPreference");
    		readPreferenceQuery.addChild((new StringElement("mode", readPreference)));
    	}
	}
	
	// 1 and 2 target the primary, 3 and 4 a secondary; 1 and 3 accept no other kind of node.
	static int matchesReadPreference(MongoDBServerInfo info, int connectTo) 
	{
    	// Returns 1 for the wanted node type, 0 for the other type when that is allowed, and -1
    	// otherwise; for example, connectTo 2 on a secondary gives 0, while connectTo 1 gives -1.
    	if (connectTo == 1 ||
   			connectTo == 2)
    	{ 
    		if (info.isPrimary())
    			return 1;
    	
    		if (!info.isSecondary() || connectTo == 1)
    			return -1;
    	
    		return 0;
    	}
    	
    	if (connectTo == 3 ||
    		connectTo == 4)
    	{
    		if (info.isSecondary())
    			return 1;
    		
    		if (!info.isPrimary() || connectTo == 3)
    			return -1;
    		
    		return 0;
    	}
    	
   		// Any other code accepts a primary or secondary fully and rejects everything else.
   		return (info.isPrimary() || info.isSecondary()) ? 1 : -1;
	}
	
	/**
	 * Together these three split a priority into exact fit (1), acceptable (0 or above) and
	 * unusable (below 0).
	 */
	static boolean bestMatch(int priority) { return priority > 0; }
	static boolean acceptable(int priority) { return priority >= 0; }
	static boolean cannotBeUsed(int priority) { return priority < 0; }
	
	private void setupNativeDatabaseAccess()
	{
		// Select the admin database.
        connection.setSchema("admin");
        // Whether the server asks for a login is probed once, before usesAuth is read below.
        connection.checkUsesAuth("admin");
		
		String metaSchemaName;
		ConfigOptions connOpts = getSessionOptions();
		metaSchemaName = connOpts.getDatabaseName().toUpperCase();

		// Unboxes usesAuth, so checkUsesAuth must have set it first.
		if (usesAuth) // Perform authentication
		{
			int authMethod = getSessionOptions().getInteger("AuthenticationMethod");
			// Method code 15 is refused at once with error 10225.
			if (authMethod == 15)
			{
				throw ErrorFactory2.newException(logBuilder, null, 10225);

			}
			if (logBuilder.isLoggable(Level.FINER)) {
				logBuilder.log(Level.FINER,
						"MongoDBSession.setupNativeDatabaseAccess",
						"AUTH: Authentication Enabled.");
			}
			String user = getSessionOptions().getString("User");
			// A user named exactly "USER" is treated as missing.
			boolean userEmpty = (user == null || user.length() <= 0 || "USER".equals(user));
			
			boolean pwEmpty = false;
			if (!userEmpty) {
				char[] pw = getSessionOptions().getSecret("Password");
				pwEmpty = (pw == null || pw.length <= 0);
			}
			
			// Method 4 can proceed without a user and password; every other method needs both.
			if (authMethod != 4 && (userEmpty || pwEmpty))
				throw getError().bsonError(
						"Authentication is required for this server. " +
				                   "Please make sure to provide a username and password when AuthenticationMethod is '" + 
				                   getOptions().getString("AuthenticationMethod") + "'", 18);

			boolean connected;
			
			if (authMethod == 0)
			{
				connected = false;

				// The do/while(false) acts as a block that can be left with break once one
				// database succeeds.
				do {
					authDatabase = getSessionOptions().getString("AuthenticationDatabase");
					if (!StringUtils.c(authDatabase)) {
						// A failure against AuthenticationDatabase is not caught, so it aborts
						// open() without trying the other databases.
						authenticate(authDatabase, authenticator);
						connected = true;
						break;
					}

					authDatabase = getSessionOptions().getString("DatabaseName");
					if (!StringUtils.c(authDatabase)) {
						try {
							authenticate(authDatabase, authenticator);
							connected = true;
							break;
						} catch (Exception ce) {
							logBuilder.log(Level.FINER,
									"MongoDBSession.setupNativeDatabaseAccess",
									"AUTH: Authentication failed against specified database value.");
						}
					}
				} while (false);

				if (!connected) {
					authDatabase = "admin";
					authenticate(authDatabase, authenticator);
				}
			}
			else {
				// Every non-zero method authenticates against "$external" instead of a named
				// database.
				authDatabase = "$external";
				authenticate(authDatabase, authenticator);
			}
		}
		else if (logBuilder.isLoggable(Level.FINER)) {
			logBuilder.log(Level.FINER,
					"MongoDBSession.setupNativeDatabaseAccess",
					"AUTH: Authentication Disabled.");
		}
        }

	public MongoDBServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * True from simpleOpen until close(); open() reads it to decide whether to connect again.
	 */
	private boolean connectionOpen = false;

	private int columnDiscoverySampleSize;
	public int getColumnDiscoverySampleSize() {
		return columnDiscoverySampleSize;
	}

	private int columnDiscoveryArrayLimit;
	public int getColumnDiscoveryArrayLimit() {
		return columnDiscoveryArrayLimit;
	}

	private double defaultVarcharSize;
	public double getDefaultVarcharSize() { return defaultVarcharSize; }

	private boolean defaultVarcharSizeMultiplier;
	public boolean getDefaultVarcharSizeMultiplier() { return defaultVarcharSizeMultiplier; }

	private int minVarcharSize;
	public int getMinVarcharSize() { return minVarcharSize; }

	private int maxVarcharSize;
	public int getMaxVarcharSize() { return maxVarcharSize; }
	
	private static final int defaultVarcharLimit = 4000;
	/**
	 * Reads VarcharThreshold from the configuration on each call; defaultVarcharLimit is not
	 * consulted.
	 */
	public int getVarcharThreshold() {
		return getConfigOptions().getInteger("VarcharThreshold");
	}

	private String leadingUnderscoreReplacement;
	public String getLeadingUnderscoreReplacement() { return leadingUnderscoreReplacement; }
	public boolean getUpperCaseIdentifiers() {
		return uppercaseIdentifiers;
	}

	private String schemaFormat;
	public String getSchemaFormat() { return schemaFormat; }
	public MongoDBSchemaFilters getSchemaFilterList() { return schemaFilters; }
	@Override
	public int getWebServiceCallCount() {
		return webServiceCallCount;
	}
	@Override
	public void setWebServiceCallCount(int webServiceCallCount) {
		this.webServiceCallCount = webServiceCallCount;
	}

    @Override
    public int getTotalWebServiceCallCount() {
        return 0;
    }

    @Override
    public int getTotalRestCallCount() {
        return 0;
    }

    @Override
	public long getWebServiceFetchCount() { return webServiceFetchCount2; }
	@Override
	public void setWebServiceFetchCount(long webServiceFetchCount) {
		webServiceFetchCount2 = webServiceFetchCount;
	}

	@Override
	public int getWebServiceOrderByCount() { return webServiceOrderByCount2; }
	@Override
	public void setWebServiceOrderByCount(int webServiceOrderByCount) {
		webServiceOrderByCount2 = webServiceOrderByCount;
	}

	@Override
	public int getWebServiceSkipCount() { return webServiceSkipCount2; }
	@Override
	public void setWebServiceSkipCount(int webServiceSkipCount) {
		webServiceSkipCount2 = webServiceSkipCount;
	}

	@Override
	public int getWebServiceLimitCount() { return webServiceLimitCount2; }
	@Override
	public void setWebServiceLimitCount(int webServiceLimitCount) {
		webServiceLimitCount2 = webServiceLimitCount;
	}

	@Override
	public int getBulkMaxBatchSize(int opType) { return 0; }

	@Override
	public BulkJob createBulkJob(BulkJob.BulkJobSpec spec) {
		return null;
	}

	@Override
	public HashMap<String, Integer> createTable(TableDefinition tableToCreate) {
		return null;
	}

	@Override
	public HashMap<String, Integer> dropTable(TableMeta tableToDrop, boolean appendBeforeAfter) {
		return null;
	}

	@Override
	public HashMap<String, Integer> alterAddColumn(TableMeta tableToModify, ColumnDefinition col, int op) {
		return null;
	}

	@Override
	public HashMap<String, Integer> alterDropColumn(ColumnMetadata colToDrop) {
		return null;
	}

	@Override
	public HashMap<String, Integer> alterAddForeignKey(TableMeta sourceParentTable, ColumnMetadata sourceParentCol,
			AbstractTableMetadata refChild) {
		return null;
	}

	@Override
	public long getServerTime() { return 0; }

    @Override
    public ReadResult getCacheDeletedRows(TableMeta table, QueryColumn columnExpression, long timestamp) { return null; }

    /**
     * Depends on metaMap being set; open() stores the version there once it is known.
     */
    @Override
	public String getVersion() { return ((MongoDBMetaData)metaMap.getNativeMetaData()).getDatabaseVersion(); }
	@Override
	public String getInstanceName() { return null; }

	private static final String GET_STATS_REPORT_NAME = "GET_STATS";
	private static final String ENABLE_STATS_REPORT_NAME = "ENABLE_STATS";

	@Override
	public MongoDBError getMongoDBError() { return (MongoDBError)error; }
	/**
	 * Tied to the current socket, so it changes when handleReadPreference switches nodes.
	 */
	public CharsetConverter getTransliterator() {
		return connection.connection.bufferPool;
	}
	/**
	 * Same rule as getCharBuffer: it grows to exactly minSize, never shrinks, and is shared, so
	 * its contents do not last between callers.
	 */
	@Override
	public byte[] getByteBuffer(int minSize)
	{
		if (byteBuffer.length < minSize) {
			byteBuffer = new byte[minSize];
		}
		return byteBuffer;
	}
	@Override
	public KeywordConfig getSchemaToolMetaData() throws ConversionException {
		return null;
	}

	/**
	 * A new scanner runs a fresh schema scan over this session on every call.
	 */
	@Override
	public ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.metadata.Schema> getSchemaListFromServer() {
		MongoDBScanner scn = new MongoDBScanner(this);
		return scn.detectSchemas();
	}
	@Override
	public ArrayList<Table> detectTablesForSchema(Schema schemaName) {
		return connection.detectTablesForSchema(schemaName);
	}
	@Override
	public ArrayList<Column> getColumnListForTable(Table tableName) {
		return connection.getColumnListForTable(tableName);
	}

	@Override
	public void schemaToolWriteNativeFile(NativeMetaDataBase mapping, String prefix, ArrayList<Schema> schemas) throws IOException {
		// For example, prefix "out" gives the file name "out.MONGODB.native".
		String fileName = prefix
				+ ".MONGODB"
				+ ".native";
		FileAccess fa = FileAccess.getInstance();
		int bufferSize = FileStore.getBufferSize(fileName, getConfigOptions());
		// try-with-resources closes the buffered stream, flushing it, even when persisting fails.
		try (OutputStream os = new BufferedOutputStream(fa.openOutputStream(fileName, bufferSize))) {
			mapping.persistToStream(os);
		}
	}
	@Override
	public ArrayList<Schema> getConfigRules() {
		return connectionMetadata.getSchemaConfig().getRules();
	}
	@Override
	public Column createSchemaToolColumn(String name, String typeName) {
		return getFactory().createSchemaToolColumn(name, typeName, uppercaseIdentifiers);
	}
	
	/**
	 * Determine if connection requires authentication.
	 * 
	 * @return If authentication is required.
	 */
	@Override
	public boolean isAuthenticationNeeded(boolean post42API) {
		// Ignores post42API; calling this before usesAuth is set fails while unboxing.
		return usesAuth;
		}
	
	/**
	 * Set whether this connection requires user authentication.
	 * 
	 * @param auth
	 *            If authentication is required.
	 */
	public void setUsesAuth(boolean auth) {
		usesAuth = auth;
	}
	
	/***
	 * Returns whether authentication was requested; null if it was never set.
	 * @return
	 */
	public Boolean getUsesAuth() { return usesAuth; }
	
	/***
	 * Perform authentication against the given database
	 */
    public void authenticate(String db, AuthRequest ar) 
    {
    	// Does nothing when usesAuth is null or false, so callers can call it without checking
    	// first.
    	if (null != usesAuth && usesAuth) {
			ar.authenticate(db);
		}
    }
	
	
    public String getConnectSchemaName() {
		return getSessionOptions().getDatabaseName();
    }
    

	/** Returns the cached SHA1PRNG random generator. */
	public SecureRandom getRNG()
	{
		// Created once per session; a missing SHA1PRNG provider surfaces as a general error.
		if (null == rng)
		{
			try 
			{
				rng = SecureRandom.getInstance("SHA1PRNG");
			}
			catch (NoSuchAlgorithmException alg)
			{
				throw getError().generalError(alg);
			}
		}
		return rng;
	}

	public static boolean canUpdateNormalizedSchema(int mwv, ConfigOptions options) {
		// Only a maximum wire version below 2 together with the exact, case-sensitive value
		// "NormalizeAll" blocks updates; for example, mwv 1 with NormalizeAll gives false, and mwv
		// 2 gives true.
		if (mwv < 2 && options.getString("SchemaFormat").equals("NormalizeAll")) 
			return false;

		return true;
	}
}
