/*
 * Opens and owns a buffered TCP connection to a host and port, and exposes its streams and a
 * numeric open or closed state. A caller runs open first, then reads and writes through the
 * returned streams and finally calls close. Socket failures are turned into DataStreamException
 * codes.
 */
package com.welrovo.jdbc.postgresql.base;

import com.welrovo.jdbc.postgresql.util.DataStreamException;
import com.welrovo.jdbc.postgresql.util.logging.LogContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Logger;

/**
 * The network connection to the server. State 0 is open, 1 is broken or closed.
 */
public class BaseSocket
{
  /**
   * Starts at 1, so a new instance counts as closed until open succeeds.
   */
  public int state = 1;
  private Socket socket;
  private InputStream in;
  private OutputStream out;
  private final LogContext logContext;

  public BaseSocket(String loggerName)
  {
    logContext = new LogContext(Logger.getLogger(loggerName));
  }

  /**
   * Opens the socket; timeouts are in seconds, 0 meaning none.
   */
  public void open(String host, int port, int loginTimeout, int readTimeout) throws DataStreamException
  {
    try
    {
      socket = new Socket();
      socket.setTcpNoDelay(true);
      socket.setKeepAlive(true);
      // The timeout is converted from seconds to milliseconds, and 0 waits without limit.
      socket.connect(new InetSocketAddress(host, port), loginTimeout * 1000);
      // The read timeout applies to every later blocking read, and 0 means no limit.
      socket.setSoTimeout(readTimeout * 1000);
      in = new BufferedInputStream(socket.getInputStream(), 16384);
      // Writes stay in the 16 KB buffer until the caller flushes.
      out = new BufferedOutputStream(socket.getOutputStream(), 16384);
      // The state is set last, so any failure above leaves it at 1.
      state = 0;
    }
    catch (SocketTimeoutException e)
    {
      // This catch must come before IOException because SocketTimeoutException is a subclass of
      // it.
      throw new DataStreamException(1029, e.getMessage(), e);
    }
    catch (IOException e)
    {
      throw new DataStreamException(1018, "Connection to " + host + ":" + port + " failed: " + e.getMessage(), e);
    }
  }

  public InputStream getInputStream()
  {
    return in;
  }

  public OutputStream getOutputStream()
  {
    return out;
  }

  public void setReadTimeout(int seconds) throws DataStreamException
  {
    try
    {
      // Before open there is no socket, so the call does nothing.
      if (socket != null) socket.setSoTimeout(seconds * 1000);
    }
    catch (IOException e)
    {
      throw new DataStreamException(1001, e.getMessage(), e);
    }
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public boolean isOpen()
  {
    // All three conditions must hold, so an externally closed socket reads as not open even while
    // the state is 0.
    return state == 0 && socket != null && !socket.isClosed();
  }

  public LogContext getLogContext()
  {
    return logContext;
  }

  public void close() throws IOException
  {
    // The state is marked closed first, so it is already 1 even if socket.close throws.
    state = 1;
    if (socket != null)
    {
      socket.close();
    }
  }
}
