/*
 * A one-shot thread that waits on a localhost socket for the browser redirect of an OAuth
 * authorization flow. It reads the request line and pulls out the authorization code. It exchanges
 * the code for tokens through OAuth2Authenticator.exchangeCode, copies the tokens into that
 * authenticator's fields, and writes a plain-text HTTP reply to the browser. openServerSocket must
 * be called before the thread starts, since run accepts on serverSocket. After one request, run
 * always closes both sockets.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.auth;

import org.apache.http.client.utils.URIBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * This class handles the listening to localhost for the client's redirect
 * and exchanges the returned authorization code for tokens.
 */
class RedirectListener extends Thread {

  /**
   * The authenticator whose accessToken, refreshToken and scope fields run writes, and whose
   * tracer receives diagnostics.
   */
  private OAuth2Authenticator session;
  private ServerSocket serverSocket;
  private Socket socket;
  private AuthContext connection;
  private String redirectUri;
  private String tokenUri;
  /**
   * Result of the code exchange; it stays null until a code arrives.
   */
  private AuthResult tokens;

  /**
   * Only stores the arguments; no socket is opened here.
   */
  public RedirectListener(OAuth2Authenticator sess, AuthContext conn, String redir, String access)
      throws IOException, URISyntaxException {
    session = sess;
    connection = conn;
    redirectUri = redir;
    tokenUri = access;
  }

  public void openServerSocket() throws IOException, URISyntaxException {
    // build address
    final InetAddress host = InetAddress.getByName(null);
    final URIBuilder ub = new URIBuilder(redirectUri);
    // listen on localhost using specified port
    serverSocket = new ServerSocket(ub.getPort(), 0, host);
    session.tracePrint("Server Socket Created on Port: " + ub.getPort());
  }

  public void stopListening() throws IOException {
    session.tracePrint("Closing OAuth Listener Socket");
    close();
  }

  /**
   * Listen for and parse the redirect response.
   */
  @Override
  public void run() {
    String codeResult;
    session.tracePrint("In run() method of redirect handler ...");
    try {
      try (ByteArrayOutputStream rawRequest = new ByteArrayOutputStream()) {
        // Blocks until one connection arrives; only that single connection is handled.
        socket = serverSocket.accept();

        // read the request line, skipping carriage returns
        int read = 0;
        InputStream is = socket.getInputStream();
        // Reads byte by byte up to the first newline, dropping carriage returns. For example, "GET
        // /cb?code=abc HTTP/1.1\r\n" is stored as "GET /cb?code=abc HTTP/1.1". A newline sets read
        // to -2 and end of stream leaves -1, and either value ends the loop, so headers are never
        // read.
        while (read >= 0) {
          read = is.read();
          switch (read) {
          case '\n':
            read = -2;
            continue;
          case '\r':
          case -1:
            continue;
          }
          rawRequest.write((byte) read);
        }

        // A request that is not a GET gets no reply and is simply closed in the finally block.
        String requestString = rawRequest.toString("UTF-8");
        // only interested if GET call
        if (requestString.startsWith("GET")) {
          // parse path
          String path = requestString.split(" ")[1];
          session.tracePrint("Path from OAuth Server: " + AbstractPhoenixSession.sanitizeURL(path));
          // The path is the second space-separated field, and the query follows the first '?'.
          // Without a '?', indexOf gives -1, so the whole path is split. For example,
          // "/cb?code=a%2Fb&state=x" yields ["code=a%2Fb", "state=x"].
          String[] params = path.substring(path.indexOf('?') + 1).split("&");
          codeResult = null;
          StringBuilder errors = new StringBuilder();

          // The first code= parameter ends the scan; each substring offset equals the length of
          // its prefix.
          for (String param : params) {
            if (param.startsWith("code=")) {
              codeResult = URLDecoder.decode(param.substring(5), "UTF-8");
              break;
            }
            if (param.startsWith("error=")) {
              errors.append(URLDecoder.decode(param.substring(6), "UTF-8"));
            }
            if (param.startsWith("error_description=")) {
              errors.append(" Description: " + URLDecoder.decode(param.substring(18), "UTF-8"));
            }
            if (param.startsWith("error_uri=")) {
              errors.append(" Link: " + URLDecoder.decode(param.substring(10), "UTF-8"));
            }
          }
          // build response message
          String responseCode = "HTTP/1.1 200 OK";
          String errorCode = "HTTP/1.1 400 Bad Request";
          String responseMessage;
          String completionMessage;
          // Three outcomes: a code that yields an access token gives 200, a code that yields no
          // access token gives 400, and no code gives 400.
          if (codeResult != null) {
            completionMessage = "\r\n\r\n" + "The authorization code has been successfully retrieved. "
                + "Requesting tokens from the service.";
            // The exchange runs on this thread before the browser receives any reply.
            tokens = session.exchangeCode(connection, codeResult, redirectUri, tokenUri);
            if (tokens.accessToken != null) {
              // Refresh token and scope are overwritten only when the exchange returns them, so
              // earlier values are otherwise kept.
              session.accessToken = tokens.accessToken;
              session.tracePrint("AccessToken obtained with length: " + tokens.accessToken.length);
              if (tokens.refreshToken != null) {
                session.refreshToken = tokens.refreshToken;
                session.tracePrint("RefreshToken obtained with length: " + tokens.refreshToken.length);
              }
              if (tokens.scope != null) {
                session.scope = tokens.scope;
                session.tracePrint("Scope: " + tokens.scope);
              }
              responseMessage = completionMessage + "\r\n\r\n"
                  + "Authentication successful. You may close this window and begin your session.";
              // The message starts with "\r\n\r\n", which ends the status line and the empty
              // header section, so the text after it is the body.
              writeResponse(socket.getOutputStream(), responseCode, responseMessage);
            } else {
              session.tracePrint("Encountered issues while acquiring tokens:" + session.formatError(tokens.response));
              responseMessage = completionMessage + "\r\n\r\n"
                  + "Authorization code could not be exchanged for tokens."
                  + "\r\n" + "Verify that the values provided for client ID and client secret are correct.";
              writeResponse(socket.getOutputStream(), errorCode, responseMessage);
            }
          } else {
            responseMessage = "\r\n\r\n"
                + "Authorization code could not be acquired."
                + "\r\n" + "Verify that all fields provided are correct." + "\r\n";
            writeResponse(socket.getOutputStream(), errorCode, responseMessage);
          }
        }
      } catch (final IOException e) {
        // I/O failures go to the session tracer when one is set, otherwise to standard output.
        e.printStackTrace((session.tracer != null) ? session.tracer : new PrintWriter(System.out));
      }
    } finally {
      try {
        // Runs whether the request succeeded, failed or was not a GET, so the port is always
        // released.
        stopListening();
      } catch (IOException e) {
        e.printStackTrace((session.tracer != null) ? session.tracer : new PrintWriter(System.out));
      }
    }
  }

  private void writeResponse(OutputStream target, Object... messages) throws IOException {
    for (Object message : messages) {
      // Byte arrays are written raw; anything else is written as its string form in UTF-8.
      if (message instanceof byte[]) {
        target.write((byte[]) message);
      } else {
        target.write(message.toString().getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  private void close() {
    try {
      if (socket != null) {
        // Output is shut down before closing so the browser sees the end of the reply.
        socket.shutdownOutput();
        socket.close();
        session.tracePrint("OAuth Listener Socket closed");
      }
      // Closing the server socket frees the redirect port, so a new listener is needed for another
      // redirect.
      if (serverSocket != null)
        serverSocket.close();
    } catch (final IOException e) {
    }
  }
}
