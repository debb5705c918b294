package com.welrovo.jdbc.informix.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * Opens and configures the socket of a connection. Properties read: loginTimeout (seconds, for the
 * connect), queryTimeout / socketTimeout (seconds, for reads).
 */
public final class SocketUtil
{
  private SocketUtil ()
  {
  }

  public static Socket createSocket (String host, int port, Properties props) throws IOException
  {
    Socket socket = new Socket ();
    // A missing, zero or unparseable loginTimeout gives 0, which makes connect wait without limit.
    socket.connect (new InetSocketAddress (host, port), seconds (props, "loginTimeout") * 1000);
    return socket;
  }

  /** Sets no-delay and keep-alive; a read timeout from the properties, else the one given. */
  public static void configureSocket (Socket socket, Properties props, int readTimeout, int linger)
  {
    try
    {
      socket.setTcpNoDelay (true);
      socket.setKeepAlive (true);
      int timeout = seconds (props, "socketTimeout") * 1000;
      // socketTimeout takes precedence. readTimeout is in milliseconds, and 0 means reads never
      // time out.
      socket.setSoTimeout (timeout > 0 ? timeout : readTimeout);
      // Linger is in seconds and is set only when positive.
      if (linger > 0)
        socket.setSoLinger (true, linger);
    }
    catch (SocketException e)
    {
      // A failed option is logged only in debug mode and does not fail the connection.
      UtilDebug.log ("socket options not set: " + e.getMessage (), false);
    }
  }

  private static int seconds (Properties props, String name)
  {
    if (props == null)
      return 0;
    // Names match ignoring case. If several keys match, which one wins is not defined.
    for (String key : props.stringPropertyNames ())
      if (key.equalsIgnoreCase (name))
      {
        try
        {
          return Integer.parseInt (props.getProperty (key).trim ());
        }
        catch (NumberFormatException e)
        {
          return 0;
        }
      }
    return 0;
  }
}
