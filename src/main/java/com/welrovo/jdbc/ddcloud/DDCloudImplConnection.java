/*
 * Keeps one session with a cloud SQL service over HTTP. open reads the connection properties, sets
 * up the host, buffer pool, calendar and log buffer, then logs in by posting a binary message and
 * keeping the session token, protocol version and options from the reply. Transaction, attribute
 * and validity requests go through DDCloudRequest objects that use this connection's HTTP clients,
 * session and error translation. The transaction state moves between AUTO, MANUAL, MANUAL_PENDING,
 * IN_TRANSACTION and CANCELED as statements run and as commit, rollback, auto-commit changes and
 * re-logins happen. close logs out and closes both lazily built HTTP clients.
 */
package com.welrovo.jdbc.ddcloud;

import com.welrovo.cloud.message.Command;
import com.welrovo.cloud.message.Commands;
import com.welrovo.cloud.message.ErrorReply;
import com.welrovo.cloud.message.MessageReader;
import com.welrovo.cloud.message.MessageWriter;
import com.welrovo.cloud.message.OptionSet;
import com.welrovo.jdbc.ddcloud.base.BaseConnection;
import com.welrovo.jdbc.ddcloud.base.BaseConnectionProperties;
import com.welrovo.jdbc.ddcloud.base.BaseExceptions;
import com.welrovo.jdbc.ddcloud.base.BaseImplConnection;
import com.welrovo.jdbc.ddcloud.base.ColumnCatalog;
import com.welrovo.jdbc.ddcloud.base.FieldInfo;
import com.welrovo.jdbc.ddcloud.util.BufferPool;
import com.welrovo.jdbc.ddcloud.util.ChunkSource;
import com.galletro.interfaces.OpConnectionInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A session with the cloud SQL service. It logs in over HTTP (/login), keeps the session token
 * and the options the service sent, and sends every statement, catalog function, transaction and
 * attribute request as a message to the service's endpoints under /cloudservice/CloudSql.
 */
public class DDCloudImplConnection extends BaseImplConnection implements OpConnectionInfo
{
    /** Protocol version the driver speaks; decimals have a four-byte length from 11 on. */
    static final int PROTOCOL_VERSION = 12;
    /**
     * First byte of the login and logout request messages; both messages end with the byte 255.
     */
    static final int LOGIN = 1;
    static final int LOGOUT = 2;
    /** Reply that carries the session token, the service's protocol version and its options. */
    static final int SESSION_REPLY = 20;
    /** Vendor code of the error the service sends for an unknown or expired session. */
    static final int SESSION_EXPIRED = 18007;

    /** Options the driver reads itself, with the values used when the service sends none. */
    static final int OPTION_VARCHAR_THRESHOLD = 27;
    static final int OPTION_VARBINARY_THRESHOLD = 28;
    /**
     * The receive limit also sizes the reply side of the chunk request in getHttpRequest, as this
     * option plus 1024 bytes.
     */
    static final int OPTION_RECEIVE_LIMIT = 29;
    static final int OPTION_SEND_LIMIT = 30;
    static final int OPTION_CHAR_CHUNK = 31;
    static final int OPTION_BINARY_CHUNK = 32;
    static final int OPTION_MAX_IN_MEMORY = 33;
    static final int OPTION_LOB_THRESHOLD = 34;

    /**
     * Counter shared by every instance in the class loader; each connection takes the next value,
     * so the first one gets 1.
     */
    private static final AtomicLong OBJECT_IDS = new AtomicLong();
    /** Spy logging configurations registered by data sources, by database name. */
    private static final Map<String, String> SPY_LOG_CONFIGS = new ConcurrentHashMap<>();

    private final long objectId = OBJECT_IDS.incrementAndGet();
    /**
     * Logger.getLogger hands out one logger per name, so a level set in open applies to every
     * connection using this name.
     */
    private final Logger logger = Logger.getLogger("com.welrovo.jdbc.ddcloud");

