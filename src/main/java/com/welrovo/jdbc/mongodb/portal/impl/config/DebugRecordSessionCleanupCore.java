/*
 * Deletes one session's debug recording file when a listener bound to that session is unbound, and
 * logs what happened. The servlet-specific wrappers each hold one instance and forward their
 * unbinding callback to onUnbound with the session id, which may be null. The recording ID and
 * logger name are fixed at construction. Both are kept as serializable fields, so the object can
 * travel with a session that the container persists or replicates.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.portal.impl.util.LogMessageBuilder;
import com.welrovo.jdbc.mongodb.util.TempFile;
import com.ellefen.portal.api.DriverServletListener;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugRecordSessionCleanupCore implements DriverServletListener, Serializable {
    private final String loggerName;
    private final UUID debugRecordId;

    public DebugRecordSessionCleanupCore(UUID debugRecordId, String loggerName) {
        this.loggerName = loggerName;
        this.debugRecordId = debugRecordId;
    }

    /**
     * Called when a session attribute is removed (e.g., session invalidated).
     * This will delete the log file associated with this debugRecordId.
     *
     * @param sessionId The session id of the http session.
     */
    public void onUnbound(String sessionId) {
        // The logger is looked up by its stored name on each call, and only that name is kept as a
        // field.
        LogMessageBuilder logBuilder = new LogMessageBuilder(Logger.getLogger(loggerName));
        if (logBuilder.isInfoLoggable()) {
            logBuilder.startLogMessage()
                    .addLogPair("sessionId", sessionId)
                    .log(Level.INFO, "sessionDestroyed");
        }
        // The target is <debugRecordId>.rec inside portal_logs under the temp directory, the same
        // folder RequestRecorder's age and size cleanup scans.
        Path portalLogsDir = Paths.get(TempFile.getTempDir(), "portal_logs");
        try {
            Path logFile = portalLogsDir.resolve(debugRecordId + ".rec");
            // If the file is already gone, for example removed by the age or size cleanup, nothing
            // is deleted. If it disappears between this check and the delete, the resulting
            // exception is logged below.
            if (Files.exists(logFile)) {
                Files.delete(logFile);
                if (logBuilder.isInfoLoggable()) {
                    logBuilder.startLogMessage()
                            .addLogPair("sessionId", sessionId)
                            .addLogPair("debugRecordId", debugRecordId.toString())
                            .log(Level.FINEST, logFile + " was deleted successfully");
                }
            }
        } catch (Exception e) {
            // Log the error if file cannot be deleted
            if (logBuilder.isSevereLoggable()) {
                // Failures are logged and swallowed, so the unbinding callback never throws back
                // into the container.
                logBuilder.startLogMessage()
                        .addLogPair("sessionId", sessionId)
                        .addLogPair("DebugRecordId", debugRecordId.toString())
                        .addException(e, true)
                        .log(Level.SEVERE, "Failed to delete debug record log file " + debugRecordId + ".rec from " + portalLogsDir);
            }
        }
    }

    public UUID getDebugRecordId() {
        return debugRecordId;
    }

    /* Returns the name of the logger used for session cleanup messages. */
    public String getLoggerName() {
        return loggerName;
    }
}
