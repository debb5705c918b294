/*
 * The driver calls setup, then initialize, then open, and only after open do the session and the
 * table map exist for execute, findTable and catalog to read. Each statement goes through execute,
 * which dispatches by kind to select, insert or updateOrDelete. All three fetch rows through
 * readRows, which turns the parsed condition into a service filter. Service, property, argument
 * and state errors raised in open and execute become SQLExceptions through the connection's
 * BaseExceptions. Warnings the session collects are drained into the connection's warning chain
 * after each open and execute.
 */
package com.welrovo.jdbc.oracleservicecloud.phoenix.api;

import com.welrovo.jdbc.oracleservicecloud.base.BaseConnection;
import com.welrovo.jdbc.oracleservicecloud.base.BaseConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.base.BaseExceptions;
import com.welrovo.jdbc.oracleservicecloud.base.BaseImplDatabaseMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaDataContext;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaPackage2;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.BaseConfigTemplate;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.AndFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.ColumnExpression;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.ComparisonFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.FilterExpression;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.InFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.IsNotNullFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.IsNullFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.NotFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.OrFilter;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oracleservicecloud.phoenix.jdbc.BaseJdbcConnection;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.SqlStatement;
import com.welrovo.jdbc.oracleservicecloud.phoenix.sql.TableRef;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.ConnectionProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.NormalizedProperties;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyException;
import com.welrovo.jdbc.oracleservicecloud.portal.impl.props.PropertyScope;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A connection of a driver to its service: checks and completes the connection properties with
 * the driver's templates, opens a session, reads the service's metadata and maps it to tables,
 * and runs SQL statements on them. A SELECT becomes a query of the service, with its WHERE
 * condition pushed into the service's query; INSERT, UPDATE and DELETE become change requests
 * (UPDATE and DELETE first select the IDs of the rows their condition matches).
 */
public abstract class PhoenixConnection extends BaseJdbcConnection {
	/** The client's calendar (time zone) for date-time values. */
	public Calendar calendar = Calendar.getInstance();
	/**
	 * Creates the session, the native metadata, the map builder and the request pool.
	 */
	private ConnectionContext factory;
	private SessionTemplate sessionTemplate;
	private BaseConfigTemplate configTemplate;
	/**
	 * Set by initialize; properties holds the merged URL and info values that open splits and
	 * validates.
	 */
	protected BaseConnectionProperties properties;
	protected BaseConnection connection;
	protected BaseExceptions exceptions;
	/**
	 * Null before open succeeds and after closeSession.
	 */
	private AbstractServiceSession session;
	private BaseMetaData nativeMetaData;
	/**
	 * Built at the end of open; every table lookup in this class and in the metadata goes through
	 * it.
	 */
	private MetaMap metaMap;
	private BaseImplDatabaseMetaData databaseMetaData;
	private String url;
	/**
	 * Built lazily by catalog() and closed in closeSession.
	 */
	private java.sql.Connection catalog;

	public abstract String getProductName();

	public abstract String getNativeTypeName(int dataType);

	protected abstract BaseImplDatabaseMetaData createDatabaseMetaData() throws SQLException;

	/** Sets the driver's factory and templates (called by the driver before initialize). */
	public void setup(ConnectionContext factory, SessionTemplate sessionTemplate, BaseConfigTemplate configTemplate, String url) {
		this.factory = factory;
		this.sessionTemplate = sessionTemplate;
		this.configTemplate = configTemplate;
		this.url = url;
	}

	public void initialize(BaseConnectionProperties propertyDefinitionTable, BaseConnection connection,
			BaseExceptions contextText) throws SQLException {
		this.properties = propertyDefinitionTable;
		this.connection = connection;
		this.exceptions = contextText;
	}

