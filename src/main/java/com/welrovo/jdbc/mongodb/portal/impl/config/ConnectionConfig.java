package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;

import java.io.IOException;

/**
 * Builds the connection URL for a portal request from the data view the UI sent.
 */
public final class ConnectionConfig {
    private ConnectionConfig() {
    }

    /**
     * The data view, with the debug record options added when the request path asks for a debug
     * record and the data view enables logging.
     */
    public static String buildUrl(BaseDriver driver, String requestPath, String dataView) throws IOException {
        // Without a request path the data view is the URL unchanged.
        return requestPath == null ? dataView : DebugRecordHandler.enableDebugLogging(driver, requestPath, dataView);
    }
}
