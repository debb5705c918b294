/*
 * Serves the portal's single-page web app as a 200 HTML response built from the resource
 * portal-web.html.gz; the url argument is ignored, so every route that reaches serveWebApp gets
 * the same page.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.IOException;

public class HtmlPageHandler {
    private final BaseDriver driver;
    private final Caller caller;

    HtmlPageHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    public HttpResponse2 serveWebApp(String url) throws IOException {
        return new HttpResponse2().
                setStatus(200).setMIME(MIME.HTML).
                loadResource(driver, "portal-web.html.gz");
    }
}
