/*
 * Registers and implements SQL stored procedures that make HTTP requests and file transfers from
 * inside a query. register produces CREATE PROCEDURE statements whose external names point back at
 * the public static methods here, plus two domain definitions. restToString and restToBinary build
 * a request from verb and uri, add headers from a newline-separated string, attach the INOUT
 * entity as the body, send it through the current Phoenix session in call, and write headers,
 * status and body back into the array parameters. fileUpload and fileDownload hand the work to
 * S3MultipartTransfer. Every procedure first runs the feature checks, which, like call, find the
 * session through Session.currentSession.
 */
package com.welrovo.jdbc.mongodb.phoenix.filetransfer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.Command;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ErrorDetail;
import com.welrovo.jdbc.mongodb.phoenix.api.core.MessageType;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ResponseFormat;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.BinaryBytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;
import java.util.List;

public class FileTransferFunctions {
    private FileTransferFunctions() {
    }

    /**
     * register reads these by index, so each position must stay paired with the Java method it
     * passes to buildProcedure.
     */
    public static String[] PROCEDURE_NAMES = new String[] {
        "REST_TO_STRING",
        "REST_TO_BINARY",
        "FILE_UPLOAD",
        "FILE_DOWNLOAD"
    };

    /**
     * Returns the DDL in order: four procedure definitions, then the GUID and JSON domains. URI,
     * file name and header parameters are VARCHAR(8191); JSON allows 16 * 1024 * 1024 - 1 =
     * 16777215 characters.
     */
    public static List<String> register() {
        List<String> dll = new LinkedList<String>();
        dll.add(buildProcedure(PROCEDURE_NAMES[0], "restToString",
            "IN verb VARCHAR(8)",
            String.format("IN uri VARCHAR(%d)", 8191),
            String.format("INOUT headers VARCHAR(%d)", 8191),
            "OUT status INTEGER",
            "INOUT entity OTHER"));
        dll.add(buildProcedure(PROCEDURE_NAMES[1], "restToBinary",
            "IN verb VARCHAR(8)",
            String.format("IN uri VARCHAR(%d)", 8191),
            String.format("INOUT headers VARCHAR(%d)", 8191),
            "OUT status INTEGER",
            "INOUT entity OTHER"));
        dll.add(buildProcedure(PROCEDURE_NAMES[2], "fileUpload",
            String.format("IN uri VARCHAR(%d)", 8191),
            String.format("IN remoteFileName VARCHAR(%d)", 8191),
            String.format("IN localFileName VARCHAR(%d)", 8191),
            String.format("INOUT headers VARCHAR(%d)", 8191),
            "OUT status INTEGER"));
        dll.add(buildProcedure(PROCEDURE_NAMES[3], "fileDownload",
            String.format("IN uri VARCHAR(%d)", 8191),
            String.format("IN remoteFileName VARCHAR(%d)", 8191),
            String.format("IN localFileName VARCHAR(%d)", 8191),
            String.format("INOUT headers VARCHAR(%d)", 8191),
            "OUT status INTEGER"));

        dll.add("CREATE DOMAIN GUID AS CHAR(36);");
        dll.add(String.format("CREATE DOMAIN JSON AS VARCHAR(%d);", 16 * 1024 * 1024 - 1));

        return dll;
    }

