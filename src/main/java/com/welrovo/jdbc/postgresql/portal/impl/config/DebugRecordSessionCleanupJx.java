package com.welrovo.jdbc.postgresql.portal.impl.config;

import com.ellefen.portal.api.DriverServletListener;

import java.io.Serializable;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 
 * HttpSessionBindingListener bound to the driver servlet session, to delete associated debug record files when session
 * is destroyed (unbound)
 */
public class DebugRecordSessionCleanupJx implements DriverServletListener, Serializable, HttpSessionBindingListener
{

    /**
     * All state lives in the serializable core, so the javax and jakarta variants share one
     * implementation.
     */
    private final DebugRecordSessionCleanupCore core;

    /**
     * 
     * @param debugRecordId -- debug recordId passed in by driver
     * @param loggerName -- logger used by driver servlet
     */
	public DebugRecordSessionCleanupJx(UUID debugRecordId, String loggerName) {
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
