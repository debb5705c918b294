/*
 * Wraps the driver's type metadata, cast to a JSON object, in a 200 JSON response.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.net.HttpURLConnection;

public class MetadataHandler {
    private final BaseDriver driver;
    private final Caller caller;

    MetadataHandler(BaseDriver d, Caller caller) {
        this.driver = d;
        this.caller = caller;
    }
    HttpResponse2 buildMetadataResponse() {
        // The cast expects commandTypeMetadata to return a JSONObject; any other type raises
        // ClassCastException here.
        JSONObject jsonObj = (JSONObject) driver.commandTypeMetadata();
        return new HttpResponse2().setStatus(HttpURLConnection.HTTP_OK).setMIME(MIME.JSON).setJsonEntity(jsonObj);
    }
}