    public BaseConnection context;
    public BaseExceptions exceptions;
    /**
     * Filled from the login reply; login then sets defaults for the option numbers above and reads
     * the two thresholds from it.
     */
    public final OptionSet optionSet = new OptionSet();
    public ChunkSource dataConverter;
    public BufferPool bufferPool;
    public ColumnCatalog columnCatalog;
    public final Map<String, Short> typeNameToCode = new HashMap<>();
    public final Map<Short, Short> typeCodeToCode = new HashMap<>();

    public HttpHost httpHost;
    public volatile boolean httpRequestActive;
    public String sessionToken;
    public int serverProtocolVersion;
    public int wsRetryCount;
    public int wsTimeout;
    public int debugTimeout;
    public int loginRetryCount;
    public int serverCommandCount;
    public int varcharThreshold;
    public int varbinaryThreshold;
    /**
     * Names from FollowRedirects split at commas with surrounding spaces dropped; GET and HEAD
     * when the property is absent.
     */
    public String[] followRedirectMethods;
    public String connectorId;
    public String connectorVersion;
    public int traceOptions;
    public final Calendar traceCalendar = Calendar.getInstance();
    public final StringBuilder traceBuffer = new StringBuilder(32);
    public final StringBuilder urlBuilder = new StringBuilder(256);

    private BaseConnectionProperties properties;
    private String user;
    private String accessToken;
    private String traceId;
    private boolean pdcAuthentication;
    /**
     * Empty, or the ProxyPath property with a leading slash; it is put before the service path
     * only under PDC authentication.
     */
    private String proxyPath = "";
    /**
     * 1 explicit transactions, 2 no transactions, 3 as the service describes them; see
     * transactionModeOf.
     */
    private int transactionMode;
    /**
     * Upper bound for loginRetryCount in retryAfterFailover; LoginRetryCount, 1 when absent.
     */
    private int maxLoginRetries;
    /**
     * Starts in AUTO, the JDBC default of auto-commit on.
     */
    private DDCloudTransactionState transactionState = DDCloudTransactionState.AUTO;
    private String catalog;
    private Calendar clientCalendar;
    private final DDCloudEscapeTranslator escapeTranslator = new DDCloudEscapeTranslator();
    private CloseableHttpClient httpClient;
    private CloseableHttpClient loginHttpClient;
    private DDCloudHttpRequest httpRequest;
    private DDCloudLogBuffer logBuffer;
    private int requestId;
    /**
     * Set through setOnpremiseException and taken once by translateIOException in place of the I/O
     * error.
     */
    private SQLException onPremiseException;

    /**
     * Leaves the fields unset; open must run before other methods, since they read context,
     * exceptions, properties and the log buffer it sets.
     */
    public DDCloudImplConnection()
    {
    }

    // ------------------------------------------------------------------ login and logout

