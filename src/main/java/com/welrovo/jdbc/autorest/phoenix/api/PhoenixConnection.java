package com.welrovo.jdbc.autorest.phoenix.api;

import com.welrovo.jdbc.autorest.base.BaseConnection;
import com.welrovo.jdbc.autorest.base.BaseConnectionProperties;
import com.welrovo.jdbc.autorest.base.BaseData;
import com.welrovo.jdbc.autorest.base.BaseExceptions;
import com.welrovo.jdbc.autorest.base.BaseFieldSize;
import com.welrovo.jdbc.autorest.phoenix.api.io.SessionIO;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.autorest.phoenix.api.metadata.PhoenixMetaData;
import com.welrovo.jdbc.autorest.phoenix.api.props.PhoenixConfigTemplate;
import com.welrovo.jdbc.autorest.phoenix.api.props.PhoenixSessionTemplate;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyBag;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyException;
import com.welrovo.jdbc.autorest.portal.impl.props.PropertyTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection layer of a driver. It checks the connection properties against the driver's
 * templates, opens the session with the service, reads the service's tables and loads their rows
 * into an in-memory HSQLDB database; the JDBC connection (BaseConnection) then runs its SQL there.
 */
public abstract class PhoenixConnection implements AutoCloseable {
	/**
	 * Gives each engine database a distinct name, so two connections never share one in-memory
	 * database.
	 */
	private static final AtomicInteger DATABASES = new AtomicInteger();

	protected BaseConnectionProperties connectionProperties;
	protected BaseConnection connection;
	protected BaseExceptions exceptions;
	private PhoenixFactory factory;
	private PhoenixSessionTemplate sessionTemplate;
	private PhoenixConfigTemplate configTemplate;
	private PhoenixSession session;
	private NativeMetaData nativeMetaData;
	private Connection engine;

	/**
	 * Reported as the database product name by the JDBC connection's metadata.
	 */
	public abstract String getProductName();

	/** The name of a native type, by its JDBC type number. */
	public abstract String getTypeName(int typeNumber);

	/** A name for the user of this connection, from the database name. */
	public String getUserIdentifier(String databaseName) {
		// A missing or empty database name gives USER.
		return (databaseName == null || databaseName.isEmpty()) ? "USER" : databaseName;
	}

	/** Sets the driver's factory and templates; the driver calls it before initialize. */
	public void setup(PhoenixFactory factory, PhoenixSessionTemplate sessionTemplate, PhoenixConfigTemplate configTemplate) {
		this.factory = factory;
		this.sessionTemplate = sessionTemplate;
		this.configTemplate = configTemplate;
	}

	/**
	 * createData goes through this, so a subclass can supply its own BaseData.
	 */
	public BaseData allocateData(int type, BaseFieldSize maxFieldSize) {
		return new BaseData(type, maxFieldSize);
	}

	/** A value read from the service, made ready for a column of the given type and size. */
	public BaseData createData(int type, BaseFieldSize maxFieldSize, Object value) throws SQLException {
		BaseData data = allocateData(type, maxFieldSize);
		data.setValue(type, value);
		return data;
	}

	/**
	 * Takes the connection's properties: each one given under a template's alias is stored under
	 * the property's full name, so later reads find it whichever name the user gave.
	 */
	public void initialize(BaseConnectionProperties props, BaseConnection connection, BaseExceptions exceptionFactory)
			throws SQLException {
		this.connectionProperties = props;
		this.connection = connection;
		this.exceptions = exceptionFactory;
		// Iterates over a copy of the keys, because the loop removes and adds entries.
		for (String key : new ArrayList<>(props.keySet())) {
			// Session properties are looked up before config ones, so a name known to both counts
			// as a session property.
			PropertyTemplate.Property p = sessionTemplate.getTemplate().find(key);
			if (p == null) {
				p = configTemplate.getTemplate().find(key);
			}
			// Only keys not spelled as the full name are moved. If both an alias and the full name
			// are given, the alias's value replaces the other.
			if (p != null && !p.name.equalsIgnoreCase(key)) {
				props.set(p.name, props.remove(key));
			}
		}
	}

