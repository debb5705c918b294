/*
 * Repeats each PortalResponse builder method with FactoryContext as its return type, so a chain
 * started on a FactoryContext keeps that type while the work stays in the superclass. The methods
 * not repeated here (text, json, resource) still return PortalResponse.
 */
package com.welrovo.jdbc.mongodb.portal.impl.util;

/**
 * The response the OAuth handler builds; the same builder as PortalResponse.
 */
public class FactoryContext extends PortalResponse {

    @Override
    public FactoryContext status(int statusCode) {
        super.status(statusCode);
        return this;
    }

    @Override
    public FactoryContext contentType(com.ellefen.portal.api.MIME mimeType) {
        super.contentType(mimeType);
        return this;
    }

    @Override
    public FactoryContext header(String name, Object value) {
        super.header(name, value);
        return this;
    }

    @Override
    public FactoryContext body(CharSequence text) {
        // The superclass appends the text through its text method.
        super.body(text);
        return this;
    }

    @Override
    public FactoryContext rawBody(byte[] data) {
        super.rawBody(data);
        return this;
    }

    @Override
    public FactoryContext jsonBody(org.json.JSONObject json) {
        super.jsonBody(json);
        return this;
    }
}
