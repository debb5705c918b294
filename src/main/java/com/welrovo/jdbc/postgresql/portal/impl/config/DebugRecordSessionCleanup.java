package com.welrovo.jdbc.postgresql.portal.impl.config;

import java.util.UUID;

/**
 * 
 * HttpSessionBindingListener bound to the driver servlet session, to delete associated debug record files when session
 * is destroyed (unbound)
 */
public class DebugRecordSessionCleanup extends DebugRecordSessionCleanupJx {

    /**
     * The unsuffixed name resolves to the javax.servlet variant through
     * DebugRecordSessionCleanupJx.
     */
    public DebugRecordSessionCleanup(UUID debugRecordId, String loggerName) {
        super(debugRecordId, loggerName);
    }
}
