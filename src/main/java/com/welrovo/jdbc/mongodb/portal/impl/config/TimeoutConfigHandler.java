package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.util.Map;

/**
 * Answers the portal's time-out request with a fixed success reply.
 */
public class TimeoutConfigHandler {

    private final BaseDriver driver;
    private final Caller caller;

    TimeoutConfigHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Handles an asynchronous request to configure the portal timeout.
     *
     * @param params the parameters sent by the UI.
     * @return indicator that the request was processed successfully.
     */
    public HttpResponse2 handleConfig(Map<String, String> params) {
        // if safari is set, use the max session timeout
        if (isSafari(params)) {
            // Writes into the caller's map, which must be mutable. The reply is the same either
            // way.
            params.put("timeout", Integer.toString(ConfigUi.MAX_SESSION_SECONDS));
        }

        return new HttpResponse2()
                .setStatus(200)
                .setMIME(MIME.JSON)
                .appendText("{\"success\":true}");
    }

    /**
     * Checks if safari is set.
     */
    private boolean isSafari(Map<String, String> params) {
        // Only the exact lowercase string "true" counts.
        return "true".equals(params.get("safari"));
    }

}