    @Override
    public void open(BaseConnection connection, BaseConnectionProperties props) throws SQLException
    {
        this.context = connection;
        this.exceptions = connection.getExceptions();
        this.properties = props;
        String server = props.getProperty("SERVERNAME");
        // An empty ServerName fails like an absent one, with SQL state 08001.
        if (server == null || server.isEmpty())
            throw exceptions.createException(6012, new String[] { "ServerName", "" }, "08001", null);
        // SSL comes from UseSSL or EncryptionMethod=SSL; it picks the scheme and the default port,
        // 443 with SSL and 80 without, used when PortNumber is absent.
        boolean ssl = props.getBoolean("USESSL", false) || "SSL".equalsIgnoreCase(props.getProperty("ENCRYPTIONMETHOD"));
        int port = props.getInt("PORTNUMBER", ssl ? 443 : 80);
        httpHost = new HttpHost(server, port, ssl ? "https" : "http");
        user = props.getUser();
        // Values used when a property is absent: no web-service retries, a 120-second timeout, no
        // debug timeout, one login retry and no trace options.
        wsRetryCount = props.getInt("WSRETRYCOUNT", 0);
        wsTimeout = props.getInt("WSTIMEOUT", 120);
        debugTimeout = props.getInt("DEBUGTIMEOUT", 0);
        serverCommandCount = props.getInt("FETCHTIMEOUT", 0);
        maxLoginRetries = props.getInt("LOGINRETRYCOUNT", 1);
        traceOptions = props.getInt("TRACEOPTIONS", 0);
        traceId = props.getProperty("TRACEID");
        connectorId = props.getProperty("CONNECTORID");
        connectorVersion = props.getProperty("CONNECTORVERSION");
        pdcAuthentication = "pdc".equalsIgnoreCase(props.getProperty("AUTHENTICATIONMETHOD"));
        accessToken = props.getProperty("ACCESSTOKEN");
        String path = props.getProperty("PROXYPATH");
        // For example "gw" becomes "/gw", giving the base URL "/gw/cloudservice/CloudSql" under
        // PDC authentication; a path already starting with a slash is kept.
        proxyPath = path == null ? "" : (path.startsWith("/") ? path : "/" + path);
        followRedirectMethods = props.getProperty("FOLLOWREDIRECTS", "GET,HEAD").split("\\s*,\\s*");
        // Defaults to "service", so without the property the mode is 3.
        transactionMode = transactionModeOf(props.getProperty("TRANSACTIONMODE", "service"));
        String charset = props.getProperty("CHARSET");
        // Charset.forName throws an unchecked exception for an unknown or malformed name, and that
        // leaves open without an SQLException. The pool also serves as the data converter.
        bufferPool = charset == null ? new BufferPool() : new BufferPool(Charset.forName(charset));
        dataConverter = bufferPool;
        String timeZone = props.getProperty("CLIENTTIMEZONE");
        // TimeZone.getTimeZone gives GMT for an id it does not know; without the property the
        // default zone is used.
        clientCalendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        if (connection.getLogConfiguration() != null) {
            try {
                // The configuration is trimmed and upper-cased before parsing, so " fine " gives
                // FINE.
                logger.setLevel(Level.parse(connection.getLogConfiguration().trim().toUpperCase()));
            }
            catch (IllegalArgumentException e) {
                // a configuration that is no level name leaves the logger as configured
            }
        }
        // Built before login because login and translateIOException write to it.
        logBuffer = new DDCloudLogBuffer(this);
        // Login comes last, after every setting it sends or uses is in place.
        login();
    }

    /** TransactionMode: noTransactions (2), service (3, the service's own answers), else explicit (1). */
    private static int transactionModeOf(String mode)
    {
        // Case and surrounding spaces do not matter; for example "Service" gives 3,
        // "noTransactions" 2, and "explicit" or any other text 1.
        switch (mode.trim().toLowerCase()) {
        case "notransactions":
        case "2":
            return 2;
        case "service":
        case "3":
            return 3;
        default:
            return 1;
        }
    }

    String getBaseUrl()
    {
        // Without PDC authentication the proxy path is left out even when one is set.
        return isPdcAuthentication() ? getProxyPath() + "/cloudservice/CloudSql" : "/cloudservice/CloudSql";
    }

