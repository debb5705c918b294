/*
 * connectToServer opens the socket, wraps its streams in wireProtocol, and sends the startup
 * message. authenticate then loops over authentication requests, and readUntilReady gathers
 * parameters and the backend key before serverMajorVersion is parsed. executeControl and the
 * statements later send queries on the same wireProtocol. They read the answers through
 * readUntilReady or readResults, which both pass parameter, notice and key messages to handleAsync
 * and errors to readError. Every ReadyForQuery updates transactionStatus, which decides whether
 * begin, commit and rollback send anything. sendCancel uses the pid and key kept from login.
 */
package com.welrovo.jdbc.postgresql.postcore;

import com.welrovo.jdbc.postgresql.base.BaseColumn;
import com.welrovo.jdbc.postgresql.base.BaseConnection;
import com.welrovo.jdbc.postgresql.base.BaseDatabaseMetaData;
import com.welrovo.jdbc.postgresql.base.BaseResultSet;
import com.welrovo.jdbc.postgresql.base.BaseStatement;
import com.welrovo.jdbc.postgresql.base.BaseEscapeTranslator;
import com.welrovo.jdbc.postgresql.postcore.wp.WireMessage;
import com.welrovo.jdbc.postgresql.postcore.wp.WireProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A connection that speaks the PostgreSQL frontend/backend protocol, version 3: startup and
 * login (trust, clear-text password, MD5, SCRAM-SHA-256), simple and extended queries, row
 * descriptions and data rows, errors and notices with their SQLSTATE, COPY TO STDOUT, and
 * cancel requests. Features that depend on the server are decided from its major version, serverMajorVersion.
 */
public class PostcoreConnection extends BaseConnection
{
  public static final int DEFAULT_PORT = 5432;

  /** Major version of the server, from its server_version parameter. */
  protected int serverMajorVersion;
  /** Set when the server is not PostgreSQL itself; features that need PostgreSQL are then off. */
  protected boolean notPostgreSQL;
  public WireProtocol wireProtocol;
  protected String serverVersion = "";
  /**
   * Filled by ParameterStatus messages during login and afterwards; a later value for the same
   * name replaces the earlier one.
   */
  protected final Map<String, String> serverParameters = new HashMap<>();
  /**
   * Status byte of the latest ReadyForQuery: 'I' means no transaction block is open, and any other
   * value means one is open or has failed.
   */
  protected char transactionStatus = 'I';
  private String host;
  private int port;
  /**
   * Stay 0 until a BackendKeyData message arrives, normally during login; sendCancel sends them
   * back to the server.
   */
  private int backendPid;
  private int backendKey;

  /** True when the server is PostgreSQL itself rather than a server built on it. */
  protected boolean isPostgreSQLItself()
  {
    // Because this returns false, connectToServer sets notPostgreSQL to true unless a subclass
    // overrides this method.
    return false;
  }

  /** Identity columns (pg_attribute.attidentity). */
  public boolean supportsIdentityColumns()
  {
    return false;
  }

  /** Generated columns (pg_attribute.attgenerated). */
  public boolean supportsGeneratedColumns()
  {
    return false;
  }

  /** Column defaults only through pg_get_expr, pg_attrdef.adsrc being gone. */
  public boolean usesPgGetExprForDefaults()
  {
    // A server reporting 12 or above gets true. Version 11, or 0 when the version could not be
    // read, gets false.
    return serverMajorVersion >= 12;
  }

  public boolean isPostgresServer()
  {
    return true;
  }

  public boolean isRedshiftServer()
  {
    return false;
  }

  public int getServerMajorVersion()
  {
    return serverMajorVersion;
  }

  public String getServerVersion()
  {
    return serverVersion;
  }

  public String getServerParameter(String name)
  {
    return serverParameters.get(name);
  }

  @Override
  public int getDefaultPort()
  {
    return DEFAULT_PORT;
  }

