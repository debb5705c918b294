package com.welrovo.jdbc.informix.sqli;

import com.welrovo.jdbc.informix.InformixImplConnection;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.sql.SQLException;

/**
 * The login of a connection: sends user, password, server name, database, DBDATE and the
 * collation to use, and reads the server's answer (product name and version, server info, the
 * database opened, whether it is logged and has transactions).
 *
 * Request: SQ_LOGIN, short protocol version, strings user, password, server, database, dbdate,
 * collation, short fallback; SQ_EOT. Answer: SQ_LOGINOK, strings product name, product version,
 * server info, database, shorts logged, transactions; SQ_EOT (or SQ_ERR).
 */
public class SQLIHandshake extends SQLISession
{
  public static final int PROTOCOL_VERSION = 1;

  private final String user, server, database, password, dbdate, collation;
  public boolean fallbackMode;

  /**
   * These stay "" and false until a SQ_LOGINOK answer is read.
   */
  private String productName = "", productVersion = "", serverInfo = "", databaseName = "";
  private boolean databaseLogged, transSupported;

  public SQLIHandshake (SQLICommunication comm, String user, String server, String database, String password,
                        String dbdate, String collation, InformixImplConnection connection)
  {
    // A login has no statement, so a describe in its reply updates none.
    super (comm, null);
    this.user = user;
    this.server = server;
    // A null database is sent as an empty string.
    this.database = database == null ? "" : database;
    this.password = password;
    this.dbdate = dbdate;
    this.collation = collation;
  }

  public void submitRequest () throws SQLException
  {
    try
    {
      writer.writeShort (SQLITypes.SQ_LOGIN);
      writer.writeShort (PROTOCOL_VERSION);
      // User and server are written as given; password, dbdate and collation are written as ""
      // when null.
      writer.writePaddedString (user);
      writer.writePaddedString (password == null ? "" : password);
      writer.writePaddedString (server);
      writer.writePaddedString (database);
      writer.writePaddedString (dbdate == null ? "" : dbdate);
      writer.writePaddedString (collation == null ? "" : collation);
      // fallbackMode must be set before submitRequest; it is sent as 1 or 0.
      writer.writeShort (fallbackMode ? 1 : 0);
      writer.writeShort (SQLITypes.SQ_EOT);
      writer.flush ();
    }
    catch (SQLIException e)
    {
      // A failed write is reported with SQLSTATE 08001, as a connection that could not be made.
      throw comm.exceptions.toSQLExceptionWithState (e, "08001");
    }
    // An SQ_ERR in the answer is thrown by processReply only after the whole answer is read.
    processReply ();
  }

  @Override
  protected boolean processReplyToken (int tag) throws SQLException
  {
    // Every other code, SQ_ERR among them, is read by the base session.
    if (tag != SQLITypes.SQ_LOGINOK)
      return super.processReplyToken (tag);
    try
    {
      productName = comm.readString ();
      productVersion = comm.readString ();
      serverInfo = comm.readString ();
      databaseName = comm.readString ();
      // Any nonzero short counts as true.
      databaseLogged = reader.readShort () != 0;
      transSupported = reader.readShort () != 0;
    }
    catch (SQLIException e)
    {
      // A short or broken answer is also reported as 08001.
      throw comm.exceptions.toSQLExceptionWithState (e, "08001");
    }
    return true;
  }

  public String getDatabaseProductName () { return productName; }
  public String getDatabaseProductVersion () { return productVersion; }
  public String getServerInfo () { return serverInfo; }
  public String getDatabaseName () { return databaseName; }
  public boolean isDatabaseLogged () { return databaseLogged; }
  public boolean getTransSupported () { return transSupported; }

  /** Nothing of the login is kept after it. */
  public void finish ()
  {
  }
}
