/*
 * Opens a session with the service, mirrors its tables in a private in-memory HSQLDB database and
 * returns a Connection proxy whose calls all pass through invoke. open loads the session and
 * config properties from the same connection properties, builds the metadata map, connects the
 * session, and creates the database with its schemas and tables. It records each table's
 * descriptor and quoted qualified name under the service's table name. Statements handed out by
 * the proxy are proxies too: before they execute, they refill the service tables their SQL names
 * (refresh), and a bare SELECT COUNT(*) can be answered by the service directly (count).
 * ServiceException becomes SQLException at each proxy.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.IoContext;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.MetaPackageBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.ConfigTemplateBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.props.SessionTemplate;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.BaseType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.TypeInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.type.TypeOptions;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlStatement;
import com.welrovo.jdbc.googleanalytics4.phoenix.sql.SqlTable;
import com.welrovo.jdbc.googleanalytics4.portal.impl.props.PropertySet;

/**
 * A JDBC connection to a REST service. The service's tables are tables of an in-memory HSQLDB
 * database, in one schema per package; before a statement runs, each service table it names is
 * filled with the rows the service returns for the columns and conditions (column = 'value') the
 * statement names, and HSQLDB then runs the SQL as it is.
 */
public abstract class ProductConnection implements InvocationHandler {
    /**
     * Must match the whole statement: SELECT COUNT(*) FROM a table, optionally schema-qualified
     * and quoted, with an optional trailing semicolon. Group 1 is the bare table name, so 'select
     * count(*) from "S"."Orders";' gives Orders.
     */
    private static final Pattern COUNT = Pattern.compile("(?is)\\s*SELECT\\s+COUNT\\s*\\(\\s*\\*\\s*\\)\\s+FROM\\s+(?:\"?\\w+\"?\\s*\\.\\s*)?\"?(\\w+)\"?\\s*;?\\s*");
    private Connection database;
    private SessionBase session;
    private Connection proxy;
    /**
     * Keyed by the service's table name exactly as given, not case-adjusted. qualifiedNames uses
     * the same keys and maps each one to the quoted schema.table name in the database.
     */
    private final Map<String, TableDescriptor> tables = new LinkedHashMap<>();
    private final Map<String, String> qualifiedNames = new LinkedHashMap<>();
    /**
     * Replaced in open by the UppercaseIdentifiers config value; ident applies it to every schema,
     * table and column name.
     */
    private boolean upperCase = true;

    public abstract String getProductName();

    public abstract String getNativeName(int typeId);

    public SessionBase getSession() {
        return session;
    }