	/** Opens the session, reads the tables and loads them into the engine the connection runs on. */
	public void open() throws SQLException {
		PropertyBag sessionProperties = new PropertyBag(sessionTemplate.getTemplate());
		PropertyBag configProperties = new PropertyBag(configTemplate.getTemplate());
		SessionIO io = new SessionIO(exceptions);
		try {
			for (Map.Entry<String, Object> e : connectionProperties.entrySet()) {
				// Each property goes to the session bag first, then the config bag. A name known
				// to neither becomes a warning instead of an error.
				if (!sessionProperties.set(e.getKey(), e.getValue()) && !configProperties.set(e.getKey(), e.getValue())) {
					io.addWarning("Unknown connection property ignored: " + e.getKey());
				}
			}
		} catch (PropertyException e) {
			// A bad property value fails with 08001 before the session exists.
			throw exceptions.get(e.getMessage(), "08001", 0);
		}
		PhoenixMetaData metaData = new PhoenixMetaData();
		// Created before the try, so if createSession throws, close() is not called here.
		session = factory.createSession(io, sessionProperties, configProperties, metaData);
		try {
			// Order matters. The native metadata is set before connect, and load runs after
			// connect because it reads through the session. The engine comes after load because it
			// needs the schema name, and the tables come after the engine.
			nativeMetaData = factory.createNativeMetaData(metaData, configProperties);
			metaData.setNativeMetaData(nativeMetaData);
			session.connect();
			nativeMetaData.load(session);
			engine = createEngine();
			for (MetaTable table : nativeMetaData.getTables()) {
				load(table);
			}
			// ReadOnly is applied only after loading, because the loads themselves insert rows.
			engine.setReadOnly(sessionProperties.getBoolean("ReadOnly"));
		} catch (SQLException | RuntimeException e) {
			// Releases the session and any engine made so far; the error is then thrown with the
			// driver's prefix.
			close();
			throw e instanceof SQLException ? exceptions.wrap((SQLException) e)
					: exceptions.get(String.valueOf(e.getMessage()), "08001", 0, e);
		}
		// Reached only on success. From here the BaseConnection is open and closes this layer when
		// it is closed.
		connection.attach(engine, this, io.takeWarnings(), getProductName());
	}

	public PhoenixSession getSession() {
		return session;
	}

	public NativeMetaData getNativeMetaData() {
		return nativeMetaData;
	}

	private Connection createEngine() throws SQLException {
		// For example, databaseName sales and the third engine give sales_3. Characters other than
		// ASCII letters, digits and _ become _.
		String name = getUserIdentifier(connectionProperties.getStringProperty("databaseName")) + '_' + DATABASES.incrementAndGet();
		Properties info = new Properties();
		// A new in-memory HSQLDB database accepts its SA user with an empty password.
		info.setProperty("user", "SA");
		info.setProperty("password", "");
		// shutdown=true makes HSQLDB drop the database when its last connection closes.
		Connection c = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:" + name.replaceAll("[^\\w]", "_") + ";shutdown=true", info);
		try (Statement s = c.createStatement()) {
			// The service's schema is made the default, so SQL without a schema name finds its
			// tables.
			s.execute("CREATE SCHEMA " + quote(nativeMetaData.getSchemaName()));
			s.execute("SET SCHEMA " + quote(nativeMetaData.getSchemaName()));
		}
		return c;
	}

	private static String quote(String identifier) {
		// Doubles embedded quotes, so a"b becomes "a""b". Any name then works as a delimited
		// identifier with its case kept.
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	/** Creates the table in the engine and fills it with the rows the session reads. */
	private void load(MetaTable table) throws SQLException {
		List<String> defs = new ArrayList<>();
		StringBuilder marks = new StringBuilder();
		for (MetaColumn c : table.getColumns()) {
			defs.add(quote(c.getName()) + ' ' + columnType(c));
			// One ? per column, e.g. three columns give ?,?,?.
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		String name = quote(nativeMetaData.getSchemaName()) + '.' + quote(table.getName());
		try (Statement s = engine.createStatement()) {
			s.execute("CREATE TABLE " + name + " (" + String.join(", ", defs) + ")");
		}
		try (PreparedStatement insert = engine.prepareStatement("INSERT INTO " + name + " VALUES (" + marks + ")")) {
			List<MetaColumn> columns = table.getColumns();
			// Each row's values come in column order: values[i] fills parameter i + 1.
			session.readRows(table, values -> {
				for (int i = 0; i < columns.size(); i++) {
					MetaColumn c = columns.get(i);
					// Nulls go in as they are; other values are first cut to the column's size.
					Object v = values[i] == null ? null
							: createData(c.getSqlType(), new BaseFieldSize(c.getSize()), values[i]).getValue();
					insert.setObject(i + 1, v);
				}
				insert.executeUpdate();
			});
		}
	}

	private String columnType(MetaColumn c) {
		String type = getTypeName(c.getSqlType());
		// A VARCHAR column of size 50 gives VARCHAR(50); with size 0 the type name stands alone.
		return c.getSize() > 0 ? type + '(' + c.getSize() + ')' : type;
	}

	@Override
	public void close() throws SQLException {
		// The engine is shut down even if closing the session throws.
		try {
			if (session != null) {
				session.close();
				session = null;
			}
		} finally {
			if (engine != null) {
				try (Statement s = engine.createStatement()) {
					// SHUTDOWN frees the in-memory database at once, and engine is cleared even if
					// it fails.
					s.execute("SHUTDOWN");
				} finally {
					engine.close();
					engine = null;
				}
			}
		}
	}
}