	/** Opens the session and reads the metadata; the connection is usable afterwards. */
	public void open() throws SQLException {
		try {
			PropertyScope scope = sessionTemplate.getTemplate();
			NormalizedProperties options = new NormalizedProperties(scope);
			ConnectionProperties configOptions = new ConnectionProperties(configTemplate.getTemplate());
			// Names the config template knows go to configOptions; every other property goes to
			// the session options.
			for (Map.Entry<String, String> e : properties.asMap().entrySet()) {
				if (configTemplate.getTemplate().find(e.getKey()) != null) {
					configOptions.setValue(e.getKey(), e.getValue());
				} else {
					options.setValue(e.getKey(), e.getValue());
				}
			}
			// Each validator first normalizes against the template scope and then against the
			// options themselves. Validation runs in a separate loop, only after all normalizing
			// is done, so every validator sees the other properties already normalized.
			for (PropertyScope.Property p : scope.getProperties()) {
				if (p.validator != null) {
					p.validator.normalize(null, scope, options);
					p.validator.normalize(null, options, options);
				}
			}
			for (PropertyScope.Property p : scope.getProperties()) {
				if (p.validator != null) {
					p.validator.validate(null, scope, options);
					p.validator.validate(null, options, options);
				}
			}
			// A missing or false ReadOnly leaves the connection writable; the flag is enforced
			// only by checkWritable.
			readOnly = Boolean.TRUE.equals(options.getBoolean("ReadOnly"));
			MetaDataContext metaContext = new MetaDataContext(null, configOptions);
			session = factory.createSession(new com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.ConnectionContext(),
					options, configOptions, metaContext);
			// The owner is set before connect, so the session can reach this connection while
			// connecting.
			session.setOwnerSession(this);
			session.connect();
			Integer callLimit = options.getInteger("StmtCallLimit");
			// A missing StmtCallLimit is passed as -1.
			session.checkServiceStmtCallLimit(callLimit == null ? -1 : callLimit);
			nativeMetaData = (BaseMetaData) factory.createNativeMetaData(metaContext, configOptions);
			// Loading uses the connected session, so it must come after connect.
			nativeMetaData.load(session);
			// Every field of every object in every package resolves its template and is
			// post-initialized before the map builder reads the metadata.
			for (int p = 0; p < nativeMetaData.getPackageCount(); p++) {
				MetaPackage2 pkg = nativeMetaData.getPackage(p);
				for (int o = 0; o < pkg.getObjectCount(); o++) {
					MetaObject object = pkg.getMetaObject(o);
					for (int f = 0; f < object.getFieldCount(); f++) {
						object.getField(f).resolveTemplate(session);
						object.getField(f).postInitialize(session);
					}
				}
			}
			// The builder is used in a fixed order: setup, initialize, then build.
			MetaMapBuilder builder = factory.createMetaMapBuilder();
			builder.setup(nativeMetaData, configOptions);
			builder.initialize(session);
			metaMap = builder.build(session);
			takeWarnings();
		} catch (PropertyException e) {
			throw exceptions.wrap(ErrorUtils.fromPropertyException(e).toSQLException());
		} catch (ServiceException e) {
			// The session is closed before rethrowing so a failed open does not leave it running;
			// closeSession tolerates a session that was never created.
			closeSession();
			throw exceptions.wrap(e.toSQLException());
		} catch (IllegalArgumentException | IllegalStateException e) {
			closeSession();
			// The wrapped cause decides the error: a ServiceException is converted and a
			// SQLException is rethrown; anything else becomes state 08001 with the message text,
			// or "null" when there is none.
			Throwable cause = e.getCause() instanceof ServiceException
					? ((ServiceException) e.getCause()).toSQLException() : e.getCause();
			if (cause instanceof SQLException) {
				throw exceptions.wrap((SQLException) cause);
			}
			throw exceptions.get(String.valueOf(e.getMessage()), "08001", 0);
		}
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return properties == null ? null : properties.getProperty("user");
	}

	public String getDriverVersion() {
		return connection == null ? null : connection.getDriverVersion();
	}

	public AbstractServiceSession getSession() {
		return session;
	}

	public MetaMap getMetaMap() {
		return metaMap;
	}

	@Override
	protected DatabaseMetaData getDatabaseMetaData() throws SQLException {
		// Created on first request and kept for the connection's life.
		if (databaseMetaData == null) {
			databaseMetaData = createDatabaseMetaData();
		}
		return databaseMetaData;
	}

	@Override
	protected java.sql.PreparedStatement newStatement(String sql) throws SQLException {
		return new com.welrovo.jdbc.oracleservicecloud.phoenix.jdbc.PhoenixStatement(this, sql);
	}

