/*
 * Serves one HTTP connection of the configuration portal on its own thread. run reads the request
 * line and dispatches GET and POST requests. Their handlers first ask the driver to answer the URI
 * and fall back to built-in routes. run then writes a single response and closes the socket. Each
 * connection pushes out the shared ConfigUi's expiry, and some POST routes change its timeout or
 * mark it stopped. For paths that produce debug records, fixed debug-record parameters are added
 * to the URI before the driver sees it.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.welrovo.jdbc.mongodb.portal.impl.util.HttpResponse2;
import com.welrovo.jdbc.mongodb.portal.impl.util.LogMessageBuilder;
import com.welrovo.jdbcx.mongodb.base.BaseDataSource;
import com.ellefen.portal.api.Caller;
import com.ellefen.portal.api.ConstantsAPI;
import com.ellefen.portal.api.LoggerAPI;
import com.ellefen.portal.api.MIME;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class PortalRequestHandler extends Thread implements ConstantsAPI {
    private final ConfigUi server;
    private final Socket socket;
    private final LoggerAPI logger;
    private final String serverName;
    public static final String DEBUG_LOGGER_PREFIX = "datadirect.cloud.drivercommunication.";
    public static final String[] DEBUG_RECORD_PATHS = {
            "/sample",
            "/entityDetails",
            "/entityRelations",
            "/connect",
            "/execute",
            "/sessionrecordings"
    };


    /**
     * The logger name joins the fixed prefix with the driver class's simple name, so each driver
     * type logs under its own logger.
     */
    PortalRequestHandler(ConfigUi server, Socket socket) {
        this.server = server;
        this.socket = socket;
        this.serverName = server.driver.getClass().getSimpleName();
        Logger l = Logger.getLogger(DEBUG_LOGGER_PREFIX + serverName);
        this.logger = new LogMessageBuilder(l);

    }

    @Override
    public void run() {


        // Expiry is extended before anything is read, so any connection, even one that later
        // fails, keeps the portal alive for another timeout period.
        server.extendExpiry(server.getTimeoutSeconds());

        String request = "";
        try {
            // The same timeout, in milliseconds, bounds each blocking read, so a silent client
            // raises a timeout exception and is answered with 500 below.
            socket.setSoTimeout(server.getTimeoutSeconds() * 1000);

            // Get the request
            InputStream instr = socket.getInputStream();


            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            int ch = 0;
            // Reads only the request line. '\r' is dropped, '\n' sets ch to -2 to end the loop,
            // and end of stream (-1) also ends it. Bytes are collected raw and decoded as UTF-8
            // afterwards, so multi-byte characters survive.
            while (ch >= 0) {
                ch = instr.read();
                switch (ch) {
                    case -1:
                    case '\r':
                        break;
                    case '\n':
                        ch = -2;
                        break;
                    default:
                        tmp.write((byte) ch);
                }
            }
            request = tmp.toString("UTF-8");
            // Ping requests log at FINEST so that periodic keep-alives do not fill CONFIG-level
            // logs.
            Level level = request.startsWith("POST /ping") ? Level.FINEST : Level.CONFIG;
            if (logger.isLoggable(level))
                logger.startLogMessage(request).log(level, getClass().toString() + ".run");
            if (request.startsWith("POST")) {
                byte[] body = readBody(instr);
                // The target is the second space-separated token, so "POST /ping HTTP/1.1" gives
                // "/ping". The body must be read first, because the headers still sit in the
                // stream.
                handlePost(request.split(" ")[1], body);
                socket.shutdownOutput();
            } else if (request.startsWith("GET")) {
                handleGet(request.split(" ")[1]);
                socket.shutdownOutput();
            } else if (!request.isEmpty()) // generate 400 in response
            {
                HttpResponse2 httpResponse = new HttpResponse2().setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
                httpResponse.writeTo(socket.getOutputStream());
                socket.shutdownOutput();
            }

        } catch (Exception e) {
            // Tries to report the failure as a 500 carrying the exception message; if writing that
            // fails too, the second failure is only logged.
            try {
                if (logger.isSevereLoggable())
                    logger.log(Level.SEVERE, buildLogMessage(" HANDLER ERROR ", request, " ERROR: "), e);
                HttpResponse2 httpResponse = new HttpResponse2().setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR)
                        .setMIME(MIME.TEXT).appendText(e.getMessage());
                httpResponse.writeTo(socket.getOutputStream());
                socket.shutdownOutput();
            } catch (Exception e2) {
                try {
                    if (logger.isSevereLoggable()) {
                        logger.log(Level.SEVERE, buildLogMessage(" HANDLER EXCEPTION HANDLER ERROR ", request, " ERROR: "), e2);
                    }
                } catch (Exception e3) {
                    // nothing productive to do.
                }
            }
        }

        // The socket is closed one second after handling, whether or not handling succeeded.
        ConfigUi.sleepUninterruptibly(1000L); // pause before closing the socket
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * GET has no body, so debug-record parameters are always appended for debug paths. The driver
     * gets the first chance to answer. "/options" always replaces the driver's answer with JSON
     * options built from the server's parameters, and a URI still unanswered becomes 404. Both of
     * these responses carry the branded-name header and expose it to cross-origin scripts.
     */
    private void handleGet(final String requestTarget) throws IOException {
        String uri = appendDebugRecordParams(requestTarget, null);
        HttpResponse2 httpResponse = (HttpResponse2) server.driver.executeGetForUI(uri);
        if (uri.startsWith("/options")) {
            httpResponse = new JsonHandler(server.driver, server.caller).buildJsonResponse(server.parameters);
            httpResponse.setHeader("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
            httpResponse.setHeader("Access-Control-Expose-Headers", "X-Branded-Name");
        }
        if (httpResponse == null
        ) {
            httpResponse = new HttpResponse2().setStatus(HttpURLConnection.HTTP_NOT_FOUND);
            httpResponse.setHeader("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
            httpResponse.setHeader("Access-Control-Expose-Headers", "X-Branded-Name");
        }

        httpResponse.writeTo(socket.getOutputStream());
    }

    /**
     * The body is parsed twice: once to decide on debug-record parameters, and again for the
     * built-in routes, which run only when the driver returns null. Unknown paths end as 400.
     */
    private void handlePost(final String requestTarget, final byte[] requestBody) throws IOException {

        String uri = appendDebugRecordParams(requestTarget, (RequestRouter.parseParams(requestBody, server.driver)));
        HttpResponse2 httpResponse = (HttpResponse2) server.driver.executePostForUI(uri, requestBody);
        if (httpResponse == null) {
            Map<String, String> params = RequestRouter.parseParams(requestBody, server.driver);
            if (uri.startsWith("/ping")) {
                // A client sending safari=true gets an hour of expiry instead of the normal
                // timeout.
                if ("true".equals(params.get("safari")))
                    server.extendExpiry(3600);
                else
                    server.extendExpiry(server.getTimeoutSeconds());
                httpResponse = new SuccessHandler(server.driver, server.caller).handle(params);
            } else if (uri.startsWith("/save")) {
                httpResponse = new NotImplementedHandler(server.driver, server.caller).handle(params);

            } else if (uri.startsWith("/changeTimeout")) {
                // The current timeout is written into "timeout" before the handler runs, replacing
                // any value the client sent. Whatever value the handler leaves there is then
                // parsed and applied, and a non-numeric value throws NumberFormatException, which
                // becomes a 500.
                params.put("timeout", Integer.toString(server.getTimeoutSeconds()));
                httpResponse = new TimeoutConfigHandler(server.driver, server.caller).handleConfig(params);
                server.applyTimeout(Integer.parseInt(params.get("timeout")), 5);
            } else if (uri.startsWith("/readFile")) {
                httpResponse = new RestConfigFileHandler(server.driver, server.caller).handle(params);
            } else if (uri.startsWith("/quit")) {
                httpResponse = new ByeHandler(server.driver, server.caller).handle(params);
                // Marks the shared server as stopped; the farewell response is still written
                // below.
                server.stopped = true;
            }
        }
        if (httpResponse == null) {
            httpResponse = new HttpResponse2().setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
            httpResponse.setHeader("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
            httpResponse.setHeader("Access-Control-Expose-Headers", "X-Branded-Name");
        }
        httpResponse.writeTo(socket.getOutputStream());
    }

    private String buildLogMessage(String message, String request, String errorPrefix) {
        // Produces "<driver class>:jdbc:portal-ui:<port>", then the request and the error text on
        // the following CRLF-separated lines.
        return new StringBuilder(serverName).append(server.caller == Caller.ODBC ? ":odbc" : ":jdbc").append(":portal-ui:")
                .append(server.serverSocket.getLocalPort()).append("\r\n").append(" Request: ").append(request).append("\r\n").append(errorPrefix)
                .append(message).toString();
    }

    /**
     * Scans header lines, dropping CR and ending each line at LF, until one starts with
     * "content-length:" in any case; the stream is left just after that line. If no such line is
     * found, it reads to end of stream and returns 0. Digits are collected and any other character
     * ignored, so "Content-Length: 42" gives 42.
     */
    private int readContentLength(InputStream instr) throws IOException {
        StringBuilder sb = new StringBuilder();
        String search = "";
        while (true) {
            int ch = instr.read();
            if (ch == -1) {
                break;
            }
            if (ch == '\n') {
                search = sb.toString().toLowerCase();
                if (search.startsWith("content-length:")) {
                    break;
                }
                sb.setLength(0);
            } else if (ch != '\r')
                sb.append((char) ch);
        }
        int num = 0;
        if (search.startsWith("content-length:")) {
            int i = search.indexOf(':') + 1;
            while (i < search.length()) {
                char ch = search.charAt(i++);
                if (ch >= '0' && ch <= '9')
                    num = num * 10 + ch - '0';
            }
        }
        return num;
    }

    private byte[] readBody(InputStream instr) throws IOException {
        int contentLength = readContentLength(instr);
        // eolcount starts at 1 because the Content-Length line's own newline is already consumed.
        // Each '\n' adds one, '\r' is ignored and any other byte resets the count to 0, so two
        // newlines in a row, the blank line, end the headers.
        int eolcount = 1;
        while (eolcount != 2) {
            int ch = instr.read();
            if (ch == -1)
                break;
            if (ch == '\n')
                eolcount++;
            else if (ch != '\r')
                eolcount = 0;
        }

        // Loops because read may return fewer bytes than asked; a stream that ends before
        // Content-Length bytes arrive throws EOFException.
        byte[] body = new byte[contentLength];
        int bytesread = 0;
        while (bytesread < contentLength) {
            int bytesjustread = instr.read(body, bytesread, body.length - bytesread);
            if (bytesjustread < 0)
                throw new EOFException("Request body ended early");
            if (bytesjustread > 0)
                bytesread += bytesjustread;
        }

        return body;
    }

    /**
     * Matches by prefix, so "/connectX" and "/execute?x=1" both count.
     */
    public static boolean isDebugRecordPath(String path) {
        for (String debugRecordPath : PortalRequestHandler.DEBUG_RECORD_PATHS) {
            if (path.startsWith(debugRecordPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds fixed default id and password values for debug paths. When params has a "dv" entry
     * lacking "enablelogging=true" in any case, the path is left as it is; without params or
     * without "dv", the values are added. Example: "/connect" becomes
     * "/connect?DebugRecordId=…&_DebugRecordPassword=…", and "/connect?a=1" gets them after "&".
     */
    private String appendDebugRecordParams(String path, Map<String, String> params) {
        if (!isDebugRecordPath(path)) {
            return path;
        }
        if (params != null && params.containsKey("dv")) {
            if (!params.get("dv").toLowerCase().contains("enablelogging=true")) {
                return path;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(DebugRecordHandler.DEBUG_RECORD_ID_KEY).append("=defaultDebugRecordId");
        sb.append("&").append(DebugRecordHandler.DEBUG_RECORD_PASSWORD_KEY).append("=defaultDebugRecordPassword");
        if (!path.contains("?")) {
            path = path + "?" + sb;
        } else {
            path = path + "&" + sb;
        }

        return path;
    }

}
