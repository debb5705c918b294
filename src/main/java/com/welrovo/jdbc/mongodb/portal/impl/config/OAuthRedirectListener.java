/*
 * Waits on the loopback interface for one HTTP request, answers it, and passes its request target
 * to the OAuth handler. The constructor binds the server socket at once, so a busy port fails
 * there with an IOException. run then accepts one connection, reads only its request line,
 * replies, and always closes both sockets, so each instance serves a single request.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import com.ellefen.portal.api.OAuthHandlerAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Listens on the loopback interface for a single OAuth redirect request.
 */
public class OAuthRedirectListener extends Thread {
    private ServerSocket serverSocket;
    private Socket socket;
    private OAuthHandlerAPI oauthHandler;
    private int port;

    public OAuthRedirectListener(OAuthHandlerAPI oauthHandler, int port)
            throws IOException {
        this.oauthHandler = oauthHandler;
        this.port = port;
        init();
    }

    private void init() throws IOException {
        // Only listen on the loopback interface
        InetAddress localhost = InetAddress.getByName(null);
        serverSocket = new ServerSocket(port, 0, localhost);
    }

    @Override
    public void run() {
        try {
            try (ByteArrayOutputStream request = new ByteArrayOutputStream()) {

                socket = serverSocket.accept();

                InputStream in = socket.getInputStream();
                OutputStream out = null;
                int c = 0;

                // read the first request line
                while (c >= 0) {
                    // Reads byte by byte: '\r' is dropped, '\n' sets c to -2 to leave the loop
                    // after the first line, and -1 (end of stream) also ends it.
                    c = in.read();

                    switch (c) {
                        case '\r':
                            break;
                        case '\n':
                            c = -2;
                            break;
                        case -1:
                            break;
                        default:
                            request.write((byte) c);
                            break;
                    }
                }

                String lines = request.toString("UTF-8");
                if (lines.startsWith("GET")) {
                    // we have our GET with token, lets handle it.
                    String[] requestParts = lines.split(" ");
                    // For "GET /cb?code=x HTTP/1.1" the split gives "/cb?code=x", which is handed
                    // to the OAuth handler; requests other than GET get no reply and are just
                    // closed.
                    String urlString = requestParts[1];
                    out = socket.getOutputStream();
                    writeResponse(out, "HTTP/1.1 200 OK\r\n\r\n", "Fetching OAuth Tokens...");
                    // Shutting output ends the response, so the browser has the full page before
                    // the one-second pause and the token exchange.
                    socket.shutdownOutput();

                    ConfigUi.sleepUninterruptibly(1000);
                    oauthHandler.doOAuth2Token(urlString);

                }
            }
        } catch (final Exception ex) {
            try {
                OutputStream out;
                out = socket.getOutputStream();
                writeResponse(out, "HTTP/1.1 400 Bad Request\r\n\r\n", ex.getMessage());
                socket.shutdownOutput();
            } catch (final IOException ex2) {
                ex2.printStackTrace(System.err);
            }
        } finally {
            close();
        }
    }

    /**
     * Either socket may be null if init or accept did not complete; close errors are ignored.
     */
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (final IOException ex) {
        }
    }

    private void writeResponse(OutputStream out, Object... values)
            throws IOException {
        for (Object value : values) {
            if (value instanceof byte[]) {
                out.write((byte[]) value);
            } else {
                out.write(value.toString().getBytes(
                        StandardCharsets.UTF_8));
            }
        }
    }
}
