/*
 * Keeps an in-memory copy of a remote service for each connection and keeps the two in step. open
 * fills the templates, connects the session, loads the metadata and creates one engine table per
 * service table, then returns a proxy Connection. That proxy wraps each statement it creates, so
 * that prepare, and through it load, refreshes the named tables just before they run. Row triggers
 * call writeThrough, which sends each engine change to the session unless the loading flag shows
 * the change comes from load itself. close nulls the engine, and the proxy and prepare check for
 * that.
 */
package com.welrovo.jdbc.eloqua.phoenix.api;

import com.welrovo.jdbc.eloqua.phoenix.api.io.ChangeSet;
import com.welrovo.jdbc.eloqua.phoenix.api.io.IOHandler;
import com.welrovo.jdbc.eloqua.phoenix.api.io.RowError;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaDataInfo;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.query.ConditionExpression;
import com.welrovo.jdbc.eloqua.phoenix.api.query.FilterParser;
import com.welrovo.jdbc.eloqua.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.eloqua.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.eloqua.phoenix.api.type.Timestamps;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ColumnMetadata;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertyException;
import com.welrovo.jdbc.eloqua.portal.impl.props.PropertySet;
import org.hsqldb.Trigger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection of a driver. Opening it checks the connection properties against the driver's
 * templates, opens the session with the service, reads the service's tables and creates them in
 * an in-memory SQL engine (HSQLDB). The JDBC connection runs its SQL there: before a statement
 * runs, the tables it names are read from the service (the WHERE of a statement on one table is
 * handed to the service where the adapter can evaluate it), and the rows the engine inserts,
 * updates or deletes are written to the service by row triggers.
 */
public abstract class BaseConnection {
	/**
	 * A single JVM-wide counter feeds both the database ids and the trigger name suffixes, so each
	 * value is used once per process.
	 */
	private static final AtomicInteger DATABASES = new AtomicInteger();

	private PhoenixDriver driver;
	private Session session;
	private NativeMetaData metaData;
	private Connection engine;
	private Connection proxy;
	private String databaseId;
	private String url;
	/**
	 * True while load fills a table, so the trigger calls that its DELETE and INSERTs cause are
	 * not sent back to the service.
	 */
	private boolean loading;
	private java.sql.SQLWarning warnings;

	public abstract String getProductName() throws DriverException;

	public abstract String getVendorName() throws DriverException;

	public abstract String getColumnTypeName(int jdbcType);

	public Session getSession() {
		return session;
	}

	public NativeMetaData getNativeMetaData() {
		return metaData;
	}