    /** Logs in and takes the session token, protocol version and options from the reply. */
    private void login() throws SQLException
    {
        // Cleared first, so a reply that ends without a session block leaves it null and the check
        // after the loop fails the login.
        sessionToken = null;
        DDCloudHttpRequest request = new DDCloudHttpRequest(this, 64 * 1024, 1024 * 1024);
        try {
            MessageWriter writer = request.getRequestWriter();
            writer.writeByte(LOGIN);
            writer.writeInt(PROTOCOL_VERSION);
            writer.writeString(user);
            char[] password = properties.getPassword();
            // A null password is sent as a null string, not as an empty one.
            writer.writeString(password == null ? null : new String(password));
            writer.writeString(properties.getProperty("DATABASENAME"));
            // The remaining properties go as name/value pairs. These five keys are removed because
            // user, password and database already sit in fixed fields and server and port only
            // address the host.
            Map<String, String> others = properties.asMap();
            for (String secret : new String[] { "USER", "PASSWORD", "DATABASENAME", "SERVERNAME", "PORTNUMBER" })
                others.remove(secret);
            // The count comes before the pairs so the service knows how many pairs to read.
            writer.writeInt(others.size());
            for (Map.Entry<String, String> e : others.entrySet()) {
                writer.writeString(e.getKey());
                writer.writeString(e.getValue());
            }
            writer.writeByte(255);
            MessageReader reader = request.executePost(getBaseUrl() + "/login", false);
            // Reply blocks are read until the end byte 255: 5 is an error chain that is thrown, 6
            // warnings added to the connection, 20 the session block, and any other code fails
            // with 18001.
            for (int code = reader.readUnsignedByte(); code != 255; code = reader.readUnsignedByte()) {
                switch (code) {
                case 5:
                    throw readErrorChain(reader, null);
                case 6:
                    handleServerMessage(reader);
                    break;
                case SESSION_REPLY:
                    sessionToken = reader.readString();
                    serverProtocolVersion = reader.readInt();
                    optionSet.readFrom(reader);
                    break;
                default:
                    throw exceptions.createException(18001);
                }
            }
        }
        catch (IOException e) {
            throw translateIOException(e, true);
        }
        // Reached when the reply carried no session block; reported with SQL state 28000.
        if (sessionToken == null)
            throw exceptions.createException(18004, new String[] { "no session" }, "28000", null);
        // Defaults for the driver's own options, set after the reply has been read.
        optionSet.setDefaultInt(OPTION_VARCHAR_THRESHOLD, 4000);
        optionSet.setDefaultInt(OPTION_VARBINARY_THRESHOLD, 8000);
        optionSet.setDefaultInt(OPTION_RECEIVE_LIMIT, 1024 * 1024);
        optionSet.setDefaultInt(OPTION_SEND_LIMIT, 1024 * 1024);
        optionSet.setDefaultInt(OPTION_CHAR_CHUNK, 32 * 1024);
        optionSet.setDefaultInt(OPTION_BINARY_CHUNK, 64 * 1024);
        optionSet.setDefaultInt(OPTION_MAX_IN_MEMORY, 1024 * 1024);
        optionSet.setDefaultInt(OPTION_LOB_THRESHOLD, 1024 * 1024);
        // Kept as fields because createParameter compares column precisions against them for every
        // parameter.
        varcharThreshold = optionSet.getInt(OPTION_VARCHAR_THRESHOLD);
        varbinaryThreshold = optionSet.getInt(OPTION_VARBINARY_THRESHOLD);
        if (logBuffer.isConfigLoggable()) {
            logBuffer.startLogMessage("LOGIN");
            logBuffer.addLogPair("host", httpHost.toHostString());
            logBuffer.addLogPair("protocolVersion", serverProtocolVersion);
            logBuffer.logConnectionInfo(Level.CONFIG);
        }
    }

    @Override
    public void close() throws SQLException
    {
        try {
            // Without a session nothing is sent, so a second close makes no request and only
            // closes the clients again.
            if (sessionToken != null) {
                DDCloudHttpRequest request = new DDCloudHttpRequest(this, 1024, 1024);
                MessageWriter writer = request.getRequestWriter();
                writer.writeByte(LOGOUT);
                writer.writeByte(255);
                MessageReader reader = request.executePost(getBaseUrl() + "/logout", false);
                // The same reply codes as login, except that a session block is not expected here
                // and counts as an unknown code.
                for (int code = reader.readUnsignedByte(); code != 255; code = reader.readUnsignedByte()) {
                    if (code == 5)
                        throw readErrorChain(reader, null);
                    if (code == 6)
                        handleServerMessage(reader);
                    else
                        throw exceptions.createException(18001);
                }
            }
        }
        catch (IOException e) {
            throw translateIOException(e, false);
        }
        finally {
            // Runs even when logout fails or the reply holds an error, so the connection never
            // keeps a token or clients after close.
            sessionToken = null;
            closeClients();
        }
    }

    private void closeClients()
    {
        // Both clients are closed; an I/O error from one does not stop the other from closing.
        for (CloseableHttpClient client : new CloseableHttpClient[] { httpClient, loginHttpClient }) {
            if (client != null) {
                try {
                    client.close();
                }
                catch (IOException e) {
                    // the connection is closed whatever the client answers
                }
            }
        }
        // Cleared so that a later getHttpClient or getLoginHttpClient builds a new client.
        httpClient = null;
        loginHttpClient = null;
    }

