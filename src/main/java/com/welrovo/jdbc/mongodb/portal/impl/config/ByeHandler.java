/*
 * Serves a fixed HTML page: handle ignores its property map and returns a status-200 HTML response
 * whose body is the "bye.html" resource, loaded with the help of the driver.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.PortalResponse;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.IOException;
import java.util.Map;

/**
 * Handler that returns the "bye.html" page.
 */
public class ByeHandler {

    private final BaseDriver driver;
    private final Caller caller;

    /**
     * Package-private, so instances are built only by code in this package.
     */
    ByeHandler(BaseDriver driver,Caller caller){
        this.driver=driver;
        this.caller=caller;
    }

    public PortalResponse handle(Map<String, String> props) throws IOException {
        return new PortalResponse().status(200).contentType(MIME.HTML).resource(driver,"bye.html");
    }

}
