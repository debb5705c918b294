/*
 * Adapts the jakarta.servlet session-binding callback to the shared cleanup core. When the
 * container unbinds this object, for example on invalidation or expiry, valueUnbound passes the
 * session id to the core, which deletes that session's recording file. DriverServletJk creates
 * these through its session factory.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.ellefen.portal.api.DriverServletListener;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionBindingEvent;
import jakarta.servlet.http.HttpSessionBindingListener;

import java.io.Serializable;
import java.util.UUID;

public class DebugRecordSessionCleanupJk implements DriverServletListener, HttpSessionBindingListener, Serializable {
    private final DebugRecordSessionCleanupCore core;

    public DebugRecordSessionCleanupJk(UUID debugRecordId, String loggerName) {
        core = new DebugRecordSessionCleanupCore(debugRecordId, loggerName);
    }

    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        HttpSession session = event.getSession();
        // A null session gives a null id, which the core only uses in log messages.
        core.onUnbound(session != null ? session.getId() : null);
    }

    public UUID getDebugRecordId() {
        return core.getDebugRecordId();
    }

    /* Returns the name of the logger used for session cleanup messages. */
    public String getLoggerName() {
        return core.getLoggerName();
    }
}