	/** An in-memory HSQLDB catalog holding the map's tables (no columns), where INFORMATION_SCHEMA queries run. */
	public synchronized java.sql.Connection catalog() throws SQLException {
		if (catalog == null) {
			// A random UUID gives each connection its own in-memory database, and shutdown=true
			// lets HSQLDB drop it when the connection closes.
			java.sql.Connection built = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:" + java.util.UUID.randomUUID() + ";shutdown=true", "SA", "");
			try (java.sql.Statement s = built.createStatement()) {
				java.util.Set<String> schemas = new java.util.HashSet<>();
				for (MetaTable t : metaMap.getTables()) {
					// Set.add is true only the first time a schema is seen, so each schema is
					// created once, before its first table.
					if (schemas.add(t.getSchema())) {
						s.execute("CREATE SCHEMA \"" + t.getSchema() + "\"");
					}
					s.execute("CREATE TABLE \"" + t.getSchema() + "\".\"" + t.getName() + "\" ()");
				}
			} catch (SQLException | RuntimeException e) {
				// On failure the half-built database is closed and the field stays null, so the
				// next call builds it again.
				built.close();
				throw e;
			}
			catalog = built;
		}
		return catalog;
	}

	@Override
	protected void closeSession() {
		try {
			if (catalog != null) {
				catalog.close();
			}
		} catch (SQLException e) {
			// the in-memory catalog goes anyway
		}
		// The session is closed and then released to the request pool. The field is nulled so a
		// second call does nothing to it.
		if (session != null) {
			session.close();
			factory.createRequestPool().close(session);
			session = null;
		}
	}

	private void takeWarnings() {
		if (session != null) {
			for (Exception w : session.ioContext.takeWarnings()) {
				// A ServiceException warning keeps its own SQL state; any other warning gets
				// 01000.
				addWarning(new SQLWarning(w.getMessage(), w instanceof ServiceException ? ((ServiceException) w).getSQLState() : "01000"));
			}
		}
	}

	/** The table a statement names: by schema and name, or by name in any schema. */
	public MetaTable findTable(TableRef ref) throws SQLException {
		MetaTable table = metaMap.getTable(ref.getSchema(), ref.getName());
		if (table == null) {
			// State 42S02 is the standard "table not found".
			throw exceptions.get("Table not found: " + ref, "42S02", 0);
		}
		return table;
	}

	private FieldDef column(MetaTable table, String name) throws SQLException {
		FieldDef c = table.getColumn(name);
		if (c == null) {
			// State 42S22 is the standard "column not found".
			throw exceptions.get("Column not found: " + name + " in " + table.getName(), "42S22", 0);
		}
		return c;
	}

	/**
	 * Runs a statement with its parameters: the rows of a SELECT (at most maxRows when that is
	 * above 0) or the count of changed rows.
	 */
	public synchronized Object execute(SqlStatement statement, Object[] parameters, int maxRows) throws SQLException {
		checkOpen();
		// Fewer values than placeholders is an error naming the first unset one; for example, 3
		// placeholders with 2 values gives "Parameter 3 is not set". Extra values are allowed.
		if (statement.getParameterCount() > parameters.length) {
			throw exceptions.get("Parameter " + (parameters.length + 1) + " is not set", "07001", 0);
		}
		// The table is looked up before the session starts the statement, so an unknown table
		// fails with nothing started.
		MetaTable table = findTable(statement.getTable());
		try {
			session.startStatement(parameters);
			switch (statement.getKind()) {
			case SELECT:
				return select(statement, table, parameters, maxRows);
			case INSERT:
				return insert(statement, table, parameters);
			case UPDATE:
			case DELETE:
				return updateOrDelete(statement, table, parameters);
			default:
				throw exceptions.get("Unsupported statement", "0A000", 0);
			}
		} catch (SQLException e) {
			throw exceptions.wrap(e);
		} catch (ServiceException e) {
			throw exceptions.wrap(e.toSQLException());
		} catch (IllegalArgumentException | IllegalStateException e) {
			if (e.getCause() instanceof ServiceException) {
				throw exceptions.wrap(((ServiceException) e.getCause()).toSQLException());
			}
			if (e.getCause() instanceof SQLException) {
				throw exceptions.wrap((SQLException) e.getCause());
			}
			// Argument and state errors are unwrapped the same way as in open, but the fallback
			// state is HY000.
			throw exceptions.get(String.valueOf(e.getMessage()), "HY000", 0);
		} finally {
			// Runs on success and failure alike, so warnings from a failed statement still reach
			// the connection.
			takeWarnings();
		}
	}

