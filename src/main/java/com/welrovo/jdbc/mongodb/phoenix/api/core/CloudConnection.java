/*
 * Opens a database session through one of three transport classes and then sends every later
 * request through it. open() reads host, port, broker and streaming settings, builds a connection
 * request and picks a transport: a socket to a fixed server, a socket to a server named by a
 * broker, a JNI communicator, or an in-process Session. The private constructor makes the connect
 * call once and keeps the values the reply carries. It also allocates one reusable request object,
 * which the fetch, release, close, option and isolation methods each overwrite before calling
 * execute(). execute() turns error results into exceptions, so callers only ever receive
 * successful results.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.broker.BrokerConfig;
import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.broker.client.BrokerClient;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.jdbc.DriverConnection;
import com.welrovo.jdbc.mongodb.phoenix.sql.AutoCommitException;
import com.welrovo.jdbc.mongodb.phoenix.sql.DatabaseManager;
import com.welrovo.jdbc.mongodb.phoenix.sql.MetadataStatement;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowStore;
import org.hsqldb.persist.HsqlProperties;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import org.hsqldb.server.HsqlSocketFactory;
import com.welrovo.jdbc.mongodb.portal.impl.props.PropsUtil;
import com.ellefen.portal.api.ConstantsAPI;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CloudConnection implements ConstantsAPI {

    static String footprint = "$Revision$";
    /**
     * The CloudConnection constructor calls connect() first, then execute() runs each later
     * request and close() ends the link. The streaming flag is copied into the row writer by the
     * transports that serialize requests.
     */
    private static abstract class Transport {
        boolean streaming  = false;

        abstract QueryResult connect(QueryResult initialRequest);
        abstract QueryResult execute(QueryResult request);
        abstract void        close();
    }

    /**
     * Runs requests in the same process. connect() goes through Session.connect and, on success,
     * looks up the created session by the database and session ids in the reply; execute() then
     * calls that session directly, with no serialization.
     */
    private static class LocalTransport extends Transport {
        private       Session          session;
        private final AsyncLogger      driverLog;
        private final ErrorFactory2 driverComm;
        private final Logger           logger;
        
        /**
         * The log category is built from the canonical database name, so all transports for the
         * same database share one named logger. url is handed to the ErrorFactory2 instance
         * together with the async logger.
         */
        LocalTransport(String url, String dbname) {

            String key = Session.getCanonicalName(dbname);
            logger     = Logger.getLogger("datadirect.cloud.drivercommunication." + key);
            driverLog  = new AsyncLogger(logger);
            driverComm = new ErrorFactory2(url, driverLog);
        }

        @Override
        QueryResult connect(QueryResult command) {
            // local connect
            QueryResult r = Session.connect(driverLog, driverComm, command);
            if (!r.isError()) {
                this.session = DatabaseManager.getSession(r.getDatabaseId(), r.getSessionId());
            }

            return r;
        }

        /**
         * This needs a successful connect() first; before it, or after a failed one, session is
         * still null.
         */
        @Override
        QueryResult execute(QueryResult command) {
            // local call
            return this.session.execute(command);
        }

        /**
         * Nothing is released here; ending the session relies on the close request that
         * CloudConnection.close() sends through execute() before calling this.
         */
        @Override
        void close() {
        }
    }

    /**
     * Sends each request as one byte array through the JniCommunicator and decodes the reply
     * array; connect() is just an ordinary execute().
     */
    private static class BrokerTransport extends Transport {
        private final GregorianCalendar calendar;
        private final JniCommunicator brokerClient;
        private       byte[]   buffer;

        BrokerTransport(JniCommunicator brokerClient, boolean streaming) {
            this.buffer   = new byte[4096];
            this.calendar = new GregorianCalendar();
            this.brokerClient = brokerClient;
            this.streaming    = streaming;
        }

        @Override
        QueryResult connect(QueryResult command) {
            // same as execute
            return execute(command);
        }

        @Override
        QueryResult execute(QueryResult command) {
            // The writer starts on the buffer kept from the previous call, and whatever buffer it
            // holds after writing is stored back for the next call.
            ReplyBuilder bout = new ReplyBuilder(buffer, calendar);

            bout.setStreaming(streaming);

            try {
                command.writeTo(bout, false);
            } catch (IOException e) {
                // Serialization failures surface as error 458, the same code used when decoding
                // the reply fails.
                throw ErrorFactory2.error(e, 458, null);
            }
            buffer = bout.getBuffer();
            byte[] response = brokerClient.execute(buffer);
            return decodeResult(response, command);
        }

        /**
         * Reply layout as read here: byte 0 is passed on to decodeResponse separately, and an int
         * at offset 1 gives the response size. The data stream covers bytes 0 to size-1, and the
         * row reader starts at offset 1 and spans size-1 bytes. With size 100, the stream reads
         * bytes 0 to 99 and the row reader reads bytes 1 to 99.
         */
        QueryResult decodeResult(byte[] array, QueryResult request) {

            int respSize = JniCommunicator.extractInt(array, 1);
            ByteArrayInputStream fin  = new ByteArrayInputStream(array, 0, respSize);
            DataInputStream in   = new DataInputStream(fin);
            RequestReader   rows = new RequestReader(array, 1, respSize - 1, calendar);

            try {
                return QueryResult.decodeResponse(null, request, array[0], in, rows, true);
            } catch (IOException e) {
                throw ErrorFactory2.error(e, 458, null);
            }
        }

        @Override
        void close() {
        }
    }

    /**
     * Talks to a server over a socket, writing each request to a packet output stream and reading
     * the reply from a buffered input stream. One fixed 4096-byte buffer backs the row writer, and
     * the row reader is built from that writer.
     */
    private static class SocketTransport extends Transport {
        final static int BUFFER_SIZE = 4096;
        final byte[] buffer = new byte[BUFFER_SIZE];
        private  Socket                        socket;
        protected com.welrovo.jdbc.mongodb.phoenix.sql.lib.PacketOutputStream protocolOut;
        protected DataInputStream              protocolIn;
        protected ReplyBuilder           rowWriter;
        protected RequestReader                rowReader;
        private final GregorianCalendar        calendar;

        SocketTransport(String dbURL, int port, boolean tls, boolean streaming, int initialTimeout) {

            calendar = new GregorianCalendar();

            try {
                // The tls flag selects the socket factory; both callers in open() pass false.
                socket = HsqlSocketFactory.getInstance(tls).createSocket(dbURL, port);

                // The read timeout set here covers only the connect request. Zero means reads
                // never time out.
                socket.setSoTimeout(initialTimeout);

                protocolOut = new com.welrovo.jdbc.mongodb.phoenix.sql.lib.PacketOutputStream(socket.getOutputStream());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(socket.getInputStream());
                protocolIn = new DataInputStream(bufferedInputStream);

                // The reader is constructed from the writer, and both then get this socket's
                // streams and the same streaming flag.
                rowWriter = new ReplyBuilder(buffer, calendar);
                rowReader = new RequestReader(rowWriter, calendar);

                rowWriter.setOutputStream(protocolOut);
                rowReader.setInputStream(bufferedInputStream);
                this.streaming = streaming;

                rowWriter.setStreaming(streaming);
                rowReader.setStreaming(streaming);
            } catch (Exception e) {
                // Any failure while opening the socket or setting up its streams is reported as
                // error 1301.
                throw ErrorFactory2.error(e, 1301, null);
            }
        }

        @Override
        QueryResult connect(QueryResult request) {
            // Once the connect exchange has returned, the read timeout is cleared to 0, so later
            // requests never time out on read. A timeout during connect itself comes out of
            // execute() as error 1305.
            QueryResult result = execute(request);

            try {
                socket.setSoTimeout(0);
            } catch (IOException e) {
                throw ErrorFactory2.error(e, 1305, null);
            }

            return result;
        }

        @Override
        QueryResult execute(QueryResult request) {

            // Any Throwable raised while writing or reading, including runtime exceptions and
            // Errors, is wrapped as error 1305.
            try {
                writeRequest(request);

                return readResult(request);
            } catch (Throwable e) {
                throw ErrorFactory2.error(e, 1305, null);
            }
        }

        @Override
        void close() {

            try {
                // Close failures are reported as 1307 rather than ignored, unlike the close
                // request that CloudConnection.close() sends first.
                socket.close();
            } catch (IOException e) {
                throw ErrorFactory2.error(e, 1307, null);
            }
        }

        /**
         * After each reply, the writer and reader are reset to the original 4096-byte buffer, so
         * every request starts from that same array.
         */
        private QueryResult readResult(QueryResult request) throws IOException {
            QueryResult response;
            response = QueryResult.readResponse(request, protocolIn, rowReader);
            rowWriter.reset(buffer);
            rowReader.resetRow(buffer.length);

            return response;
        }

        private void writeRequest(QueryResult request) throws IOException {
            request.write(null, protocolOut, rowWriter);
        }
    }

    /**
     * Of these property keys, only the adapter key and the streaming key are read in this class.
     */
    public static final String ADAPTER_PROPERTY                = "cloudadapter";
    public static final String CONFIG_OPTIONS_PROPERTY         = "cloudconfigoptions";
    public static final String USER_PROPERTY                   = "clouduser";
    public static final String PASSWORD_PROPERTY               = "cloudpassword";
    public static final String SCHEMA_PROPERTY                 = "cloudschema";
    public static final String DEFAULT_SCHEMA_PROPERTY         = "clouddefaultschema";
    public static final String PERSISTENCE_INFO_PROPERTY       = "cloudpersistenceinfo";
    public static final String PERSISTENCE_ID_PROPERTY         = "cloudpersistenceid";
    public static final String DISABLE_FEATURES_PROPERTY       = "clouddisablefeatures";
    public static final String CLIENT_TIMEZONE_PROPERTY        = "cloudclienttimezone";

    public static final String APPLY_CLIENT_TIMEZONE_PROPERTY = "cloudapplyclienttimezone";
    public static final String RESULT_MEMORY_ROWS_PROPERTY    = "cloudresultmemoryrows";
    public static final String RESULT_MEMORY_SIZE_PROPERTY    = "cloudresultmemorysize";
    public static final String FETCH_MEMORY_SIZE_PROPERTY     = "cloudfetchmemorysize";
    public static final String APP_WORKAROUNDS_PROPERTY      = "cloudappworkarounds";
    public static final String QUERY_EVALUATION_MODE_PROPERTY= "cloudqueryevaluationmode";
    public static final String ASYNC_QUEUE_SIZE_PROPERTY     = "cloudasyncqueuesize";
    public static final String ENABLE_STREAMING_PROPERTY     = "cloudenablestreaming";

    public static final  int          MODE_SOCKET               = 0;
    public static final  int          MODE_BROKER               = 1;
    public static final  int          MODE_LOCAL                = 2;

    public static final int   OPTION_AUTO_COMMIT             = 0;
    public static final int   OPTION_READ_ONLY               = 1;
    public static final int   OPTION_ISOLATION               = 2;
    public static final int   OPTION_CATALOG                 = 3;

    public static final  int          ISOLATION_NONE            = 0;
    public static final  int          ISOLATION_READ_COMMITTED  = 1;

    public static final  int          TRANSACTION_NONE          = 0;
    public static final  int          TRANSACTION_ACTIVE        = 1;

    public static final  int          FETCH_NONE                = 0;
    public static final  int          FETCH_UNLIMITED           = -1;
    public static final  int          DEFAULT_FETCH_SIZE        = 256;

    /**
     * Chosen once by open() and never replaced.
     */
    public  final Transport   transport;
    /**
     * A single request object reused by every call after connect. Its fields keep the values set
     * by the previous use unless a method overwrites them, for example offset and fetch size when
     * releaseResult() runs.
     */
    private final QueryResult request;

    /**
     * Both limits are copied from the connection request built in open(), not from the server's
     * reply.
     */
    private final int stmtCallLimit;
    private final int fetchLimit;
    /**
     * Set before the close request is sent, so close() runs its body at most once, even when that
     * request fails.
     */
    private boolean   isClosed;
    private boolean   readOnly;

    /**
     * Builds the connection request and the transport for the given mode, then constructs the
     * connection, which performs the connect exchange. database and the props' database value both
     * go into the request. The props value also names the loggers and is handed to the JNI
     * communicator and the local transport.
     */
    public static CloudConnection open(
            DriverConnection conn,
            HsqlProperties   props,
            String           database,
            int              stmtCallLimit,
            int              fetchLimit,
            int              mode,
            boolean          applyTimezone) {

        // Defaults apply when the driver connection has no value: port 9001, broker port 10488 and
        // host localhost.
        int    portNum  = conn.getIntProperty  ("serverportnumber", 9001);
        int    brokerPort  = conn.getIntProperty("BrokerPortNumber", 10488);
        String hostname = conn.getStringProperty("serverHostName", "localhost");
        String dbname   = props.getProperty("database");

        Properties   cprops  = PropsUtil.toProperties(props.getProperties());
        // The timezone choice is sent as 1 when applyTimezone is true and 0 otherwise.
        QueryResult request = QueryResult.newConnectionRequest(
                database, cprops, dbname, 0, stmtCallLimit, fetchLimit, applyTimezone ? 1 : 0);

        boolean streaming = props.isPropertyTrue(ENABLE_STREAMING_PROPERTY);

        Transport transport = null;
        // The adapter value is sent to the broker as the requesting name and is passed to
        // LocalTransport as its url.
        String metaDataUserName = props.getProperty(ADAPTER_PROPERTY);
        switch (mode) {
            case 1:
                // direct socket connection
                transport = new SocketTransport(hostname, portNum, false, streaming, 0);
                break;

            case 2: {
                JniCommunicator brokerClient = new JniCommunicator(dbname, null);
                transport = new BrokerTransport(brokerClient, streaming);
                break;
            }

            case 3:
                // socket connection to a server obtained from the broker
                long startTime = System.currentTimeMillis();
                String key = Session.getCanonicalName(dbname);
                Logger logger = Logger.getLogger("datadirect.cloud.broker." + key);
                BrokerConfig config = new BrokerConfig(logger);
                // The broker port comes from BrokerPortNumber; configureBroker() fills in the
                // remaining broker, server and JVM settings from the connection.
                config.brokerPortNumber = brokerPort;

                configureBroker(conn, config);

                BrokerClient client = new BrokerClient(1,config);
                String versionMessage = BaseDriver.getVersionMessage(metaDataUserName);

                try {
                    // The broker answers with one string, and both the host and the port of the
                    // server to use are parsed from it.
                    String brokerResult = client.requestConnection(metaDataUserName, versionMessage, config);

                    String brokerHostName = BrokerClient.parseHost(brokerResult);
                    int    brokerPortNum  = BrokerClient.parsePort(brokerResult);

                    // serverLaunchTimeout is multiplied by 1000 into the socket's millisecond
                    // timeout, so the default of 30 gives 30000 ms for the connect exchange.
                    transport = new SocketTransport(
                            brokerHostName, brokerPortNum, false, streaming, config.serverLaunchTimeout * 1000);
                } catch (SocketTimeoutException e) {
                    // A timeout becomes error 1305 with a hint about the port and is always logged
                    // at SEVERE. It is caught before the general handler because
                    // SocketTimeoutException is itself an Exception.
                    try {
                        new AsyncLogger(logger)
                                .startLogMessage(false, startTime)
                                .addText(e.getMessage())
                                .log(Level.SEVERE, "Session.newSessionDriver");
                    } catch (Exception loggingException) {
                        // failures while logging are only logged at CONFIG level
                        logger.logp(Level.CONFIG,
                                logger.getName(),
                                "Session.execute",
                                "error while logging",
                                loggingException);
                    }

                    throw new SqlException(
                            e,
                            e.toString() + "; the port may be in use or may be blocked.",
                            ErrorFactory.getStateString(1305),
                            1305);
                } catch (Exception e) {
                    // Any other Exception becomes error 1301 with the original exception as its
                    // cause. It is logged only when SEVERE is loggable, and a failure while
                    // logging is itself logged at CONFIG.
                    if(logger.isLoggable(Level.SEVERE)) {
                        try {
                            new AsyncLogger(logger)
                                    .startLogMessage(false, startTime)
                                    .addText(e.getMessage())
                                    .log(Level.SEVERE, "Session.newSessionDriver");
                        } catch (Exception loggingException) {
                            // failures while logging are only logged at CONFIG level
                            logger.logp(Level.CONFIG,
                                    logger.getName(),
                                    "Session.execute",
                                    "error while logging",
                                    loggingException);
                        }
                    }

                    throw new SqlException(
                            e,
                            e.toString(),
                            ErrorFactory.getStateString(1301),
                            1301);
                }
                break;
            default:
                // Any mode other than 1, 2 or 3 runs the session in process.
                transport = new LocalTransport(metaDataUserName, dbname);
                break;
        }

        return new CloudConnection(transport, request);
    }

    /**
     * For each setting, a connection attribute of the expected type is passed as the fallback of
     * the property lookup; otherwise a fixed value is passed. With neither an attribute nor a
     * property, BrokerIdleTimeout is 600, BrokerPingInterval 30, MaxConnectionsPerServer 5,
     * ServerIdleTimeout 300 and ServerLaunchTimeout 30.
     */
    private static void configureBroker(DriverConnection conn, BrokerConfig config) {

        // Broker properties
        Object value = conn.getAttribute("BrokerIdleTimeout");
        config.brokerIdleTimeout = conn.getIntProperty(
                "BrokerIdleTimeout", 
                value instanceof Integer ? ((Integer) value).intValue() : 600);

        value = conn.getAttribute("BrokerPingInterval");
        config.brokerPingInterval = conn.getIntProperty(
                "BrokerPingInterval", 
                value instanceof Integer ? ((Integer) value).intValue() : 30);

        value = conn.getAttribute("MaxConnectionsPerServer");
        config.maxConnectionsPerServer = conn.getIntProperty(
                "MaxConnectionsPerServer", 
                value instanceof Integer ? ((Integer) value).intValue() : 5);

        // Server properties
        value = conn.getAttribute("ServerIdleTimeout");
        config.serverIdleTimeout = conn.getIntProperty(
                "ServerIdleTimeout", 
                value instanceof Integer ? ((Integer) value).intValue() : 300);

        value = conn.getAttribute("ServerLaunchTimeout");
        config.serverLaunchTimeout = conn.getIntProperty(
                "ServerLaunchTimeout", 
                value instanceof Integer ? ((Integer) value).intValue() : 30);

        value = conn.getAttribute("JVMArgs");
        config.jvmArgs = conn.getStringProperty(
                "JVMArgs", 
                value instanceof String ? (String) value : "");

        // JVM properties
        String path;
        value = conn.getAttribute("JVMClassPath");
        path = conn.getStringProperty(
                "JVMClassPath", 
                value instanceof String ? (String) value : "");
        // An empty class path falls back to the location of the driver connection's class.
        if(path.isEmpty()){
            // default value = driver's JAR
            path = BrokerConfig.getClassLocation(conn.getClass());
        }
        config.jvmClasspath = path;

        value = conn.getAttribute("JVMPath");
        path = conn.getStringProperty(
                "JVMPath", 
                value instanceof String ? (String) value : "");
        // A JVM path that is empty or is not an existing directory is replaced by
        // BrokerConfig.findJavaHome().
        File dir = path.isEmpty()? null : new File(path);
        if(dir == null || !dir.isDirectory()){
            dir = BrokerConfig.findJavaHome();
        }
        config.jvmPath = dir;
    }

    /**
     * Performs the connect exchange at once, and an error reply throws before any field is set. On
     * success it keeps the row id column name, the database version, the read-only state
     * (readOnlyMode 1 means true) and the reply's warnings. Field initializers such as autoCommit
     * = true run before this body, even though they are declared below it.
     */
    private CloudConnection(Transport transport, QueryResult requestR) {

        this.transport           = transport;
        QueryResult result       = transport.connect(requestR);

        if (result.isError()) {
            throw ErrorFactory2.error(result);
        }

        this.rowIdColumnName  = result.getRowIdColumnName();
        this.databaseVersion  = result.getDatabaseVersion();
        this.readOnly         = result.readOnlyMode == 1;
        this.pendingWarnings  = result.warnings;

        stmtCallLimit = requestR.getStatementCallLimit();
        fetchLimit    = requestR.getFetchLimit();

        // A fresh request object replaces the connection request for all later calls.
        request  = QueryResult.newRequest();
        isClosed = false;
    }

    /**
     * Starts true, and changes only after the server has accepted a new value without an
     * exception.
     */
    private boolean autoCommit = true;
    private final String      rowIdColumnName;
    private final String      databaseVersion;

    /**
     * Warnings from the connect reply, handed out once by takePendingWarnings().
     */
    private com.welrovo.jdbc.mongodb.phoenix.sql.SqlException[] pendingWarnings;

    /**
     * Every request method in this class goes through here: an error result throws, and a
     * successful one gets this connection attached.
     */
    public QueryResult execute(QueryResult request) {

        QueryResult result = transport.execute(request);

        if (result.isError()) {
            throw ErrorFactory2.error(result);
        }

        result.setConnection(this);

        return result;
    }

    /**
     * Asks for size rows of an existing result starting at offset, with request type 13 and fetch
     * mode 0, and returns the reply's navigator as a RowStore. SqlException passes through
     * unchanged; any other failure, including a failed cast, becomes error 1305.
     */
    public RowStore requestNavigator(long navigatorId,
                                                       int offset, int size,
                                                       ResultMetaData meta) {

        try {
            request.setType(13);
            request.setResultId(navigatorId);
            request.setOffset(offset);
            request.setFetchSize(size);
            request.fetchMode = 0;
            request.navigator.setMetaData(meta);

            return (RowStore) execute(request).getNavigator();
        } catch (SqlException se){
            throw se;
        } catch (Throwable e) {
            throw ErrorFactory2.error(1305, e.toString());
        }
    }

    /**
     * Same request type as requestNavigator(), but it starts at offset 0 with fetch mode 1 and
     * returns the whole reply.
     */
    public QueryResult requestResult(long resultId,
                                         int fetchSize, ResultMetaData meta) {

        try {
            request.setType(13);
            request.setResultId(resultId);
            request.setOffset(0);
            request.setFetchSize(fetchSize);
            request.fetchMode = 1;
            request.navigator.setMetaData(meta);

            return execute(request);
        } catch (SqlException se){
            throw se;
        } catch (Throwable e) {
            throw ErrorFactory2.error(1305, e.toString());
        }
    }

    public void close() {

        if (isClosed) {
            return;
        }

        isClosed = true;

        // A failing close request is ignored so that the transport is still closed afterwards.
        try {
            request.setType(32);

            execute(request);
        } catch (Exception e) {}

        transport.close();
    }

    /**
     * Request type 40 carries only the result id; every failure is swallowed, so releasing a
     * result on a broken link does not throw.
     */
    public void releaseResult(long id) {

        try {
            request.setType(40);
            request.setResultId(id);
            execute(request);
        } catch (Throwable e) {}
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * An unchanged value sends nothing. Otherwise option code 2 is sent, which sendOption() puts
     * in args[2], and the cached flag changes only if that call does not throw.
     */
    public void setReadOnly(boolean readOnly) {

        if (readOnly == this.readOnly) {
            return;
        }

        sendOption(readOnly ? Boolean.TRUE
                : Boolean.FALSE, 2);

        this.readOnly = readOnly;
    }

    public boolean getAutoCommit() {
        return autoCommit;
    }

    /**
     * For an in-process passthrough session, the value is applied to a MetadataStatement on the
     * current schema's executor on every call, even when it equals the cached flag. Only
     * afterwards is an unchanged value skipped; otherwise option code 1 goes into args[2].
     */
    public void setAutoCommit2(boolean autoCommit) throws AutoCommitException, SqlException {
        if (this.transport instanceof com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection.LocalTransport) {
            LocalTransport localTransport = (LocalTransport) this.transport;

            if (localTransport.session.database.connectionMetadata.isPurePassthrough()) {
                AbstractSqlExecutor io = localTransport.session.getIoByName(localTransport.session.currentSchema().name);
                MetadataStatement ms = new MetadataStatement(null, null, io);

                ms.setAutoCommit(autoCommit);
            }
        }

        if (autoCommit == this.autoCommit) {
            return;
        }

        sendOption(autoCommit ? Boolean.TRUE
                : Boolean.FALSE, 1);

        this.autoCommit = autoCommit;
    }

    public int getStmtCallLimit() {
        return stmtCallLimit;
    }

    public int getFetchLimit() {
        return fetchLimit;
    }

    /**
     * The three isolation setters each send request type 33 with an empty statement text and
     * differ only in the op code (12, 0 or 1). None of them updates any local state.
     */
    public void setTransactionSerializable() {

        request.setType(33);
        request.setOpCode(12);
        request.setStatementText("");

        execute(request);
    }

    public void setTransactionReadCommitted() {

        request.setType(33);
        request.setOpCode(0);
        request.setStatementText("");

        execute(request);
    }

    public void setTransactionReadUncommitted() {

        request.setType(33);
        request.setOpCode(1);
        request.setStatementText("");

        execute(request);
    }

    /**
     * Returns the warnings and clears them; since nothing sets them again, a second call returns
     * null.
     */
    public com.welrovo.jdbc.mongodb.phoenix.sql.SqlException[] takePendingWarnings() {

        com.welrovo.jdbc.mongodb.phoenix.sql.SqlException[] warnings = pendingWarnings;

        pendingWarnings = null;

        return warnings;
    }

    public String getRowIdColumnName() {
        return rowIdColumnName;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }

    /**
     * Sends request type 6 with the option code in args[0] and the value in a slot chosen by the
     * code: 0 goes to args[1], 1 and 2 to args[2], and 3 to args[3]. Any other code fills no value
     * slot. The array belongs to the shared request, so slots filled by an earlier option call
     * keep their values.
     */
    private void sendOption(Object value, int which) {

        request.setType(6);

        Object[] args = request.getParameterData();

        args[0] = NumberFactory.getInteger(which);

        switch (which) {

            case OPTION_AUTO_COMMIT :
                args[1] = value;
                break;

            case OPTION_READ_ONLY :
            case OPTION_ISOLATION :
                args[2] = value;
                break;

            case OPTION_CATALOG :
                args[3] = value;
                break;
        }

        QueryResult result = execute(request);

        if (result.isError()) {
            throw ErrorFactory2.error(result);
        }
    }

    /**
     * Only the in-process transport has a session; for every other transport this returns null.
     */
    public Session getSession() {
        if(transport instanceof LocalTransport)
            return ((LocalTransport)transport).session;
        else
            return null;
    }

    /**
     * Metadata is built only for an in-process passthrough session, from the current schema's
     * executor; in every other case this returns null.
     */
    public QueryResult getDatabaseMetaData(){
        if (this.transport instanceof com.welrovo.jdbc.mongodb.phoenix.api.core.CloudConnection.LocalTransport) {
            LocalTransport localTransport = (LocalTransport) this.transport;

            if (localTransport.session.database.connectionMetadata.isPurePassthrough()) {
                AbstractSqlExecutor io = localTransport.session.getIoByName(localTransport.session.currentSchema().name);
                return io.initializeNonResultSetDBMetaDataForPassthru();
            }
        }

        return null;
    }
}
