/*
 * Acknowledges a request with a fixed reply: handle ignores its properties and returns status 200
 * with a JSON content type. The body is the literal text {"success":true}, passed as a string
 * rather than built through JSONObject.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.PortalResponse;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.util.Map;

/**
 * Handler that returns a fixed JSON success response.
 */
public class SuccessHandler {

    private final BaseDriver driver;
    private final Caller caller;

    SuccessHandler(BaseDriver driver,Caller caller){
        this.driver=driver;
        this.caller=caller;
    }

    public PortalResponse handle(Map<String, String> props) {
        return new PortalResponse().status(200).contentType(MIME.JSON).text("{\"success\":true}");
    }
}