    /**
     * After a failed catalog request: logs in again and returns, so the caller retries, when the
     * service no longer knows the session and the retries are not used up; else throws the error.
     */
    void retryAfterFailover(SQLException exception, boolean isLogin, BaseConnection.WarningList warnings) throws SQLException
    {
        // Only an expired session outside login is retried, and only while loginRetryCount is
        // below maxLoginRetries; with the default of 1, the first expiry logs in again and any
        // later one is thrown.
        if (isLogin || exception.getErrorCode() != SESSION_EXPIRED || loginRetryCount >= maxLoginRetries)
            throw exception;
        loginRetryCount++;
        // An open transaction died with the old session; CANCELED lets ensureTransactionStarted
        // mark the next statement as opening a new one.
        if (transactionState == DDCloudTransactionState.IN_TRANSACTION)
            transactionState = DDCloudTransactionState.CANCELED;
        // A new login replaces the token, protocol version and options; the caller then repeats
        // its request.
        login();
    }

    // ------------------------------------------------------------------ HTTP

    private CloseableHttpClient buildClient()
    {
        // Plain HTTP goes through the connector's socket factory when a connector id is set, else
        // the standard plain factory; HTTPS always uses the default SSL factory.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", hasConnectorId() ? new WelroVoConnectionSocketFactory(this) : PlainConnectionSocketFactory.getSocketFactory())
                .register("https", SSLConnectionSocketFactory.getSocketFactory())
                .build();
        // WSTimeout is in seconds, so 120 gives 120000 ms; zero or a negative value gives 0, which
        // Apache HttpClient treats as no timeout for connect, socket and pool waits.
        int timeoutMs = wsTimeout > 0 ? wsTimeout * 1000 : 0;
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeoutMs)
                .setSocketTimeout(timeoutMs)
                .setConnectionRequestTimeout(timeoutMs)
                .build();
        // Both clients get this connection's own connection manager and redirect strategy.
        return HttpClients.custom()
                .setConnectionManager(new WelroVoHttpClientConnectionManager(registry))
                .setRedirectStrategy(new DDCloudRedirectStrategy(this))
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * Synchronized so that concurrent callers build at most one client.
     */
    synchronized HttpClient getHttpClient()
    {
        if (httpClient == null)
            httpClient = buildClient();
        return httpClient;
    }

    /** A client of its own for the requests sent while another is running (login, cancel). */
    synchronized HttpClient getLoginHttpClient()
    {
        if (loginHttpClient == null)
            loginHttpClient = buildClient();
        return loginHttpClient;
    }

    /** The request that fetches and releases the chunks of long values. */
    DDCloudHttpRequest getHttpRequest()
    {
        // Built on first use; with the default receive limit of 1 MiB its reply side is 1048576 +
        // 1024 = 1049600 bytes.
        if (httpRequest == null)
            httpRequest = new DDCloudHttpRequest(this, 1024, optionSet.getInt(OPTION_RECEIVE_LIMIT) + 1024);
        return httpRequest;
    }

    DDCloudLogBuffer getLogBuffer()
    {
        return logBuffer;
    }

    @Override
    public Logger getLogger()
    {
        return logger;
    }

    long getObjectId()
    {
        return objectId;
    }

    /**
     * Synchronized, so each call gets a distinct id; the first is 1.
     */
    synchronized int nextRequestId()
    {
        return ++requestId;
    }

    boolean isPdcAuthentication()
    {
        return pdcAuthentication;
    }

    String getProxyPath()
    {
        return proxyPath;
    }

    String getAccessToken()
    {
        return accessToken;
    }

    /** A new session gives a new access token for PDC authentication. */
    void refreshAccessToken() throws SQLException
    {
        // The access token becomes the token of the new session; a failed login throws before the
        // token is touched.
        login();
        accessToken = sessionToken;
    }

