/*
 * Deletes the debug record file tied to a driver servlet session when that session is unbound,
 * without depending on either servlet API. The servlet-specific binding listeners each hold one
 * instance and pass the session id into onUnbound. The record id and logger name, fixed at
 * construction, choose the file and the log channel.
 */
package com.welrovo.jdbc.postgresql.portal.impl.config;

import com.welrovo.jdbc.postgresql.portal.impl.util.PortalLogger;
import com.welrovo.jdbc.postgresql.util.AppDirectories;
import com.ellefen.portal.api.DriverServletListener;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Core logic for DebugRecordSessionCleanup, without javax.servlet or
 * jakarta.servlet dependencies, shared by the jakarta.servlet and the
 * javax.servlet implementations
 */
public class DebugRecordSessionCleanupCore implements DriverServletListener, Serializable {
    /**
     * loggerName -- name of the logger used by the driver servlet
     */
    private final String loggerName;
    private final UUID debugRecordId;
    /**
     * 
     * @param debugRecordId -- debug recordId passed in by driver
     * @param loggerName -- logger used by driver servlet
     */
    public DebugRecordSessionCleanupCore(UUID debugRecordId, String loggerName)
    {
     	this.loggerName = loggerName;	
		this.debugRecordId = debugRecordId;
    }

	/**
	 * sessionId may be null when the binding event carries no session; it is only used as a log
	 * value, so null does no harm here.
	 */
	public void onUnbound(String sessionId) {

		// The logger is looked up by name on every call, so the object's own state is only the
		// name string and the record id.
		PortalLogger logger = new PortalLogger(Logger.getLogger(loggerName));

		if (logger.isInfoLoggable())
			logger.startLogMessage().addLogPair("sessionId", sessionId)
					.log(Level.INFO, "sessionDestroyed");

		// This path is built outside the try, so an exception while forming the directory path is
		// not caught below.
		final Path profileLogFile = Paths.get(AppDirectories.getWorkingDirectory(), "portal_logs");
		try {
			// For example, record id 123e4567-e89b-12d3-a456-426614174000 gives
			// portal_logs/123e4567-e89b-12d3-a456-426614174000.rec under the working directory.
			final Path logFile = profileLogFile.resolve(debugRecordId + ".rec");
			// A missing file is not an error: nothing is deleted and only the session line is
			// logged.
			if (Files.exists(logFile)) {
				Files.delete(logFile);
				if (logger.isInfoLoggable())
					logger.startLogMessage().addLogPair("sessionId", sessionId)
							.addLogPair("debugRecordId", debugRecordId.toString()).log(Level.FINEST,
									logFile + " was deleted successfully");
			}
		} catch (Exception e) {
			// Any failure while checking or deleting the file is logged with its stack and
			// swallowed, so the session unbinding still completes.
			if (logger.isSevereLoggable())

				logger.startLogMessage().addLogPair("sessionId", sessionId)
						.addLogPair("DebugRecordId", debugRecordId.toString()).
						
						addException(e, true)
						.log(Level.SEVERE,
								"Failed to delete debug record log file " + debugRecordId + ".rec from " + profileLogFile);
		}

	}

	@Override
	public UUID getDebugRecordId() {
		return debugRecordId;
	}

	@Override
	public String getLoggerName() {
		return loggerName;
	}
}