    /** Connects the session, makes the tables and returns the JDBC connection. */
    public Connection open(DriverFactory factory, SessionTemplate sessionTemplate, ConfigTemplateBase configTemplate, Properties props) throws SQLException {
        PropertySet options;
        PropertySet config;
        try {
            // Both templates load the same properties. An IllegalArgumentException from a bad
            // value becomes SQLException with state HY024.
            options = new PropertySet(sessionTemplate.getTemplate()).load(props);
            config = new PropertySet(configTemplate.getTemplate()).load(props);
        } catch (IllegalArgumentException e) {
            throw new SQLException(e.getMessage(), "HY024", e);
        }
        upperCase = config.getBoolean("UppercaseIdentifiers");
        MetaPackageBase metaMap = new MetaPackageBase();
        metaMap.setDataSource(factory.createNativeMetaData(metaMap, config));
        IoContext io = new IoContext();
        Integer timeout = options.getInteger("WSTimeout");
        // A missing WSTimeout becomes 0.
        io.setTimeoutSeconds(timeout == null ? 0 : timeout);
        session = factory.createSession(io, options, config, metaMap);
        session.setAuthenticationModel(sessionTemplate.getAuthenticationModel(options.getString("AuthenticationMethod")));
        try {
            session.connect();
            // The random UUID in the database name gives each connection its own in-memory
            // database, so two connections never share tables or rows.
            database = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:" + factory.getName().toLowerCase() + "_" + UUID.randomUUID(), credentials());
            createTables((MetaDataSource) metaMap.getDataSource(), config);
        } catch (ServiceException e) {
            // On any failure the session is closed and the database shut down before the error is
            // rethrown. ServiceException is converted to SQLException first.
            closeQuietly();
            throw e.toSQLException();
        } catch (SQLException | RuntimeException e) {
            closeQuietly();
            throw e;
        }
        // The proxy is kept so that statements and metadata can return it from getConnection
        // instead of the raw database connection.
        proxy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, this);
        return proxy;
    }

    private static Properties credentials() {
        Properties p = new Properties();
        p.setProperty("user", "SA");
        p.setProperty("password", "");
        return p;
    }

    private String ident(String name) {
        // Locale.ROOT keeps uppercasing independent of the default locale.
        return upperCase ? name.toUpperCase(Locale.ROOT) : name;
    }

    private static String quote(String name) {
        // Doubles any embedded quote, so a"b becomes "a""b".
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private void createTables(MetaDataSource source, PropertySet config) throws SQLException {
        Integer maxVarchar = config.getInteger("MaxVarcharSize");
        // MaxVarcharSize defaults to 4000 where it is not set.
        TypeOptions typeOptions = new TypeOptions(maxVarchar == null ? 4000 : maxVarchar);
        boolean first = true;
        try (Statement st = database.createStatement()) {
            for (MetaPackage p : source.getPackages().values()) {
                String schema = quote(ident(p.getName()));
                // Only the first package's schema becomes the current schema, so unqualified table
                // names resolve there.
                st.execute("CREATE SCHEMA " + schema + " AUTHORIZATION DBA");
                if (first)
                    st.execute("SET SCHEMA " + schema);
                first = false;
                for (MetaObjectBase object : p.getMetaObjects()) {
                    // A table with no fields is skipped and never entered in tables, so refresh
                    // and count never see it.
                    if (object.getFields().isEmpty())
                        continue;
                    StringBuilder ddl = new StringBuilder();
                    for (FieldMeta f : object.getFields()) {
                        BaseType type = newType((DriverFactory) session.getContext(), f.getTypeName(), typeOptions);
                        // Builds the column list in field order, with each name quoted and
                        // case-adjusted and followed by the type's SQL definition.
                        ddl.append(ddl.length() == 0 ? "" : ", ").append(quote(ident(f.getName()))).append(' ').append(type.getSqlDefinition());
                    }
                    String qualified = schema + "." + quote(ident(object.getName()));
                    st.execute("CREATE TABLE " + qualified + " (" + ddl + ")");
                    tables.put(object.getName(), new TableDescriptor(object));
                    qualifiedNames.put(object.getName(), qualified);
                }
            }
        }
    }

    /**
     * The column type of a type name: of the driver's own type class (its factory's package and
     * name + "Type") where there is one.
     */
    private static BaseType newType(DriverFactory factory, String typeName, TypeOptions options) {
        TypeInfo<?> info = factory.getTypeFactory().getTypeInfo(typeName);
        // For example, a factory in package p named Demo gives class p.DemoType, built through its
        // (TypeInfo, TypeOptions) constructor. Any reflective failure, including a missing class,
        // falls back to a plain BaseType.
        String className = factory.getClass().getPackage().getName() + "." + factory.getName() + "Type";
        try {
            return (BaseType) Class.forName(className, true, factory.getClass().getClassLoader())
                    .getConstructor(TypeInfo.class, TypeOptions.class).newInstance(info, options);
        } catch (ReflectiveOperationException e) {
            return new BaseType(info, options);
        }
    }

    /** Fills each service table the SQL names with the service's rows for it. */
    private void refresh(String sql, Map<Integer, Object> parameters) throws SQLException {
        for (Map.Entry<String, TableDescriptor> e : tables.entrySet()) {
            TableDescriptor table = e.getValue();
            // Looks for the table's name, quoted or not and not part of a longer word, anywhere
            // after a FROM or JOIN and before a semicolon. So "SELECT * FROM a, Orders" finds
            // Orders; case is ignored. A table the SQL does not name keeps its old rows.
            if (!Pattern.compile("(?is)\\b(FROM|JOIN)\\s+[^;]*?(?<![\\w\"])\"?" + Pattern.quote(e.getKey()) + "\"?(?![\\w\"])").matcher(sql).find())
                continue;
            SqlTable sqlTable = new SqlTable(table, usedColumns(sql, table), conditions(sql, table, parameters));
            List<Object[]> rows = new ArrayList<>();
            // All rows are read before the table is touched, so a failed read leaves the earlier
            // rows in place.
            try (ResultReader reader = session.read(sqlTable)) {
                Object[] row;
                while ((row = reader.nextRow()) != null)
                    rows.add(row);
            }
            String qualified = qualifiedNames.get(e.getKey());
            try (Statement st = database.createStatement()) {
                // Old rows are deleted first, so each statement sees only the latest fetch.
                st.execute("DELETE FROM " + qualified);
            }
            // Each row is read for exactly as many values as the table has columns, in column
            // order.
            int n = table.getColumns().size();
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < n; i++)
                marks.append(i == 0 ? "?" : ",?");
            try (PreparedStatement ps = database.prepareStatement("INSERT INTO " + qualified + " VALUES (" + marks + ")")) {
                for (Object[] row : rows) {
                    for (int i = 0; i < n; i++)
                        ps.setObject(i + 1, row[i]);
                    ps.addBatch();
                }
                // With no rows the batch is not run and the table stays empty.
                if (!rows.isEmpty())
                    ps.executeBatch();
            }
        }
    }

    /**
     * SELECT COUNT(*) FROM table, where the service can count the table's rows in one request:
     * that count as a one-row result; null where it cannot.
     */
    private java.sql.ResultSet count(String sql) throws SQLException {
        Matcher m = COUNT.matcher(sql);
        if (!m.matches())
            return null;
        for (Map.Entry<String, TableDescriptor> e : tables.entrySet())
            if (e.getKey().equalsIgnoreCase(m.group(1))) {
                TableDescriptor table = e.getValue();
                // Asks for all columns and no conditions.
                SqlTable sqlTable = new SqlTable(table, new ArrayList<>(table.getColumns()), new ArrayList<>());
                long n = session.getTableRowCount(new SqlStatement(sql, new SqlTable[]{sqlTable}), table);
                // A negative count means the service cannot count this table. null then lets the
                // statement run the normal way, through refresh and the database.
                if (n < 0)
                    return null;
                // VALUES gives a one-row result. closeOnCompletion closes this statement once that
                // result set is closed.
                PreparedStatement ps = database.prepareStatement("VALUES (CAST(? AS BIGINT))");
                ps.setLong(1, n);
                ps.closeOnCompletion();
                return ps.executeQuery();
            }
        return null;
    }

    private static boolean names(String sql, String name) {
        // Matches the name as a whole word, ignoring case, anywhere in the SQL, including inside
        // strings and as another table's column.
        return Pattern.compile("(?i)(?<![\\w])" + Pattern.quote(name) + "(?![\\w])").matcher(sql).find();
    }

    /** The columns the SQL names; all of them where it selects * or names none. */
    private static List<MetaColumn> usedColumns(String sql, TableDescriptor table) {
        List<MetaColumn> used = new ArrayList<>();
        // A SELECT * or SELECT t.* (with or without DISTINCT) keeps every column. Otherwise, with
        // columns id and name, "SELECT name FROM Orders" keeps only name.
        if (!Pattern.compile("(?is)\\bSELECT\\s+(DISTINCT\\s+)?([\\w\"]+\\.)?\\*").matcher(sql).find())
            for (MetaColumn c : table.getColumns())
                if (names(sql, c.getName()))
                    used.add(c);
        return used.isEmpty() ? new ArrayList<>(table.getColumns()) : used;
    }

    /**
     * The conditions column = 'text', column = number and column = ? (with the value set for that
     * parameter) the SQL has on the table's columns, where the column has only one such condition
     * and, if the SQL has an OR, is a parameter of the request.
     */
    private static List<QueryExpression> conditions(String sql, TableDescriptor table, Map<Integer, Object> parameters) {
        List<QueryExpression> list = new ArrayList<>();
        // An OR found anywhere as a whole word limits conditions to columns whose field kind is
        // "parameter".
        boolean or = Pattern.compile("(?i)(?<![\\w\"])OR(?![\\w\"])").matcher(sql).find();
        for (MetaColumn c : table.getColumns()) {
            if (or && !"parameter".equals(c.getField().getKind()))
                continue;
            // The value may be quoted text with '' escapes, a signed integer or decimal, or a
            // parameter marker.
            Matcher m = Pattern.compile("(?i)(?<![\\w])\"?" + Pattern.quote(c.getName()) + "\"?\\s*=\\s*(?:'((?:[^']|'')*)'|(-?\\d+(?:\\.\\d+)?)|(\\?))").matcher(sql);
            List<QueryExpression> own = new ArrayList<>();
            int found = 0;
            while (m.find()) {
                found++;
                // Quoted text is unescaped, so 'O''Brien' gives O'Brien.
                String value = m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2);
                if (m.group(3) != null) {
                    Object set = parameters.get(parameterIndex(sql, m.start(3)));
                    // A marker with no value set, or set by setNull, is counted but adds no
                    // condition.
                    value = set == null ? null : String.valueOf(set);
                }
                if (value != null)
                    own.add(new QueryExpression(c.getName(), "=", value));
            }
            // A column with two or more matches gets no condition at all, so "a = 1 AND a = 2"
            // sends neither value.
            if (found == 1)
                list.addAll(own);
        }
        return list;
    }

    /** The number (from 1) of the parameter marker at that position: the markers outside quotes up to it. */
    private static int parameterIndex(String sql, int position) {
        int index = 0;
        boolean single = false;
        boolean dbl = false;
        // Counts up to and including the position, so the marker itself is counted. In "a = 'x?'
        // AND b = ?" the quoted ? is skipped and the last marker is 1.
        for (int i = 0; i <= position; i++) {
            char ch = sql.charAt(i);
            if (ch == '\'' && !dbl)
                single = !single;
            else if (ch == '"' && !single)
                dbl = !dbl;
            else if (ch == '?' && !single && !dbl)
                index++;
        }
        return index;
    }

    private void closeQuietly() {
        if (session != null)
            session.close();
        if (database != null)
            try (Statement st = database.createStatement()) {
                st.execute("SHUTDOWN");
                database.close();
            } catch (SQLException ignored) {
            }
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The target's own exception is rethrown, so callers see the real SQLException rather
            // than the reflection wrapper.
            throw e.getCause();
        }
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        try {
            switch (method.getName()) {
                case "createStatement":
                    // A plain statement has no SQL of its own. prepareStatement and prepareCall
                    // pass their SQL so that execute calls without arguments can still refresh.
                    return wrap((Statement) call(database, method, args), null);
                case "prepareStatement":
                case "prepareCall":
                    return wrap((Statement) call(database, method, args), (String) args[0]);
                case "getMetaData":
                    return metaData((DatabaseMetaData) call(database, method, args));
                case "getWarnings": {
                    SQLWarning mine = session.getWarnings();
                    SQLWarning theirs = database.getWarnings();
                    // Session warnings come first, and the database's chain is appended only where
                    // it is not already linked into them.
                    if (mine == null)
                        return theirs;
                    SQLWarning w = mine;
                    while (w != null && w != theirs)
                        w = w.getNextWarning();
                    if (theirs != null && w == null)
                        mine.setNextWarning(theirs);
                    return mine;
                }
                case "clearWarnings":
                    session.clearWarnings();
                    return call(database, method, args);
                case "close":
                    // Once the database is closed, later close calls do nothing.
                    if (!database.isClosed())
                        closeQuietly();
                    return null;
                case "isWrapperFor":
                    return ((Class<?>) args[0]).isInstance(this) || database.isWrapperFor((Class<?>) args[0]);
                case "unwrap":
                    // Asking for this handler's own type returns the handler; any other type is
                    // passed on to the database.
                    return ((Class<?>) args[0]).isInstance(this) ? this : database.unwrap((Class<?>) args[0]);
                case "hashCode":
                    // Identity-based, so the proxy equals only itself.
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "toString":
                    return getProductName() + " connection";
                default:
                    return call(database, method, args);
            }
        } catch (ServiceException e) {
            throw e.toSQLException();
        }
    }

    private Object wrap(Statement statement, String preparedSql) {
        // The proxy implements the statement's most specific interface, so callers can cast it as
        // they would the real statement.
        Class<?> type = statement instanceof java.sql.CallableStatement ? java.sql.CallableStatement.class
                : statement instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
        // Holds the parameter values of this one statement, keyed by marker number.
        Map<Integer, Object> parameters = new java.util.HashMap<>();
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            try {
                String name = method.getName();
                if (name.equals("getConnection"))
                    return proxy;
                if (name.equals("clearParameters"))
                    parameters.clear();
                else if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer && method.getDeclaringClass() != Statement.class)
                    parameters.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
                if (name.equals("executeQuery")) {
                    // The SQL comes from the call's argument, or from the prepared SQL where there
                    // is none.
                    java.sql.ResultSet counted = count(args != null && args.length > 0 ? (String) args[0] : preparedSql);
                    if (counted != null)
                        return counted;
                }
                if (name.startsWith("execute")) {
                    String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : preparedSql;
                    if (sql != null)
                        refresh(sql, args != null && args.length > 0 && args[0] instanceof String ? java.util.Collections.emptyMap() : parameters);
                }
                // The real statement runs only after its tables have been refilled.
                return call(statement, method, args);
            } catch (ServiceException e) {
                throw e.toSQLException();
            }
        });
    }

    private Object metaData(DatabaseMetaData md) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DatabaseMetaData.class}, (self, method, args) -> {
            switch (method.getName()) {
                case "getConnection":
                    return proxy;
                case "getDatabaseProductName":
                    return getProductName();
                case "getDatabaseProductVersion":
                    // The product name and version come from the service; every other metadata
                    // call goes to the database.
                    return ((MetaDataSource) session.getMetaMap().getDataSource()).getDatabaseVersion();
                default:
                    return call(md, method, args);
            }
        });
    }
}
