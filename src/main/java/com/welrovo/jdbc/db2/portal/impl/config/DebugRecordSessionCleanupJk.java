/*
 * Jakarta servlet binding listener that forwards session end to a DebugRecordSessionCleanupCore it
 * owns. DriverServletJk creates one instance per debug record through its listener factory.
 */
package com.welrovo.jdbc.db2.portal.impl.config;

import com.ellefen.portal.api.DriverServletListener;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionBindingEvent;
import jakarta.servlet.http.HttpSessionBindingListener;

import java.io.Serializable;
import java.util.UUID;

public class DebugRecordSessionCleanupJk implements DriverServletListener, HttpSessionBindingListener, Serializable {
    private final DebugRecordSessionCleanupCore core;

    public DebugRecordSessionCleanupJk(UUID debugRecordId, String loggerName) {
        this.core = new DebugRecordSessionCleanupCore(debugRecordId, loggerName);
    }

    /**
     * The container calls this when the listener is removed from a session, and that includes
     * invalidation and expiry. A null session is passed on as a null id.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        HttpSession httpSession = event.getSession();
        this.core.onUnbound((httpSession != null) ? httpSession.getId() : null);
    }

    public UUID getDebugRecordId() {
        return this.core.getDebugRecordId();
    }

    public String getLoggerName() {
        return this.core.getLoggerName();
    }
}
