package com.welrovo.jdbc.postgresql.portal.impl.config;

import com.ellefen.portal.api.DriverServletListener;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionBindingEvent;
import jakarta.servlet.http.HttpSessionBindingListener;

import java.io.Serializable;
import java.util.UUID;

/**
 * 
 * Jakarta.Servlet HttpSessionBindingListener bound to the driver servlet
 * session, to
 * delete associated debug record files when session is destroyed (unbound)
 */
public class DebugRecordSessionCleanupJk implements DriverServletListener, HttpSessionBindingListener, Serializable {
	/**
	 * All state lives in the serializable core, so the jakarta and javax variants share one
	 * implementation.
	 */
	private final DebugRecordSessionCleanupCore core;

    /**
     * 
     * @param debugRecordId -- debug recordId passed in by driver
     * @param loggerName -- logger used by driver servlet
     */
    public DebugRecordSessionCleanupJk(UUID debugRecordId, String loggerName)
    {
        core = new DebugRecordSessionCleanupCore(debugRecordId, loggerName);
    }


	@Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        HttpSession session = event.getSession();
        // The id may be null when the event has no session; the core only logs it.
        core.onUnbound(session != null ? session.getId() : null);
    }


	@Override
	public UUID getDebugRecordId() {
		return core.getDebugRecordId();
	}


	@Override
	public String getLoggerName() {
		return core.getLoggerName();
	}
}
