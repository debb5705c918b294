package com.welrovo.jdbc.informix.sqli;

import com.welrovo.jdbc.informix.InformixImplConnection;
import com.welrovo.jdbc.informix.base.BaseConnection2;
import com.welrovo.jdbc.informix.base.BaseExceptions;
import com.welrovo.jdbc.informix.base.Environment;
import com.welrovo.jdbc.informix.util.CodePageUtil;
import com.welrovo.jdbc.informix.util.IfxPacketReader;
import com.welrovo.jdbc.informix.util.IfxPacketWriter;
import com.welrovo.jdbc.informix.util.SQLIException;
import com.welrovo.jdbc.informix.util.SQLIMessageOut;
import com.welrovo.jdbc.informix.util.SQLIResponse;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The SQLI link of one connection: the socket, the request writer and the reply reader, the code
 * page converters, and the LOB protocol object. All sessions of the connection share it.
 */
public class SQLICommunication
{
  private final Socket socket;
  private final InformixImplConnection connection;
  private final SQLIMessageOut writer;
  private final IfxPacketReader reader;
  private final SQLIResponse response;
  private final LobProtocol lobProtocol;

  public final BaseExceptions exceptions;
  public final Environment environment;
  public String codePage = "";
  public CodePageUtil cachedConverter;
  /** Converts TEXT data read through the long streams. */
  public CodePageUtil lobConverter;
  /** The text of the statement last prepared, for the columns that ask for it. */
  public String querySource;
  /**
   * Set by prepare and executeSQL before each request; loadQuerySource returns it.
   */
  String lastSql;
  public int protocolFlags;

  public SQLICommunication (Socket socket, InformixImplConnection connection, Properties options) throws SQLException
  {
    this.socket = socket;
    this.connection = connection;
    this.exceptions = connection.exceptions;
    this.environment = new Environment (options);
    try
    {
      // One writer and one reader serve the socket for every session, so the requests of different
      // sessions must not interleave.
      writer = new SQLIMessageOut (socket.getOutputStream ());
      reader = new IfxPacketReader (socket.getInputStream ());
    }
    catch (IOException e)
    {
      throw exceptions.wrap (e);
    }
    response = new SQLIResponse (reader);
    lobProtocol = new LobProtocol (this);
    // ASCII is set from the start so the login strings can be written before any code page is
    // chosen.
    setCodePageConverter (CodePageUtil.getConverter ("ASCII", null));
  }

  public void setCodePageConverter (CodePageUtil converter)
  {
    // The same converter goes to the cache, the TEXT streams, the writer and the reader, so what
    // is written and what is read agree.
    cachedConverter = converter;
    lobConverter = converter;
    writer.setCodePageUtil (converter);
    reader.setCodePageUtil (converter);
  }

  public IfxPacketReader getReader ()
  {
    return reader;
  }

  public IfxPacketWriter getWriter ()
  {
    return writer;
  }

  /**
   * Same object as getWriter, typed as SQLIMessageOut.
   */
  public SQLIMessageOut getMessageOut ()
  {
    return writer;
  }

  public SQLIResponse getResponse ()
  {
    return response;
  }

  public LobProtocol getLobProtocol ()
  {
    return lobProtocol;
  }

  public InformixImplConnection getConnection ()
  {
    return connection;
  }

  /**
   * Same as getConnection.
   */
  public InformixImplConnection getImplConnection ()
  {
    return connection;
  }

  /** The connection the values read are made for. */
  public BaseConnection2 getContext ()
  {
    return connection;
  }

  /** A string field of a reply (length, bytes, pad). */
  public String readString () throws SQLIException
  {
    return reader.readPaddedString ();
  }

  public String loadQuerySource ()
  {
    return lastSql;
  }

  public void close ()
  {
    // Closing the socket ends both streams. No SQ_EXIT is sent here; a session's closeConnection
    // does that. A failure to close is ignored, so close never throws.
    try
    {
      socket.close ();
    }
    catch (IOException e)
    {
      // already gone
    }
  }
}
