package com.welrovo.jdbc.db2.util;

/**
 * Failure while reading, writing or converting driver data (LOB streams, ciphers, property files).
 * The code selects the driver message; socketClosed tells that the connection's socket is gone.
 */
public class LobAccessException extends Exception
{
    private final int code;
    private boolean socketClosed;

    public LobAccessException(int code, String message)
    {
        super(messageFor(code, message));
        this.code = code;
        // Code 1046 alone marks the socket closed at construction; setSocketClosed can change the
        // flag later.
        this.socketClosed = (code == 1046);
    }

    public LobAccessException(int code, String message, Throwable cause)
    {
        // initCause works because the delegated constructor sets no cause.
        this(code, message);
        initCause(cause);
    }

    public LobAccessException(String message)
    {
        this(0, message);
    }

    private static String messageFor(int code, String message)
    {
        if (code == 1046)
            return "Socket closed" + (message == null || message.isEmpty() ? "" : ": " + message);
        return message;
    }

    public int getCode()
    {
        return code;
    }

    public boolean isSocketClosed()
    {
        return socketClosed;
    }

    public void setSocketClosed(boolean value)
    {
        socketClosed = value;
    }
}
