/*
 * Gives a uniform reply to requests with no real handling: handle ignores the properties and
 * returns a response that sets only status 501, with no content type or body.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.PortalResponse;
import com.ellefen.portal.api.Caller;

import java.util.Map;

/**
 * Handler that returns status 501 (not implemented).
 */
public class NotImplementedHandler {

    private final BaseDriver driver;
    private final Caller caller;

    NotImplementedHandler(BaseDriver driver,  Caller caller){
        this.driver=driver;
        this.caller=caller;
    }

    public PortalResponse handle(Map<String, String> props) {
        return new PortalResponse().status(501);
    }
}
