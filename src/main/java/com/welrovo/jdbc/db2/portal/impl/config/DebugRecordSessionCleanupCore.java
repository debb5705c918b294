/*
 * Deletes a session's debug record file when the session ends. The Jx and Jk listeners pass the
 * session id into onUnbound, which logs the event, removes <base>/portal_logs/<debugRecordId>.rec
 * if that file exists, and logs the outcome.
 */
package com.welrovo.jdbc.db2.portal.impl.config;

import com.welrovo.jdbc.db2.portal.impl.util.RecordLogger;
import com.welrovo.jdbc.db2.util.PortalPaths;
import com.ellefen.portal.api.DriverServletListener;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugRecordSessionCleanupCore implements DriverServletListener, Serializable {
    /**
     * Only the logger name and the UUID are kept, and both are serializable, so the listener can
     * be stored along with the session. The Logger is looked up again by name on every call.
     */
    private final String loggerName;
    private final UUID debugRecordId;
    public DebugRecordSessionCleanupCore(UUID debugRecordId, String loggerName) {
        this.loggerName = loggerName;
        this.debugRecordId = debugRecordId;
    }
    /**
     * sessionId is null when the event carries no session; it is used only as a log value.
     */
    public void onUnbound(String sessionId) {
        RecordLogger recordLogger = new RecordLogger(Logger.getLogger(this.loggerName));
        if (recordLogger.isInfoLoggable())
            recordLogger.startLogMessage().addLogPair("sessionId", sessionId).log(Level.INFO, "sessionDestroyed");
        Path path = Paths.get(PortalPaths.getBaseDirectory(), new String[] { "portal_logs" });
        try {
            // The file name is the UUID's text form followed by .rec.
            Path path1 = path.resolve(this.debugRecordId + ".rec");
            // A missing file is not an error and logs nothing. If the file vanishes between this
            // check and the delete, the NoSuchFileException lands in the catch below.
            if (Files.exists(path1)) {
                Files.delete(path1);
                if (recordLogger.isInfoLoggable())
                    recordLogger.startLogMessage().addLogPair("sessionId", sessionId)
                            .addLogPair("debugRecordId", this.debugRecordId.toString())
                            .log(Level.FINEST, path1 + " was deleted successfully");
            }
        } catch (Exception exception) {
            // Every failure inside the try is caught and logged, so a failed delete never
            // propagates out of the unbinding.
            if (recordLogger.isSevereLoggable())
                recordLogger.startLogMessage().addLogPair("sessionId", sessionId)
                        .addLogPair("DebugRecordId", this.debugRecordId.toString())
                        .addException(exception, true)
                        .log(Level.SEVERE, "Failed to delete debug record log file " + this.debugRecordId + ".rec from " + path);
        }
    }
    public UUID getDebugRecordId() {
        return this.debugRecordId;
    }
    public String getLoggerName() {
        return this.loggerName;
    }
}