	private List<Object[]> select(SqlStatement statement, MetaTable table, Object[] parameters, int maxRows)
			throws SQLException {
		List<FieldDef> columns = new ArrayList<>();
		// An empty column list selects every field of the table.
		if (statement.getColumns().isEmpty()) {
			for (FieldDef c : table.getFields()) {
				columns.add(c);
			}
		} else {
			for (String name : statement.getColumns()) {
				columns.add(column(table, name));
			}
		}
		List<FieldDef> read = new ArrayList<>(columns);
		// Order columns that are not selected are appended to the read list so the sort can see
		// them. For example, SELECT A FROM T ORDER BY B reads [A, B], sorts on index 1 and returns
		// [A]. DISTINCT compares all read values, including these appended ones.
		for (SqlStatement.Order o : statement.getOrderBy()) {
			FieldDef c = column(table, o.column);
			if (!read.contains(c)) {
				read.add(c);
			}
		}
		List<Object[]> rows = readRows(table, read, statement.getWhere(), statement.isDistinct());
		if (!statement.getOrderBy().isEmpty()) {
			Comparator<Object[]> order = null;
			// The first ORDER BY item is the primary key of the sort; each later one breaks ties
			// through thenComparing, and DESC reverses only its own comparator.
			for (SqlStatement.Order o : statement.getOrderBy()) {
				int index = read.indexOf(column(table, o.column));
				Comparator<Object[]> c = (a, b) -> compareValues(a[index], b[index]);
				if (o.descending) {
					c = c.reversed();
				}
				order = order == null ? c : order.thenComparing(c);
			}
			rows.sort(order);
		}
		if (statement.isCountAll()) {
			// COUNT returns the row count after DISTINCT as a single BIGINT row and ignores
			// maxRows.
			statement.setResult(new String[] { "COUNT" }, new int[] { java.sql.Types.BIGINT });
			List<Object[]> count = new ArrayList<>();
			count.add(new Object[] { Long.valueOf(rows.size()) });
			return count;
		}
		List<Object[]> result = new ArrayList<>(rows.size());
		for (Object[] row : rows) {
			// Rows are all read and sorted in memory, and maxRows only trims the sorted list.
			if (maxRows > 0 && result.size() >= maxRows) {
				break;
			}
			Object[] r = new Object[columns.size()];
			// Copying only the first columns.size() values drops the appended order columns.
			System.arraycopy(row, 0, r, 0, r.length);
			result.add(r);
		}
		String[] names = new String[columns.size()];
		int[] types = new int[columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.get(i).getName();
			types[i] = sqlType(columns.get(i));
		}
		statement.setResult(names, types);
		return result;
	}

	/** The JDBC type of a column (25, the engine's BIGINT code, is reported as BIGINT). */
	public static int sqlType(FieldDef column) {
		int t = column.getMetaField().getHSqlType();
		return t == 25 ? java.sql.Types.BIGINT : t;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		// Nulls sort before every non-null value, and two nulls are equal.
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			// Numbers of different classes compare by value through BigDecimal; for example,
			// Integer 2 against Long 10 gives -1.
			return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		// Values of unrelated classes fall back to comparing their text.
		return a.toString().compareTo(b.toString());
	}

