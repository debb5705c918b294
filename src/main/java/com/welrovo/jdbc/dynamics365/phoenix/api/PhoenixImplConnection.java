/*
 * Serves JDBC over an in-memory HSQLDB database that mirrors a table map: open builds one engine
 * table per map table, each with BEFORE row triggers for INSERT, UPDATE and DELETE. Every
 * statement handed out is a proxy whose execute calls first run prepare, which tokenizes the SQL,
 * finds the map tables it names and refills each from the session. When a SELECT names exactly one
 * table, prepare passes along a filter that PushDown builds from its WHERE. Row changes the engine
 * makes come back through the triggers to writeThrough, which sends them to the session. A
 * per-thread loading flag keeps a refill's own DELETE and INSERT from being sent back.
 */
package com.welrovo.jdbc.dynamics365.phoenix.api;

import com.welrovo.jdbc.dynamics365.base.BaseConnection;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.dynamics365.phoenix.api.query.Expression;
import com.welrovo.jdbc.dynamics365.phoenix.api.query.Query;
import com.welrovo.jdbc.dynamics365.phoenix.sql.SqlTable;
import com.welrovo.jdbc.dynamics365.portal.impl.props.ConnectionProperties;
import org.hsqldb.Trigger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * The JDBC connection of a phoenix driver. SQL runs on an in-memory SQL engine (HSQLDB) holding
 * one table per table of the map. Before a statement runs, the tables it names are read from the
 * service (a single-table SELECT sends its WHERE along where the service can filter by it);
 * INSERT, UPDATE and DELETE reach the service through row triggers on those tables.
 */
public abstract class PhoenixImplConnection extends BaseConnection {
    protected ConnectionProperties connectionProperties;
    protected PhoenixSession session;
    private PhoenixDriver driver;
    private String url;
    private String databaseId;
    /**
     * Keyed by the upper-cased map table name; filled by open and used to match both names in SQL
     * text and the table names writeThrough receives.
     */
    private final Map<String, SqlTable> tables = new HashMap<>();
    /**
     * True only while load refills a table, so writeThrough ignores the trigger calls that refill
     * causes; being per thread, it covers only the thread doing the load.
     */
    private final ThreadLocal<Boolean> loading = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private boolean closed;
    /**
     * Only stored and returned here; no method in this class changes its behaviour by it.
     */
    private boolean autoCommit = true;

    public abstract String getProductName();

    /** The native type name of a java.sql.Types code. */
    public abstract String getTypeName(int type);

    /** The OAuth client to log on with: the one given, else what the connection's settings name. */
    public String resolveClientId(String explicitClientId) {
        // The base returns the argument unchanged, null included; subclasses can override this.
        return explicitClientId;
    }

    void setUp(PhoenixDriver driver, String url, ConnectionProperties properties) {
        // These values are only kept here; getMetaData later reports the URL, the driver class and
        // the User property from them.
        this.driver = driver;
        this.url = url;
        this.connectionProperties = properties;
    }

