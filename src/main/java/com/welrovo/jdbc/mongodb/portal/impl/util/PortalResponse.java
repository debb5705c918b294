package com.welrovo.jdbc.mongodb.portal.impl.util;

import org.json.JSONObject;
import com.ellefen.portal.api.MIME;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Driver;

/**
 * HttpResponse2 with the short builder names the portal handlers use; each call returns this
 * response.
 */
public class PortalResponse extends HttpResponse2 {

    /**
     * Every builder method returns this, so calls chain, e.g. status(200).contentType(m).body(t).
     */
    public PortalResponse status(int statusCode) {
        setStatus(statusCode);
        return this;
    }

    public PortalResponse contentType(MIME mimeType) {
        setMIME(mimeType);
        return this;
    }

    public PortalResponse header(String name, Object value) {
        setHeader(name, value);
        return this;
    }

    public PortalResponse text(CharSequence text) {
        appendText(text);
        return this;
    }

    /**
     * body is another name for text, and jsonBody for json, for handlers that use those names.
     */
    public PortalResponse body(CharSequence text) {
        return text(text);
    }

    public PortalResponse rawBody(byte[] data) {
        appendEntity(data);
        return this;
    }

    public PortalResponse json(JSONObject json) {
        setJsonEntity(json);
        return this;
    }

    public PortalResponse jsonBody(JSONObject json) {
        return json(json);
    }

    /**
     * The entity is the driver's resource of that name (its .gz form unpacked where only that
     * exists).
     */
    public PortalResponse resource(Driver driver, String resourceName) throws IOException {
        loadResource(driver, resourceName);
        return this;
    }

    public static byte[] readAllBytes(InputStream stream) throws IOException {
        return readFully(stream);
    }
}
