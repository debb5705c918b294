/*
 * Builds an HTTP/1.1 response in memory and writes it to an output stream. Callers chain setters
 * for the status, MIME type and headers, then fill the entity from bytes, text, JSON, a gzipped
 * array, a stream or a classpath resource found relative to a driver class. writeTo combines this
 * state in order: it copies the headers, adds a wildcard CORS header, gzips bodies over 64 bytes,
 * sets the body headers, turns an empty 200 into 204, and writes the status line, the headers, a
 * blank line and the body. Each append copies the whole entity into a new, larger array.
 */
package com.welrovo.jdbc.mongodb.portal.impl.util;

import org.json.JSONObject;
import com.welrovo.jdbc.mongodb.util.annotation.ChangeLog;
import com.ellefen.portal.api.ConstantsAPI;
import com.ellefen.portal.api.MIME;
import com.ellefen.portal.api.ResponseAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Driver;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A basic HTTP 1.1 response
 */
public class HttpResponse2 implements ConstantsAPI, ResponseAPI {

    /**
     * Starts as STATUS_NOT_IMPLEMENTED, so a response whose status is never set reports 501 Not
     * Implemented.
     */
    private int                 statusCode  = STATUS_NOT_IMPLEMENTED;
    /**
     * When the entity is not empty, this must be set before writeTo is called, or writeTo throws.
     */
    private String              mime        = null;
    /**
     * setHeader creates this lazily as a case-insensitive TreeMap, so names that differ only in
     * case replace each other. It stays null until a non-null value is set.
     */
    private Map<String, String> headers     = null;
    /**
     * Null means no body; getEntity and writeTo both treat null as an empty array.
     */
    private byte[]              entity      = null;

    // Codes used by the HTTP server
	public static final int STATUS_OK = 200;
	public static final int STATUS_NO_CONTENT = 204;
	public static final int STATUS_FOUND = 302;
	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_NOT_FOUND = 404;
	public static final int STATUS_SERVER_ERROR = 500;
	public static final int STATUS_NOT_IMPLEMENTED = 501;
    @Override
    public int getStatus() {
        return statusCode;
    }

