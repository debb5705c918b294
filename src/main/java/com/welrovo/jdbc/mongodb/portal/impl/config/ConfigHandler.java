/*
 * Serves the connection form configuration as a 200 JSON response loaded from a driver resource,
 * choosing odbcConfig.json for ODBC callers and jdbcConfig.json for any other caller; the url
 * argument does not affect the result.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.IOException;

public class ConfigHandler {
    private final BaseDriver driver;
    private final Caller caller;

    ConfigHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    HttpResponse2 serveConfig(String url) throws IOException {
        return new HttpResponse2().setStatus(200).setMIME(MIME.JSON)
                .loadResource(driver, caller == Caller.ODBC ? "odbcConfig.json" : "jdbcConfig.json");
    }

}
