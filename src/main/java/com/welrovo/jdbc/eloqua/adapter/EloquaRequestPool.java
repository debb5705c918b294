package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.RequestPool;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;

/**
 * Maintains a pool of {@link EloquaRequest} objects that can be reused.
 */
public class EloquaRequestPool extends RequestPool {
    /**
     * Each pooled request logs in when opened, so a new request costs one login round trip.
     */
    @Override
    protected EloquaRequest openRequest(Session session) {
        EloquaRequest req = new EloquaRequest(session);
        req.openRequest(session);
        return req;
    }

    @Override
    protected void closeRequest(Session session) {
    }
}