    /**
     * Joins parms with commas and binds the procedure to a static method of this class, e.g. name
     * P, method m, parms "IN a INT" and "OUT b INTEGER" give CREATE PROCEDURE P(IN a INT,OUT b
     * INTEGER) NO SQL LANGUAGE JAVA PARAMETER STYLE JAVA EXTERNAL NAME 'CLASSPATH:<this class>.m';
     */
    private static String buildProcedure(String name, String method, String... parms) {
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        sb.append("CREATE PROCEDURE ").append(name).append('(');
        for (String parm : parms) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            sb.append(parm);
        }
        sb.append(") NO SQL LANGUAGE JAVA PARAMETER STYLE JAVA EXTERNAL NAME '")
            .append("CLASSPATH:")
            .append(FileTransferFunctions.class.getName()).append('.')
            .append(method);
        sb.append("';");
        return sb.toString();
    }

    /**
     * OUT and INOUT parameters arrive as one-element arrays, as PARAMETER STYLE JAVA requires.
     * Returns the body decoded as text, the response headers and the status; on an I/O failure the
     * body holds the exception message, status is -1 and headers are empty.
     */
    public static void restToString(String verb, String uri, /*INOUT*/String[] headers, /*OUT*/Integer[] statusCode, /*INOUT*/Object[] body) {
        throwIfFileTransferIsDisabled(false);
        // The verb selects the request type; a relative uri is resolved against the session later
        // in call.
        final HttpRequestBase request = Command.parseMethodOrDefault(verb)
            .createRequestForUrl(uri);
        // headers[0] is read here before it is overwritten with the response headers.
        addRequestHeaders(request, headers[0]);
        try {
            attachEntity(request, body[0]);
            ErrorDetail errorDetail = call(request, "RESTtoString");
            headers[0] = getResponseHeaders(errorDetail);
            // The charset comes from the response; UTF-8 is used when it names none.
            Charset charset = errorDetail.getCharset();
            if (charset == null) {
                // default
                charset = StandardCharsets.UTF_8;
            }
            try (InputStream ins = errorDetail.getContent()) {
                body[0] = new String(StringUtils.readAllBytes(ins, null), charset);
                // Status is stored only after the body is fully read, so a failure while reading
                // reports -1 instead.
                statusCode[0] = errorDetail.getStatusCode();
            }
        } catch (IOException ex) {
            body[0] = ex.getMessage();
            statusCode[0] = -1;
            headers[0] = "";
        }
    }

    /**
     * Same contract as restToString, but the body is returned as raw bytes and status is set
     * before the body is read.
     */
    public static void restToBinary(String verb, String uri, /*INOUT*/String[] headers, /*OUT*/Integer[] statusCode, /*INOUT*/Object[] body) {
        throwIfFileTransferIsDisabled(false);
        final HttpRequestBase request = Command.parseMethodOrDefault(verb)
            .createRequestForUrl(uri);
        addRequestHeaders(request, headers[0]);
        try {
            attachEntity(request, body[0]);
            ErrorDetail errorDetail = call(request, "restToBinary");
            headers[0] = getResponseHeaders(errorDetail);
            statusCode[0] = errorDetail.getStatusCode();
            // A HEAD response carries no body, so an empty array is returned without reading
            // content.
            if (request.getMethod().equals("HEAD")) {
                body[0] = new byte[0];
                return;
            }
            try (InputStream ins = errorDetail.getContent()) {
                body[0] = StringUtils.readAllBytes(ins, null);
            }
        } catch (IOException ex) {
            // The message is stored as UTF-8 bytes so the body stays binary.
            body[0] = ex.getMessage().getBytes(StandardCharsets.UTF_8);
            statusCode[0] = -1;
            headers[0] = "";
        }
    }

    /**
     * Needs both feature checks to pass, then delegates the whole upload to S3MultipartTransfer;
     * headers are not used.
     */
    public static void fileUpload(String uri, String remoteFileName, String localFileName, /*INOUT*/String[] headers, /*OUT*/Integer[] statusCode) throws Exception {
        throwIfFileTransferIsDisabled(true);
        statusCode[0] = new S3MultipartTransfer(uri, remoteFileName, localFileName).upload();
    }

    public static void fileDownload(String uri, String remoteFileName, String localFileName, /*INOUT*/String[] headers, /*OUT*/Integer[] statusCode) throws IOException {
        throwIfFileTransferIsDisabled(true);
        // Only a uri ending in ".amazonaws.com" is handled; any other returns early and leaves
        // statusCode[0] unset.
        if (!uri.endsWith(".amazonaws.com")) {
            return;
        }
        statusCode[0] = new S3MultipartTransfer(uri, remoteFileName, localFileName).download();
    }

    /**
     * Sends the request through the current Phoenix session and returns its response wrapper;
     * needs a current session, since doREST is called on it unconditionally.
     */
    static ErrorDetail call(HttpRequestBase request, String command) {
    	final AbstractPhoenixSession session = getCurrentPhoenixSession();

        final URI uri = request.getURI();
        // A uri with no scheme is treated as a path on the session's service and rewritten by
        // getAugmentedServiceName; if that fails the request keeps its original uri.
        if (uri.getScheme() == null) {
            try {
                request.setURI(session.getAugmentedServiceName(uri.getPath(), null));
            } catch (URISyntaxException ex) {
            }
        }

        // The command name, qualified by this class, labels the call; the response is requested as
        // a binary stream so callers can read it as text or bytes.
        return session.doREST(request,
        		MessageType.UDF,
            null,
            ResponseFormat.STREAM_BINARY,
            FileTransferFunctions.class.getName() + '.' + command);
    }

    /**
     * Parses newline-separated "Name: value" lines; split limit 2 keeps colons inside values, e.g.
     * "Accept: text/plain" adds Accept = text/plain. Lines with no colon or an empty name are
     * skipped, and null adds nothing.
     */
    private static void addRequestHeaders(HttpRequestBase request, String headers) {
        if (headers != null) {
            for (String line : headers.split("\n")) {
                String[] parts = line.split(":", 2);
                if (parts.length == 2) {
                    String header = parts[0].trim();
                    if (!header.isEmpty()) {
                        request.addHeader(header, parts[1].trim());
                    }
                }
            }
        }
    }

    /**
     * Builds the inverse format, Name:value lines joined by newlines, so the result can be passed
     * back as request headers; no headers give an empty string.
     */
    private static String getResponseHeaders(ErrorDetail errorDetail) {
        StringBuilder builder = new StringBuilder();
        for (Header header : errorDetail.getAllHeaders()) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(header.getName())
                .append(':')
                .append(header.getValue());
        }
        return builder.toString();
    }

    /**
     * Derives the body content type from the request's first Content-Type header: mime type from
     * the first field or text/plain when absent, ISO-8859-1 by default or UTF-8 for JSON or XML
     * types, and an explicit charset parameter overrides both. E.g. "application/json;
     * charset=UTF-16" gives application/json with UTF-16.
     */
    static ContentType makeContentType(HttpRequestBase request) {
        Header header = request.getFirstHeader("Content-Type");
        String[] parts = header == null ? new String[] { "" } : header.getValue().split(";");
        String mimeType = parts[0].trim();        // Mime type is always in the first field
        if (mimeType.isEmpty())
            mimeType = ContentType.DEFAULT_TEXT.getMimeType();
        Charset charset = StandardCharsets.ISO_8859_1;
        if (mimeType.contains("json") || mimeType.contains("xml")) {
            charset = StandardCharsets.UTF_8;
        }
        for (int i = 1; i < parts.length; i++) {
            // Spaces are removed so "charset = x" also matches; unknown or malformed names are
            // ignored and the earlier charset stays.
            final String field = parts[i].replace(" ", "");
            if (field.startsWith("charset=")) {
                try {
                    charset = Charset.forName(field.substring("charset=".length()));
                } catch (IllegalCharsetNameException ex) {
                } catch (UnsupportedCharsetException ex) {
                }
            }
        }
        return ContentType.create(mimeType, charset);
    }

    /**
     * Sets a body only when one is given and the request type can carry an entity. Checks run in
     * order: an HttpEntity is used as is with its own content type, while bytes, streams, readers
     * and other objects are wrapped with the derived content type.
     */
    static void attachEntity(HttpRequestBase request, Object enactedObject, long length) throws IOException {
        if (enactedObject != null && request instanceof HttpEntityEnclosingRequestBase) {
            HttpEntity entity;
            ContentType contentType = makeContentType(request);
            if (enactedObject instanceof HttpEntity) {
                entity = (HttpEntity)enactedObject;
            }
            else if (enactedObject instanceof byte[]) {
                entity = new ByteArrayEntity((byte[])enactedObject, contentType);
            }
            else if (enactedObject instanceof BinaryBytes) {
                entity = new ByteArrayEntity(((BinaryBytes)enactedObject).getBytes(), contentType);
            }
            else if (enactedObject instanceof InputStream) {
                // A negative length means unknown and is passed as -1.
                entity = new InputStreamEntity(((InputStream)enactedObject), length >= 0 ? length : -1, contentType);
            }
            else if (enactedObject instanceof Reader) {
                // The Reader is read fully into a string before sending.
                entity = new StringEntity(StringUtils.readAll((Reader)enactedObject, 0), contentType);
            }
            else {
                entity = new StringEntity(enactedObject.toString(), contentType);
            }

            ((HttpEntityEnclosingRequestBase)request).setEntity(entity);
        }
    }

    /**
     * Body length unknown; it only matters for InputStream bodies.
     */
    static void attachEntity(HttpRequestBase request, Object object) throws IOException {
        attachEntity(request, object, -1);
    }

    /**
     * With no current Phoenix session no check is made. Feature 512 blocks all four procedures;
     * when checkFileTransfer is true, feature 256 also blocks upload and download.
     */
    private static void throwIfFileTransferIsDisabled(boolean checkFileTransfer) {
    	final AbstractPhoenixSession session = getCurrentPhoenixSession();
        if (session != null) {
            if (session.isFeatureDisabled(512)) {
                throw ErrorFactory2.newException(9623);
            }
            if (checkFileTransfer && session.isFeatureDisabled(256)) {
                throw ErrorFactory2.newException(9612);
            }
        }
    }

    /**
     * Returns null when there is no current session or its current executor is not a Phoenix
     * session.
     */
    private static AbstractPhoenixSession getCurrentPhoenixSession() {
    	final Session dashSession = Session.currentSession();
    	
        if (dashSession == null) {
            return null;
        }
        final AbstractSqlExecutor io = dashSession.getCurrentIo();
        if (io instanceof AbstractPhoenixSession) {
            return (AbstractPhoenixSession)io;
        }
        return null;
    }
}
