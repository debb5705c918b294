package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.io.CallGovernor;
import org.apache.http.impl.client.CloseableHttpClient;

/** What a service call needs from its connection: the HTTP client and the call governor. */
public interface ApiSession {
    CloseableHttpClient getHttpClient();

    /**
     * Built by ConnectionContext from the StmtCallLimit option.
     */
    CallGovernor getCallGovernor();
}
