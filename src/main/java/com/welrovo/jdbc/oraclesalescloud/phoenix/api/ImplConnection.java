/*
 * open builds the service Connection, reads metadata, opens the REST session and an in-memory
 * HSQLDB database with one table per service table, and returns a java.sql.Connection proxy backed
 * by invoke. invoke forwards most calls to the engine but wraps the statements it returns in
 * StatementHandler, which records prepared parameters and batches and sends every execute through
 * run. run refills the engine tables a statement reads, runs it on the engine, and turns changes
 * to the written table into POST, PATCH or DELETE requests. engine, schema, tables and session are
 * set during open and used by every later call.
 */
package com.welrovo.jdbc.oraclesalescloud.phoenix.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.OperationType;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.core.RestUtils;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.Connection;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.ColumnReference;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.MetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PMetaPackage;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.PObjMetaObject;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.TableReference;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Condition;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.OrderBy;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.query.StatementParser;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.Column;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.Table;
import com.welrovo.jdbc.oraclesalescloud.phoenix.api.zephyr.UriExpression;
import com.welrovo.jdbc.oraclesalescloud.portal.impl.props.ConnectionProperties;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A JDBC connection of a phoenix driver. SQL runs on an in-memory SQL engine (HSQLDB) that holds
 * one table per service table (built from the service's metadata, in a schema named after the
 * driver). Before a statement runs, each service table it names is read from the service, with the
 * WHERE conditions and ORDER BY columns of a one-table statement handed to the adapter, which
 * turns them into the request's parameters; the engine then applies the statement exactly. INSERT,
 * UPDATE and DELETE run on the engine's copy and the rows they add, change or remove are sent to
 * the service (POST, PATCH, DELETE on the record's path).
 */
public abstract class ImplConnection implements InvocationHandler {
	/**
	 * Numbers each engine so every connection gets its own in-memory database: the second
	 * connection of a product named Foo opens jdbc:hsqldb:mem:foo2.
	 */
	private static final AtomicInteger ENGINES = new AtomicInteger();

	private AdapterFactory factory;
	private Connection service;
	private RestSession session;
	private java.sql.Connection engine;
	private java.sql.Connection proxy;
	private String schema;
	/**
	 * From UppercaseIdentifiers; name applies it to schema, table and column names, so the
	 * engine's identifiers and the keys of tables agree.
	 */
	private boolean upperCase;
	/** Service tables by engine name. */
	private final Map<String, Table> tables = new LinkedHashMap<>();

	public abstract String getProductName();

	public abstract String getMessageText(int messageCode);

	/** Connects to the service with the given properties and returns the JDBC connection. */
	public java.sql.Connection open(PhoenixDriver driver, Properties info) throws SQLException {
		// Order matters: the metadata must be read through initialize before the session is
		// created and before its packages become engine tables, and the engine properties pass
		// through the factory before connect.
		try {
			factory = driver.getFactory();
			ConnectionProperties props = new ConnectionProperties(info, driver.getConfigTemplate().getTemplate(),
					driver.getSessionTemplate().getTemplate());
			service = new Connection(factory, props);
			MetaData metaData = new MetaData();
			NativeMetaData nativeMetaData = factory.createNativeMetaData(metaData, props);
			nativeMetaData.initialize(service);
			session = (RestSession) factory.createSession(service, props, props, metaData);
			upperCase = props.getBoolean("UppercaseIdentifiers");
			Properties engineProps = new Properties();
			engineProps.setProperty("user", "SA");
			engineProps.setProperty("password", "");
			factory.setDriverProperties(engineProps);
			engine = new org.hsqldb.jdbc.JDBCDriver().connect(
					"jdbc:hsqldb:mem:" + getProductName().toLowerCase() + ENGINES.incrementAndGet(), engineProps);
			for (PMetaPackage p : metaData.getPackages()) {
				createTables(p);
			}
		} catch (IllegalArgumentException e) {
			// close checks each resource for null, so it releases only what was opened before the
			// failure; an IllegalArgumentException is reported with SQLState HY024.
			close();
			throw new SQLException(e.getMessage(), "HY024", e);
		} catch (PhoenixException e) {
			close();
			throw e.toSQLException();
		}
		// Made only after setup succeeded; every call on the returned connection arrives at invoke
		// with this proxy as p.
		proxy = (java.sql.Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { java.sql.Connection.class }, this);
		return proxy;
	}

	private String name(String s) {
		return upperCase ? s.toUpperCase() : s;
	}

	private static String quote(String s) {
		return '"' + s.replace("\"", "\"\"") + '"';
	}

	private void createTables(PMetaPackage p) throws SQLException {
		schema = name(p.getName());
		try (Statement st = engine.createStatement()) {
			st.execute("CREATE SCHEMA " + quote(schema) + " AUTHORIZATION DBA");
			st.execute("SET SCHEMA " + quote(schema));
			for (PObjMetaObject o : p.getMetaObjects()) {
				Table t = (Table) o;
				StringBuilder sb = new StringBuilder("CREATE TABLE ").append(quote(name(t.getName()))).append(" (");
				String sep = "";
				// Columns are created in the Table's column order; load inserts by position and
				// rows reads by position, so row[i] lines up with getColumns().get(i).
				for (Column c : t.getColumns()) {
					sb.append(sep).append(quote(name(c.getName()))).append(' ').append(c.getDataType().getDeclaration());
					sep = ", ";
				}
				st.execute(sb.append(')').toString());
				tables.put(name(t.getName()), t);
			}
		}
	}

	private void close() {
		// SHUTDOWN drops the in-memory database before the connection closes; an SQLException is
		// swallowed so the session and the service connection are still closed.
		try {
			if (engine != null && !engine.isClosed()) {
				try (Statement st = engine.createStatement()) {
					st.execute("SHUTDOWN");
				}
				engine.close();
			}
		} catch (SQLException e) {
			// the engine is gone either way
		}
		if (session != null) {
			session.close();
		}
		if (service != null) {
			service.close();
		}
	}

	@Override
	public Object invoke(Object p, Method method, Object[] args) throws Throwable {
		switch (method.getName()) {
		case "close":
			close();
			return null;
		case "isClosed":
			return engine.isClosed();
		case "unwrap":
			// A type the proxy implements, such as java.sql.Connection, returns the proxy; any
			// other type is unwrapped from the engine, giving the HSQLDB object itself.
			return ((Class<?>) args[0]).isInstance(p) ? p : engine.unwrap((Class<?>) args[0]);
		case "isWrapperFor":
			return ((Class<?>) args[0]).isInstance(p) || engine.isWrapperFor((Class<?>) args[0]);
		case "equals":
			return p == args[0];
		case "hashCode":
			return System.identityHashCode(p);
		case "toString":
			return getProductName() + " connection";
		default:
			break;
		}
		// Everything else runs on the engine. Statements it returns are wrapped so their execute
		// calls go through run; for a PreparedStatement, args[0] is the SQL text kept for later,
		// and a CallableStatement is wrapped as PreparedStatement only.
		Object result = call(engine, method, args);
		if (result instanceof PreparedStatement) {
			return wrap(result, (String) args[0], PreparedStatement.class);
		}
		if (result instanceof Statement) {
			return wrap(result, null, Statement.class);
		}
		return result;
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private Object wrap(Object statement, String sql, Class<?> type) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
				new StatementHandler((Statement) statement, sql));
	}

	/** Keeps a prepared statement's parameter values and syncs the service tables before it runs. */
	private final class StatementHandler implements InvocationHandler {
		private final Statement target;
		private final String sql;
		private Object[] parameters = new Object[0];
		/**
		 * Each entry is {sql, parameters}; parameters null means a plain SQL string added with
		 * addBatch(String).
		 */
		private final List<Object[]> batch = new ArrayList<>();

		StatementHandler(Statement target, String sql) {
			this.target = target;
			this.sql = sql;
		}

		@Override
		public Object invoke(Object p, Method method, Object[] args) throws Throwable {
			String m = method.getName();
			if (m.equals("getConnection")) {
				return proxy;
			}
			if (m.startsWith("set") && args != null && args.length >= 2 && method.getParameterTypes()[0] == int.class
					&& sql != null) {
				// Any setter whose first argument is an int index records args[1]: setString(3,
				// "x") on an empty array gives {null, null, "x"}. The call still reaches the
				// engine statement below.
				int index = (Integer) args[0];
				if (index > parameters.length) {
					parameters = Arrays.copyOf(parameters, index);
				}
				parameters[index - 1] = m.equals("setNull") ? null : args[1];
			} else if (m.equals("clearParameters")) {
				parameters = new Object[0];
			}
			if (m.equals("addBatch")) {
				// addBatch(String) keeps the text; the no-argument form keeps a clone of the
				// current parameters so later setters don't change it. Nothing is added to the
				// engine's batch; runBatch replays the entries.
				boolean plain = args != null && args.length > 0;
				batch.add(new Object[] { plain ? args[0] : sql, plain ? null : parameters.clone() });
				return null;
			}
			if (m.equals("clearBatch")) {
				batch.clear();
			}
			if (m.equals("executeBatch") || m.equals("executeLargeBatch")) {
				return runBatch(m.equals("executeLargeBatch"));
			}
			boolean runs = m.equals("execute") || m.equals("executeQuery") || m.equals("executeUpdate")
					|| m.equals("executeLargeUpdate");
			if (!runs) {
				return call(target, method, args);
			}
			// execute(String) and its kin use their own text and no parameters; the no-argument
			// forms of a prepared statement use its SQL and recorded values.
			String text = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : sql;
			Object[] values = args != null && args.length > 0 ? new Object[0] : parameters;
			return run(text, values, () -> call(target, method, args));
		}

		private Object runBatch(boolean large) throws Throwable {
			// Each entry goes through run on its own, so each is synced and written back before
			// the next; the finally clears the batch even when an entry fails, after earlier
			// entries have already reached the service.
			long[] counts = new long[batch.size()];
			try {
				for (int i = 0; i < counts.length; i++) {
					final String text = (String) batch.get(i)[0];
					final Object[] values = (Object[]) batch.get(i)[1];
					counts[i] = ((Number) run(text, values == null ? new Object[0] : values, () -> {
						if (values == null) {
							return target.executeUpdate(text);
						}
						PreparedStatement ps = (PreparedStatement) target;
						for (int j = 0; j < values.length; j++) {
							ps.setObject(j + 1, values[j]);
						}
						return ps.executeUpdate();
					})).longValue();
				}
			} finally {
				batch.clear();
			}
			if (large) {
				return counts;
			}
			int[] result = new int[counts.length];
			for (int i = 0; i < counts.length; i++) {
				result[i] = (int) counts[i];
			}
			return result;
		}
	}

	private interface Action {
		Object run() throws Throwable;
	}

	/** Runs a statement on the engine after reading the service tables it names. */
	Object run(String sql, Object[] parameters, Action onEngine) throws Throwable {
		// The parser supplies tokens and the statement kind; for INSERT and DELETE the target is
		// the name after INTO or FROM, for UPDATE the name at token 1, and end[0] receives the
		// index just past it.
		StatementParser parser = new StatementParser(sql, parameters);
		List<StatementParser.Token> tokens = parser.getTokens();
		String kind = parser.getKind();
		int[] end = new int[1];
		String target = null;
		int afterTarget = -1;
		if (kind.equals("INSERT") || kind.equals("DELETE")) {
			int at = parser.find(1, kind.equals("INSERT") ? "INTO" : "FROM");
			target = parser.nameAt(at + 1, end);
			afterTarget = end[0];
		} else if (kind.equals("UPDATE")) {
			target = parser.nameAt(1, end);
			afterTarget = end[0];
		}
		Table written = target == null ? null : tables.get(target);
		try {
			// a table named more than once is read whole, as no one WHERE clause covers all its uses
			Map<Table, Integer> named = new LinkedHashMap<>();
			Map<Table, int[]> at = new HashMap<>();
			// Each service table read but not written is counted and its last position kept; after
			// a name the loop skips to end[0], so the parts of a multi-token name are not looked
			// up again.
			for (int i = 0; i < tokens.size(); i++) {
				String n = parser.nameAt(i, end);
				Table t = n == null ? null : tables.get(n);
				if (t != null && t != written) {
					named.merge(t, 1, Integer::sum);
					at.put(t, new int[] { i, end[0] });
				}
				if (n != null) {
					i = end[0] - 1;
				}
			}
			for (Map.Entry<Table, Integer> e : named.entrySet()) {
				int[] pos = at.get(e.getKey());
				// Only a SELECT that names the table once gets its WHERE and ORDER BY pushed down;
				// any other case reads the whole table (query null).
				boolean one = kind.equals("SELECT") && e.getValue() == 1;
				load(e.getKey(), one ? pushdown(parser, pos[0], pos[1], e.getKey()) : null);
			}
			if (written == null) {
				return onEngine.run();
			}
			if (kind.equals("INSERT")) {
				// The engine table is emptied so that after the INSERT it holds exactly the
				// inserted rows; each of them is posted, then the table is emptied again.
				clear(written);
				Object count = onEngine.run();
				for (Object[] row : rows(written)) {
					post(written, row);
				}
				clear(written);
				return count;
			}
			// UPDATE and DELETE first load the target rows matching the statement's own WHERE,
			// with afterTarget - 1 as the name's position.
			load(written, pushdown(parser, target == null ? -1 : afterTarget - 1, afterTarget, written));
			Column key = written.getPathKeyColumn();
			if (key == null) {
				throw new SQLException(written.getName() + " has no key column to write by", "HY000");
			}
			int k = written.getColumns().indexOf(key);
			// Snapshot by key before the statement runs; rows with a null key are left out, and a
			// repeated key keeps the last row.
			Map<Object, Object[]> before = new LinkedHashMap<>();
			for (Object[] row : rows(written)) {
				if (row[k] != null) {
					before.put(row[k], row);
				}
			}
			Object count = onEngine.run();
			for (Object[] row : rows(written)) {
				// Rows still present are taken out of before, and an UPDATE row that changed is
				// patched. What stays in before are the rows the statement removed, which DELETE
				// sends as HTTP DELETE.
				Object[] old = before.remove(row[k]);
				if (kind.equals("UPDATE") && old != null && !Arrays.equals(old, row)) {
					patch(written, old, row);
				}
			}
			if (kind.equals("DELETE")) {
				for (Object[] row : before.values()) {
					send(new HttpDelete(recordUri(written, row)), null, OperationType.DELETE);
				}
			}
			return count;
		} catch (PhoenixException e) {
			throw e.toSQLException();
		}
	}

	/** A read of the table with the WHERE and ORDER BY of a one-table statement (table at index at). */
	private Query pushdown(StatementParser parser, int at, int afterName, Table t) {
		TableReference ref = new TableReference(t);
		List<ColumnReference> all = new ArrayList<>();
		for (Column c : t.getColumns()) {
			all.add(new ColumnReference(c, ref));
		}
		Condition where = null;
		List<ColumnReference> order = new ArrayList<>();
		List<StatementParser.Token> tokens = parser == null ? new ArrayList<>() : parser.getTokens();
		// Conditions are pushed only for a table at nesting depth 0 in a statement with no UNION,
		// EXCEPT, INTERSECT or JOIN; at is tested first, so a call from load with at -1 and no
		// parser never touches tokens.
		if (at >= 0 && tokens.get(at).depth == 0 && parser.find(0, "UNION", "EXCEPT", "INTERSECT", "JOIN") < 0) {
			int next = afterName;
			String alias = null;
			if (next < tokens.size() && tokens.get(next).is("AS")) {
				next++;
			}
			// An optional AS, then an identifier or quoted name that is not WHERE, ORDER, SET,
			// GROUP or LIMIT, is taken as the alias: in FROM ACC a WHERE a.ID = ? the alias is a.
			if (next < tokens.size() && (tokens.get(next).kind == 'i' || tokens.get(next).kind == 'q')
					&& !tokens.get(next).is("WHERE") && !tokens.get(next).is("ORDER") && !tokens.get(next).is("SET")
					&& !tokens.get(next).is("GROUP") && !tokens.get(next).is("LIMIT")) {
				alias = tokens.get(next++).name();
			}
			String tableName = name(t.getName());
			String a = alias;
			// Resolves a column name, optionally qualified, against this table; a qualifier other
			// than the table name or alias, or an unknown column, gives null.
			java.util.function.BiFunction<String, String, ColumnReference> resolver = (q, n) -> {
				if (q != null && !q.equals(tableName) && !q.equals(a)) {
					return null;
				}
				for (ColumnReference c : all) {
					if (name(c.getColumn().getName()).equals(n)) {
						return c;
					}
				}
				return null;
			};
			// A comma after the table means a comma join, so nothing is pushed down and the whole
			// table is read.
			boolean single = next >= tokens.size() || !tokens.get(next).is(",");
			if (single) {
				where = parser.parseWhere(parser.find(next, "WHERE"), resolver);
				List<ColumnReference> o = parser.parseOrderBy(parser.find(next, "ORDER"), resolver);
				if (o != null) {
					order = o;
				}
			}
		}
		return new Query(ref, all, where, new OrderBy(order), null);
	}

	private void clear(Table t) throws SQLException {
		try (Statement st = engine.createStatement()) {
			st.execute("DELETE FROM " + quote(schema) + "." + quote(name(t.getName())));
		}
	}

	/** Replaces the engine's rows of the table by those the service returns for the read. */
	private void load(Table t, Query query) throws SQLException {
		if (query == null) {
			query = pushdown(null, -1, -1, t);
		}
		// The engine copy is replaced, not merged, so it holds only the rows of the last read.
		clear(t);
		int n = t.getColumns().size();
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(quote(schema)).append('.')
				.append(quote(name(t.getName()))).append(" VALUES (");
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		try (RowReader reader = session.executeReader(query, Long.MAX_VALUE, false);
				PreparedStatement ins = engine.prepareStatement(sb.append(')').toString())) {
			while (reader.read()) {
				for (int i = 0; i < n; i++) {
					ins.setObject(i + 1, reader.getData(i));
				}
				ins.executeUpdate();
			}
		}
	}

	private List<Object[]> rows(Table t) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		int n = t.getColumns().size();
		try (Statement st = engine.createStatement();
				ResultSet rs = st.executeQuery("SELECT * FROM " + quote(schema) + "." + quote(name(t.getName())))) {
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The table's collection path with its ancestors' keys taken from the row. */
	private String collectionUri(Table t, Object[] row) throws Exception {
		Map<com.welrovo.jdbc.oraclesalescloud.phoenix.api.metadata.Column, String[]> keys = new HashMap<>();
		// Virtual columns hold the ancestors' keys that the path needs; each non-null one is
		// encoded by its Column.
		List<Column> cols = t.getColumns();
		for (int i = 0; i < cols.size(); i++) {
			if (cols.get(i).isVirtual() && row[i] != null) {
				keys.put(cols.get(i), new String[] { cols.get(i).encode(row[i], session) });
			}
		}
		UriExpression[] path = t.getEndPoints()[0].resolve(session, t, keys, new HashMap<>());
		// An endpoint that cannot be resolved from these keys fails with message 10700, naming the
		// table and the endpoint's URI text.
		if (path == null) {
			throw ErrorFactory.create(10700, new Object[] { t.getSchema().getName() + '.' + t.getName(),
					t.getEndPoints()[0].getUriText() });
		}
		return session.getAugmentedServiceName(path[0].getUriText(), null).toString();
	}

	private String recordUri(Table t, Object[] row) throws Exception {
		Column key = t.getPathKeyColumn();
		Object value = row[t.getColumns().indexOf(key)];
		// URLEncoder form-encodes, turning spaces into +; those become %20 for a path segment, so
		// key "A B" gives .../A%20B, while a literal + was already %2B.
		return collectionUri(t, row) + "/"
				+ URLEncoder.encode(key.encode(value, session), StandardCharsets.UTF_8).replace("+", "%20");
	}

	private void post(Table t, Object[] row) throws Exception {
		ObjectNode body = RestUtils.MAPPER.createObjectNode();
		List<Column> cols = t.getColumns();
		// Virtual columns are part of the URI, so only real columns with a value go into the body,
		// at their JSON path.
		for (int i = 0; i < cols.size(); i++) {
			if (!cols.get(i).isVirtual() && row[i] != null) {
				put(body, cols.get(i).getPath(), row[i]);
			}
		}
		send(new HttpPost(collectionUri(t, row)), body, OperationType.INSERT);
	}

	private void patch(Table t, Object[] old, Object[] row) throws Exception {
		ObjectNode body = RestUtils.MAPPER.createObjectNode();
		List<Column> cols = t.getColumns();
		for (int i = 0; i < cols.size(); i++) {
			// Only real columns whose value changed are sent, and one set to null goes as JSON
			// null. The URI is built from the old row, so it names the record as it was.
			if (!cols.get(i).isVirtual() && !Objects.equals(old[i], row[i])) {
				put(body, cols.get(i).getPath(), row[i]);
			}
		}
		send(new HttpPatch(recordUri(t, old)), body, OperationType.UPDATE);
	}

	private static void put(ObjectNode body, String field, Object v) {
		// Integer and Long become JSON integers, BigDecimal keeps its exact value, other numbers
		// become doubles, a Timestamp becomes ISO-8601 UTC text and anything else its toString.
		if (v == null) {
			body.putNull(field);
		} else if (v instanceof Integer || v instanceof Long) {
			body.put(field, ((Number) v).longValue());
		} else if (v instanceof BigDecimal) {
			body.put(field, (BigDecimal) v);
		} else if (v instanceof Number) {
			body.put(field, ((Number) v).doubleValue());
		} else if (v instanceof Boolean) {
			body.put(field, (Boolean) v);
		} else if (v instanceof java.sql.Timestamp) {
			body.put(field, ((java.sql.Timestamp) v).toInstant().toString());
		} else {
			body.put(field, v.toString());
		}
	}

	private void send(HttpRequestBase method, Object body, OperationType operation) {
		session.doREST(method, operation, body, ResponseFormat.AUTO, "rest.write");
	}
}