    String getTraceId()
    {
        return traceId;
    }

    Calendar getClientCalendar()
    {
        return clientCalendar;
    }

    /** 1 explicit transactions, 2 no transactions, 3 as the service describes them. */
    int getTransactionMode()
    {
        return transactionMode;
    }

    /** The spy logging configuration a data source registered for the database, or null. */
    public static String getSpyLogConfig(String password, String dbName)
    {
        // The password is not used; a null database name gives null without a lookup.
        return dbName == null ? null : SPY_LOG_CONFIGS.get(dbName);
    }

    /** Registers the spy logging configuration of a data source's database. */
    public static void setSpyLogConfig(String dbName, String config)
    {
        // A null configuration removes the entry. ConcurrentHashMap rejects null keys, so dbName
        // must not be null.
        if (config == null)
            SPY_LOG_CONFIGS.remove(dbName);
        else
            SPY_LOG_CONFIGS.put(dbName, config);
    }

    // ------------------------------------------------------------------ errors and messages

    SQLException translateIOException(IOException exception, boolean isLogin)
    {
        // The reason a waiting on-premise connection gave up on its connector comes first.
        SQLException result = onPremiseException != null ? onPremiseException : exceptions.fromIOException(exception);
        // Cleared so the on-premise reason is reported only once; later I/O errors are translated
        // normally.
        onPremiseException = null;
        if (logBuffer != null && logBuffer.isConfigLoggable()) {
            logBuffer.startLogMessage(isLogin ? "LOGIN FAILED" : "REQUEST FAILED");
            logBuffer.logConnectionError(Level.CONFIG, exception);
        }
        return result;
    }

    SQLException createSQLException(ErrorReply error)
    {
        return exceptions.fromServer(error.getMessage(), error.getSqlState(), error.getErrorCode());
    }

    BatchUpdateException createBatchException(ErrorReply error, int[] counts)
    {
        // The counts are the update counts of the batch entries that ran before the error.
        return new BatchUpdateException(error.getMessage(), error.getSqlState(), error.getErrorCode(), counts);
    }

    /** Reads an error (after code 5) and the errors chained to it. */
    SQLException readErrorChain(MessageReader reader, DDCloudRequest request) throws SQLException
    {
        try {
            // The first error becomes the returned exception and each following one is chained to
            // it in the order read, while hasNext stays set.
            ErrorReply error = new ErrorReply(5);
            error.readFrom(reader);
            SQLException first = createSQLException(error);
            while (error.hasNext) {
                error = new ErrorReply(5);
                error.readFrom(reader);
                first.setNextException(createSQLException(error));
            }
            // Marks the request done, since the error ends its reply.
            if (request != null)
                request.setDone();
            return first;
        }
        catch (IOException e) {
            // A reply cut off while reading errors is reported as an I/O failure instead of the
            // partly read error.
            return translateIOException(e, false);
        }
    }

    /** Reads a message (after code 6) and adds it to the connection's warnings. */
    void handleServerMessage(MessageReader reader) throws IOException
    {
        // Warnings collect on the connection rather than on a statement.
        context.getWarningList().add(readWarning(reader));
    }

    static SQLWarning readWarning(MessageReader reader) throws IOException
    {
        // The same chained layout as readErrorChain, built into a chain of SQLWarning.
        ErrorReply message = new ErrorReply(6);
        message.readFrom(reader);
        SQLWarning warning = new SQLWarning(message.getMessage(), message.getSqlState(), message.getErrorCode());
        while (message.hasNext) {
            message = new ErrorReply(6);
            message.readFrom(reader);
            warning.setNextWarning(new SQLWarning(message.getMessage(), message.getSqlState(), message.getErrorCode()));
        }
        return warning;
    }

    // ------------------------------------------------------------------ transactions

    /** Before a statement without auto-commit: the next statement opens a transaction. */
    void ensureTransactionStarted()
    {
        // Only MANUAL and CANCELED move on; a transaction already pending or open stays as it is,
        // and AUTO is never changed here.
        if (transactionState == DDCloudTransactionState.MANUAL || transactionState == DDCloudTransactionState.CANCELED)
            transactionState = DDCloudTransactionState.MANUAL_PENDING;
    }

