package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.Request;
import com.welrovo.jdbc.mongodb.phoenix.api.RequestPool;

/**
 * The request pool of REST sessions: each request runs the service delegate's preparation before
 * and after its calls.
 */
public class ZephyrRequestFactory extends RequestPool {

    @Override
    protected Request createRequest(AbstractPhoenixSession session) {
        // Each pooled session gets its own request, so the delegate's preparation runs around each
        // of its calls.
        return new ZephyrRequest(session);
    }

    /** A session leaving the pool is logged out of the service. */
    @Override
    protected void destroyRequest(AbstractPhoenixSession session) {
        session.close();
    }

    static final class ZephyrRequest extends Request {

        ZephyrRequest(AbstractPhoenixSession session) {
            super(session);
        }

        /**
         * Sessions of this pool must be ZephyrConnection; any other gives ClassCastException in
         * both hooks.
         */
        @Override
        public void beforeExecute(AbstractPhoenixSession session) {
            ((ZephyrConnection) session).getDelegate().prepare(session);
        }

        @Override
        public void afterExecute(AbstractPhoenixSession session) {
            ((ZephyrConnection) session).getDelegate().afterPrepare(session);
        }
    }
}