    /** Opens the SQL engine and creates the tables of the map in it. */
    void open(PhoenixSession session, MetaMap map) throws SQLException {
        this.session = session;
        // A new id for each connection gives it its own in-memory database and trigger names, e.g.
        // UUID 1b4e28ba-2fa1-11d2-883f-0016d3cca427 becomes PHX1B4E28BA2FA111D2.
        this.databaseId = "PHX" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
        Properties p = new Properties();
        p.setProperty("user", "SA");
        p.setProperty("password", "");
        // The mem: URL opens a database held only in memory and private to this id; it lasts until
        // close sends SHUTDOWN.
        engine = DriverManager.getConnection("jdbc:hsqldb:mem:" + databaseId, p);
        // Registers this connection under its database id with the trigger class that the CREATE
        // TRIGGER statements below call.
        PhoenixTrigger.register(databaseId, this);
        String schema = map.getSchemaName();
        try (Statement s = engine.createStatement()) {
            // The engine tables live in the map's schema, and SET SCHEMA makes unqualified table
            // names in later SQL resolve to it.
            s.execute("CREATE SCHEMA " + SqlTable.quote(schema));
            s.execute("SET SCHEMA " + SqlTable.quote(schema));
            // n numbers triggers across all tables so each trigger name is unique in the schema:
            // three per table, so the second table's triggers end in _T_3, _T_4 and _T_5.
            int n = 0;
            for (MetaTable t : map.getTables()) {
                SqlTable st = new SqlTable(schema, t);
                StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(st.getQualifiedName()).append(" (");
                List<String> keys = new ArrayList<>();
                for (MetaTable.Column c : t.getColumns()) {
                    // A comma goes before every column but the first; the first is recognised by
                    // the builder still ending in the opening parenthesis.
                    if (ddl.charAt(ddl.length() - 1) != '(') {
                        ddl.append(", ");
                    }
                    ddl.append(SqlTable.quote(c.getName())).append(' ').append(c.getType().getDefinition());
                    if (c.isKey()) {
                        keys.add(SqlTable.quote(c.getName()));
                    }
                }
                // Key columns form one primary key in column order; a table with no key column
                // gets no primary key.
                if (!keys.isEmpty()) {
                    ddl.append(", PRIMARY KEY (").append(String.join(", ", keys)).append(')');
                }
                s.execute(ddl.append(')').toString());
                // Stored upper-case so lookups ignore case; quoted names in SQL keep their case
                // until prepare upper-cases them for the lookup.
                tables.put(t.getName().toUpperCase(Locale.ROOT), st);
                for (String when : new String[]{"INSERT", "UPDATE", "DELETE"}) {
                    // A BEFORE row trigger sees each row before the engine applies it, which lets
                    // an insert take the values the service returns. QUEUE 0 makes HSQLDB run the
                    // trigger in the thread of the statement, which the per-thread loading flag
                    // relies on.
                    s.execute("CREATE TRIGGER " + SqlTable.quote(schema) + "." + SqlTable.quote(databaseId + "_T_" + (n++))
                            + " BEFORE " + when + " ON " + st.getQualifiedName() + " FOR EACH ROW QUEUE 0 CALL \""
                            + PhoenixTrigger.class.getName() + "\"");
                }
            }
        }
    }

    boolean isEngineOpen() {
        return engine != null;
    }

    public PhoenixSession getSession() {
        return session;
    }

    // ---- reading the tables a statement names

    void prepare(String sql, Map<Integer, Object> params) throws SQLException {
        // Nothing is loaded when there is no SQL or the map has no tables.
        if (sql == null || tables.isEmpty()) {
            return;
        }
        List<String[]> tokens = tokenize(sql);
        // Only word and quoted-name tokens equal to a table name count. The LinkedHashMap keeps
        // first-seen order and drops repeats, so a table named twice, as in a self-join, is loaded
        // once.
        Map<SqlTable, Boolean> named = new LinkedHashMap<>();
        for (String[] t : tokens) {
            SqlTable st = t[0].equals("W") || t[0].equals("Q") ? tables.get(t[1].toUpperCase(Locale.ROOT)) : null;
            if (st != null) {
                named.put(st, Boolean.TRUE);
            }
        }
        // A statement counts as a SELECT only when its first token is the word SELECT.
        boolean select = !tokens.isEmpty() && tokens.get(0)[1].equalsIgnoreCase("SELECT");
        try {
            for (SqlTable t : named.keySet()) {
                // A filter is sent only for a SELECT naming exactly one table, and it may still be
                // null. Otherwise every row of each named table is read.
                Expression filter = select && named.size() == 1 ? new PushDown(tokens, t.getMetaTable(), params).filter() : null;
                load(t, filter);
            }
        } catch (RuntimeException e) {
            // Runtime failures from the session or the parse reach the caller as SQLException.
            throw DriverExceptions.toSQLException(e);
        }
    }

