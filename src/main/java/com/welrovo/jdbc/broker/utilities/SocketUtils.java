package com.welrovo.jdbc.broker.utilities;

import java.io.IOException;
import java.net.Socket;

/**
 * Socket helpers of the broker's threads.
 */
public final class SocketUtils {

    private SocketUtils() {
    }

    /** Closes the socket, if any; a failure to close is of no interest to a thread that ends. */
    public static void closeSocket(Socket socket) {
        // Null is accepted, so callers can close a socket that was never opened.
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException e) {
            // the socket is gone either way
        }
    }
}
