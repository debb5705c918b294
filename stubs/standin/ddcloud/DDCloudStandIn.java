// Stands in for the DDCloud cloud SQL service: speaks the driver's message protocol over HTTP (login, execute, prepare, batch, upload, catalog commands, transactions) and runs the SQL on an embedded in-memory HSQLDB.
package standin.ddcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service under /cloudservice/CloudSql on a local port. Users and passwords are given to the
 * constructor; each login opens a session on the in-memory database named by the login (kept
 * while the stand-in runs), whose catalog the service's view SYS.TABLES shows. Replies are
 * computed from the requests: rows, update counts and errors come from HSQLDB, the login options
 * from HSQLDB's DatabaseMetaData.
 */
public class DDCloudStandIn implements AutoCloseable
{
    static final String BASE = "/cloudservice/CloudSql";
    static final int PROTOCOL_VERSION = 12;

    /** DatabaseMetaData methods answering the boolean options, by option number. */
    static final String[] BOOLEAN_OPTIONS = {
        "allProceduresAreCallable", "allTablesAreSelectable", null,
        "supportsDataDefinitionAndDataManipulationTransactions", "dataDefinitionCausesTransactionCommit",
        "nullsAreSortedHigh", "nullsAreSortedLow", "nullsAreSortedAtStart", null, "nullsAreSortedAtEnd",
        "usesLocalFiles", "usesLocalFilePerTable", "supportsMixedCaseIdentifiers",
        "storesUpperCaseIdentifiers", "storesLowerCaseIdentifiers", "storesMixedCaseIdentifiers",
        "supportsMixedCaseQuotedIdentifiers", "storesUpperCaseQuotedIdentifiers",
        "storesLowerCaseQuotedIdentifiers", "storesMixedCaseQuotedIdentifiers",
        "supportsAlterTableWithAddColumn", "supportsAlterTableWithDropColumn", "supportsColumnAliasing",
        "nullPlusNonNullIsNull", "supportsTableCorrelationNames", null,
        "supportsDifferentTableCorrelationNames", "supportsExpressionsInOrderBy", "supportsOrderByUnrelated",
        "supportsGroupBy", "supportsGroupByUnrelated", "supportsGroupByBeyondSelect",
        "supportsLikeEscapeClause", "supportsMultipleResultSets", "supportsNonNullableColumns",
        "dataDefinitionIgnoredInTransactions", "supportsOpenCursorsAcrossCommit", "supportsMinimumSQLGrammar",
        "supportsCoreSQLGrammar", "supportsExtendedSQLGrammar", "supportsIntegrityEnhancementFacility",
        "supportsOuterJoins", "supportsFullOuterJoins", "supportsLimitedOuterJoins", "isCatalogAtStart",
        "supportsSchemasInDataManipulation", "supportsSchemasInProcedureCalls",
        "supportsSchemasInTableDefinitions", "supportsSchemasInIndexDefinitions",
        "supportsSchemasInPrivilegeDefinitions", "supportsCatalogsInDataManipulation", null, null,
        "supportsMultipleTransactions", "supportsCatalogsInProcedureCalls",
        "supportsCatalogsInTableDefinitions", "supportsCatalogsInIndexDefinitions",
        "supportsCatalogsInPrivilegeDefinitions", "supportsPositionedDelete", "supportsPositionedUpdate",
        "supportsSelectForUpdate", "supportsStoredProcedures", "supportsSubqueriesInComparisons",
        "supportsSubqueriesInExists", null, "supportsSubqueriesInIns", "supportsSubqueriesInQuantifieds",
        "supportsCorrelatedSubqueries", "supportsUnion", "supportsUnionAll", "doesMaxRowSizeIncludeBlobs",
        null, null, "supportsSavepoints", "supportsNamedParameters", "supportsMultipleOpenResults",
        "locatorsUpdateCopy", "supportsStatementPooling", "supportsStoredFunctionsUsingCallSyntax",
        "supportsTransactions", "autoCommitFailureClosesAllResultSets", "generatedKeyAlwaysReturned", null,
        null, "supportsDataManipulationTransactionsOnly", "supportsOpenCursorsAcrossRollback",
        "supportsOpenStatementsAcrossCommit", "supportsOpenStatementsAcrossRollback"
    };
    /** DatabaseMetaData methods answering the string options, by option number. */
    static final String[] STRING_OPTIONS = {
        "getDatabaseProductName", "getDatabaseProductVersion", null, "getIdentifierQuoteString", null, null,
        "getSQLKeywords", "getNumericFunctions", "getStringFunctions", "getSystemFunctions",
        "getTimeDateFunctions", "getSearchStringEscape", "getExtraNameCharacters", "getSchemaTerm",
        "getProcedureTerm", "getCatalogTerm", null, null, "getCatalogSeparator"
    };
    /** DatabaseMetaData methods answering the integer options, by option number. */
    static final String[] INT_OPTIONS = {
        "getDatabaseMajorVersion", "getDatabaseMinorVersion", "getDefaultTransactionIsolation", null, null,
        null, null, "getMaxBinaryLiteralLength", "getMaxCharLiteralLength", "getMaxColumnNameLength",
        "getMaxColumnsInGroupBy", "getMaxColumnsInIndex", "getMaxColumnsInOrderBy", "getMaxColumnsInSelect",
        "getMaxColumnsInTable", "getMaxConnections", "getMaxCursorNameLength", "getMaxIndexLength",
        "getMaxSchemaNameLength", "getMaxProcedureNameLength", "getMaxCatalogNameLength", "getMaxRowSize",
        "getMaxStatementLength", "getMaxStatements", "getMaxTableNameLength", "getMaxTablesInSelect",
        "getMaxUserNameLength"
    };

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> users;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Connection> databases = new ConcurrentHashMap<>();
    private final String redirectTo;

