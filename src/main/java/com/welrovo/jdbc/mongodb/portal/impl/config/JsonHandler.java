/*
 * Wraps an already built JSONObject in a 200 response with the JSON MIME type, and the response
 * depends only on the object passed in.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

public class JsonHandler {
    private final BaseDriver driver;
    private final Caller caller;

    JsonHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    HttpResponse2 buildJsonResponse(JSONObject json) {
        return new HttpResponse2().
                setMIME(MIME.JSON).
                setJsonEntity(json).
                setStatus(200);
    }
}
