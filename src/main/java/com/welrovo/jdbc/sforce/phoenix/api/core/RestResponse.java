/*
 * Keeps one REST answer's body as bytes so it can be read several times: as UTF-8 text, as JSON
 * parsed on first use and cached, as a fresh stream, or through a new StAX reader.
 */
package com.welrovo.jdbc.sforce.phoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.sforce.phoenix.api.io.XmlFactories;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** One REST answer: status line and the whole body. */
public class RestResponse {
    private final int statusCode;
    private final String reasonPhrase;
    private final byte[] body;
    private final String contentType;
    private JsonNode json;
    private boolean jsonParsed;

    public RestResponse(int statusCode, String reasonPhrase, String contentType, byte[] body) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentType = contentType;
        // A null body becomes an empty array, so getText gives "" and getJson gives null.
        this.body = body == null ? new byte[0] : body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        // Returns the internal array itself, not a copy.
        return body;
    }

    public String getText() {
        // Always decoded as UTF-8, whatever contentType says.
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON, or null where it is empty or not JSON. */
    public JsonNode getJson() {
        if (!jsonParsed) {
            // Set before parsing, so a body that is not JSON is tried only once; later calls
            // return the cached null.
            jsonParsed = true;
            if (body.length > 0) {
                try {
                    json = JsonUtil.objectMapper.readTree(body);
                } catch (IOException e) {
                    json = null;
                }
            }
        }
        return json;
    }

    public InputStream getContent() {
        // Each call gives a new stream positioned at the start of the body.
        return new ContentInputStream(new ByteArrayInputStream(body));
    }

    public XMLStreamReader getXmlReader() throws XMLStreamException {
        return XmlFactories.newXMLInputFactoryInstance().createXMLStreamReader(new ByteArrayInputStream(body));
    }
}
