/*
 * Forwards portal UI requests to a JDBC driver and manages per-session debug recordings, without
 * depending on a servlet API. init must run first: it resolves and instantiates the driver, reads
 * retention limits from system properties and starts a single-thread scheduler for
 * cleanupOldFiles. handleRequest then answers ping POSTs directly, gives debug-record sessions an
 * ID and password, rewrites the query string to carry them, and relays the driver's response. It
 * also counts debug-record requests to trigger extra cleanups. Recording files in portal_logs
 * under the temp directory are removed here by age or size, or on session end by the listener the
 * factory creates.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.util.TempFile;
import com.welrovo.jdbc.mongodb.portal.impl.util.LogMessageBuilder;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.LoggerAPI;
import com.ellefen.portal.api.ResponseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestRecorder {
    /**
     * Used until setSessionFactory replaces it; it produces the javax listener that deletes a
     * session's recording on unbind.
     */
    private DebugRecordFactory sessionFactory = (debugRecordId, loggerName) ->
            new DebugRecordSessionCleanup(debugRecordId, loggerName);

    private BaseDriver driver;
    private LoggerAPI logBuilder;
    private String loggerName;
    /**
     * Maximum file age in milliseconds, also used as the period of the scheduled cleanup.
     */
    private long maxAgeMillis;
    private long maxSizeBytes;
    private int requestCount = 0; // Counter for requests
    /**
     * -1 disables request-count cleanup. Any other value of 0 or below makes every counted request
     * trigger a cleanup.
     */
    private int cleanupThreshold; // Cleanup after this many requests
    private final int defaultCleanupThreshold = 1000; // Default value for clean up on every 1000 requests
    private ScheduledExecutorService cleanupExecutor; // Cleanup executor
    public static final String LOGGER_PREFIX = "datadirect.portal.servlet.";

    public void init(String driverClassName, Class<?> driverClass) throws Exception {
        if (driverClassName == null || driverClassName.isEmpty()) {
            // if driverclassname was not found. look to see if it can be determined dynamically
            driverClassName = findDriverClass(driverClass);
            if (driverClassName == null) {
                throw new IllegalStateException("Unable to automatically find the driver class and driverClassName was not specified in the servlet configuration.");
            }
        }

        // The class must extend BaseDriver and have an accessible no-arg constructor; otherwise
        // instantiation or the cast throws and init fails.
        Class<?> cls = Class.forName(driverClassName);
        driver = (BaseDriver) cls.getDeclaredConstructor().newInstance();

        // Initialize the logging system
        loggerName = LOGGER_PREFIX + driver.getClass().getSimpleName();
        Logger logger = Logger.getLogger(loggerName);
        logBuilder = new LogMessageBuilder(logger);

        // Read configuration for file retention
        maxSizeBytes = readLongProperty("ELLEFEN_RECORDING_FILESIZE_LIMIT", 104857600L);
        maxAgeMillis = readLongProperty("ELLEFEN_RECORDING_FILEAGE_LIMIT", 86400000L);
        cleanupThreshold = readIntProperty("ELLEFEN_RECORDING_CLEANUP_AFTER_N_REQUESTS",
                defaultCleanupThreshold);
        if (logBuilder.isFinestLoggable()) {
            logBuilder.startLogMessage()
                    .addLogPair("maxSizeBytes", maxSizeBytes)
                    .addLogPair("maxAgeMillis", maxAgeMillis)
                    .addLogPair("cleanupThreshold", cleanupThreshold)
                    .log(Level.INFO, "Servlet Initialized");
        }

        // An initial delay of 0 runs a cleanup at once, then every maxAgeMillis. A value of 0 or
        // below makes scheduleAtFixedRate throw IllegalArgumentException, which fails init.
        cleanupExecutor = Executors.newSingleThreadScheduledExecutor();
        cleanupExecutor.scheduleAtFixedRate(this::cleanupOldFiles, 0, maxAgeMillis, TimeUnit.MILLISECONDS);

    }

    public void setSessionFactory(DebugRecordFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void destroy() {
        if (cleanupExecutor != null) {
            // Interrupts a running cleanup and drops queued ones, including those submitted by the
            // request counter.
            cleanupExecutor.shutdownNow();
        }
    }

    public void handleRequest(RequestAdapter request, ResponseAdapter response, boolean isPost) throws IOException {
        SessionAdapter session = request.getSession();
        UUID debugRecordId = null;
        UUID debugRecordPassword = null;

        String requestUri = requestPath(request);
        // Health check: a POST whose context-relative path starts with /ping is answered with a
        // fixed JSON success body, without touching the driver or debug-record state.
        if (isPost && requestUri.startsWith("/ping")) {
            response.setContentType("application/json");
            response.setStatus(200);
            response.getWriter().write("{\"success\":true}");
            response.flushBuffer();
            return;
        }

        // Only debug-record paths get an ID, a password and a cleanup listener, and only they
        // count toward the cleanup threshold.
        boolean debugRecordRequest = PortalRequestHandler.isDebugRecordPath(requestUri);

        if (debugRecordRequest) {
            debugRecordId = (UUID) session.getAttribute("DebugRecordId");
            debugRecordPassword = (UUID) session.getAttribute("_DebugRecordPassword");
            // First debug-record request in this session: a random ID is stored, and a listener
            // created for that same ID is bound so that session end deletes its file. A random
            // password is generated alongside it, and later requests reuse both stored values.
            if (debugRecordId == null) {
                debugRecordId = UUID.randomUUID();
                session.setAttribute("DebugRecordId", debugRecordId);
                // Set the session cleanup listener
                session.setAttribute("debugRecordCleanup", sessionFactory.create(debugRecordId, loggerName));
                // Generate a new password for the debug record and set it in the session
                debugRecordPassword = UUID.randomUUID();
                session.setAttribute("_DebugRecordPassword", debugRecordPassword);
            }
        }

        if (logBuilder.isInfoLoggable()) {
            logBuilder.startLogMessage()
                    .addLogPair("sessionId", session.getId())
                    .addLogPair("uri", request.getRequestUri())
                    .addLogPair("DebugRecordId", debugRecordId != null ? debugRecordId.toString() : null)
                    .addLogPair("encrypted", debugRecordPassword != null)
                    .log(Level.INFO, (isPost ? "doPost" : "doGet") + " request received");
        }
        if (logBuilder.isFineLoggable()) {
            logBuilder.startLogMessage()
                    .addLogPair("driver", driver.getClass().getName())
                    .log(Level.FINE, (isPost ? "doPost" : "doGet") + " details");
        }
        if (isPost && logBuilder.isFinerLoggable()) {
            logBuilder.startLogMessage()
                    .addLogPair("payloadLength", request.getContentLength())
                    .log(Level.FINER, "doPost payload");
        }
        else if (!isPost && logBuilder.isFineLoggable()) {
            // if it is a get request, this else block logs the details of this doGet request
            logBuilder.startLogMessage()
                    .addLogPair("sessionId", session.getId())
                    .addLogPair("DebugRecordId", debugRecordId)
                    .addLogPair("driver", driver.getClass().getName())
                    .log(Level.FINE, "doGet details");
        }

        // Client query parameters are kept except any DebugRecordId, and the session's ID and
        // password are appended, so the DebugRecordId the driver sees comes from the session.
        requestUri = buildQuery(request, requestUri, debugRecordId, debugRecordPassword);

        // Checked after buildQuery; startsWith still matches because the appended query follows
        // the path. Invalidating the session unbinds the cleanup listener, deleting this session's
        // recording, before the redirect to arc.html under the context path.
        if (!isPost && requestUri.startsWith("/endsession")) {
            session.invalidate();
            response.sendRedirect(request.getContextPath() + "/arc.html");
            return;
        }

        // GET passes only the rewritten URI with its query; POST also passes the request body as
        // read by HttpResponse2.readFully.
        ResponseAPI resp = isPost
                ? driver.executePostForUI(requestUri, HttpResponse2.readFully(request.getInputStream()))
                : driver.executeGetForUI(requestUri);

        if (logBuilder.isFineLoggable()) {
            logBuilder.startLogMessage()
                    .addLogPair("sessionId", session.getId())
                    .addLogPair("rs", resp != null ? resp.getClass().getSimpleName() : "null")
                    .addLogPair("entity length", (resp != null && resp.getEntity() != null) ? resp.getEntity().length : "null")
                    .log(Level.FINE, (isPost ? "doPost" : "doGet") + " more details");
        }

        if (resp != null) {
            Map<String, String> headers = resp.getHeaders();
            // The MIME type replaces any entry stored under this exact Content-Type key in the
            // driver's header map.
            headers.put("Content-Type", resp.getMIME());
            int status = resp.getStatus();

            if (logBuilder.isInfoLoggable()) {
                logBuilder.startLogMessage()
                        .addLogPair("sessionId", session.getId())
                        .addLogPair("Status code", status)
                        .addLogPair("MIME type", resp.getMIME())
                        .log(Level.INFO, (isPost ? "doPost" : "doGet") + " response");
            }

            // Status and headers are set before the body is written, because flushing the output
            // commits the response.
            response.setStatus(status);
            writeHeaders(headers, response);
            HttpResponse2.writeParts(response.getOutputStream(), new Object[]{resp.getEntity()});
            response.flushBuffer();

        } else {
            if (logBuilder.isWarningLoggable()) {
                logBuilder.startLogMessage()
                        .addLogPair("sessionId", session.getId())
                        .addText("No response returned from driver.")
                        .log(Level.WARNING, (isPost ? "doPost" : "doGet") + " response (400)");
            }
            // A null driver response becomes a 400 with a plain text message, and no content type
            // is set.
            response.setStatus(400);
            response.getWriter().write("No response from driver.\n");
        }
        // Check threshold and trigger cleanup if needed
        if (debugRecordRequest && cleanupThreshold != -1) {
            requestCount++;
            if (requestCount >= cleanupThreshold) {
                cleanupExecutor.submit(this::cleanupOldFiles);
                requestCount = 0;
            }
        }
    }

    /**
     * Example: URI /portal/ui/x with context path /portal gives /ui/x. A null or empty context
     * path leaves the URI unchanged.
     */
    private String requestPath(RequestAdapter request) {
        String uri = request.getRequestUri();
        String path;

        String contextPath = request.getContextPath();

        if (contextPath == null || contextPath.isEmpty()) {
            path = uri;
        } else {
            path = uri.substring(contextPath.length());
        }
        return path;
    }

    /**
     * Example: query a=1&debugrecordid=9 with ID U and password P gives
     * path?a=1&DebugRecordId=U&_DebugRecordPassword=P. The ID parameter is matched ignoring case,
     * and its removal is logged. With no parameters left and no ID, the path is returned without a
     * question mark.
     */
    private String buildQuery(RequestAdapter request, String requestUri, UUID debugRecordId, UUID debugRecordPassword) {
        String queryString = request.getQueryString();
        List<String> filteredQuery = new ArrayList<>();

        if (queryString != null && !queryString.isEmpty()) {
            for (String param : queryString.split("&")) {
                if (!param.toLowerCase().startsWith("DebugRecordId".toLowerCase() + "=")) {
                    filteredQuery.add(param);
                } else if (logBuilder.isWarningLoggable()) {
                    logBuilder.startLogMessage()
                            .addLogPair("sessionId", request.getSession().getId())
                            .addLogPair("queryString", queryString)
                            .addText("Attempted to use custom debugRecordId parameter")
                            .log(Level.WARNING, "debugRecordId parameter removed");
                }
            }
        }

        if (debugRecordId != null) {
            filteredQuery.add("DebugRecordId=" + debugRecordId);
        }
        if (debugRecordPassword != null) {
            filteredQuery.add("_DebugRecordPassword=" + debugRecordPassword);
        }

        return filteredQuery.isEmpty() ? requestUri
                : requestUri + "?" + String.join("&", filteredQuery);
    }

    /**
     * Entries with a null key are skipped; a null value is passed to setHeader as is.
     */
    private void writeHeaders(Map<String, String> headers, ResponseAdapter resp) throws IOException {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                resp.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Scans the jar that holds driverClass, in entry order, and returns the first loadable class
     * name that is a concrete java.sql.Driver implementation. Entry paths become class names by
     * turning slashes into dots and dropping .class. Classes that fail to load are skipped. If the
     * code source is not a .jar, or nothing matches, null is returned and init throws.
     */
    private String findDriverClass(Class<?> driverClass) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        URL jarUrl = driverClass.getProtectionDomain().getCodeSource().getLocation();

        if (jarUrl != null && jarUrl.getPath().endsWith(".jar")) {
            try (JarInputStream jarFile = new JarInputStream(jarUrl.openStream())) {
                JarEntry entry;
                while ((entry = jarFile.getNextJarEntry()) != null) {
                    if (entry.getName().endsWith(".class")) {
                        String className = entry.getName().replace("/", ".").replace(".class", "");
                        try {
                            // Uses the thread context class loader, not the one that loaded
                            // driverClass.
                            Class<?> clazz = classLoader.loadClass(className);
                            if (Driver.class.isAssignableFrom(clazz) && !clazz.isInterface()
                                    && !java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
                                return className;
                            }
                        } catch (NoClassDefFoundError | ClassNotFoundException e) {
                            // Ignore and continue searching
                        }
                    }
                }
            }
        }
        return null; // No driver class found
    }

    /**
     * The returned object is stored as the debugRecordCleanup session attribute, so it must
     * implement the container's binding listener to be notified on unbind.
     */
    public interface DebugRecordFactory {
        Object create(UUID debugRecordId, String loggerName);
    }

    /**
     * Each servlet variant implements these three adapters over its own servlet API, keeping this
     * class free of javax or jakarta types.
     */
    public interface RequestAdapter {
        SessionAdapter getSession();
        String getRequestUri();
        String getQueryString();
        int getContentLength();
        InputStream getInputStream() throws IOException;
        String getContextPath();
    }

    public interface SessionAdapter {
        String getId();
        Object getAttribute(String name);
        void setAttribute(String name, Object value);
        void invalidate();
    }

    public interface ResponseAdapter {
        void setStatus(int statusCode);
        void setHeader(String name, String value);
        void setContentType(String type);
        OutputStream getOutputStream() throws IOException;
        Writer getWriter() throws IOException;
        void flushBuffer() throws IOException;
        void sendRedirect(String location) throws IOException;
    }

    /**
     * Cleans up old files from the portal_logs directory based on age and size.
     * Files to remove are first renamed with a ".delete" extension and then deleted.
     */
    private void cleanupOldFiles() {
        // Runs on the cleanup executor thread, both on the fixed schedule and when the request
        // counter submits it.
        try {
            Path logsDir = Paths.get(TempFile.getTempDir(), "portal_logs");
            // If portal_logs does not exist, the run does nothing.
            if (!Files.exists(logsDir) || !Files.isDirectory(logsDir)) {
                return;
            }

            Files.list(logsDir).forEach(file -> {
                try {
                    BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);

                    // Age is measured from creation time. Example with defaults: a 150 MiB file
                    // created two hours ago exceeds only the size limit and is removed; a 1 KiB
                    // file created 25 hours ago exceeds only the age limit.
                    long fileAge = System.currentTimeMillis() - attrs.creationTime().toMillis();
                    long fileSize = Files.size(file);

                    boolean exceedsAge = fileAge > maxAgeMillis;
                    boolean exceedsSize = fileSize > maxSizeBytes;

                    if (exceedsAge || exceedsSize) {
                        Path renamed = file.resolveSibling(file.getFileName().toString() + ".delete");
                        // Renaming first takes the file off its <id>.rec name, so the session
                        // listener's existence check no longer finds it. ATOMIC_MOVE throws where
                        // the file system cannot rename atomically; the file is then kept and the
                        // error logged.
                        Files.move(file, renamed, StandardCopyOption.ATOMIC_MOVE);

                        // Delete the renamed file
                        if (!Files.deleteIfExists(renamed)) {
                            logBuilder.startLogMessage()
                                    .addLogPair("file", file.toString())
                                    .addText("Failed to delete log file")
                                    .log(Level.WARNING, "Log file deletion failed");
                        }

                        // When both limits are exceeded, the message names the age limit.
                        logBuilder.startLogMessage()
                                .addLogPair("file", file.toString())
                                .addText(exceedsAge
                                        ? "File is older than max allowed age of " + maxAgeMillis + " milliseconds"
                                        : "File is larger than max allowed size of " + maxSizeBytes + " bytes")
                                .log(Level.INFO, "File deleted automatically");
                    }
                } catch (Exception e) {
                    // Per-file errors are logged, and the loop continues with the next file.
                    logBuilder.startLogMessage()
                            .addLogPair("file", file.toString())
                            .addText("Error during file cleanup")
                            .addLogPair("exception", e.getMessage())
                            .log(Level.SEVERE, "File cleanup error");
                }
            });
        } catch (Exception e) {
            // Catching here keeps the schedule alive, because an exception escaping a
            // scheduleAtFixedRate task would suppress all later runs.
            logBuilder.startLogMessage()
                    .addText("Error during log file cleanup")
                    .addLogPair("exception", e.getMessage())
                    .log(Level.SEVERE, "Log file cleanup failed");
        }
    }

    /**
     * A missing key yields the default through getProperty, and a non-numeric value falls back
     * through the catch.
     */
    private long readLongProperty(String key, long defaultValue) {
        try {
            return Long.parseLong(System.getProperty(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same fallback rule as readLongProperty; a value beyond int range also falls back to the
     * default.
     */
    private int readIntProperty(String key, int defaultValue) {
        try {
            return Integer.parseInt(System.getProperty(key, String.valueOf(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