    private void load(SqlTable t, Expression filter) throws SQLException {
        // The rows are read from the service first, so a failed read leaves the engine table as it
        // was.
        List<Object[]> rows = session.readRows(new Query(t.getMetaTable(), filter));
        // Set before the DELETE so the delete and insert triggers it fires are skipped by
        // writeThrough; the finally clears it even when a step fails.
        loading.set(Boolean.TRUE);
        try (Statement s = engine.createStatement()) {
            // The table's whole content is replaced on each load, so rows from an earlier
            // statement never mix with the new read.
            s.executeUpdate("DELETE FROM " + t.getQualifiedName());
            // With no rows the table is simply left empty.
            if (!rows.isEmpty()) {
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(t.getQualifiedName()).append(" VALUES (");
                // The placeholder count comes from the meta table's columns while values are bound
                // by row length. Each row is therefore expected to hold one value per column, in
                // column order.
                for (int i = 0; i < t.getMetaTable().getColumns().size(); i++) {
                    sql.append(i == 0 ? "?" : ",?");
                }
                try (PreparedStatement ps = engine.prepareStatement(sql.append(')').toString())) {
                    for (Object[] row : rows) {
                        for (int i = 0; i < row.length; i++) {
                            ps.setObject(i + 1, row[i]);
                        }
                        ps.addBatch();
                    }
                    // All rows go in one batch.
                    ps.executeBatch();
                }
            }
        } finally {
            loading.set(Boolean.FALSE);
        }
    }