  @Override
  protected BaseStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return new PostcoreStatement(this);
  }

  @Override
  protected BaseDatabaseMetaData createMetaData() throws SQLException
  {
    return new PostcoreDatabaseMetaData(this);
  }

  /** The translator of the JDBC escape clauses in this connection's SQL. */
  public BaseEscapeTranslator escapeTranslator() throws SQLException
  {
    return new PostcoreEscapeTranslator();
  }

  /** Whether statements are prepared on the server only after PrepareThreshold executions. */
  protected boolean getEnablePrepareThresholdDefaultValue()
  {
    return false;
  }

  public boolean isPrepareThresholdEnabled()
  {
    String v = properties.getProperty("EnablePrepareThreshold");
    // A missing or blank property falls back to the subclass default. Otherwise
    // Boolean.parseBoolean decides, so " TRUE " gives true and "yes" gives false.
    return v == null || v.trim().isEmpty() ? getEnablePrepareThresholdDefaultValue() : Boolean.parseBoolean(v.trim());
  }

  public int getPrepareThreshold() throws SQLException
  {
    return getIntProperty("PrepareThreshold", Integer.parseInt(defaultOptionValue));
  }

  @Override
  protected void connectToServer(String host, int port) throws SQLException
  {
    this.host = host;
    this.port = port;
    try
    {
      socket.open(host, port, getIntProperty("LoginTimeout", 0), getIntProperty("QueryTimeout", 0));
    }
    catch (Exception e)
    {
      // Any failure to open the socket, whatever its type, goes through translateException.
      throw exceptions.translateException(e);
    }
    // Built only after the socket is open, because it wraps the socket's streams; every later read
    // and write goes through it.
    wireProtocol = new WireProtocol(socket.getInputStream(), socket.getOutputStream(), exceptions);
    String user = getUserName();
    // An empty user name falls back to the operating system account. It is written back into the
    // User property and also serves as the default DatabaseName.
    if (user.isEmpty())
    {
      user = System.getProperty("user.name");
      properties.setProperty("User", user);
    }
    WireMessage startup = wireProtocol.beginMessage((char) 0);
    // 196608 is 3 << 16: protocol major version 3, minor version 0.
    startup.writeInt32(196608);
    startup.writeString("user").writeString(user);
    startup.writeString("database").writeString(properties.getProperty("DatabaseName", user));
    // Asks the server to send text values in UTF-8 and dates in ISO form, which is how readResults
    // reads them, as text.
    startup.writeString("client_encoding").writeString("UTF8");
    startup.writeString("DateStyle").writeString("ISO");
    String app = properties.getProperty("ApplicationName");
    if (app != null && !app.isEmpty())
    {
      startup.writeString("application_name").writeString(app);
    }
    // The extra zero byte ends the list of name/value pairs.
    startup.writeByte((byte) 0);
    wireProtocol.flush();
    authenticate(user, properties.getProperty("Password", ""));
    // Reads the ParameterStatus and BackendKeyData messages that follow a successful login, up to
    // the first ReadyForQuery.
    readUntilReady(null);
    String v = serverParameters.getOrDefault("server_version", "0");
    serverVersion = v;
    int i = 0;
    while (i < v.length() && Character.isDigit(v.charAt(i))) i++;
    serverMajorVersion = i == 0 ? 0 : Integer.parseInt(v.substring(0, i));
    notPostgreSQL = !isPostgreSQLItself();
  }

  private void authenticate(String user, String password) throws SQLException
  {
    // Stays null until code 10 starts a SCRAM exchange; codes 11 and 12 rely on that order.
    ScramState scram = null;
    while (true)
    {
      byte t = wireProtocol.readMessageType();
      if (t == 'E')
      {
        // readError already throws and closes the socket for a FATAL error; any other error is
        // thrown here.
        throw readError();
      }
      if (t != 'R')
      {
        throw protocolError(t);
      }
      // The authentication code picks the step. The loop answers each request and waits for the
      // next one, until code 0 reports success.
      int code = wireProtocol.readInt32();
      switch (code)
      {
        case 0:
          return;
        // Code 3 asks for the password in clear text.
        case 3:
          wireProtocol.beginMessage('p').writeString(password);
          wireProtocol.flush();
          break;
        // Code 5 asks for MD5: the answer is "md5" + md5hex(md5hex(password + user) + salt). The
        // 32 inner hex characters and the 4 salt bytes make a 36-byte array.
        case 5:
        {
          byte[] salt = wireProtocol.readBytes(4);
          String inner = md5Hex((password + user).getBytes(StandardCharsets.UTF_8));
          byte[] innerBytes = inner.getBytes(StandardCharsets.US_ASCII);
          byte[] outer = new byte[innerBytes.length + 4];
          System.arraycopy(innerBytes, 0, outer, 0, innerBytes.length);
          System.arraycopy(salt, 0, outer, innerBytes.length, 4);
          wireProtocol.beginMessage('p').writeString("md5" + md5Hex(outer));
          wireProtocol.flush();
          break;
        }
        case 10:
        {
          boolean found = false;
          String mech;
          // The mechanism list ends with an empty string. The whole list is read even after a
          // match, so the message is fully consumed.
          while (!(mech = wireProtocol.readString()).isEmpty())
          {
            if (mech.equals("SCRAM-SHA-256")) found = true;
          }
          if (!found)
          {
            throw exceptions.newExceptionFromMessage("The server offers no SASL mechanism the driver supports.", "28000", 0, null);
          }
          scram = new ScramState(password);
          byte[] first = scram.clientFirst().getBytes(StandardCharsets.UTF_8);
          wireProtocol.beginMessage('p').writeString("SCRAM-SHA-256").writeInt32(first.length).writeBytes(first);
          wireProtocol.flush();
          break;
        }
        case 11:
        {
          // Code 11 carries the server-first message, which takes up the rest of the message.
          String serverFirst = wireProtocol.readText(wireProtocol.getRemaining());
          byte[] fin = scram.clientFinal(serverFirst).getBytes(StandardCharsets.UTF_8);
          wireProtocol.beginMessage('p').writeBytes(fin);
          wireProtocol.flush();
          break;
        }
        case 12:
        {
          String serverFinal = wireProtocol.readText(wireProtocol.getRemaining());
          // Code 12 carries the server's signature. After it matches, the loop goes on and waits
          // for code 0.
          if (!scram.verifyServerFinal(serverFinal))
          {
            throw exceptions.newExceptionFromMessage("The server's SCRAM signature does not match.", "28000", 0, null);
          }
          break;
        }
        // Any other authentication code ends the login with SQLSTATE 28000.
        default:
          throw exceptions.newExceptionFromMessage("Authentication method " + code + " is not supported.", "28000", 0, null);
      }
    }
  }

  private static String md5Hex(byte[] data) throws SQLException
  {
    try
    {
      byte[] d = MessageDigest.getInstance("MD5").digest(data);
      StringBuilder sb = new StringBuilder();
      // Masking with 0xFF gives 0 to 255, so each byte prints as exactly two hex digits: 32
      // characters for the 16-byte digest.
      for (byte b : d) sb.append(String.format("%02x", b & 0xFF));
      return sb.toString();
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new SQLException(e.getMessage(), "HY000", e);
    }
  }

  /** The client side of a SCRAM-SHA-256 exchange (RFC 5802, RFC 7677). */
  private static final class ScramState
  {
    private final String password;
    private final String clientNonce;
    private String clientFirstBare;
    private byte[] serverSignature;

    ScramState(String password)
    {
      this.password = password;
      // 18 random bytes encode to 24 Base64 characters, with no padding.
      byte[] r = new byte[18];
      new SecureRandom().nextBytes(r);
      clientNonce = Base64.getEncoder().encodeToString(r);
    }

    String clientFirst()
    {
      // The user name is left empty because the user already went in the startup message. The bare
      // part is kept because clientFinal builds the auth message from it.
      clientFirstBare = "n=,r=" + clientNonce;
      return "n,," + clientFirstBare;
    }

    String clientFinal(String serverFirst) throws SQLException
    {
      String nonce = null;
      byte[] salt = null;
      int iterations = 0;
      // Reads the r, s and i attributes and ignores any others. If an attribute repeats, its last
      // value counts.
      for (String part : serverFirst.split(","))
      {
        if (part.startsWith("r=")) nonce = part.substring(2);
        else if (part.startsWith("s=")) salt = Base64.getDecoder().decode(part.substring(2));
        else if (part.startsWith("i=")) iterations = Integer.parseInt(part.substring(2));
      }
      // The server nonce must start with the client's own nonce, and a salt and a positive
      // iteration count must both be present.
      if (nonce == null || salt == null || iterations <= 0 || !nonce.startsWith(clientNonce))
      {
        throw new SQLException("Invalid SCRAM server message.", "28000");
      }
      try
      {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // SaltedPassword is PBKDF2 with HMAC-SHA-256 over the password, giving a 256-bit key.
        byte[] salted = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
        byte[] clientKey = hmac(salted, "Client Key");
        byte[] storedKey = MessageDigest.getInstance("SHA-256").digest(clientKey);
        String withoutProof = "c=biws,r=" + nonce;
        String authMessage = clientFirstBare + "," + serverFirst + "," + withoutProof;
        byte[] clientSignature = hmac(storedKey, authMessage);
        byte[] proof = new byte[clientKey.length];
        // The proof is ClientKey XOR ClientSignature, byte by byte over 32 bytes.
        for (int i = 0; i < proof.length; i++) proof[i] = (byte) (clientKey[i] ^ clientSignature[i]);
        // The expected server signature is stored here, so verifyServerFinal only works after
        // clientFinal has run.
        serverSignature = hmac(hmac(salted, "Server Key"), authMessage);
        return withoutProof + ",p=" + Base64.getEncoder().encodeToString(proof);
      }
      catch (java.security.GeneralSecurityException e)
      {
        throw new SQLException(e.getMessage(), "28000", e);
      }
    }

    boolean verifyServerFinal(String serverFinal)
    {
      for (String part : serverFinal.split(","))
      {
        if (part.startsWith("v="))
        {
          // Compares the server's v= value with the stored signature over the full length; a
          // message with no v= attribute gives false.
          return MessageDigest.isEqual(Base64.getDecoder().decode(part.substring(2)), serverSignature);
        }
      }
      return false;
    }

    private static byte[] hmac(byte[] key, String text) throws java.security.GeneralSecurityException
    {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  SQLException protocolError(byte type)
  {
    // 08P01 is the SQLSTATE class for a protocol violation.
    return exceptions.newExceptionFromMessage("Unexpected protocol message '" + (char) type + "'.", "08P01", 0, null);
  }

  /** Reads an ErrorResponse or NoticeResponse body into SQLSTATE, message and detail. */
  private String[] readFields() throws SQLException
  {
    // These defaults stand when the server leaves out a field: SQLSTATE HY000, an empty message
    // and no detail.
    String state = "HY000";
    String message = "";
    String detail = null;
    String severity = "";
    byte code;
    while ((code = wireProtocol.readByte()) != 0)
    {
      String value = wireProtocol.readString();
      switch (code)
      {
        case 'C': state = value; break;
        case 'M': message = value; break;
        case 'D': detail = value; break;
        // The 'V' severity always replaces the value; the 'S' value is taken only while no
        // severity has been seen. So 'V' wins whichever comes first.
        case 'S': if (severity.isEmpty()) severity = value; break;
        case 'V': severity = value; break;
        default: break;
      }
    }
    // The detail is appended in parentheses, e.g. "duplicate key (Key (id)=(1) already exists.)".
    if (detail != null) message = message + " (" + detail + ")";
    return new String[] {state, message, severity};
  }

  /**
   * Turns the ErrorResponse being read into an SQLException carrying the server's SQLSTATE. After
   * a FATAL or PANIC error the server closes the session, so the connection is closed too.
   */
  public SQLException readError() throws SQLException
  {
    String[] f = readFields();
    SQLException e = exceptions.newExceptionFromMessage(f[1], f[0], 0, isPostgresServer() ? "PostgreSQL" : "Server");
    // After a FATAL or PANIC error the connection is marked closed and the exception is thrown
    // instead of returned, so callers stop reading from the dead socket.
    if ("FATAL".equals(f[2]) || "PANIC".equals(f[2]))
    {
      closed = true;
      try
      {
        socket.close();
      }
      catch (IOException ignore)
      {
        // the server has closed it already
      }
      throw e;
    }
    return e;
  }

  public SQLWarning readNotice() throws SQLException
  {
    String[] f = readFields();
    return new SQLWarning(f[1], f[0]);
  }

  /**
   * Handles the messages any response may carry (parameter status, notices, notifications).
   * Returns false for any other message, which the caller then reads.
   */
  boolean handleAsync(byte type, SQLWarningSink sink) throws SQLException
  {
    switch (type)
    {
      case 'S':
        // The name is read before the value, in argument order, and a newer value replaces the old
        // one.
        serverParameters.put(wireProtocol.readString(), wireProtocol.readString());
        return true;
      case 'N':
        SQLWarning w = readNotice();
        // With no sink, the notice becomes a warning on the connection itself.
        if (sink != null) sink.warn(w);
        else addWarning(w);
        return true;
      case 'A':
      case 'K':
        // 'K' (BackendKeyData) stores the pid and key that sendCancel needs.
        if (type == 'K')
        {
          backendPid = wireProtocol.readInt32();
          backendKey = wireProtocol.readInt32();
        }
        return true;
      default:
        return false;
    }
  }

  /** Receives the warnings of a statement. */
  interface SQLWarningSink
  {
    void warn(SQLWarning w);
  }

  /** Reads to ReadyForQuery, throwing the first error the server sent. */
  void readUntilReady(SQLWarningSink sink) throws SQLException
  {
    // Only the first error is kept. Reading goes on to ReadyForQuery so the stream stays in step
    // for the next command.
    SQLException error = null;
    while (true)
    {
      byte t = wireProtocol.readMessageType();
      if (handleAsync(t, sink)) continue;
      if (t == 'E')
      {
        SQLException e = readError();
        if (error == null) error = e;
      }
      else if (t == 'Z')
      {
        transactionStatus = (char) wireProtocol.readByte();
        break;
      }
      else if (t == 'G')
      {
        // A CopyInResponse gets a CopyFail answer. The server then ends the COPY and sends an
        // error and ReadyForQuery, which this loop goes on to read.
        wireProtocol.skipMessage();
        wireProtocol.beginMessage('f').writeString("COPY FROM STDIN is not supported by this statement.");
        wireProtocol.flush();
      }
    }
    if (error != null) throw error;
  }

  /**
   * Reads the results of a query up to ReadyForQuery, adding each to the statement: a result set
   * for rows, an update count otherwise. columns are the described columns of a prepared
   * statement, or null for a simple query, whose rows are described in the response.
   */
  void readResults(PostcoreStatement st, BaseColumn[] columns) throws SQLException
  {
    SQLException error = null;
    List<String[]> rows = null;
    // cols starts as the prepared statement's columns, so a result with no RowDescription still
    // has its columns.
    BaseColumn[] cols = columns;
    while (true)
    {
      byte t = wireProtocol.readMessageType();
      if (handleAsync(t, st::addWarning)) continue;
      switch (t)
      {
        case 'T':
          // A RowDescription starts a new result with a fresh list of rows.
          cols = readRowDescription();
          rows = new ArrayList<>();
          break;
        case 'D':
        {
          int n = wireProtocol.readInt16();
          String[] row = new String[n];
          for (int i = 0; i < n; i++)
          {
            int len = wireProtocol.readInt32();
            // A length of -1 marks SQL NULL; every other value is read as text.
            row[i] = len < 0 ? null : wireProtocol.readText(len);
          }
          if (rows == null) rows = new ArrayList<>();
          rows.add(row);
          break;
        }
        case 'C':
        case 's':
        {
          // 'C' ends a command and carries its tag. 's' (PortalSuspended) has no tag, so "" is
          // used.
          String tag = t == 'C' ? wireProtocol.readString() : "";
          if (rows != null || cols != null)
          {
            // A result with columns or rows becomes a result set, even an empty one; otherwise the
            // tag gives an update count.
            st.addRows(cols, rows == null ? new ArrayList<>() : rows, tag);
          }
          else
          {
            st.addResult(updateCount(tag));
          }
          rows = null;
          // For a simple query each result brings its own description, so the columns are reset;
          // for a prepared statement they are kept.
          if (columns == null) cols = null;
          break;
        }
        case 'I':
          break;
        case 'H':
        {
          wireProtocol.skipMessage();
          rows = new ArrayList<>();
          // COPY TO STDOUT output becomes one text column named copy, with one row for each
          // CopyData message.
          cols = new BaseColumn[] {column("copy", 25, -1)};
          break;
        }
        case 'd':
          rows.add(new String[] {wireProtocol.readText(wireProtocol.getRemaining())});
          break;
        case 'c':
          break;
        case 'G':
          wireProtocol.skipMessage();
          wireProtocol.beginMessage('f').writeString("COPY FROM STDIN is not supported by this statement.");
          wireProtocol.flush();
          break;
        // ParseComplete, BindComplete, CloseComplete, NoData and ParameterDescription need no
        // action here.
        case '1': case '2': case '3': case 'n': case 't':
          break;
        case 'E':
        {
          SQLException e = readError();
          if (error == null) error = e;
          break;
        }
        case 'Z':
          transactionStatus = (char) wireProtocol.readByte();
          // An error is thrown only once ReadyForQuery arrives, so every earlier result is added
          // and the stream ends at a message boundary.
          if (error != null) throw error;
          return;
        default:
          // Any message type not listed above stops reading with a protocol error.
          throw protocolError(t);
      }
    }
  }

  private static int updateCount(String tag)
  {
    int sp = tag.lastIndexOf(' ');
    if (sp < 0) return 0;
    // The verb is the word before the first space and the count is the word after the last space:
    // "INSERT 0 5" gives 5, "UPDATE 3" gives 3. "CREATE TABLE" gives 0, and "BEGIN", which has no
    // space, also gives 0.
    String word = tag.substring(0, tag.indexOf(' '));
    switch (word)
    {
      case "INSERT": case "UPDATE": case "DELETE": case "MERGE": case "COPY": case "MOVE": case "FETCH": case "SELECT":
        try
        {
          return Integer.parseInt(tag.substring(sp + 1));
        }
        catch (NumberFormatException e)
        {
          return 0;
        }
      default:
        return 0;
    }
  }

  BaseColumn[] readRowDescription() throws SQLException
  {
    int n = wireProtocol.readInt16();
    BaseColumn[] cols = new BaseColumn[n];
    for (int i = 0; i < n; i++)
    {
      String name = wireProtocol.readString();
      int tableOid = wireProtocol.readInt32();
      int columnNumber = wireProtocol.readInt16();
      int typeOid = wireProtocol.readInt32();
      int typeSize = wireProtocol.readInt16();
      int typeModifier = wireProtocol.readInt32();
      // The format code is read and dropped; values are always read as text.
      wireProtocol.readInt16();
      BaseColumn c = column(name, typeOid, typeModifier);
      c.tableOid = tableOid;
      c.columnNumber = columnNumber;
      c.typeSize = typeSize;
      cols[i] = c;
    }
    return cols;
  }

  /** A result column of the given server type. */
  public static BaseColumn column(String name, int typeOid, int typeModifier)
  {
    int jdbc;
    String type;
    // Maps a type OID to a JDBC type and a name. The listed array OIDs all become ARRAY with the
    // name "_array", and any other OID becomes OTHER with the name "unknown".
    switch (typeOid)
    {
      case 16: jdbc = Types.BIT; type = "bool"; break;
      case 17: jdbc = Types.BINARY; type = "bytea"; break;
      case 18: jdbc = Types.CHAR; type = "char"; break;
      case 19: jdbc = Types.VARCHAR; type = "name"; break;
      case 20: jdbc = Types.BIGINT; type = "int8"; break;
      case 21: jdbc = Types.SMALLINT; type = "int2"; break;
      case 23: jdbc = Types.INTEGER; type = "int4"; break;
      case 25: jdbc = Types.VARCHAR; type = "text"; break;
      case 26: jdbc = Types.BIGINT; type = "oid"; break;
      case 114: jdbc = Types.OTHER; type = "json"; break;
      case 142: jdbc = Types.SQLXML; type = "xml"; break;
      case 700: jdbc = Types.REAL; type = "float4"; break;
      case 701: jdbc = Types.DOUBLE; type = "float8"; break;
      case 790: jdbc = Types.DOUBLE; type = "money"; break;
      case 1042: jdbc = Types.CHAR; type = "bpchar"; break;
      case 1043: jdbc = Types.VARCHAR; type = "varchar"; break;
      case 1082: jdbc = Types.DATE; type = "date"; break;
      case 1083: jdbc = Types.TIME; type = "time"; break;
      case 1114: jdbc = Types.TIMESTAMP; type = "timestamp"; break;
      case 1184: jdbc = Types.TIMESTAMP; type = "timestamptz"; break;
      case 1266: jdbc = Types.TIME; type = "timetz"; break;
      case 1700: jdbc = Types.NUMERIC; type = "numeric"; break;
      case 2950: jdbc = Types.OTHER; type = "uuid"; break;
      case 3802: jdbc = Types.OTHER; type = "jsonb"; break;
      case 1000: case 1005: case 1007: case 1016: case 1009: case 1015: case 1021: case 1022: case 1231:
        jdbc = Types.ARRAY; type = "_array"; break;
      default: jdbc = Types.OTHER; type = "unknown"; break;
    }
    BaseColumn c = new BaseColumn(name, jdbc, type);
    c.typeOid = typeOid;
    c.typeModifier = typeModifier;
    return c;
  }

  /** The JDBC type of a server type name, for catalog answers. */
  public static int jdbcType(String typname)
  {
    switch (typname)
    {
      case "bool": return Types.BIT;
      case "bytea": return Types.BINARY;
      case "char": case "bpchar": return Types.CHAR;
      case "name": case "text": case "varchar": return Types.VARCHAR;
      case "int8": case "oid": case "bigserial": return Types.BIGINT;
      case "int2": return Types.SMALLINT;
      case "int4": case "serial": return Types.INTEGER;
      case "float4": return Types.REAL;
      case "float8": case "money": return Types.DOUBLE;
      case "numeric": return Types.NUMERIC;
      case "date": return Types.DATE;
      case "time": case "timetz": return Types.TIME;
      case "timestamp": case "timestamptz": return Types.TIMESTAMP;
      case "xml": return Types.SQLXML;
      // Any other name starting with an underscore is an array, e.g. "_int4" gives ARRAY; the rest
      // give OTHER.
      default: return typname.startsWith("_") ? Types.ARRAY : Types.OTHER;
    }
  }

  /** Sends a simple query and reads its answer, throwing any error. */
  @Override
  protected synchronized void executeControl(String sql) throws SQLException
  {
    checkOpen();
    wireProtocol.beginMessage('Q').writeString(sql);
    wireProtocol.flush();
    readUntilReady(null);
  }

  @Override
  public void beginTransactionIfNeeded() throws SQLException
  {
    // Opens a block only when autocommit is off and no block is open; a read-only connection sends
    // "BEGIN READ ONLY".
    if (!autoCommit && transactionStatus == 'I')
    {
      executeControl("BEGIN" + (readOnly ? " READ ONLY" : ""));
    }
  }

  @Override
  protected void commitWork() throws SQLException
  {
    // Sends COMMIT only when a block is open or has failed; when idle there is nothing to end.
    if (transactionStatus != 'I') executeControl("COMMIT");
  }

  @Override
  protected void rollbackWork() throws SQLException
  {
    if (transactionStatus != 'I') executeControl("ROLLBACK");
  }

  /** Asks the server, on a second connection, to cancel what this one is running. */
  void sendCancel() throws SQLException
  {
    // A cancel uses a new connection to the same host and port, not the busy socket.
    try (Socket s = new Socket(host, port))
    {
      OutputStream out = s.getOutputStream();
      byte[] msg = new byte[16];
      // The 16-byte cancel request is the length 16, the protocol's cancel code, then the pid and
      // key. Each is written as a big-endian 32-bit integer, high byte first.
      int[] words = {16, 80877102, backendPid, backendKey};
      for (int i = 0; i < 4; i++)
      {
        msg[i * 4] = (byte) (words[i] >>> 24);
        msg[i * 4 + 1] = (byte) (words[i] >>> 16);
        msg[i * 4 + 2] = (byte) (words[i] >>> 8);
        msg[i * 4 + 3] = (byte) words[i];
      }
      out.write(msg);
      out.flush();
      // Waits for the server to answer or close the cancel connection before returning.
      s.getInputStream().read();
    }
    catch (IOException e)
    {
      throw exceptions.translateException(e);
    }
  }

  @Override
  protected void closeServer() throws SQLException
  {
    try
    {
      // Terminate is sent only while the socket is open. Its failure is ignored, and the finally
      // block closes the socket either way.
      if (socket.isOpen())
      {
        wireProtocol.beginMessage('X');
        wireProtocol.flush();
      }
    }
    catch (SQLException e)
    {
      // the connection is going away in any case
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
        // already closed
      }
    }
  }

  /** Builds a result set from catalog rows computed by the driver. */
  public BaseResultSet rows(String[] names, int[] types, List<String[]> rows)
  {
    BaseColumn[] cols = new BaseColumn[names.length];
    for (int i = 0; i < names.length; i++)
    {
      // The type name follows from the JDBC type: INTEGER gives int4, SMALLINT gives int2, BIT
      // gives bool and anything else gives text.
      cols[i] = new BaseColumn(names[i], types[i], types[i] == Types.INTEGER ? "int4"
          : types[i] == Types.SMALLINT ? "int2" : types[i] == Types.BIT ? "bool" : "text");
    }
    return new BaseResultSet(null, cols, rows, exceptions);
  }
}