    /** After a statement: a pending transaction is now open on the service. */
    void markTransactionInProgress()
    {
        // Only a pending transaction becomes open, so commit and rollback later know there is
        // something to end on the service.
        if (transactionState == DDCloudTransactionState.MANUAL_PENDING)
            transactionState = DDCloudTransactionState.IN_TRANSACTION;
    }

    DDCloudTransactionState getTransactionState()
    {
        return transactionState;
    }

    private void sendTransaction(Command command) throws SQLException
    {
        new DDCloudRequest(this).sendTransaction(command);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // Without transactions only the local state changes; no request is sent.
        if (transactionMode == 2) {
            transactionState = autoCommit ? DDCloudTransactionState.AUTO : DDCloudTransactionState.MANUAL;
            return;
        }
        // Turning auto-commit on commits the open transaction, as JDBC requires.
        sendTransaction(Command.of(Commands.SET_AUTOCOMMIT, autoCommit));
        // Set only after the request succeeded, so a failed request keeps the old state.
        transactionState = autoCommit ? DDCloudTransactionState.AUTO : DDCloudTransactionState.MANUAL;
    }

    @Override
    public void commit() throws SQLException
    {
        endTransaction(Commands.COMMIT);
    }

    @Override
    public void rollback() throws SQLException
    {
        endTransaction(Commands.ROLLBACK);
    }

    private void endTransaction(int code) throws SQLException
    {
        // A request goes out only while a transaction is open, so commit or rollback after a
        // statement-free stretch sends nothing.
        if (transactionState == DDCloudTransactionState.IN_TRANSACTION && transactionMode != 2)
            sendTransaction(Command.of(code));
        // Pending, open and canceled states return to MANUAL; under auto-commit the state stays
        // AUTO.
        if (transactionState != DDCloudTransactionState.AUTO)
            transactionState = DDCloudTransactionState.MANUAL;
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        // Ignored without transactions; otherwise sent even under auto-commit.
        if (transactionMode != 2)
            sendTransaction(Command.of(Commands.SET_ISOLATION, level));
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        new DDCloudRequest(this).sendAttribute(Command.of(Commands.SET_READ_ONLY, readOnly));
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        new DDCloudRequest(this).sendAttribute(Command.of(Commands.SET_CATALOG, catalog));
        // Stored only after the service accepted it, so getCatalog never reports a catalog the
        // service rejected.
        this.catalog = catalog;
    }

    @Override
    public String getCatalog()
    {
        // Before any setCatalog the answer is string option 2 from the login reply.
        return catalog != null ? catalog : optionSet.getStringOption(2);
    }

