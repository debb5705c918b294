/*
 * Adapts the javax.servlet session-binding callback to the shared cleanup core. When the container
 * unbinds this object, for example on invalidation or expiry, valueUnbound passes the session id
 * to the core, which deletes that session's recording file. DriverServletJx creates these, and the
 * default subclass is what RequestRecorder's initial factory builds.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.ellefen.portal.api.DriverServletListener;

import java.io.Serializable;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class DebugRecordSessionCleanupJx implements DriverServletListener, Serializable, HttpSessionBindingListener {
    private final DebugRecordSessionCleanupCore core;

    public DebugRecordSessionCleanupJx(UUID debugRecordId, String loggerName) {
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
