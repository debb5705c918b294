/*
 * Backs JDBC with an in-memory HSQLDB database named for each connection. open creates one table
 * per table of catalog 0 of the map, plus BEFORE row triggers, and registers this connection with
 * PhoenixTrigger under the database id. Each statement handed out is a proxy made by wrap; before
 * an execute it calls prepare, which finds the map's tables named in the SQL and reloads them from
 * the service through load. Trigger calls arrive at writeThrough, which sends inserts, updates and
 * deletes to the service unless the loading flag shows that the rows come from load. A large
 * prepared batch instead gathers its inserts for insertRows.
 */
package com.welrovo.jdbc.sforce.phoenix.jdbc;

import com.welrovo.jdbc.sforce.base.BaseConnection;
import com.welrovo.jdbc.sforce.base.BaseMetaDataSource;
import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.ChangeRequest;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.io.RowError;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaColumn;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.QueryTarget;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserInput;
import com.welrovo.jdbc.sforce.phoenix.api.query.ColumnRef;
import com.welrovo.jdbc.sforce.phoenix.api.query.ComparisonExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.Expression;
import com.welrovo.jdbc.sforce.phoenix.api.query.FieldExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.InExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.IsNotNullExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.IsNullExpression;
import com.welrovo.jdbc.sforce.phoenix.api.query.SelectQuery;
import com.welrovo.jdbc.sforce.phoenix.api.query.SqlValues;
import com.welrovo.jdbc.sforce.phoenix.api.type.BytesValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.SqlType;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimeValue;
import com.welrovo.jdbc.sforce.phoenix.api.type.TimestampValue;
import com.welrovo.jdbc.sforce.phoenix.sql.SqlStatement;
import org.hsqldb.Trigger;
import org.hsqldb.types.BinaryData;
import org.hsqldb.types.TimeData;
import org.hsqldb.types.TimestampData;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The JDBC connection of a phoenix driver. SQL runs on an in-memory SQL engine (HSQLDB) that holds
 * one table per table of the service's map. Before a statement runs, the tables it names are
 * loaded from the service (a single-table SELECT pushes its simple WHERE conditions into the
 * service's query); INSERT, UPDATE and DELETE reach the service through row triggers on those
 * tables, which also bring back the ids the service gives new rows.
 */
public abstract class PhoenixConnection extends BaseConnection {
    protected ConnectionContext session;
    protected MetaMap metaMap;
    protected String schemaName;
    private String databaseId;
    /**
     * Keys are upper-cased table names, so lookups from SQL text and from triggers ignore case.
     */
    private final Map<String, TableMeta> tables = new HashMap<>();
    /**
     * True only while load refills a table on this thread, so the triggers it fires do not send
     * the loaded rows back.
     */
    private final ThreadLocal<Boolean> loading = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private boolean closed;
    private boolean autoCommit = true;
    private String url;
    /** The INSERT rows of a prepared batch above BulkLoadThreshold, collected to go to insertRows in one change. */
    private List<Object[]> batchRows;
    /**
     * The table and columns of the last collected batch row; writeThrough sets them and the wrap
     * proxy reads them.
     */
    private TableMeta batchTable;
    private ColumnMeta[] batchColumns;

    /** Opens the SQL engine and creates the tables of map in it. */
    public void open(ConnectionContext session, MetaMap map, Properties engineProperties) throws SQLException {
        this.session = session;
        this.metaMap = map;
        // Only the first catalog of the map is turned into engine tables, and its name becomes the
        // schema.
        MetaContext catalog = map.getCatalog(0);
        this.schemaName = catalog.getName();
        // A random id for each connection gives each connection its own in-memory database and the
        // key that PhoenixTrigger uses to find this connection; it also prefixes the trigger
        // names.
        this.databaseId = "PHX" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT);
        Properties p = new Properties();
        if (engineProperties != null) {
            p.putAll(engineProperties);
        }
        // These are set after engineProperties are copied, so this user and password win over any
        // given there.
        p.setProperty("user", "SA");
        p.setProperty("password", "");
        this.engine = DriverManager.getConnection("jdbc:hsqldb:mem:" + databaseId, p);
        // Registered before the tables and triggers exist, so the connection can be found from the
        // first trigger call on.
        PhoenixTrigger.register(databaseId, this);
        try (Statement s = engine.createStatement()) {
            s.execute("CREATE SCHEMA " + quote(schemaName));
            s.execute("SET SCHEMA " + quote(schemaName));
            int n = 0;
            for (int i = 0; i < catalog.getTableCount(); i++) {
                TableMeta t = catalog.getTable(i);
                StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(qualified(t)).append(" (");
                String pk = null;
                for (int c = 0; c < t.getColumnCount(); c++) {
                    ColumnMeta col = t.getColumn(c);
                    if (c > 0) {
                        ddl.append(", ");
                    }
                    // Each column's engine type is the DDL name of its MetaColumn's SqlType, such
                    // as DECIMAL(18,2) or VARCHAR(255).
                    ddl.append(quote(col.getName())).append(' ').append(((MetaColumn) col.getField()).getHSqlType().getDefinition());
                    // Only the first column with a primary key ordinal becomes the engine's
                    // primary key; further key columns are not declared.
                    if (pk == null && col.getPrimaryKeyOrdinal() >= 0) {
                        pk = col.getName();
                    }
                }
                if (pk != null) {
                    ddl.append(", PRIMARY KEY (").append(quote(pk)).append(')');
                }
                ddl.append(')');
                s.execute(ddl.toString());
                tables.put(t.getName().toUpperCase(Locale.ROOT), t);
                // Three row triggers per table, with n running across all tables, so the second
                // table's triggers are numbered 3, 4 and 5. QUEUE 0 has HSQLDB call the trigger in
                // the statement's own thread, which the thread-local loading flag relies on.
                for (String when : new String[]{"INSERT", "UPDATE", "DELETE"}) {
                    s.execute("CREATE TRIGGER " + quote(schemaName) + "." + quote(databaseId + "_T_" + (n++))
                            + " BEFORE " + when + " ON " + qualified(t) + " FOR EACH ROW QUEUE 0 CALL \""
                            + PhoenixTrigger.class.getName() + "\"");
                }
            }
        }
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    /**
     * Changes reach the service as each statement runs (TransactionMode NoTransactions), so the
     * auto-commit setting is kept for callers while commit and rollback have nothing to do.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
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

    public ConnectionContext getSession() {
        return session;
    }

    public MetaMap getMetaMap() {
        return metaMap;
    }

    public String getSchemaName() {
        return schemaName;
    }

    protected static String quote(String name) {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private String qualified(TableMeta t) {
        return quote(schemaName) + "." + quote(t.getName());
    }

    // ---- loading tables from the service

    /** Loads the tables a statement names; a single-table SELECT pushes its simple filter. */
    void prepare(String sql, Map<Integer, Object> params) throws SQLException {
        // With no SQL or no tables there is nothing to load, and the engine runs the statement on
        // whatever it already holds.
        if (sql == null || tables.isEmpty()) {
            return;
        }
        ParserInput in = new ParserInput(sql);
        List<ParserInput.Token> tokens = new ArrayList<>();
        while (!in.atEnd()) {
            tokens.add(in.peek());
            in.advance();
        }
        Set<TableMeta> named = new LinkedHashSet<>();
        // Any word or quoted token equal to a table name, ignoring case, marks that table, so a
        // column or alias spelled like a table also causes a load.
        for (ParserInput.Token t : tokens) {
            if (t.getKind() == ParserInput.Token.WORD || t.getKind() == ParserInput.Token.QUOTED) {
                TableMeta tm = tables.get(t.getString().toUpperCase(Locale.ROOT));
                if (tm != null) {
                    named.add(tm);
                }
            }
        }
        if (named.isEmpty()) {
            return;
        }
        boolean select = !tokens.isEmpty() && tokens.get(0).getString().equals("SELECT");
        // SELECT and every statement other than INSERT, UPDATE and DELETE get type 0.
        int type = select ? 0 : tokens.isEmpty() ? 0 : statementType(tokens.get(0).getString());
        // The statement is visible to the service layer only during the loads; it is cleared in
        // finally, also on failure.
        session.getOwnerSession().executionContext.statement = new SqlStatement(type, sql);
        // The call governor starts afresh for each statement that loads tables.
        session.getCallGovernor().reset();
        try {
            for (TableMeta t : named) {
                // A filter is pushed only for a SELECT naming exactly one table; in a join every
                // table is loaded whole and the engine applies the conditions.
                Expression filter = select && named.size() == 1 ? PushDown.filter(tokens, t, params) : null;
                load(t, filter);
            }
        } catch (SfException e) {
            // Service errors become SQLExceptions for the JDBC caller.
            throw e.toSQLException();
        } finally {
            session.getOwnerSession().executionContext.statement = null;
        }
    }

    /** HSQLDB StatementTypes codes of the DML statements (the service layer reads them). */
    private static int statementType(String first) {
        switch (first) {
            case "INSERT":
                return 50;
            case "UPDATE":
                return 82;
            case "DELETE":
                return 19;
            default:
                return 0;
        }
    }

    private void load(TableMeta t, Expression filter) throws SQLException {
        // Every column is selected in table order, so index i of the reader matches column i of
        // the engine's INSERT.
        SelectQuery q = new SelectQuery(t);
        for (int i = 0; i < t.getColumnCount(); i++) {
            q.addColumn(t.getColumn(i));
        }
        q.setFilter(filter);
        List<Object[]> rows = new ArrayList<>();
        ResultReader reader = session.executeReader(q, 0L, false);
        try {
            while (reader.read()) {
                Object[] row = new Object[t.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = toEngine(reader.getData(i), t.getColumn(i));
                }
                rows.add(row);
            }
        } finally {
            // The reader is closed before the engine is touched, also when reading fails.
            reader.close();
        }
        // The refill still fires the engine's triggers; this flag makes writeThrough return at
        // once for these rows.
        loading.set(Boolean.TRUE);
        try (Statement s = engine.createStatement()) {
            // Existing rows are dropped first, so rows from an earlier statement or an earlier
            // filtered load never remain beside the new result.
            s.executeUpdate("DELETE FROM " + qualified(t));
            // An empty result leaves the table empty, and no INSERT is prepared.
            if (!rows.isEmpty()) {
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(qualified(t)).append(" VALUES (");
                for (int i = 0; i < t.getColumnCount(); i++) {
                    sql.append(i == 0 ? "?" : ",?");
                }
                try (PreparedStatement ps = engine.prepareStatement(sql.append(')').toString())) {
                    for (Object[] row : rows) {
                        for (int i = 0; i < row.length; i++) {
                            ps.setObject(i + 1, row[i]);
                        }
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }
        } finally {
            loading.set(Boolean.FALSE);
        }
    }

    /** A value of the service as a value of the engine column. */
    private static Object toEngine(Object v, ColumnMeta column) {
        if (v instanceof TimestampValue) {
            TimestampValue tv = (TimestampValue) v;
            if (column.getSqlType() == Types.DATE) {
                // A DATE column takes the UTC day of the epoch seconds. floorDiv keeps times
                // before 1970 on the right day: -1 seconds gives day -1, where plain division
                // would give day 0.
                return java.sql.Date.valueOf(LocalDate.ofEpochDay(Math.floorDiv(tv.getEpochSeconds(), 86400L)));
            }
        }
        return SqlValues.toJdbc(v);
    }

    /** A value of an engine row as a value of the service. */
    private static Object fromEngine(Object v, ColumnMeta column) {
        if (v instanceof TimestampData) {
            TimestampData d = (TimestampData) v;
            // DATE values keep the engine's seconds and get offset 0.
            if (column.getSqlType() == Types.DATE) {
                return new TimestampValue(d.getSeconds(), 0, 0);
            }
            long local = d.getSeconds();
            // Other timestamps hold local wall-clock seconds, and the JVM zone's offset at that
            // moment is subtracted; with an offset of +3600, a local 7200 becomes 3600 UTC.
            int offset = TimeZone.getDefault().getOffset(local * 1000L) / 1000;
            return new TimestampValue(local - offset, d.getNanos(), 0);
        }
        if (v instanceof TimeData) {
            // Engine time and binary values become the service's TimeValue and BytesValue;
            // anything else passes through unchanged.
            return new TimeValue(((TimeData) v).getSeconds(), ((TimeData) v).getNanos(), 0);
        }
        if (v instanceof BinaryData) {
            return new BytesValue(((BinaryData) v).getBytes());
        }
        return v;
    }

    // ---- writing changes through to the service

    void writeThrough(int type, String tableName, Object[] oldRow, Object[] newRow) throws SQLException {
        // Rows written by load come from the service and must not go back to it.
        if (loading.get()) {
            return;
        }
        TableMeta t = tables.get(tableName.toUpperCase(Locale.ROOT));
        // Tables outside the map are not sent anywhere.
        if (t == null) {
            return;
        }
        ColumnMeta id = t.getRowIdColumn();
        // idIndex is -1 when the table has no row-id column.
        int idIndex = id == null ? -1 : t.getColumnIndex(id.getName());
        List<ColumnMeta> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        int operation;
        switch (type) {
            case Trigger.INSERT_BEFORE_ROW:
                operation = ChangeRequest.INSERT;
                for (int i = 0; i < t.getColumnCount(); i++) {
                    MetaColumn f = (MetaColumn) t.getColumn(i).getField();
                    // The row-id column is always sent, with a null value for the service to fill;
                    // other columns are sent only when they are createable and not generated.
                    if (i == idIndex || (f.isCreateable() && !f.isGenerated())) {
                        cols.add(t.getColumn(i));
                        vals.add(i == idIndex ? null : fromEngine(newRow[i], t.getColumn(i)));
                    }
                }
                break;
            case Trigger.UPDATE_BEFORE_ROW:
                operation = ChangeRequest.UPDATE;
                for (int i = 0; i < t.getColumnCount(); i++) {
                    MetaColumn f = (MetaColumn) t.getColumn(i).getField();
                    // Changes are found by comparing the engine values of the old and new row with
                    // Objects.equals.
                    boolean changed = !java.util.Objects.equals(oldRow[i], newRow[i]);
                    // The row id from the old row identifies the record; among the other columns,
                    // only changed and updateable ones are sent.
                    if (i == idIndex || (changed && f.isUpdateable())) {
                        cols.add(t.getColumn(i));
                        vals.add(fromEngine(i == idIndex ? oldRow[i] : newRow[i], t.getColumn(i)));
                    }
                }
                break;
            case Trigger.DELETE_BEFORE_ROW:
                operation = ChangeRequest.DELETE;
                // A delete sends only the row id, taken from the old row without conversion.
                cols.add(id);
                vals.add(oldRow[idIndex]);
                break;
            default:
                return;
        }
        int key = 0;
        // key is the row id's position in cols, and it stays 0 when the id is absent.
        for (int i = 0; i < cols.size(); i++) {
            if (cols.get(i) == id) {
                key = i;
            }
        }
        // During a bulk batch, inserts are collected instead of sent, while updates and deletes
        // still go row by row.
        if (batchRows != null && operation == ChangeRequest.INSERT) {
            batchTable = t;
            batchColumns = cols.toArray(new ColumnMeta[0]);
            batchRows.add(vals.toArray());
            if (idIndex >= 0) { // a key for the engine's row until the table is read again
                // The engine row gets its collected position as text, for example "3" for the
                // third row.
                newRow[idIndex] = Integer.toString(batchRows.size());
            }
            return;
        }
        // A single-row request whose key slot names the row-id column.
        Object[][] rows = {vals.toArray()};
        ChangeRequest request = new ChangeRequest(t, cols.toArray(new ColumnMeta[0]), new QueryTarget(t), operation,
                rows, new int[]{key});
        try {
            session.changeRows(request);
        } catch (SfException e) {
            throw e.toSQLException();
        }
        // Only the first row error is reported.
        if (request.getErrorCount() > 0) {
            RowError e = request.getError(0);
            throw new SQLException(e.getMessage(), e.getSqlState(), e.getErrorCode());
        }
        if (operation == ChangeRequest.INSERT && idIndex >= 0) {
            // The BEFORE trigger may change newRow, so the id read back from the request's row is
            // what the engine stores.
            newRow[idIndex] = rows[0][key];
        }
    }

    /** Writes rows to the service in one change (the bulk path where the change is big enough). */
    public int insertRows(TableMeta t, ColumnMeta[] columns, Object[][] rows) throws SQLException {
        ColumnMeta id = t.getRowIdColumn();
        ColumnMeta[] cols = columns;
        int key = -1;
        // key finds the row-id column among the given columns by identity.
        for (int i = 0; i < cols.length; i++) {
            if (cols[i] == id) {
                key = i;
            }
        }
        Object[][] data = rows;
        // When the id is not among the columns, it is appended as an extra column with null in
        // every row; for example, three columns gain a fourth at index 3. A table with no row id
        // keeps key -1.
        if (key < 0 && id != null) {
            cols = java.util.Arrays.copyOf(columns, columns.length + 1);
            cols[columns.length] = id;
            key = columns.length;
            data = new Object[rows.length][];
            for (int r = 0; r < rows.length; r++) {
                data[r] = java.util.Arrays.copyOf(rows[r], cols.length);
            }
        }
        ChangeRequest request = new ChangeRequest(t, cols, new QueryTarget(t), ChangeRequest.INSERT, data, new int[]{key});
        int n;
        try {
            // The count returned is whatever changeRows reports.
            n = session.changeRows(request);
        } catch (SfException e) {
            throw e.toSQLException();
        }
        if (request.getErrorCount() > 0) {
            RowError e = request.getError(0);
            SQLException ex = new SQLException(e.getMessage(), e.getSqlState(), e.getErrorCode());
            // Every row error after the first is chained with setNextException, in request order.
            for (int i = 1; i < request.getErrorCount(); i++) {
                RowError more = request.getError(i);
                ex.setNextException(new SQLException(more.getMessage(), more.getSqlState(), more.getErrorCode()));
            }
            throw ex;
        }
        return n;
    }

    public TableMeta findTable(String name) {
        // The lookup ignores case, and unknown names give null.
        return tables.get(name.toUpperCase(Locale.ROOT));
    }

    // ---- JDBC

    /** The driver's DatabaseMetaData (a part's class). */
    protected abstract BaseMetaDataSource createDatabaseMetaData() throws SQLException;

    private DatabaseMetaData metaData;

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        // Created on the first call and reused after that.
        if (metaData == null) {
            metaData = createDatabaseMetaData();
        }
        return metaData;
    }

    /** The metadata of the SQL engine (the tables of the map). */
    public DatabaseMetaData getEngineMetaData() throws SQLException {
        // Answers from the engine directly, with no open check.
        return engine.getMetaData();
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("[SForce]Connection is closed.", "08003");
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public void close() throws SQLException {
        // A second close does nothing.
        if (closed) {
            return;
        }
        closed = true;
        // Unregistered first, so no trigger finds this connection while it shuts down.
        PhoenixTrigger.unregister(databaseId);
        try (Statement s = engine.createStatement()) {
            // SHUTDOWN ends the in-memory database; a failure here is ignored so that the engine
            // connection and the session still close.
            s.execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // closing anyway
        }
        engine.close();
        session.close();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // The timeout is not used; the connection counts as valid as long as it is not closed.
        return !closed;
    }

    @Override
    public Statement createStatement() throws SQLException {
        checkOpen();
        // Plain statements pass null SQL, and their SQL is read from each execute call.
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
     * A statement of the engine that loads the tables a statement names before running it. A
     * prepared statement remembers its parameters for the pushed filter.
     */
    private Statement wrap(Statement target, String preparedSql) {
        // The parameters and the batch count belong to this one proxy; the array lets the lambda
        // update the count.
        Map<Integer, Object> params = new HashMap<>();
        int[] batched = {0};
        // The proxy implements only Statement or PreparedStatement, so getConnection and every
        // other call goes through the handler below.
        Class<?> iface = target instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
        InvocationHandler h = (proxy, m, args) -> {
            String name = m.getName();
            if (name.equals("getConnection")) {
                return PhoenixConnection.this;
            }
            if (preparedSql != null && name.startsWith("set") && args != null && args.length >= 2
                    && args[0] instanceof Integer && m.getDeclaringClass() == PreparedStatement.class) {
                // A PreparedStatement setter such as setString(2, "x") records 2 -> "x"; setNull
                // records null, which keeps that parameter out of a pushed filter.
                params.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
            }
            if (name.equals("clearParameters")) {
                params.clear();
            }
            if (name.equals("addBatch") && preparedSql == null && args != null && args[0] instanceof String) {
                // A plain statement's batch SQL is loaded for when it is added, since executeBatch
                // carries no SQL.
                prepare((String) args[0], params);
            }
            if (name.equals("addBatch") && preparedSql != null) {
                batched[0]++;
            }
            if (name.startsWith("execute")) {
                String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : preparedSql;
                // A plain statement's executeBatch is skipped because each SQL was handled at
                // addBatch; a prepared batch loads once, with the last recorded parameters.
                if (!name.equals("executeBatch") || preparedSql != null) {
                    prepare(sql, params);
                }
            }
            // Bulk needs a prepared executeBatch, EnableBulkLoad switched on, and more rows than
            // BulkLoadThreshold: with a threshold of 100, 101 rows go bulk and 100 go row by row.
            boolean bulk = name.equals("executeBatch") && preparedSql != null && session.getOptions().getBoolean("EnableBulkLoad")
                    && batched[0] > session.getOptions().getInteger("BulkLoadThreshold");
            if (name.equals("executeBatch") || name.equals("clearBatch")) {
                // The count resets on executeBatch and clearBatch before the call, also if the
                // call fails.
                batched[0] = 0;
            }
            if (bulk) {
                // A non-null list makes writeThrough collect INSERT rows instead of sending them.
                batchRows = new ArrayList<>();
            }
            try {
                Object result = m.invoke(target, args);
                if (bulk && !batchRows.isEmpty()) {
                    // After the engine has run the whole batch, the collected rows go to the
                    // service in one insertRows change, and the engine keeps the placeholder ids.
                    insertRows(batchTable, batchColumns, batchRows.toArray(new Object[0][]));
                }
                return result;
            } catch (InvocationTargetException e) {
                // The target's own exception is rethrown, so callers see the SQLException and not
                // the reflection wrapper.
                throw e.getCause();
            } finally {
                if (bulk) {
                    // Collection is switched off even when the batch or insertRows fails.
                    batchRows = null;
                }
            }
        };
        return (Statement) Proxy.newProxyInstance(PhoenixConnection.class.getClassLoader(), new Class<?>[]{iface}, h);
    }

    /** Builds the filter pushed to the service from the WHERE of a single-table SELECT. */
    static final class PushDown {
        private PushDown() {
        }

        static Expression filter(List<ParserInput.Token> tokens, TableMeta t, Map<Integer, Object> params) {
            int where = -1;
            int questionMarks = 0;
            // Question marks before WHERE are counted so that WHERE parameters are numbered after
            // them; one ? in the select list makes the first WHERE ? parameter 2.
            for (int i = 0; i < tokens.size(); i++) {
                String s = tokens.get(i).getString();
                if (tokens.get(i).getKind() == ParserInput.Token.WORD && s.equals("WHERE")) {
                    where = i;
                    break;
                }
                if (tokens.get(i).getKind() == ParserInput.Token.SYMBOL && s.equals("?")) {
                    questionMarks++;
                }
            }
            // No WHERE means no filter, and the whole table is loaded.
            if (where < 0) {
                return null;
            }
            int end = tokens.size();
            for (int i = where + 1; i < tokens.size(); i++) {
                ParserInput.Token tk = tokens.get(i);
                // The condition ends at the first ORDER, GROUP, LIMIT, OFFSET or FETCH word.
                if (tk.getKind() == ParserInput.Token.WORD && (tk.getString().equals("ORDER") || tk.getString().equals("GROUP")
                        || tk.getString().equals("LIMIT") || tk.getString().equals("OFFSET") || tk.getString().equals("FETCH"))) {
                    end = i;
                    break;
                }
            }
            List<Expression> parts = new ArrayList<>();
            int[] param = {questionMarks};
            int i = where + 1;
            // The condition is split at each AND word. One part that predicate cannot read drops
            // the whole filter, and the engine still applies the full WHERE to the unfiltered
            // table.
            while (i < end) {
                int next = i;
                while (next < end && !(tokens.get(next).getKind() == ParserInput.Token.WORD
                        && tokens.get(next).getString().equals("AND"))) {
                    next++;
                }
                Expression e = predicate(tokens.subList(i, next), t, params, param);
                if (e == null) {
                    return null;
                }
                parts.add(e);
                // next + 1 skips the AND itself.
                i = next + 1;
            }
            if (parts.isEmpty()) {
                return null;
            }
            // Several parts are combined into one AndExpression.
            return parts.size() == 1 ? parts.get(0) : new com.welrovo.jdbc.sforce.phoenix.api.query.AndExpression(parts);
        }

        private static Expression predicate(List<ParserInput.Token> p, TableMeta t, Map<Integer, Object> params, int[] param) {
            int k = 0;
            // A qualified name such as x.Col skips the qualifier, which is not checked.
            if (p.size() >= 3 && p.get(1).getString().equals(".")) {
                k = 2;
            }
            if (p.size() < k + 2) {
                return null;
            }
            ParserInput.Token c = p.get(k);
            if (c.getKind() != ParserInput.Token.WORD && c.getKind() != ParserInput.Token.QUOTED) {
                return null;
            }
            ColumnMeta col = t.findColumn(c.getString());
            if (col == null) {
                return null;
            }
            // Conditions with OR, parentheses or arithmetic fail the checks below and give null.
            List<ParserInput.Token> rest = p.subList(k + 1, p.size());
            String joined = join(rest);
            if (joined.equals("IS NULL")) {
                return new IsNullExpression(new FieldExpression(col));
            }
            if (joined.equals("IS NOT NULL")) {
                return new IsNotNullExpression(new FieldExpression(col));
            }
            int op;
            int valueAt;
            String o1 = rest.get(0).getString();
            String o2 = rest.size() > 1 ? rest.get(1).getString() : "";
            // The operators arrive as separate symbol tokens, so the two-token forms are checked
            // before the single ones; both <> and != mean NOT_EQUAL.
            if (o1.equals("<") && o2.equals(">") || o1.equals("!") && o2.equals("=")) {
                op = ComparisonExpression.NOT_EQUAL;
                valueAt = 2;
            } else if (o1.equals("<") && o2.equals("=")) {
                op = ComparisonExpression.SMALLER_EQUAL;
                valueAt = 2;
            } else if (o1.equals(">") && o2.equals("=")) {
                op = ComparisonExpression.GREATER_EQUAL;
                valueAt = 2;
            } else if (o1.equals("=")) {
                op = ComparisonExpression.EQUAL;
                valueAt = 1;
            } else if (o1.equals("<")) {
                op = ComparisonExpression.SMALLER;
                valueAt = 1;
            } else if (o1.equals(">")) {
                op = ComparisonExpression.GREATER;
                valueAt = 1;
            } else if (o1.equals("LIKE") && rest.get(0).getKind() == ParserInput.Token.WORD) {
                op = ComparisonExpression.LIKE;
                valueAt = 1;
            } else {
                return null;
            }
            // Exactly one value token must follow the operator, so a = 1 + 2 gives null.
            if (rest.size() != valueAt + 1) {
                return null;
            }
            ParserInput.Token v = rest.get(valueAt);
            Object value;
            if (v.getKind() == ParserInput.Token.STRING || v.getKind() == ParserInput.Token.NUMBER) {
                // String and number literals are passed as their token text.
                value = v.getString();
            } else if (v.getKind() == ParserInput.Token.SYMBOL && v.getString().equals("?")) {
                // Each ? advances the shared parameter number; an unset or null parameter gives no
                // filter.
                param[0]++;
                if (!params.containsKey(param[0])) {
                    return null;
                }
                value = params.get(param[0]);
                if (value == null) {
                    return null;
                }
            } else {
                return null;
            }
            SqlType type = ((MetaColumn) col.getField()).getHSqlType();
            // Equality on a primary-key column becomes a one-value IN on that column.
            if (op == ComparisonExpression.EQUAL && col.getPrimaryKeyOrdinal() >= 0) {
                return new InExpression(new ColumnRef(col), new Object[]{value});
            }
            // LIKE is pushed only for text column types.
            if (op == ComparisonExpression.LIKE && !type.isText()) {
                return null;
            }
            return new ComparisonExpression(new FieldExpression(col), op, value);
        }

        private static String join(List<ParserInput.Token> l) {
            // Tokens are joined with single spaces, so the IS NULL tests do not depend on the
            // SQL's spacing.
            StringBuilder sb = new StringBuilder();
            for (ParserInput.Token x : l) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(x.getString());
            }
            return sb.toString();
        }
    }
}
