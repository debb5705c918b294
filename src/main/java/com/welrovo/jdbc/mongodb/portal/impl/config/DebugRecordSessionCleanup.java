/*
 * Default session cleanup listener, built on the javax.servlet binding-listener variant.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import java.util.UUID;

public class DebugRecordSessionCleanup extends DebugRecordSessionCleanupJx {
    public DebugRecordSessionCleanup(UUID debugRecordId, String loggerName) {
        super(debugRecordId, loggerName);
    }
}
