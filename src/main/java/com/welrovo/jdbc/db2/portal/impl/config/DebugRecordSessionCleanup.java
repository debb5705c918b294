/*
 * Default session cleanup listener; it adds nothing and takes its javax.servlet binding behaviour
 * from DebugRecordSessionCleanupJx.
 */
package com.welrovo.jdbc.db2.portal.impl.config;

import java.util.UUID;

public class DebugRecordSessionCleanup extends DebugRecordSessionCleanupJx {
    public DebugRecordSessionCleanup(UUID debugRecordId, String loggerName) {
        super(debugRecordId, loggerName);
    }
}