    // ------------------------------------------------------------------ statements and metadata

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        // Holdability is not passed on and no SQL is attached until a statement is executed.
        return new DDCloudImplStatement(this, null, resultSetType, resultSetConcurrency, false);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int autoGeneratedKeys) throws SQLException
    {
        // The SQL passes through the escape translator first; generated keys are asked for only
        // with RETURN_GENERATED_KEYS.
        DDCloudImplStatement statement = new DDCloudImplStatement(this, nativeSQL(sql), resultSetType, resultSetConcurrency, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS);
        // Prepared at once, so errors in the SQL surface from prepareStatement itself.
        statement.prepare();
        return statement;
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        // Always fails with SQL state 0A000; no call statement is built.
        throw exceptions.createException(6009, new String[] { "prepareCall" }, "0A000", null);
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        // A new metadata object on each call, with a URL of the host and port only.
        DDCloudImplDatabaseMetaData metaData = new DDCloudImplDatabaseMetaData(this);
        String url = "jdbc:welrovo:ddcloud://" + httpHost.toHostString();
        metaData.init(context, exceptions, url, user, "DDCloud");
        return metaData;
    }

    @Override
    public boolean isValid(int timeoutSeconds) throws SQLException
    {
        // A closed or never-opened session is invalid without a request; the timeout is not used.
        if (sessionToken == null)
            return false;
        try {
            DDCloudRequest request = new DDCloudRequest(this);
            // A table-types request is a cheap round trip; any SQLException from it counts as
            // invalid.
            request.executeCommand(Commands.TABLE_TYPES);
            request.close();
            return true;
        }
        catch (SQLException e) {
            return false;
        }
    }

    @Override
    public String nativeSQL(String sql)
    {
        return escapeTranslator.translate(sql);
    }

    /** A parameter of the statement for the type the service reported. */
    DDCloudParameter createParameter(FieldInfo field)
    {
        DDCloudParameter parameter;
        // Maps the reported JDBC type to a parameter class; anything not listed, character types
        // included, falls to the default branch.
        switch (field.sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            parameter = new DDCloudParameterBoolean(this);
            break;
        case Types.TINYINT:
            parameter = new DDCloudParameterByte(this, field.signed);
            break;
        case Types.SMALLINT:
            parameter = new DDCloudParameterShort(this);
            break;
        case Types.INTEGER:
            parameter = new DDCloudParameterInteger(this);
            break;
        case Types.BIGINT:
            parameter = new DDCloudParameterLong(this);
            break;
        case Types.REAL:
            parameter = new DDCloudParameterFloat(this);
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            parameter = new DDCloudParameterDouble(this);
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            parameter = new DDCloudParameterDecimal(this);
            break;
        case Types.DATE:
            parameter = new DDCloudParameterDate(this);
            break;
        case Types.TIME:
            parameter = new DDCloudParameterTime(this);
            break;
        case Types.TIMESTAMP:
            parameter = new DDCloudParameterTimestamp(this);
            break;
        case Types.TIMESTAMP_WITH_TIMEZONE:
        // The code 2100 is handled like TIMESTAMP_WITH_TIMEZONE.
        case 2100:
            parameter = new DDCloudParameterTimestampUTC(this);
            break;
        case Types.BINARY:
        case Types.VARBINARY:
            // Long binary only above the threshold: with the default 8000, precision 8000 gives a
            // plain binary parameter and 8001 a long one.
            parameter = field.precision > varbinaryThreshold ? new DDCloudParameterLongBinary(this) : new DDCloudParameterBinary(this);
            break;
        case Types.LONGVARBINARY:
        case Types.BLOB:
            parameter = new DDCloudParameterLongBinary(this);
            break;
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            parameter = new DDCloudParameterLongString(this);
            break;
        default:
            // The same test against the varchar threshold: with the default 4000, precision 4001
            // or more gives a long string parameter.
            parameter = field.precision > varcharThreshold ? new DDCloudParameterLongString(this) : new DDCloudParameterString(this);
            break;
        }
        parameter.setSqlType(field.sqlType);
        // The three timestamp types keep the parameter's own precision and scale.
        if (field.sqlType != Types.TIMESTAMP && field.sqlType != Types.TIMESTAMP_WITH_TIMEZONE && field.sqlType != 2100) {
            parameter.setPrecision(field.precision);
            parameter.setScale(field.scale);
        }
        // A reported mode of 0 is taken as an input parameter.
        parameter.setMode(field.mode == 0 ? DDCloudParameter.MODE_IN : field.mode);
        return parameter;
    }

    // ------------------------------------------------------------------ OpConnectionInfo

    @Override
    public String getConnectorId()
    {
        return connectorId;
    }

    @Override
    public boolean hasConnectorId()
    {
        // An empty id counts as none, which also makes buildClient use the plain socket factory.
        return connectorId != null && !connectorId.isEmpty();
    }

    @Override
    public String getConnectorVersion()
    {
        return connectorVersion;
    }

    @Override
    public String getSessionToken()
    {
        return sessionToken;
    }

    @Override
    public Object getExceptionManager()
    {
        return exceptions;
    }

    @Override
    public void setOnpremiseException(SQLException exception)
    {
        // Read once by translateIOException, which then clears it.
        onPremiseException = exception;
    }

    @Override
    public SQLException getOnPremiseException()
    {
        return onPremiseException;
    }
}
