/*
 * Serves a UI resource bundled with the driver when the request URI ends with that resource's
 * name.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.base.BaseDriver;
import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.MIME;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UiResourceHandler {
    private final BaseDriver driver;
    private final Caller caller;

    UiResourceHandler(BaseDriver d, Caller caller) {
        this.driver = d;
        this.caller = caller;
    }

    public HttpResponse2 fetchUiResource(String uri) throws IOException {
        // Names are tried in the driver's order and the first match wins. A trailing ".gz" is
        // stripped first, so "app.js.gz" answers "/ui/app.js", and the stripped name is the one
        // passed to loadResource. Returns null when nothing matches.
        for (String resource : driver.getUIResources()) {

            if (resource.endsWith(".gz")) {
                resource = resource.substring(0, resource.length() - ".gz".length());
            }

            if (uri.endsWith(resource)) {
                return new HttpResponse2().setMIME(MIME.fromFile(resource)).loadResource(driver, resource)
                        .setStatus(HttpURLConnection.HTTP_OK);
            }
        }
        return null;
    }

}