    public HttpResponse2 setStatus(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    /**
     * Any code without a case here, such as 201, falls to the default and gets the reason Not
     * Implemented, while the status line still carries the original number.
     */
    public static String statusReason(int code) {
        switch (code) {
        case STATUS_OK:          return "OK";
        case STATUS_NO_CONTENT:  return "No Content";
        case STATUS_FOUND:       return "Found";
        case STATUS_BAD_REQUEST: return "Bad Request";
        case STATUS_NOT_FOUND:   return "Not Found";
        case STATUS_SERVER_ERROR:return "Server Error";
        case STATUS_NOT_IMPLEMENTED: // fall through
        default: return "Not Implemented";
        }
    }

    @Override
    public String getMIME() {
        return mime;
    }

    /**
     * Stores the string form of the MIME value, so a null argument throws NullPointerException.
     */
    public HttpResponse2 setMIME(MIME mimeType) {
        mime = mimeType.toString();
        return this;
    }

    public HttpResponse2 setMimeType(String mimeType) {
        mime = mimeType;
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A null value removes the header. Any other value is stored as its toString result, e.g.
     * setHeader("X-Count", 3) stores "3".
     */
    public HttpResponse2 setHeader(String name, Object value) {
        if (value == null && headers != null) {
            headers.remove(name);
        }
        if (value != null) {
            if (headers == null) {
                headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            }
            headers.put(name, value.toString());
        }
        return this;
    }

    @Override
    public byte[] getEntity() {
        // Returns the stored array itself, not a copy, so changes made by the caller alter the
        // response.
        return entity == null ? new byte[0] : entity;
    }

    /**
     * Replaces any existing entity with the decompressed bytes instead of appending to it. A
     * malformed gzip stream is rethrown as IllegalArgumentException.
     */
    public HttpResponse2 setGzippedEntity(byte[] gzippedData) {
        try {
            entity = gunzip(gzippedData);
        }
        catch (IOException exc) {
            throw new IllegalArgumentException("Cannot ungzip entity", exc);
        }
        return this;
    }

    /**
     * Each call copies the whole entity into a larger array: appending 3 bytes to 10 allocates 13
     * bytes and copies the new bytes into positions 10 to 12. The first call copies data, so later
     * changes to the caller's array do not reach the entity.
     */
    public HttpResponse2 appendEntity(byte[] data) {
        if (entity == null)
            entity = Arrays.copyOf(data, data.length);
        else {
            int size = entity.length;
            entity = Arrays.copyOf(entity, size + data.length);
            System.arraycopy(data, 0, entity, size, data.length);
        }
        return this;
    }

    //-----------------------------------------------------------------------------------
    // Builder methods
    //-----------------------------------------------------------------------------------

    public HttpResponse2 setJsonEntity(JSONObject json) {
        // This appends rather than replaces, so any bytes already in the entity stay in front of
        // the JSON text.
        appendText(json.toString());
        return this;
    }

    public HttpResponse2 appendText(CharSequence text) {
        // Always encodes the text as UTF-8, whatever charset the MIME type declares.
        appendEntity(text.toString().getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public HttpResponse2 appendStream(InputStream stream) throws IOException {
        // Reads the stream to its end but does not close it; closing stays with the caller.
        byte[] data = readFully(stream);
        if (entity == null)
            entity = Arrays.copyOf(data, data.length);
        else {
            int size = entity.length;
            entity = Arrays.copyOf(entity, size + data.length);
            System.arraycopy(data, 0, entity, size, data.length);
        }
        return this;
    }

    public HttpResponse2 loadResource(Driver driver, String resourceName) throws IOException {
        // Any name containing .., e.g. "../secret.txt", is rejected before the lookup.
        if (resourceName.contains(".."))
            throw new IllegalArgumentException("Invalid resource path \"" + resourceName + '"');
        try (
            ResourceLoader resLoader = new ResourceLoader(driver, resourceName)
        ) {
            // ResourceLoader may pick a .gz variant of the requested name, so the resolved name,
            // not the requested one, decides whether the bytes are decompressed.
            if (resLoader.getResourceName().endsWith(".gz")) {
                try (
                    GZIPInputStream zstream = new GZIPInputStream(resLoader)
                ) {
                    entity = readFully(zstream);
                }
            }
            else {
                entity = readFully(resLoader);
            }
        }
        return this;
    }

    public void writeTo(OutputStream os) throws IOException {

        // Generate the response headers
        Map<String, String> respHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null)
            respHeaders.putAll(headers);
        // Put after the copy, so this value overrides any Access-Control-Allow-Origin the caller
        // set.
        respHeaders.put("Access-Control-Allow-Origin", "*");

        byte[] bytes = entity == null ? new byte[0] : entity;
        // An empty body removes the body headers, so no Content-Type, Content-Length or
        // Content-Encoding is sent for it.
        if (bytes.length == 0) {
            respHeaders.remove("Content-Type");
            respHeaders.remove("Content-Length");
            respHeaders.remove("Content-Encoding");
        } else {
            if (mime == null)
                throw new IllegalArgumentException("Missing MIME type");

            // Compress the entity if you can
            respHeaders.put("Content-Type", mime);
            // Bodies of 64 bytes or fewer are sent uncompressed. A 65-byte body is gzipped, and
            // Content-Length then gives the compressed size.
            if (bytes.length <= 64) {
                respHeaders.remove("Content-Encoding"); // too small to
                                                        // compress
            } else {
                bytes = gzip(entity);
                respHeaders.put("Content-Encoding", "gzip");
            }
            respHeaders.put("Content-Length", Integer.toString(bytes.length));
        }

        // Generate and return the response
        int statusCode1;
        // Only a 200 with an empty body becomes 204; other codes, such as 404, keep their number
        // with an empty body.
        if (statusCode == STATUS_OK && bytes.length == 0)
            statusCode1 = STATUS_NO_CONTENT;
        else
            statusCode1 = statusCode;

        writeParts (
            os,
            "HTTP/1.1 ", statusCode1, " ", statusReason(statusCode1), "\r\n"
        );
        // The TreeMap writes headers in case-insensitive alphabetical order, each as name:value
        // with no space after the colon.
        for (Map.Entry<String, String> kv : respHeaders.entrySet())
            writeParts(os, kv.getKey(), ":", kv.getValue(), "\r\n");
        // The blank line that ends the headers and the body bytes go out in one call.
        writeParts(os, "\r\n", bytes);
        os.flush();
    }

    @Override
    public String toString() {
        try (
            ByteArrayOutputStream out = new ByteArrayOutputStream()
        ) {
            writeTo(out);
            // Decodes with the platform default charset, so a gzipped body shows up as raw bytes
            // in the text.
            return out.toString();
        } catch (IOException exc) {
            // Probably won't happen
        }
        // Reached only when writeTo throws IOException; it builds just the status line with the
        // same 200-to-204 rule.
        int statusCode1;
        if (statusCode == STATUS_OK && (entity == null || entity.length == 0))
            statusCode1 = STATUS_NO_CONTENT;
        else
            statusCode1 = statusCode;
        return String.format("HTTP/1.1 %d %s", statusCode1, statusReason(statusCode1));
    }

    @ChangeLog(
        author="devuser",
        reviewer="devuser",
        date="2022-11-15",
        category="201:user-interface"
    )
    public static void writeParts(OutputStream out, Object... parts) throws IOException {
        // byte[] parts are written raw; every other part, numbers included, is written as the
        // UTF-8 bytes of its toString, so a null part throws NullPointerException.
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.write((byte[])part);
            }
            else {
                out.write(part.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    //-----------------------------------------------------------------------------------
    // GZip and GUnZip methods
    //-----------------------------------------------------------------------------------

    private static byte[] gzip(byte[] data) throws IOException {
        try (
            ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        ) {
            // The inner try closes the GZIPOutputStream before toByteArray, which writes the gzip
            // trailer into bytes first.
            try (
                ByteArrayInputStream fromData = new ByteArrayInputStream(data);
                GZIPOutputStream zstream = new GZIPOutputStream(bytes)
            ) {
                copyStream(fromData, zstream);
            }
            return bytes.toByteArray();
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (
            ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        ) {
            // The GZIPInputStream is closed before toByteArray, and the whole stream has already
            // been copied by then.
            try (
                GZIPInputStream zstream = new GZIPInputStream(new ByteArrayInputStream(data))
            ) {
                copyStream(zstream, bytes);
            }
            return bytes.toByteArray();
        }
    }

    public static void copyStream(InputStream fromStream, OutputStream toStream) throws IOException {
        byte[] data = new byte[8192];
        // Copies in chunks of up to 8192 bytes until read returns a count of zero or less.
        int cnt = fromStream.read(data);
        while (cnt > 0) {
            toStream.write(data, 0, cnt);
            cnt = fromStream.read(data);
        }
    }

    public static byte[] readFully(InputStream stream) throws IOException {
        // The buffer starts at 8000 bytes and doubles each time it fills: 20000 bytes of input
        // grow it to 16000 and then 32000, and the result is trimmed back to 20000.
        byte[] data = new byte[8000];
        int pos = 0;
        for (;;) {
            int cnt = stream.read(data, pos, data.length - pos);
            if (cnt < 0)
                break;
            pos += cnt;
            if (data.length == pos) {
                data = Arrays.copyOf(data, data.length<<1);
            }
        }
        // Trims unused space at the end; an empty stream gives a zero-length array.
        if (pos < data.length)
            data = Arrays.copyOf(data, pos);
        return data;
    }
}