	/** Reads the given columns of the rows that match the condition (pushed into the query). */
	private List<Object[]> readRows(MetaTable table, List<FieldDef> columns, SqlStatement.Condition where,
			boolean distinct) throws SQLException {
		Query query = new Query(table);
		// Columns are added in list order, so getData(i) returns the value of columns.get(i).
		for (FieldDef c : columns) {
			query.addColumn(c);
		}
		if (where != null) {
			query.setFilter(filter(table, where));
		}
		RowReader reader = session.executeReader(query, 0L, false);
		List<Object[]> rows = new ArrayList<>();
		try {
			while (reader.read()) {
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = reader.getData(i);
				}
				// DISTINCT keeps the first of equal rows, checking each new row against every row
				// kept so far.
				if (!distinct || !containsRow(rows, row)) {
					rows.add(row);
				}
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	private static boolean containsRow(List<Object[]> rows, Object[] row) {
		for (Object[] r : rows) {
			// Arrays.equals compares element by element with equals, so two rows of equal values
			// match even when they are different arrays.
			if (java.util.Arrays.equals(r, row)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The position of an operator gives its comparison code as 21 plus its index; for example, ">"
	 * at index 2 becomes 23. Reordering this array changes the codes.
	 */
	private static final String[] OPERATORS = { "=", ">=", ">", "<", "<=", "<>", "LIKE" };

	/** The condition as a filter of the query; values stay parameters where they are ones. */
	private FilterExpression filter(MetaTable table, SqlStatement.Condition c) throws SQLException {
		switch (c.op) {
		case "AND":
			// AND and OR take exactly their first two children.
			return new AndFilter(filter(table, c.children.get(0)), filter(table, c.children.get(1)));
		case "OR":
			return new OrFilter(filter(table, c.children.get(0)), filter(table, c.children.get(1)));
		case "NOT":
			return new NotFilter(filter(table, c.children.get(0)));
		case "ISNULL":
			return new IsNullFilter(new ColumnExpression(column(table, c.column)));
		case "ISNOTNULL":
			return new IsNotNullFilter(new ColumnExpression(column(table, c.column)));
		case "IN": {
			// Literals and parameter indexes are passed side by side, one pair per listed value.
			Object[] values = new Object[c.values.size()];
			int[] params = new int[values.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = c.values.get(i).literal;
				params[i] = c.values.get(i).parameterIndex;
			}
			return new InFilter(new ColumnExpression(column(table, c.column)), values, params);
		}
		default:
			for (int i = 0; i < OPERATORS.length; i++) {
				if (OPERATORS[i].equals(c.op)) {
					// A comparison uses only the first value of the condition.
					SqlStatement.Value v = c.values.get(0);
					return new ComparisonFilter(new ColumnExpression(column(table, c.column)), 21 + i, v.literal,
							v.parameterIndex, 0);
				}
			}
			throw exceptions.get("Unsupported operator " + c.op, "42000", 0);
		}
	}

	private void checkWritable() throws SQLException {
		if (isReadOnly()) {
			// State 25006 is the standard "read-only transaction".
			throw exceptions.get("The connection is read-only (ReadOnly=true)", "25006", 0);
		}
	}

	private Object converted(FieldDef column, Object value) throws SQLException {
		// Values are converted to the column's engine type by the session before they go into a
		// change request.
		return session.convertValue(value, column.getMetaField().getHSqlType());
	}

	private int insert(SqlStatement statement, MetaTable table, Object[] parameters) throws SQLException {
		checkWritable();
		FieldDef[] columns = new FieldDef[statement.getColumns().size()];
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Column names and values are paired by position, and one row is inserted per
			// statement.
			columns[i] = column(table, statement.getColumns().get(i));
			row[i] = converted(columns[i], statement.getValues().get(i).resolve(parameters));
		}
		ChangeRequest request = new ChangeRequest(ChangeRequest.INSERT, table, columns, new Object[][] { row },
				new int[] { -1 });
		return session.changeRows(request);
	}

	private FieldDef keyColumn(MetaTable table) throws SQLException {
		FieldDef[] keys = table.getPrimaryKeyColumns();
		// Only the first primary key column is used; a table without primary keys falls back to a
		// column named ID, and without that it is an error.
		if (keys.length > 0) {
			return keys[0];
		}
		FieldDef id = table.getColumn("ID");
		if (id == null) {
			throw exceptions.get("Table " + table.getName() + " has no key column", "42000", 0);
		}
		return id;
	}

	private int updateOrDelete(SqlStatement statement, MetaTable table, Object[] parameters) throws SQLException {
		checkWritable();
		FieldDef key = keyColumn(table);
		List<FieldDef> keyOnly = new ArrayList<>();
		keyOnly.add(key);
		// The matching keys are read first, with DISTINCT, so each row is changed once; no match
		// returns 0 without sending a request.
		List<Object[]> matches = readRows(table, keyOnly, statement.getWhere(), true);
		if (matches.isEmpty()) {
			return 0;
		}
		boolean delete = statement.getKind() == SqlStatement.Kind.DELETE;
		int setCount = delete ? 0 : statement.getColumns().size();
		// The SET columns come first and the key is last. For example, UPDATE T SET A=?, B=?
		// matching two rows gives columns [A, B, key], rows [[a, b, k1], [a, b, k2]] and the
		// position array {2}. A DELETE has no SET columns, so it sends only [key].
		FieldDef[] columns = new FieldDef[setCount + 1];
		Object[] setValues = new Object[setCount];
		for (int i = 0; i < setCount; i++) {
			columns[i] = column(table, statement.getColumns().get(i));
			// SET values are converted once and copied into every row.
			setValues[i] = converted(columns[i], statement.getValues().get(i).resolve(parameters));
		}
		columns[setCount] = key;
		Object[][] rows = new Object[matches.size()][];
		for (int r = 0; r < rows.length; r++) {
			Object[] row = new Object[setCount + 1];
			System.arraycopy(setValues, 0, row, 0, setCount);
			row[setCount] = converted(key, matches.get(r)[0]);
			rows[r] = row;
		}
		ChangeRequest request = new ChangeRequest(delete ? ChangeRequest.DELETE : ChangeRequest.UPDATE, table, columns,
				rows, new int[] { setCount });
		return session.changeRows(request);
	}
}