    /** Tokens of a statement: {kind, text}; kinds W word, Q quoted name, S string, N number, P symbol. */
    static List<String[]> tokenize(String sql) {
        List<String[]> out = new ArrayList<>();
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '\'' || c == '"') {
                StringBuilder b = new StringBuilder();
                int j = i + 1;
                while (j < n) {
                    if (sql.charAt(j) == c) {
                        if (j + 1 < n && sql.charAt(j + 1) == c) {
                            b.append(c);
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    b.append(sql.charAt(j++));
                }
                // Single quotes make a string token and double quotes a quoted name; both keep
                // their case.
                out.add(new String[]{c == '\'' ? "S" : "Q", b.toString()});
                i = j + 1;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' || sql.charAt(j) == '$')) {
                    j++;
                }
                out.add(new String[]{"W", sql.substring(i, j).toUpperCase(Locale.ROOT)});
                i = j;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                int j = i;
                while (j < n && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.' || sql.charAt(j) == 'E' || sql.charAt(j) == 'e')) {
                    j++;
                }
                out.add(new String[]{"N", sql.substring(i, j)});
                i = j;
            } else {
                // Two-character operators are matched first, and != is stored as <> so PushDown
                // sees one form of not-equal. Any other character, including ? and the dot,
                // becomes a one-character P token.
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=")) {
                    out.add(new String[]{"P", two.equals("!=") ? "<>" : two});
                    i += 2;
                } else {
                    out.add(new String[]{"P", String.valueOf(c)});
                    i++;
                }
            }
        }
        return out;
    }

    /**
     * The condition of a single-table SELECT's WHERE as an expression for the service (comparisons
     * with literals or parameters, LIKE, IS [NOT] NULL, AND, OR, parentheses); null where the WHERE
     * holds anything else. The engine still applies the whole WHERE to the rows read.
     */
    static final class PushDown {
        private final List<String[]> tokens;
        private final MetaTable table;
        private final Map<Integer, Object> params;
        /**
         * Index of the next token to parse.
         */
        private int pos;
        /**
         * Index just past the last token of the WHERE condition.
         */
        private int end;
        /**
         * Number of ? markers used so far, so the next ? stands for JDBC parameter param + 1.
         */
        private int param;

        PushDown(List<String[]> tokens, MetaTable table, Map<Integer, Object> params) {
            this.tokens = tokens;
            this.table = table;
            this.params = params;
        }

        Expression filter() {
            // Scans up to the first WHERE and gives up on JOIN, UNION or a second SELECT before
            // it. ? markers before WHERE are counted so that in SELECT ? FROM T WHERE A = ? the
            // WHERE's marker binds to index 2.
            int where = -1;
            for (int i = 0; i < tokens.size() && where < 0; i++) {
                String[] t = tokens.get(i);
                if (t[0].equals("W") && (t[1].equals("JOIN") || t[1].equals("UNION") || t[1].equals("SELECT") && i > 0)) {
                    return null;
                }
                if (t[0].equals("P") && t[1].equals("?")) {
                    param++;
                }
                if (t[0].equals("W") && t[1].equals("WHERE")) {
                    where = i;
                }
            }
            if (where < 0) {
                return null;
            }
            // The condition ends at the first ORDER, GROUP, LIMIT, OFFSET, FETCH or FOR after
            // WHERE, else at the end of the statement.
            end = tokens.size();
            for (int i = where + 1; i < tokens.size(); i++) {
                String[] t = tokens.get(i);
                if (t[0].equals("W") && (t[1].equals("ORDER") || t[1].equals("GROUP") || t[1].equals("LIMIT")
                        || t[1].equals("OFFSET") || t[1].equals("FETCH") || t[1].equals("FOR"))) {
                    end = i;
                    break;
                }
            }
            pos = where + 1;
            try {
                Expression e = or();
                // The filter counts only if the parse reached end exactly. In WHERE A = 1 + 2 the
                // parse stops at +, so null is returned.
                return pos == end ? e : null;
            } catch (IllegalStateException e) {
                return null;
            }
        }

        private String[] peek() {
            // Past end it returns a token with an empty kind that matches no accept, so the parse
            // cannot read beyond the condition.
            return pos < end ? tokens.get(pos) : new String[]{"", ""};
        }

        private boolean accept(String kind, String text) {
            String[] t = peek();
            if (t[0].equals(kind) && t[1].equals(text)) {
                pos++;
                return true;
            }
            return false;
        }

        private Expression or() {
            // OR joins AND groups, so AND binds tighter: A = 1 OR B = 2 AND C = 3 gives an OR of A
            // = 1 and an AND of B = 2 and C = 3. One part is returned as is, not wrapped.
            List<Expression> parts = new ArrayList<>();
            parts.add(and());
            while (accept("W", "OR")) {
                parts.add(and());
            }
            return parts.size() == 1 ? parts.get(0) : new Expression.Logical(false, parts);
        }

        private Expression and() {
            // The first Logical argument is true for AND and false for OR.
            List<Expression> parts = new ArrayList<>();
            parts.add(factor());
            while (accept("W", "AND")) {
                parts.add(factor());
            }
            return parts.size() == 1 ? parts.get(0) : new Expression.Logical(true, parts);
        }

        private Expression factor() {
            // A factor is a parenthesised condition, or a column followed by IS [NOT] NULL, by
            // LIKE with an optional ESCAPE, or by a comparison and a value. The column must come
            // first, so 1 = A gives no filter.
            if (accept("P", "(")) {
                Expression e = or();
                if (!accept("P", ")")) {
                    throw new IllegalStateException();
                }
                return e;
            }
            Expression.Column col = column();
            if (accept("W", "IS")) {
                boolean not = accept("W", "NOT");
                if (!accept("W", "NULL")) {
                    throw new IllegalStateException();
                }
                return new Expression.IsNull(col, not);
            }
            if (accept("W", "LIKE")) {
                Object v = value();
                // A zero character means no escape character.
                char esc = 0;
                if (accept("W", "ESCAPE")) {
                    String e = String.valueOf(value());
                    // The escape must be exactly one character: ESCAPE '!' gives '!', while ESCAPE
                    // 12 has two characters and ends the parse.
                    if (e.length() != 1) {
                        throw new IllegalStateException();
                    }
                    esc = e.charAt(0);
                }
                // The pattern goes as text whatever its kind; a parameter's value is passed
                // through String.valueOf.
                return new Expression.Like(col, String.valueOf(v), esc);
            }
            String[] op = peek();
            // Only these six operators are pushed; IN, BETWEEN and others end the parse.
            if (!op[0].equals("P") || !java.util.Arrays.asList("=", "<>", "<", "<=", ">", ">=").contains(op[1])) {
                throw new IllegalStateException();
            }
            pos++;
            return new Expression.Comparison(op[1], col, new Expression.Value(value()));
        }

        private Expression.Column column() {
            String[] t = peek();
            if (!t[0].equals("W") && !t[0].equals("Q")) {
                throw new IllegalStateException();
            }
            pos++;
            // For a dotted name only the last part is kept, so T.A resolves column A; the
            // qualifier is not checked against the table.
            if (accept("P", ".")) {
                return column();
            }
            // A name the meta table does not hold ends the parse.
            int i = table.findColumn(t[1]);
            if (i < 0) {
                throw new IllegalStateException();
            }
            return new Expression.Column(table.getColumns().get(i));
        }

        private Object value() {
            // A value is a string, a number kept as its text with a leading minus prefixed, TRUE
            // or FALSE as a Boolean, or a ? bound to a non-null parameter.
            String[] t = peek();
            pos++;
            boolean minus = t[0].equals("P") && t[1].equals("-");
            if (minus) {
                t = peek();
                pos++;
            }
            switch (t[0]) {
                case "S":
                    return t[1];
                case "N":
                    return minus ? "-" + t[1] : t[1];
                case "W":
                    if (t[1].equals("TRUE") || t[1].equals("FALSE")) {
                        return Boolean.valueOf(t[1]);
                    }
                    throw new IllegalStateException();
                case "P":
                    // param advances for each ? read, keeping later markers aligned. A ? never
                    // set, or set with setNull, gives no filter.
                    if (t[1].equals("?") && params.get(++param) != null) {
                        return params.get(param);
                    }
                    throw new IllegalStateException();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    // ---- writing changes through to the service

    void writeThrough(int type, String tableName, Object[] oldRow, Object[] newRow) throws SQLException {
        // Skipped while load refills a table on this thread, and for table names not in the map.
        if (loading.get()) {
            return;
        }
        SqlTable t = tables.get(tableName.toUpperCase(Locale.ROOT));
        if (t == null) {
            return;
        }
        try {
            switch (type) {
                case Trigger.INSERT_BEFORE_ROW:
                    // The service's returned row is copied over newRow so the engine stores the
                    // values the service filled in. created must hold at least newRow.length
                    // values, else arraycopy throws.
                    Object[] created = session.insertRow(t.getMetaTable(), newRow);
                    System.arraycopy(created, 0, newRow, 0, newRow.length);
                    break;
                case Trigger.UPDATE_BEFORE_ROW:
                    // An update sends both the old and the new row; a delete sends only the old
                    // row.
                    session.updateRow(t.getMetaTable(), oldRow, newRow);
                    break;
                case Trigger.DELETE_BEFORE_ROW:
                    session.deleteRow(t.getMetaTable(), oldRow);
                    break;
                // Other trigger types are ignored.
                default:
                    break;
            }
        } catch (RuntimeException e) {
            // A session failure reaches the trigger's caller as SQLException.
            throw DriverExceptions.toSQLException(e);
        }
    }

    // ---- JDBC

    protected void checkOpen() throws SQLException {
        if (closed) {
            // SQLState 08003 means the connection does not exist.
            throw new SQLException("[" + getProductName() + "]Connection is closed.", "08003");
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() throws SQLException {
        // A second close returns at once.
        if (closed) {
            return;
        }
        // Marked closed first, so checkOpen rejects new calls even if a later step throws.
        closed = true;
        PhoenixTrigger.unregister(databaseId);
        try (Statement s = engine.createStatement()) {
            // SHUTDOWN ends the in-memory database and drops its data; a failure here is ignored
            // so the engine and the session are still closed.
            s.execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // closing anyway
        }
        engine.close();
        session.close();
    }

    @Override
    public boolean isValid(int timeout) {
        // The timeout is ignored and neither the engine nor the service is contacted; only the
        // closed flag counts.
        return !closed;
    }

    /** Changes reach the service as each statement runs; commit and rollback have nothing to do. */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        // Kept only for getAutoCommit.
        this.autoCommit = autoCommit;
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    @Override
    public void commit() throws SQLException {
        checkOpen();
    }

    @Override
    public void rollback() throws SQLException {
        checkOpen();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        // The proxy reports this connection, its URL, product name, driver class and User
        // property. Every other call, including table and column listings, goes to the engine,
        // whose tables mirror the map.
        DatabaseMetaData target = engine.getMetaData();
        InvocationHandler h = (proxy, m, args) -> {
            switch (m.getName()) {
                case "getConnection":
                    return this;
                case "getURL":
                    return url;
                case "getDatabaseProductName":
                    return getProductName();
                case "getDriverName":
                    // Falls back to the product name when setUp got no driver.
                    return driver == null ? getProductName() : driver.getClass().getName();
                case "getUserName":
                    return connectionProperties == null ? null : connectionProperties.get("User");
                default:
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapped so callers see the engine's own exception rather than the
                        // reflection wrapper.
                        throw e.getCause();
                    }
            }
        };
        return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DatabaseMetaData.class}, h);
    }

    @Override
    public Statement createStatement() throws SQLException {
        checkOpen();
        // Plain statements carry no SQL of their own; each execute call's SQL argument names the
        // tables to load.
        return wrap(engine.createStatement(), null);
    }

    @Override
    public Statement createStatement(int type, int concurrency) throws SQLException {
        checkOpen();
        return wrap(engine.createStatement(type, concurrency), null);
    }

    @Override
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        checkOpen();
        return wrap(engine.createStatement(type, concurrency, holdability), null);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        // The SQL is kept so that execute calls without arguments still know which tables to load.
        return (PreparedStatement) wrap(engine.prepareStatement(sql), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
        checkOpen();
        return (PreparedStatement) wrap(engine.prepareStatement(sql, type, concurrency), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
        checkOpen();
        return (PreparedStatement) wrap(engine.prepareStatement(sql, type, concurrency, holdability), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        return (PreparedStatement) wrap(engine.prepareStatement(sql, autoGeneratedKeys), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        return (PreparedStatement) wrap(engine.prepareStatement(sql, columnIndexes), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        return (PreparedStatement) wrap(engine.prepareStatement(sql, columnNames), sql);
    }

    /**
     * A statement of the engine that reads the tables a statement names before running it; a
     * prepared statement remembers its parameters for the filter it sends.
     */
    private Statement wrap(Statement target, String preparedSql) {
        // One parameter map per statement, shared by all its calls and keyed by JDBC index from 1.
        Map<Integer, Object> params = new HashMap<>();
        // The proxy exposes one interface: PreparedStatement when the engine returned one, else
        // Statement.
        Class<?> iface = target instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
        InvocationHandler h = (proxy, m, args) -> {
            String name = m.getName();
            if (name.equals("getConnection")) {
                // Returns this connection rather than the engine's, so work done through it stays
                // on the proxied path.
                return PhoenixImplConnection.this;
            }
            // PreparedStatement setters with an int index record their value, so setString(2, "x")
            // stores 2 as x and setNull stores null. The declaring-class check keeps other setters
            // out.
            if (preparedSql != null && name.startsWith("set") && args != null && args.length >= 2
                    && args[0] instanceof Integer && m.getDeclaringClass() == PreparedStatement.class) {
                params.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
            }
            if (name.equals("clearParameters")) {
                params.clear();
            }
            // A plain statement's batched SQL is loaded for when it is added, because executeBatch
            // passes no SQL.
            if (name.equals("addBatch") && preparedSql == null && args != null && args[0] instanceof String) {
                prepare((String) args[0], params);
            }
            // Each execute call reloads the named tables from its SQL argument if given, else from
            // the prepared SQL. A prepared executeBatch reloads with the parameters last set; a
            // plain one is skipped, having loaded at addBatch.
            if (name.startsWith("execute") && !(name.equals("executeBatch") && preparedSql == null)) {
                prepare(args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : preparedSql, params);
            }
            try {
                // The engine call runs only after loading; a load failure surfaces as SQLException
                // before it.
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapped so the engine's SQLException reaches the caller unchanged.
                throw e.getCause();
            }
        };
        return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{iface}, h);
    }
}