    /** One login: its connection to the database, the statements it prepared and the data it uploaded. */
    static final class Session
    {
        final Connection connection;
        final Map<String, Object[]> lastValues = new HashMap<>();
        /** Uploaded rows or long values, by execution id and sequence ("exec:seq"). */
        final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
        int lastExecId;

        Session(Connection connection)
        {
            this.connection = connection;
        }
    }

    /** A service for the given users (name to password), on a free local port. */
    public DDCloudStandIn(Map<String, String> users) throws IOException
    {
        this(users, null, 0);
    }

    private DDCloudStandIn(Map<String, String> users, String redirectTo, int port) throws IOException
    {
        this.users = users;
        this.redirectTo = redirectTo;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** A server that answers every request with 307 to the same path on the target port. */
    public static DDCloudStandIn redirector(int targetPort) throws IOException
    {
        return new DDCloudStandIn(Map.of(), "http://127.0.0.1:" + targetPort, 0);
    }

    /** Serves on the port given (none or 0: a free one) for the user test, password secret, and prints the URL to use. */
    public static void main(String[] args) throws IOException
    {
        DDCloudStandIn service = new DDCloudStandIn(Map.of("test", "secret"), null, args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("jdbc:welrovo:ddcloud://localhost:" + service.getPort() + ";DatabaseName=sample;User=test;Password=secret");
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    @Override
    public void close()
    {
        server.stop(0);
        executor.shutdownNow();
        for (Session s : sessions.values())
            closeQuietly(s.connection);
        for (Connection c : databases.values())
            closeQuietly(c);
    }

    private static void closeQuietly(Connection c)
    {
        try {
            c.close();
        }
        catch (SQLException e) {
            // the stand-in is going away
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException
    {
        try {
            String path = exchange.getRequestURI().getPath();
            if (redirectTo != null) {
                exchange.getResponseHeaders().add("Location", redirectTo + exchange.getRequestURI());
                exchange.sendResponseHeaders(307, -1);
                return;
            }
            if (!path.startsWith(BASE + "/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String endpoint = path.substring(BASE.length() + 1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (endpoint.equals("login")) {
                login(in, out);
            }
            else {
                Session session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                if (session == null) {
                    writeError(out, 18007, "08006", "The session is not known or has expired.");
                }
                else {
                    synchronized (session) {
                        dispatch(endpoint, exchange.getRequestURI().getQuery(), session, exchange.getRequestHeaders().getFirst("Authorization"), in, out);
                    }
                }
            }
            out.writeByte(255);
            out.flush();
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream o = exchange.getResponseBody()) {
                bytes.writeTo(o);
            }
        }
        catch (RuntimeException | IOException e) {
            exchange.sendResponseHeaders(500, -1);
        }
        finally {
            exchange.close();
        }
    }

    private void dispatch(String endpoint, String query, Session session, String token, DataInputStream in, DataOutputStream out) throws IOException
    {
        try {
            switch (endpoint) {
            case "logout":
                sessions.remove(token);
                closeQuietly(session.connection);
                break;
            case "execute":
                execute(session, in, out);
                break;
            case "transaction":
                transaction(session, in);
                break;
            case "attribute":
                attribute(session, in);
                break;
            case "upload":
                upload(session, query, in, out);
                break;
            case "clear":
            case "cancel":
                // every reply is sent whole, so there is no open execution to release
                break;
            default:
                writeError(out, 18001, "08S01", "Unknown request " + endpoint);
                break;
            }
        }
        catch (SQLException e) {
            writeError(out, e);
        }
    }

    // ------------------------------------------------------------------ login and options

    private void login(DataInputStream in, DataOutputStream out) throws IOException
    {
        in.readUnsignedByte();
        in.readInt();
        String user = readString(in);
        String password = readString(in);
        String database = readString(in);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            readString(in);
            readString(in);
        }
        if (user == null || password == null || !password.equals(users.get(user))) {
            writeError(out, 18004, "28000", "Invalid user name or password.");
            return;
        }
        String name = database == null || database.isEmpty() ? "default" : database;
        try {
            databases.computeIfAbsent(name, n -> withCatalogView(open(n)));
            Connection connection = open(name);
            String token = UUID.randomUUID().toString();
            sessions.put(token, new Session(connection));
            out.writeByte(20);
            writeString(out, token);
            out.writeInt(PROTOCOL_VERSION);
            writeOptions(out, connection);
        }
        catch (SQLException | IllegalStateException e) {
            writeError(out, 18004, "08001", String.valueOf(e.getMessage()));
        }
    }

    private static Connection open(String database)
    {
        try {
            return DriverManager.getConnection("jdbc:hsqldb:mem:ddcloud_" + database.replaceAll("\\W", "_"), "SA", "");
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The service's catalog view SYS.TABLES, made once for a database. */
    private static Connection withCatalogView(Connection connection)
    {
        try (ResultSet rs = connection.getMetaData().getSchemas(null, "SYS"); Statement st = connection.createStatement()) {
            if (!rs.next()) {
                st.execute("CREATE SCHEMA SYS");
                st.execute("CREATE VIEW SYS.TABLES AS SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES");
            }
            return connection;
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static void writeOptions(DataOutputStream out, Connection connection) throws IOException, SQLException
    {
        DatabaseMetaData md = connection.getMetaData();
        List<Object[]> options = new ArrayList<>();
        addOptions(options, md, STRING_OPTIONS, 1);
        addOptions(options, md, INT_OPTIONS, 2);
        addOptions(options, md, BOOLEAN_OPTIONS, 3);
        options.add(new Object[] { 1, 2, connection.getCatalog() });
        int[][] sizes = { { 27, 4000 }, { 28, 8000 }, { 29, 4 << 20 }, { 30, 4 << 20 }, { 31, 32768 }, { 32, 65536 }, { 33, 4 << 20 }, { 34, 4 << 20 } };
        for (int[] size : sizes)
            options.add(new Object[] { 2, size[0], size[1] });
        out.writeInt(options.size());
        for (Object[] o : options) {
            int tag = (Integer) o[0];
            out.writeByte(tag);
            out.writeInt((Integer) o[1]);
            if (tag == 1)
                writeString(out, (String) o[2]);
            else if (tag == 2)
                out.writeInt((Integer) o[2]);
            else
                out.writeByte((Boolean) o[2] ? 1 : 0);
        }
    }

    private static void addOptions(List<Object[]> options, DatabaseMetaData md, String[] methods, int tag)
    {
        for (int i = 0; i < methods.length; i++) {
            if (methods[i] == null)
                continue;
            try {
                Object value = DatabaseMetaData.class.getMethod(methods[i]).invoke(md);
                if (value != null || tag == 1)
                    options.add(new Object[] { tag, i, value });
            }
            catch (ReflectiveOperationException e) {
                // an answer the database does not give is not sent
            }
        }
    }

    // ------------------------------------------------------------------ execute

    private void execute(Session session, DataInputStream in, DataOutputStream out) throws IOException, SQLException
    {
        int code = in.readUnsignedByte();
        switch (code) {
        case 13: {
            int maxRows = in.readInt();
            String[] keys = readKeyRequest(in);
            in.readInt();
            String sql = readString(in);
            try (Statement st = session.connection.createStatement()) {
                st.setMaxRows(Math.max(maxRows, 0));
                boolean isResult = keys == null ? st.execute(sql) : keys.length == 0 ? st.execute(sql, Statement.RETURN_GENERATED_KEYS) : st.execute(sql, keys);
                writeResults(st, isResult, keys != null, out);
            }
            break;
        }
        case 48: {
            int maxRows = in.readInt();
            String[] keys = readKeyRequest(in);
            in.readInt();
            String sql = readString(in);
            int[][] meta = readParameterMetadata(in);
            Object[] values = readRow(session, sql, meta, in);
            try (PreparedStatement ps = keys == null ? session.connection.prepareStatement(sql)
                    : keys.length == 0 ? session.connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                    : session.connection.prepareStatement(sql, keys)) {
                ps.setMaxRows(Math.max(maxRows, 0));
                bind(ps, meta, values);
                writeResults(ps, ps.execute(), keys != null, out);
            }
            break;
        }
        case 49:
            prepare(session, readString(in), out);
            break;
        case 52:
            batch(session, in, out);
            break;
        default:
            catalog(session, code, in, out);
            break;
        }
    }

    /** Flag 0: no generated keys; 1: the keys the database chooses; 3: the named key columns. */
    private static String[] readKeyRequest(DataInputStream in) throws IOException
    {
        int flag = in.readUnsignedByte();
        if (flag == 0)
            return null;
        if (flag == 3) {
            String[] names = new String[in.readInt()];
            for (int i = 0; i < names.length; i++)
                names[i] = readString(in);
            return names;
        }
        return new String[0];
    }

    private static void writeResults(Statement st, boolean isResult, boolean keys, DataOutputStream out) throws IOException, SQLException
    {
        while (true) {
            if (isResult) {
                try (ResultSet rs = st.getResultSet()) {
                    writeResultSet(10, rs, out);
                }
            }
            else {
                int count = st.getUpdateCount();
                if (count == -1)
                    return;
                if (keys) {
                    try (ResultSet rs = st.getGeneratedKeys()) {
                        writeResultSet(51, rs, out);
                    }
                }
                out.writeByte(11);
                out.writeInt(count);
            }
            isResult = st.getMoreResults();
        }
    }

    private static void prepare(Session session, String sql, DataOutputStream out) throws IOException, SQLException
    {
        try (PreparedStatement ps = session.connection.prepareStatement(sql)) {
            ParameterMetaData pmd = ps.getParameterMetaData();
            int count = pmd.getParameterCount();
            out.writeByte(50);
            out.writeInt(count);
            for (int i = 1; i <= count; i++) {
                out.writeInt(pmd.getParameterType(i));
                out.writeInt(pmd.getPrecision(i));
                out.writeInt(pmd.getScale(i));
                out.writeByte(pmd.isNullable(i));
                writeString(out, pmd.getParameterTypeName(i));
                out.writeByte(pmd.isSigned(i) ? 1 : 0);
                out.writeInt(pmd.getParameterMode(i));
            }
            ResultSetMetaData rsmd = ps.getMetaData();
            if (rsmd != null && rsmd.getColumnCount() > 0) {
                out.writeByte(10);
                writeColumns(rsmd, out);
            }
            session.lastValues.remove(sql);
        }
    }

    private static void batch(Session session, DataInputStream in, DataOutputStream out) throws IOException, SQLException
    {
        String sql = readString(in);
        int[][] meta = readParameterMetadata(in);
        List<Object[]> rows = new ArrayList<>();
        // a token (12) in place of rows: the rest of the rows were uploaded under it
        for (int marker = in.readUnsignedByte(); marker != 54; marker = in.readUnsignedByte()) {
            if (marker == 12)
                in = new DataInputStream(new ByteArrayInputStream(uploaded(session, in)));
            else
                rows.add(readRow(session, sql, meta, in));
        }
        try (PreparedStatement ps = session.connection.prepareStatement(sql)) {
            for (Object[] row : rows) {
                bind(ps, meta, row);
                ps.addBatch();
            }
            int[] counts;
            SQLException error = null;
            try {
                counts = ps.executeBatch();
            }
            catch (BatchUpdateException e) {
                counts = e.getUpdateCounts() == null ? new int[0] : e.getUpdateCounts();
                error = e;
            }
            out.writeByte(55);
            out.writeInt(counts.length);
            for (int c : counts)
                out.writeInt(c);
            if (error != null)
                writeError(out, error);
        }
    }

    /**
     * A piece of rows or of a long value, sent ahead of the request that uses it (more=1: more
     * pieces follow). The reply's token names it; with more pieces to come a second token gives
     * where the next piece goes.
     */
    private static void upload(Session session, String query, DataInputStream in, DataOutputStream out) throws IOException
    {
        Map<String, Integer> p = new HashMap<>();
        for (String pair : query.split("&"))
            p.put(pair.substring(0, pair.indexOf('=')), Integer.valueOf(pair.substring(pair.indexOf('=') + 1)));
        int exec = p.get("exec_id") != 0 ? p.get("exec_id") : ++session.lastExecId;
        ByteArrayOutputStream data = session.uploads.computeIfAbsent(exec + ":" + p.get("seq"), k -> new ByteArrayOutputStream());
        in.transferTo(data);
        for (int i = p.get("more") == 1 ? 2 : 1; i > 0; i--) {
            out.writeByte(12);
            for (int v : new int[] { exec, 0, data.size(), p.get("seq"), data.size() })
                out.writeInt(v);
        }
    }

    /** The data uploaded under the token that follows (execution id, buffer id, cursor, sequence, size). */
    private static byte[] uploaded(Session session, DataInputStream in) throws IOException, SQLException
    {
        int exec = in.readInt();
        in.readInt();
        in.readInt();
        String key = exec + ":" + in.readInt();
        in.readInt();
        ByteArrayOutputStream data = session.uploads.remove(key);
        if (data == null)
            throw new SQLException("Nothing was uploaded as " + key, "HY000", 18001);
        return data.toByteArray();
    }

    // ------------------------------------------------------------------ parameters

    /** Each parameter's description: SQL type, precision, scale, signed, mode. */
    private static int[][] readParameterMetadata(DataInputStream in) throws IOException
    {
        int[][] meta = new int[in.readInt()][];
        for (int i = 0; i < meta.length; i++)
            meta[i] = new int[] { in.readInt(), in.readInt(), in.readInt(), in.readUnsignedByte(), in.readInt() };
        return meta;
    }

    private static final Object NULL = new Object();
    private static final Object UNCHANGED = new Object();

    /** The values of one row; "unchanged" markers take the value last sent for the statement. */
    private static Object[] readRow(Session session, String sql, int[][] meta, DataInputStream in) throws IOException, SQLException
    {
        Object[] last = session.lastValues.computeIfAbsent(sql, s -> new Object[meta.length]);
        Object[] values = new Object[meta.length];
        for (int i = 0; i < meta.length; i++) {
            int mode = meta[i][4];
            if (mode != 1 && mode != 2)
                continue;
            Object v = readValue(session, meta[i][0], meta[i][1], in);
            if (v == UNCHANGED)
                v = last[i];
            last[i] = v;
            values[i] = v;
        }
        return values;
    }

    /** One value in the form the driver's parameter of that SQL type writes it. */
    private static Object readValue(Session session, int sqlType, int precision, DataInputStream in) throws IOException, SQLException
    {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN: {
            byte b = in.readByte();
            return b == -1 ? NULL : b == -3 ? UNCHANGED : Boolean.valueOf(b != 0);
        }
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
        case 2100: {
            byte len = in.readByte();
            if (len == -1)
                return NULL;
            if (len == -3)
                return UNCHANGED;
            return readFixed(sqlType, len, in);
        }
        case Types.NUMERIC:
        case Types.DECIMAL: {
            int len = in.readInt();
            if (len == -1)
                return NULL;
            if (len == -3)
                return UNCHANGED;
            int scale = in.readShort();
            byte[] unscaled = new byte[len - 2];
            in.readFully(unscaled);
            return new BigDecimal(new BigInteger(unscaled), scale);
        }
        default: {
            int len = in.readInt();
            if (len == -1)
                return NULL;
            if (len == -3)
                return UNCHANGED;
            byte[] data = len == -4 ? uploadedValue(session, in) : in.readNBytes(len);
            boolean binary = sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB;
            return binary ? data : new String(data, StandardCharsets.UTF_8);
        }
        }
    }

    /** A long value uploaded in chunks (length, bytes; -4 ends a piece, 0 the value): the token, then the value's length. */
    private static byte[] uploadedValue(Session session, DataInputStream in) throws IOException, SQLException
    {
        in.readUnsignedByte();
        DataInputStream chunks = new DataInputStream(new ByteArrayInputStream(uploaded(session, in)));
        in.readInt();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int len = chunks.readInt(); len != 0; len = chunks.readInt())
            if (len > 0)
                data.write(chunks.readNBytes(len));
        return data.toByteArray();
    }

    private static Object readFixed(int sqlType, int len, DataInputStream in) throws IOException
    {
        switch (sqlType) {
        case Types.TINYINT:
            return (int) in.readByte();
        case Types.SMALLINT:
            return (int) in.readShort();
        case Types.INTEGER:
            return in.readInt();
        case Types.BIGINT:
            return in.readLong();
        case Types.REAL:
            return in.readFloat();
        case Types.FLOAT:
        case Types.DOUBLE:
            return in.readDouble();
        case Types.DATE: {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(in.readShort(), in.readUnsignedByte() - 1, in.readUnsignedByte());
            return new java.sql.Date(c.getTimeInMillis());
        }
        case Types.TIME: {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(1970, Calendar.JANUARY, 1, in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
            return new java.sql.Time(c.getTimeInMillis());
        }
        case Types.TIMESTAMP: {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(in.readShort(), in.readUnsignedByte() - 1, in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
            java.sql.Timestamp t = new java.sql.Timestamp(c.getTimeInMillis());
            if (len == 11)
                t.setNanos(in.readInt());
            return t;
        }
        default: {
            java.sql.Timestamp t = new java.sql.Timestamp(in.readLong());
            if (len == 12)
                t.setNanos(in.readInt());
            return t;
        }
        }
    }

    private static void bind(PreparedStatement ps, int[][] meta, Object[] values) throws SQLException
    {
        for (int i = 0; i < meta.length; i++) {
            Object v = values[i];
            if (v == null || v == NULL)
                ps.setNull(i + 1, meta[i][0]);
            else
                ps.setObject(i + 1, v);
        }
    }

    // ------------------------------------------------------------------ transactions and attributes

    /** A command: its code, then its arguments as type tag and value. */
    private static Object[] readArguments(DataInputStream in) throws IOException
    {
        Object[] args = new Object[in.readInt()];
        for (int i = 0; i < args.length; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
            case 1:
                args[i] = readString(in);
                break;
            case 2:
                args[i] = in.readInt();
                break;
            case 3:
                args[i] = in.readUnsignedByte() != 0;
                break;
            case 4: {
                String[] a = new String[in.readInt()];
                for (int j = 0; j < a.length; j++)
                    a[j] = readString(in);
                args[i] = a;
                break;
            }
            case 5: {
                int[] a = new int[in.readInt()];
                for (int j = 0; j < a.length; j++)
                    a[j] = in.readInt();
                args[i] = a;
                break;
            }
            default:
                args[i] = null;
                break;
            }
        }
        return args;
    }

    private static void transaction(Session session, DataInputStream in) throws IOException, SQLException
    {
        int code = in.readUnsignedByte();
        Object[] args = readArguments(in);
        switch (code) {
        case 60:
            session.connection.commit();
            break;
        case 61:
            session.connection.rollback();
            break;
        case 62:
            session.connection.setAutoCommit((Boolean) args[0]);
            break;
        case 63:
            session.connection.setTransactionIsolation((Integer) args[0]);
            break;
        default:
            throw new SQLException("Unknown transaction request " + code, "HY000", 18001);
        }
    }

    private static void attribute(Session session, DataInputStream in) throws IOException, SQLException
    {
        int code = in.readUnsignedByte();
        Object[] args = readArguments(in);
        if (code == 64)
            session.connection.setCatalog((String) args[0]);
        else if (code == 65)
            session.connection.setReadOnly((Boolean) args[0]);
        else
            throw new SQLException("Unknown attribute request " + code, "HY000", 18001);
    }

    // ------------------------------------------------------------------ catalog functions

    private static void catalog(Session session, int code, DataInputStream in, DataOutputStream out) throws IOException, SQLException
    {
        Object[] a = code == 26 || code == 34 || code == 35 ? new Object[0] : readArguments(in);
        DatabaseMetaData md = session.connection.getMetaData();
        ResultSet rs;
        switch (code) {
        case 17: rs = md.getTables(s(a, 0), s(a, 1), s(a, 2), (String[]) a[3]); break;
        case 18: rs = md.getColumns(s(a, 0), s(a, 1), s(a, 2), s(a, 3)); break;
        case 19: rs = md.getColumnPrivileges(s(a, 0), s(a, 1), s(a, 2), s(a, 3)); break;
        case 20: rs = md.getCrossReference(s(a, 0), s(a, 1), s(a, 2), s(a, 3), s(a, 4), s(a, 5)); break;
        case 21: rs = md.getExportedKeys(s(a, 0), s(a, 1), s(a, 2)); break;
        case 22: rs = md.getImportedKeys(s(a, 0), s(a, 1), s(a, 2)); break;
        case 23: rs = md.getIndexInfo(s(a, 0), s(a, 1), s(a, 2), Boolean.TRUE.equals(a[3]), Boolean.TRUE.equals(a[4])); break;
        case 24: rs = md.getPrimaryKeys(s(a, 0), s(a, 1), s(a, 2)); break;
        case 25: rs = md.getSchemas(s(a, 0), s(a, 1)); break;
        case 26: rs = md.getCatalogs(); break;
        case 34: rs = md.getTableTypes(); break;
        case 35: rs = md.getTypeInfo(); break;
        case 36: rs = md.getTablePrivileges(s(a, 0), s(a, 1), s(a, 2)); break;
        case 37: rs = md.getUDTs(s(a, 0), s(a, 1), s(a, 2), (int[]) a[3]); break;
        case 38: rs = md.getVersionColumns(s(a, 0), s(a, 1), s(a, 2)); break;
        case 39: rs = md.getSuperTypes(s(a, 0), s(a, 1), s(a, 2)); break;
        case 40: rs = md.getSuperTables(s(a, 0), s(a, 1), s(a, 2)); break;
        case 41: rs = md.getAttributes(s(a, 0), s(a, 1), s(a, 2), s(a, 3)); break;
        case 33: rs = md.getProcedures(s(a, 0), s(a, 1), s(a, 2)); break;
        case 32: rs = md.getProcedureColumns(s(a, 0), s(a, 1), s(a, 2), s(a, 3)); break;
        case 28: rs = md.getFunctions(s(a, 0), s(a, 1), s(a, 2)); break;
        case 27: rs = md.getFunctionColumns(s(a, 0), s(a, 1), s(a, 2), s(a, 3)); break;
        case 42: rs = md.getBestRowIdentifier(s(a, 0), s(a, 1), s(a, 2), a[3] == null ? 0 : (Integer) a[3], Boolean.TRUE.equals(a[4])); break;
        default:
            throw new SQLException("Unknown command " + code, "HY000", 18001);
        }
        try (ResultSet r = rs) {
            writeResultSet(10, r, out);
        }
    }

    private static String s(Object[] args, int i)
    {
        return i < args.length ? (String) args[i] : null;
    }

    // ------------------------------------------------------------------ replies

    /** The type the driver reads a column as; a zoned timestamp is sent in the UTC form (2100). */
    private static int wireType(int sqlType)
    {
        switch (sqlType) {
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return 2100;
        case Types.TIME_WITH_TIMEZONE:
            return Types.TIME;
        default:
            return sqlType;
        }
    }

    private static void writeColumns(ResultSetMetaData md, DataOutputStream out) throws IOException, SQLException
    {
        int count = md.getColumnCount();
        out.writeInt(count);
        for (int i = 1; i <= count; i++) {
            out.writeInt(wireType(md.getColumnType(i)));
            out.writeInt(md.getPrecision(i));
            out.writeInt(md.getScale(i));
            out.writeByte(md.isNullable(i));
            writeString(out, md.getColumnTypeName(i));
            out.writeByte(md.isSigned(i) ? 1 : 0);
            out.writeInt(md.getColumnDisplaySize(i));
            out.writeByte(md.isAutoIncrement(i) ? 1 : 0);
            out.writeByte(md.isCurrency(i) ? 1 : 0);
            out.writeByte(md.isCaseSensitive(i) ? 1 : 0);
            out.writeByte(md.isSearchable(i) ? 1 : 0);
            out.writeByte(md.isWritable(i) ? 1 : 0);
            writeString(out, md.getCatalogName(i));
            writeString(out, md.getSchemaName(i));
            writeString(out, md.getTableName(i));
            writeString(out, md.getColumnName(i));
            writeString(out, md.getColumnLabel(i));
        }
    }

    private static void writeResultSet(int code, ResultSet rs, DataOutputStream out) throws IOException, SQLException
    {
        ResultSetMetaData md = rs.getMetaData();
        out.writeByte(code);
        writeColumns(md, out);
        int count = md.getColumnCount();
        while (rs.next()) {
            out.writeByte(7);
            for (int i = 1; i <= count; i++)
                writeColumnValue(rs, i, wireType(md.getColumnType(i)), md.getPrecision(i), out);
        }
        out.writeByte(8);
    }

    /** One value in the form the driver's data class of the column's type reads it. */
    private static void writeColumnValue(ResultSet rs, int i, int sqlType, int precision, DataOutputStream out) throws IOException, SQLException
    {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN: {
            boolean b = rs.getBoolean(i);
            out.writeByte(rs.wasNull() ? -1 : b ? 1 : 0);
            return;
        }
        case Types.TINYINT: {
            byte b = rs.getByte(i);
            if (nullByte(rs, out))
                return;
            out.writeByte(1);
            out.writeByte(b);
            return;
        }
        case Types.SMALLINT: {
            short v = rs.getShort(i);
            if (nullByte(rs, out))
                return;
            out.writeByte(2);
            out.writeShort(v);
            return;
        }
        case Types.INTEGER: {
            int v = rs.getInt(i);
            if (nullByte(rs, out))
                return;
            out.writeByte(4);
            out.writeInt(v);
            return;
        }
        case Types.BIGINT: {
            long v = rs.getLong(i);
            if (nullByte(rs, out))
                return;
            out.writeByte(8);
            out.writeLong(v);
            return;
        }
        case Types.REAL: {
            float v = rs.getFloat(i);
            if (nullByte(rs, out))
                return;
            out.writeByte(4);
            out.writeFloat(v);
            return;
        }
        case Types.FLOAT:
        case Types.DOUBLE: {
            double v = rs.getDouble(i);
            if (nullByte(rs, out))
                return;
            out.writeByte(8);
            out.writeDouble(v);
            return;
        }
        case Types.NUMERIC:
        case Types.DECIMAL: {
            BigDecimal v = rs.getBigDecimal(i);
            if (v == null) {
                out.writeInt(-1);
                return;
            }
            byte[] unscaled = v.unscaledValue().toByteArray();
            out.writeInt(unscaled.length + 2);
            out.writeShort(v.scale());
            out.write(unscaled);
            return;
        }
        case Types.DATE: {
            java.sql.Date d = rs.getDate(i);
            if (d == null) {
                out.writeByte(-1);
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            out.writeByte(4);
            out.writeShort(c.get(Calendar.YEAR));
            out.writeByte(c.get(Calendar.MONTH) + 1);
            out.writeByte(c.get(Calendar.DAY_OF_MONTH));
            return;
        }
        case Types.TIME: {
            java.sql.Time t = rs.getTime(i);
            if (t == null) {
                out.writeByte(-1);
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(t);
            out.writeByte(3);
            out.writeByte(c.get(Calendar.HOUR_OF_DAY));
            out.writeByte(c.get(Calendar.MINUTE));
            out.writeByte(c.get(Calendar.SECOND));
            return;
        }
        case Types.TIMESTAMP: {
            java.sql.Timestamp t = rs.getTimestamp(i);
            if (t == null) {
                out.writeByte(-1);
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(t);
            out.writeByte(t.getNanos() == 0 ? 7 : 11);
            out.writeShort(c.get(Calendar.YEAR));
            out.writeByte(c.get(Calendar.MONTH) + 1);
            out.writeByte(c.get(Calendar.DAY_OF_MONTH));
            out.writeByte(c.get(Calendar.HOUR_OF_DAY));
            out.writeByte(c.get(Calendar.MINUTE));
            out.writeByte(c.get(Calendar.SECOND));
            if (t.getNanos() != 0)
                out.writeInt(t.getNanos());
            return;
        }
        case 2100: {
            java.sql.Timestamp t = rs.getTimestamp(i);
            if (t == null) {
                out.writeByte(-1);
                return;
            }
            out.writeByte(12);
            out.writeLong(t.getTime());
            out.writeInt(t.getNanos());
            return;
        }
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB: {
            byte[] b = rs.getBytes(i);
            if (b == null) {
                out.writeInt(-1);
                return;
            }
            out.writeInt(b.length);
            out.write(b);
            return;
        }
        default: {
            String s = rs.getString(i);
            if (s == null) {
                out.writeInt(-1);
                return;
            }
            writeString(out, s);
        }
        }
    }

    private static boolean nullByte(ResultSet rs, DataOutputStream out) throws IOException, SQLException
    {
        if (!rs.wasNull())
            return false;
        out.writeByte(-1);
        return true;
    }

    private static void writeError(DataOutputStream out, SQLException e) throws IOException
    {
        out.writeByte(5);
        for (SQLException x = e; x != null; x = x.getNextException()) {
            out.writeInt(x.getErrorCode());
            writeString(out, x.getSQLState() == null ? "HY000" : x.getSQLState());
            writeString(out, String.valueOf(x.getMessage()));
            boolean more = x.getNextException() != null && x.getNextException() != x;
            out.writeByte(more ? 1 : 0);
            if (!more)
                break;
        }
    }

    private static void writeError(DataOutputStream out, int code, String state, String message) throws IOException
    {
        writeError(out, new SQLException(message, state, code));
    }

    static String readString(DataInputStream in) throws IOException
    {
        int len = in.readInt();
        if (len < 0)
            return null;
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    static void writeString(DataOutputStream out, String s) throws IOException
    {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }
}