	/** Opens the connection; the JDBC connection it returns runs the SQL. */
	public Connection open(PhoenixDriver driver, String url, Properties info) throws SQLException {
		this.driver = driver;
		this.url = url;
		PropertySet sessionProps = new PropertySet(driver.getSessionTemplate().getTemplate());
		PropertySet configProps = new PropertySet(driver.getConfigTemplate().getTemplate());
		IOHandler io = new IOHandler();
		try {
			for (String key : info.stringPropertyNames()) {
				Object value = info.getProperty(key);
				// A key goes to the session template first and only reaches the config template if
				// the session template does not take it; a key neither takes becomes a warning,
				// not an error.
				if (!sessionProps.set(key, value) && !configProps.set(key, value)) {
					io.addWarning("Unknown connection property ignored: " + key);
				}
			}
			sessionProps.normalize(null);
			configProps.normalize(null);
		} catch (PropertyException e) {
			throw new SQLException("[" + driver.getName() + "]" + e.getMessage(), "08001", 0, e);
		} catch (DriverException e) {
			throw e.toSQLException();
		}
		// The session must be connected before the metadata loads, and the engine needs the loaded
		// schema name and tables.
		AdapterFactory factory = driver.getFactory();
		MetaDataInfo info2 = MetaDataInfo.forAdapter(driver.getName());
		try {
			session = factory.createSession(io, sessionProps, configProps, info2);
			session.setAuthenticationModel(driver.getSessionTemplate().getAuthenticationModel(sessionProps.getString("AuthenticationMethod")));
			session.connect();
			metaData = factory.createNativeMetaData(info2, configProps);
			metaData.load(session);
			engine = createEngine(factory);
			for (MetaObject table : metaData.getTables()) {
				create(table);
			}
			engine.setReadOnly(sessionProps.getBoolean("ReadOnly"));
		} catch (DriverException e) {
			close();
			// Each failure closes whatever was opened so far; a driver error with no state, or
			// with the general HY000, is reported as 08001, a failed connection.
			throw new SQLException(e.getMessage(), e.getSqlState() == null || e.getSqlState().equals("HY000") ? "08001" : e.getSqlState(), e.getErrorCode(), e);
		} catch (SQLException e) {
			close();
			throw e;
		} catch (RuntimeException e) {
			close();
			throw new SQLException("[" + driver.getName() + "]" + e, "08001", 0, e);
		}
		warnings = io.takeWarnings();
		// Callers get this proxy, never the engine connection itself, so every statement they
		// create passes through the handlers below.
		proxy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, new ConnectionHandler());
		return proxy;
	}

	private Connection createEngine(AdapterFactory factory) throws SQLException {
		// A name for each connection, such as DB1, keeps two connections of the same driver from
		// sharing one in-memory database.
		databaseId = "DB" + DATABASES.incrementAndGet();
		Properties props = new Properties();
		props.setProperty("user", "SA");
		props.setProperty("password", "");
		factory.setDriverProperties(props);
		Connection c = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:" + driver.getName() + '_' + databaseId + ";shutdown=true", props);
		try (Statement s = c.createStatement()) {
			s.execute("CREATE SCHEMA " + quote(metaData.getSchemaName()));
			s.execute("SET SCHEMA " + quote(metaData.getSchemaName()));
		}
		EngineTrigger.register(databaseId, this);
		return c;
	}

	static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	private String qualified(MetaObject table) {
		// Table names are upper-cased inside the quotes, which matches how HSQLDB folds unquoted
		// names in the user's SQL.
		return quote(metaData.getSchemaName()) + '.' + quote(table.getName().toUpperCase());
	}

	private String columnType(MetaColumn c) {
		String type = getColumnTypeName(c.getSqlType());
		switch (c.getSqlType()) {
		case Types.VARCHAR:
			return type + '(' + Math.max(1, c.getSize()) + ')';
		case Types.DECIMAL:
			return type + "(38," + c.getDataType().getMaxScale() + ')';
		default:
			return type;
		}
	}

	/** Creates the table in the engine with its write triggers. */
	private void create(MetaObject table) throws SQLException {
		List<String> defs = new ArrayList<>();
		for (MetaColumn c : table.getColumns()) {
			// Columns are created in getColumns order, and load inserts by position in the
			// handle's field order, so the two orders must agree.
			defs.add(quote(c.getName().toUpperCase()) + ' ' + columnType(c));
		}
		String name = qualified(table);
		// Drawn from the same counter so trigger names stay unique across tables: the first table
		// of DB1 gets DB1_T_I2, DB1_T_U2 and DB1_T_D2.
		int n = DATABASES.incrementAndGet();
		try (Statement s = engine.createStatement()) {
			s.execute("CREATE TABLE " + name + " (" + String.join(", ", defs) + ")");
			String trigger = EngineTrigger.class.getName();
			// BEFORE row triggers run ahead of each row change the engine makes to this table.
			s.execute("CREATE TRIGGER " + quote(metaData.getSchemaName()) + '.' + quote(databaseId + "_T_I" + n) + " BEFORE INSERT ON " + name + " FOR EACH ROW CALL \"" + trigger + '"');
			s.execute("CREATE TRIGGER " + quote(metaData.getSchemaName()) + '.' + quote(databaseId + "_T_U" + n) + " BEFORE UPDATE ON " + name + " FOR EACH ROW CALL \"" + trigger + '"');
			s.execute("CREATE TRIGGER " + quote(metaData.getSchemaName()) + '.' + quote(databaseId + "_T_D" + n) + " BEFORE DELETE ON " + name + " FOR EACH ROW CALL \"" + trigger + '"');
		}
	}

	/** Reads the tables a statement names; a statement on one table hands its WHERE to the service. */
	void prepare(String sql, Map<Integer, Object> params) throws SQLException {
		if (engine == null) {
			throw new SQLException("[" + driver.getName() + "]The connection is closed.", "08003");
		}
		List<String> tokens = FilterParser.tokenize(sql);
		if (tokens.isEmpty()) {
			return;
		}
		String first = tokens.get(0).toUpperCase();
		Set<MetaObject> tables = new LinkedHashSet<>();
		// where is the first WHERE outside parentheses and marksBefore the number of ? marks ahead
		// of it: in UPDATE T SET A=? WHERE B=?, marksBefore is 1, so the WHERE's mark is parameter
		// 2.
		int where = -1, marks = 0, marksBefore = 0, depth = 0;
		MetaObject target = null;
		for (int i = 0; i < tokens.size(); i++) {
			String t = tokens.get(i);
			if (t.equals("(")) {
				depth++;
			} else if (t.equals(")")) {
				depth--;
			} else if (t.equals("?")) {
				marks++;
			} else if (t.equalsIgnoreCase("WHERE") && depth == 0 && where < 0) {
				where = i;
				marksBefore = marks;
			} else {
				// A quoted token loses its quotes, and any other keeps only its last dotted part,
				// so S.ACCOUNT looks up ACCOUNT; string literals are excluded below.
				String name = t.startsWith("\"") ? t.substring(1, t.length() - 1) : t.substring(t.lastIndexOf('.') + 1);
				MetaObject table = metaData.findTable(name);
				if (table != null && !t.startsWith("'")) {
					// The table after INSERT INTO is kept apart as target, and the removal below
					// leaves it unread even when the statement also selects from it.
					if (first.equals("INSERT") && i > 0 && tokens.get(i - 1).equalsIgnoreCase("INTO")) {
						target = table;
					} else {
						tables.add(table);
					}
				}
			}
		}
		// Tokens are scanned first, but only these statement kinds read anything; DDL, SET and
		// other statements run on the engine as they are.
		if (!first.equals("SELECT") && !first.equals("UPDATE") && !first.equals("DELETE") && !first.equals("INSERT")
				&& !first.equals("WITH") && !first.equals("MERGE")) {
			return;
		}
		tables.remove(target);
		try {
			for (MetaObject table : tables) {
				ConditionExpression filter = null;
				// A WHERE is handed on only when parameters are at hand (batches pass none), there
				// is one table and no INSERT target, and the WHERE is at the top level.
				if (params != null && tables.size() == 1 && target == null && where > 0) {
					filter = FilterParser.parse(tokens, where, marksBefore, new TableHandle(table), params);
				}
				load(table, filter);
			}
		} catch (DriverException e) {
			throw e.toSQLException();
		}
	}

	/** Replaces the rows of the table in the engine by the rows the service returns. */
	private void load(MetaObject table, ConditionExpression filter) throws SQLException {
		TableHandle handle = new TableHandle(table);
		ColumnHandle[] columns = handle.getFields();
		SelectQuery query = new SelectQuery(handle, columns, null, null);
		// The filter is used only when the session can evaluate all of it; otherwise every row is
		// read. The engine still runs the full statement, so a filter only narrows what is read.
		if (filter != null && session.canPushFullWhereFilter(query, filter)) {
			query = new SelectQuery(handle, columns, filter, null);
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		boolean autoCommit = engine.getAutoCommit();
		// Set before the DELETE so that neither it nor the INSERTs reach the service through the
		// triggers.
		loading = true;
		try (Statement s = engine.createStatement();
				PreparedStatement insert = engine.prepareStatement("INSERT INTO " + qualified(table) + " VALUES (" + marks + ")")) {
			// The old rows are removed first, so the table holds exactly the rows of this read.
			s.execute("DELETE FROM " + qualified(table));
			RowReader reader = session.executeReader(query, 0, true);
			try {
				while (reader.read()) {
					for (int i = 0; i < columns.length; i++) {
						insert.setObject(i + 1, toEngine(reader.getData(i)));
					}
					insert.executeUpdate();
				}
			} finally {
				reader.close();
			}
			if (!autoCommit) {
				// Without auto-commit the refreshed rows are committed here, together with any
				// other uncommitted engine changes of this connection.
				engine.commit();
			}
		} finally {
			loading = false;
		}
	}

	private static Object toEngine(Object v) {
		return v instanceof TimestampValue ? ((TimestampValue) v).toTimestamp() : v;
	}

	private static Object fromEngine(Object v) {
		// Timestamp is tested before java.util.Date because it extends Date; other Date values,
		// such as java.sql.Date, go by their milliseconds.
		if (v instanceof Timestamp) {
			return Timestamps.fromTimestamp((Timestamp) v);
		}
		if (v instanceof java.util.Date) {
			return Timestamps.fromMillis(((java.util.Date) v).getTime());
		}
		return v;
	}

	/** Writes a row the engine inserts, updates or deletes to the service (called by the trigger). */
	void writeThrough(int type, String tableName, Object[] oldRow, Object[] newRow) throws SQLException {
		if (loading) {
			return;
		}
		// A table the metadata does not know is not written anywhere, and the engine change still
		// happens.
		MetaObject table = metaData.findTable(tableName);
		if (table == null) {
			return;
		}
		TableHandle handle = new TableHandle(table);
		ColumnHandle[] columns = handle.getFields();
		int key = 0;
		// The key is the first column whose index type is 0, or column 0 when no column has that
		// type.
		for (int i = 0; i < columns.length; i++) {
			MetaColumn c = columns[i].getMetadata();
			if (c instanceof ColumnMetadata && ((ColumnMetadata) c).getIndexType() == 0) {
				key = i;
				break;
			}
		}
		// Only the INSERT and DELETE row types are tested, and anything else is sent as an update.
		int operation = type == Trigger.INSERT_BEFORE_ROW ? ChangeSet.INSERT : type == Trigger.DELETE_BEFORE_ROW ? ChangeSet.DELETE : ChangeSet.UPDATE;
		// A delete sends the old row; an insert or an update sends the new row.
		Object[] source = operation == ChangeSet.DELETE ? oldRow : newRow;
		Object[] row = new Object[columns.length];
		for (int i = 0; i < row.length; i++) {
			row[i] = fromEngine(source[i]);
		}
		ChangeSet changes = new ChangeSet(this, handle, columns, new int[] {key}, operation, new Object[][] {row});
		try {
			session.changeRows(changes);
		} catch (DriverException e) {
			throw e.toSQLException();
		}
		if (!changes.getErrors().isEmpty()) {
			RowError e = changes.getErrors().get(0);
			// Only the first row error becomes the SQLException thrown.
			throw new SQLException(e.getMessage(), e.getSqlState(), e.getErrorCode());
		}
		if (operation == ChangeSet.INSERT && row[key] != null) {
			// After an insert, the key as it stands after changeRows is copied into the engine's
			// row and converted for BIGINT or INTEGER columns, so the text 1001 becomes Long 1001.
			newRow[key] = columns[key].getMetadata().getSqlType() == Types.BIGINT ? Long.valueOf(row[key].toString())
					: columns[key].getMetadata().getSqlType() == Types.INTEGER ? Integer.valueOf(row[key].toString()) : row[key];
		}
	}

	public String getURL() {
		return url;
	}

	public void close() throws SQLException {
		// The session is disconnected first; the finally shuts the engine down even if that fails,
		// and setting engine to null is what marks the connection closed.
		try {
			if (session != null) {
				session.disconnect();
				session = null;
			}
		} finally {
			if (databaseId != null) {
				EngineTrigger.unregister(databaseId);
			}
			if (engine != null) {
				try (Statement s = engine.createStatement()) {
					s.execute("SHUTDOWN");
				} finally {
					engine.close();
					engine = null;
				}
			}
		}
	}

	private static Object call(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** The JDBC connection: the engine's, with the statements wrapped and the driver's metadata. */
	private final class ConnectionHandler implements InvocationHandler {
		@Override
		public Object invoke(Object p, Method m, Object[] args) throws Throwable {
			switch (m.getName()) {
			case "close":
				if (engine != null) {
					BaseConnection.this.close();
				}
				return null;
			case "isClosed":
				return engine == null;
			case "unwrap":
				return ((Class<?>) args[0]).isInstance(p) ? p : engine.unwrap((Class<?>) args[0]);
			case "isWrapperFor":
				return ((Class<?>) args[0]).isInstance(p) || engine.isWrapperFor((Class<?>) args[0]);
			case "toString":
				return driver.getName() + " connection " + url;
			// The warnings from open are returned until cleared; without them the call falls
			// through to the engine.
			case "getWarnings":
				if (warnings != null) {
					return warnings;
				}
				break;
			case "clearWarnings":
				// Clears the warnings from open, then falls through so the engine clears its own
				// as well.
				warnings = null;
				break;
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == args[0];
			default:
			}
			if (engine == null) {
				throw new SQLException("[" + driver.getName() + "]The connection is closed.", "08003");
			}
			Object result = call(engine, m, args);
			if (m.getName().equals("getMetaData")) {
				// Wrapped so that product, version, driver and URL describe this driver; every
				// other call goes to the engine's metadata.
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DatabaseMetaData.class}, new MetaDataHandler((DatabaseMetaData) result));
			}
			if (result instanceof Statement) {
				// Only the prepare methods carry SQL to remember; createStatement gives null, and
				// each of its executes brings its own SQL.
				String sql = m.getName().startsWith("prepare") ? (String) args[0] : null;
				// The proxy implements the most specific of the three statement interfaces that
				// the engine statement has.
				Class<?> type = result instanceof java.sql.CallableStatement ? java.sql.CallableStatement.class
						: result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, new StatementHandler((Statement) result, sql));
			}
			return result;
		}
	}

	private final class MetaDataHandler implements InvocationHandler {
		private final DatabaseMetaData target;

		MetaDataHandler(DatabaseMetaData target) {
			this.target = target;
		}

		@Override
		public Object invoke(Object p, Method m, Object[] args) throws Throwable {
			switch (m.getName()) {
			case "getDatabaseProductName":
				return getProductName();
			case "getDatabaseProductVersion":
				return session.getVersion();
			case "getDriverName":
				return driver.getDriverFullName();
			case "getDriverVersion":
				return driver.getMajorVersion() + "." + driver.getMinorVersion();
			case "getURL":
				return url;
			case "getConnection":
				return proxy;
			default:
				return call(target, m, args);
			}
		}
	}

	/** A statement of the engine that reads the tables a statement names before running it. */
	private final class StatementHandler implements InvocationHandler {
		private final Statement target;
		private final String preparedSql;
		/**
		 * The parameter values of a prepared statement by index, kept for filters handed to the
		 * service.
		 */
		private final Map<Integer, Object> params = new HashMap<>();
		private final List<String> batch = new ArrayList<>();

		StatementHandler(Statement target, String preparedSql) {
			this.target = target;
			this.preparedSql = preparedSql;
		}

		@Override
		public Object invoke(Object p, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (name.equals("getConnection")) {
				return proxy;
			}
			// Requiring two or more arguments with an int first picks out parameter setters and
			// leaves out one-argument calls such as setFetchSize; setNull records null.
			if (preparedSql != null && name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
				params.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
			} else if (name.equals("clearParameters")) {
				params.clear();
			} else if (name.equals("clearBatch")) {
				batch.clear();
			} else if (name.equals("addBatch")) {
				if (args != null && args.length > 0 && args[0] instanceof String) {
					batch.add((String) args[0]);
				}
			} else if (name.startsWith("execute") && name.endsWith("Batch")) {
				// Batched SQL is read without filters, then the handler's copy of the batch is
				// cleared; the engine statement still runs its own batch below.
				for (String sql : batch) {
					prepare(sql, null);
				}
				batch.clear();
				if (preparedSql != null) {
					prepare(preparedSql, null);
				}
			} else if (name.startsWith("execute")) {
				if (args != null && args.length > 0 && args[0] instanceof String) {
					// Plain SQL passes an empty map, so a WHERE without marks can still be handed
					// to the service.
					prepare((String) args[0], Collections.emptyMap());
				} else if (preparedSql != null && !name.equals("addBatch")) {
					prepare(preparedSql, params);
				}
			}
			return call(target, m, args);
		}
	}
}
