// Stand-in for an Informix database server: speaks the part of the SQLI protocol that the driver in com.welrovo.jdbc.informix sends (login, prepare/describe, bind, execute, cursors, TEXT/BYTE and smart LOB data, transactions, XA) and runs the SQL on an embedded H2 database per database name.
package standin.informix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small SQLI server for tests. start(0) listens on a free port of the loopback address;
 * close() stops it. Each database name gets its own in-memory H2 database (identifiers in lower
 * case), with the catalog view systables and the function DBINFO the driver queries. The Informix
 * types of CREATE TABLE are mapped to H2 types; SELECT FIRST n and SET ISOLATION are understood.
 */
public class InformixStandIn implements AutoCloseable
{
  static final int SQ_COMMAND = 1, SQ_PREPARE = 2, SQ_ID = 4, SQ_BIND = 5, SQ_OPEN = 6, SQ_EXECUTE = 7,
    SQ_DESCRIBE = 8, SQ_NFETCH = 9, SQ_CLOSE = 10, SQ_RELEASE = 11, SQ_EOT = 12, SQ_ERR = 13, SQ_TUPLE = 14,
    SQ_DONE = 15, SQ_COMMIT = 19, SQ_ROLLBACK = 20, SQ_BEGIN = 35, SQ_FETCHBLOB = 38, SQ_BLOB = 39,
    SQ_BBIND = 41, SQ_EXIT = 56, SQ_LODATA = 97, SQ_GETROUTINE = 101, SQ_EXFPROUTINE = 102, SQ_RETTYPE = 104,
    SQ_LOGIN = 110, SQ_LOGINOK = 111, SQ_XASTATE = 73;

  /** The H2 length that TEXT and BYTE columns are made with, by which they are told apart. */
  static final int TEXT_LENGTH = 1000000;

  private static final AtomicInteger instances = new AtomicInteger ();
  private final String dbPrefix = "ifx" + instances.incrementAndGet () + "_";
  private final ServerSocket server;
  private final Thread acceptor;
  private final List<Socket> sockets = new ArrayList<> ();
  /** TEXT/BYTE values and smart LOBs handed out, by id. */
  private final Map<Integer, byte[]> blobs = new ConcurrentHashMap<> ();
  private final Map<Integer, byte[]> lobs = new ConcurrentHashMap<> ();
  private final AtomicInteger nextId = new AtomicInteger (1);
  /** The password every login must give; null accepts any. */
  private volatile String password;

  private InformixStandIn (int port) throws IOException
  {
    server = new ServerSocket (port, 50, InetAddress.getLoopbackAddress ());
    acceptor = new Thread (this::acceptLoop, "informix-standin");
    acceptor.setDaemon (true);
    acceptor.start ();
  }

  public static InformixStandIn start (int port) throws IOException
  {
    return new InformixStandIn (port);
  }

  public int getPort ()
  {
    return server.getLocalPort ();
  }

  public void setPassword (String password)
  {
    this.password = password;
  }

  @Override
  public void close () throws IOException
  {
    server.close ();
    synchronized (sockets)
    {
      for (Socket s : sockets)
        s.close ();
    }
  }

  private void acceptLoop ()
  {
    while (!server.isClosed ())
    {
      try
      {
        Socket s = server.accept ();
        synchronized (sockets)
        {
          sockets.add (s);
        }
        Thread t = new Thread (() -> new Session (s).run (), "informix-standin-session");
        t.setDaemon (true);
        t.start ();
      }
      catch (IOException e)
      {
        return;
      }
    }
  }

  /** DBINFO('version', part) of the server; the H2 function behind DBINFO. */
  public static String dbinfo (String what, String part)
  {
    if (!"version".equalsIgnoreCase (what))
      return "0";
    switch (part.toLowerCase ())
    {
      case "major": return "14";
      case "minor": return "10";
      case "os": return "F";
      case "level": return "C3";
      default: return "14.10.FC3";
    }
  }

  /** A statement the client prepared. */
  static final class Stmt
  {
    String sql;
    int type;
    PreparedStatement ps;
    ResultSet rs;
    int[] colTypes = new int[0];
    List<Object[]> params = new ArrayList<> ();
  }

  /** One client connection. */
  final class Session
  {
    private final Socket socket;
    private DataInputStream in;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream ();
    private final DataOutputStream out = new DataOutputStream (buf);
    private Connection db;
    private final Map<Integer, Stmt> statements = new HashMap<> ();
    private Stmt current;
    private SQLException error;
    private boolean extraLobReply;
    private final Map<Integer, Long> lobPositions = new HashMap<> ();
    private final List<Integer> pendingLongParams = new ArrayList<> ();
    private boolean inTransaction;

    Session (Socket socket)
    {
      this.socket = socket;
    }

    void run ()
    {
      try
      {
        in = new DataInputStream (new java.io.BufferedInputStream (socket.getInputStream ()));
        while (true)
        {
          error = null;
          extraLobReply = false;
          boolean exit = false;
          int code;
          while ((code = in.readShort ()) != SQ_EOT)
          {
            if (code == SQ_EXIT)
              exit = true;
            else
              message (code);
          }
          if (error != null)
          {
            out.writeShort (SQ_ERR);
            out.writeShort (informixCode (error));
            out.writeShort (0);
            out.writeInt (0);
            writeString (error.getMessage ());
            writeString (error.getSQLState () == null ? "" : error.getSQLState ());
          }
          out.writeShort (SQ_EOT);
          if (extraLobReply)
          {
            out.writeShort (6);
            out.writeShort (SQ_EOT);
          }
          buf.writeTo (socket.getOutputStream ());
          socket.getOutputStream ().flush ();
          buf.reset ();
          if (exit)
            break;
        }
      }
      catch (IOException e)
      {
        // the client went away
      }
      finally
      {
        try
        {
          if (db != null)
            db.close ();
          socket.close ();
        }
        catch (Exception e)
        {
          // closing anyway
        }
      }
    }

    // ----------------------------------------------------------------- reading

    private String readString () throws IOException
    {
      int len = in.readUnsignedShort ();
      byte[] b = new byte[len];
      in.readFully (b);
      if (len % 2 == 1)
        in.readByte ();
      return new String (b, StandardCharsets.ISO_8859_1);
    }

    private String readRawString () throws IOException
    {
      byte[] b = new byte[in.readUnsignedShort ()];
      in.readFully (b);
      return new String (b, StandardCharsets.ISO_8859_1);
    }

    private byte[] readBytes (int n) throws IOException
    {
      byte[] b = new byte[n];
      in.readFully (b);
      return b;
    }

    private void writeString (String s) throws IOException
    {
      byte[] b = s.getBytes (StandardCharsets.ISO_8859_1);
      out.writeShort (b.length);
      out.write (b);
      if (b.length % 2 == 1)
        out.writeByte (0);
    }

    // ----------------------------------------------------------------- messages

    private void message (int code) throws IOException
    {
      switch (code)
      {
        case SQ_LOGIN: login (); return;
        case SQ_COMMAND:
        {
          String sql = readString ();
          run (() -> done (execute (sql), true));
          return;
        }
        case SQ_PREPARE:
        {
          in.readShort ();
          int id = in.readInt ();
          String sql = readString ();
          run (() -> prepare (id, sql));
          return;
        }
        case SQ_ID:
          current = statements.get (in.readInt ());
          return;
        case SQ_BIND: bind (); return;
        case SQ_BBIND: longData (); return;
        case SQ_OPEN: run (this::open); return;
        case SQ_EXECUTE: run (this::executePrepared); return;
        case SQ_NFETCH:
        {
          int n = in.readInt ();
          run (() -> fetch (n));
          return;
        }
        case SQ_CLOSE: run (this::closeCursor); return;
        case SQ_RELEASE: run (this::release); return;
        case SQ_BEGIN: run (() -> { db.setAutoCommit (false); inTransaction = true; }); return;
        case SQ_COMMIT: run (() -> { db.commit (); db.setAutoCommit (true); inTransaction = false; }); return;
        case SQ_ROLLBACK: run (() -> { db.rollback (); db.setAutoCommit (true); inTransaction = false; }); return;
        case SQ_FETCHBLOB: fetchBlob (); return;
        case SQ_LODATA: lob (); return;
        case SQ_GETROUTINE:
          readString ();
          in.readShort ();
          fail (new SQLException ("Routine not found.", "42000", -674));
          return;
        case SQ_EXFPROUTINE:
          in.readInt ();
          in.readShort ();
          in.readShort ();
          fail (new SQLException ("Routine not found.", "42000", -674));
          return;
        case SQ_RETTYPE:
          return;
        case 65: case 67: case 68: case 69: case 70: case 71: case 72:
          xa (code);
          return;
        default:
          throw new IOException ("Unknown SQLI message " + code);
      }
    }

    private void fail (SQLException e)
    {
      if (error == null)
        error = e;
    }

    interface Action
    {
      void run () throws SQLException, IOException;
    }

    /** Runs an action unless an earlier message of the request failed. */
    private void run (Action a) throws IOException
    {
      if (error != null)
        return;
      try
      {
        a.run ();
      }
      catch (SQLException e)
      {
        fail (e);
      }
    }

    private int informixCode (SQLException e)
    {
      if (e.getErrorCode () < 0 && e.getErrorCode () > -32768)
        return e.getErrorCode ();
      switch (e.getErrorCode ())
      {
        case 42102: case 42104: return -206;   // table not found
        case 42122: return -217;               // column not found
        case 42101: return -310;               // table exists
        case 23505: return -268;               // unique constraint
        case 23502: return -391;               // null into not null
        case 42000: case 42001: return -201;   // syntax error
        default: return -1;
      }
    }

    private void login () throws IOException
    {
      in.readShort ();
      String user = readString ();
      String pwd = readString ();
      String server = readString ();
      String database = readString ();
      readString ();
      readString ();
      in.readShort ();
      if (password != null && !password.equals (pwd))
      {
        fail (new SQLException ("Incorrect password or user " + user + " is not known on the database server.", "28000", -951));
        return;
      }
      run (() -> {
        open (database.isEmpty () ? "sysmaster" : database);
        out.writeShort (SQ_LOGINOK);
        writeString ("Informix Dynamic Server");
        writeString ("14.10.FC3");
        writeString (server);
        writeString (database);
        out.writeShort (0);
        out.writeShort (1);
      });
    }

    private void open (String database) throws SQLException
    {
      if (db != null)
        db.close ();
      db = DriverManager.getConnection ("jdbc:h2:mem:" + dbPrefix + database + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE", "sa", "");
      try (Statement s = db.createStatement ())
      {
        s.execute ("create alias if not exists dbinfo for 'standin.informix.InformixStandIn.dbinfo'");
        s.execute ("create schema if not exists informix");
        String catalog = "select ' GL_COLLATE' as tabname, 'informix' as owner, 90 as tabid, 'L' as tabtype, 'en_US.819' as site "
          + "union all select table_name, table_schema, 100, case when table_type = 'VIEW' then 'V' else 'T' end, '' "
          + "from information_schema.tables where table_schema = 'public' and table_name <> 'systables'";
        s.execute ("create or replace view informix.systables as " + catalog);
        s.execute ("create or replace view public.systables as " + catalog);
      }
    }

    // ----------------------------------------------------------------- SQL

    /** The H2 form of the Informix text: types of CREATE TABLE, SELECT FIRST n, SET ISOLATION. */
    String translate (String sql)
    {
      String s = sql.trim ();
      Matcher first = Pattern.compile ("(?is)^select\\s+first\\s+(\\d+)\\s+(.*)$").matcher (s);
      if (first.matches ())
        s = "select " + first.group (2) + " limit " + first.group (1);
      if (s.toLowerCase ().startsWith ("create"))
      {
        s = s.replaceAll ("(?i)\\bdatetime\\s+year\\s+to\\s+(second|fraction(\\(\\d\\))?)", "timestamp")
          .replaceAll ("(?i)\\bdatetime\\s+hour\\s+to\\s+second", "time")
          .replaceAll ("(?i)\\bserial8\\b", "bigint generated by default as identity")
          .replaceAll ("(?i)\\bserial\\b", "integer generated by default as identity")
          .replaceAll ("(?i)\\bint8\\b", "bigint")
          .replaceAll ("(?i)\\bsmallfloat\\b", "real")
          .replaceAll ("(?i)\\bmoney\\b", "decimal(16,2)")
          .replaceAll ("(?i)\\blvarchar\\b", "varchar(32739)")
          .replaceAll ("(?i)\\btext\\b", "varchar(" + TEXT_LENGTH + ")")
          .replaceAll ("(?i)\\bbyte\\b", "varbinary(" + TEXT_LENGTH + ")");
      }
      return s;
    }

    /** Runs a text at once; the statements the server handles itself answer 0. */
    private int execute (String sql) throws SQLException
    {
      String lower = sql.trim ().toLowerCase ();
      if (lower.startsWith ("set isolation"))
        return 0;
      if (lower.startsWith ("database "))
      {
        open (sql.trim ().substring (9).trim ());
        return 0;
      }
      try (Statement s = db.createStatement ())
      {
        return s.execute (translate (sql)) ? 0 : s.getUpdateCount ();
      }
    }

    private void done (int rows, boolean end) throws IOException
    {
      out.writeShort (SQ_DONE);
      out.writeInt (rows);
      out.writeShort (end ? 1 : 0);
    }

    private void prepare (int id, String sql) throws SQLException, IOException
    {
      Stmt st = new Stmt ();
      st.sql = sql;
      String verb = sql.trim ().split ("[\\s(]+", 2)[0].toLowerCase ();
      st.type = verb.equals ("select") ? 2 : verb.equals ("insert") ? 6 : verb.equals ("update") ? 4 : verb.equals ("delete") ? 5 : 1;
      String lower = sql.trim ().toLowerCase ();
      if (!lower.startsWith ("set isolation") && !lower.startsWith ("database "))
        st.ps = db.prepareStatement (translate (sql));
      statements.put (id, st);
      current = st;
      out.writeShort (SQ_DESCRIBE);
      out.writeShort (st.type);
      out.writeInt (id);
      if (st.type == 2)
      {
        ResultSetMetaData md = st.ps.getMetaData ();
        st.colTypes = new int[md.getColumnCount ()];
        out.writeShort (md.getColumnCount ());
        for (int i = 1; i <= md.getColumnCount (); i++)
          st.colTypes[i - 1] = describe (md.getColumnLabel (i), md.getColumnType (i), md.getPrecision (i), md.getScale (i),
                                         md.isNullable (i) == ResultSetMetaData.columnNoNulls, i);
      }
      else if ((st.type == 6 || st.type == 4) && st.ps != null)
      {
        ParameterMetaData pm = st.ps.getParameterMetaData ();
        out.writeShort (pm.getParameterCount ());
        for (int i = 1; i <= pm.getParameterCount (); i++)
          describe ("", pm.getParameterType (i), pm.getPrecision (i), pm.getScale (i), false, i);
      }
      else
        out.writeShort (0);
    }

    /** Writes the describe of one column; returns the Informix type code of its values. */
    private int describe (String name, int jdbcType, int precision, int scale, boolean notNull, int ordinal) throws IOException
    {
      int code, ext = 0, length = precision;
      String typeName;
      switch (jdbcType)
      {
        case Types.SMALLINT: case Types.TINYINT: code = 1; typeName = "smallint"; break;
        case Types.INTEGER: code = 2; typeName = "integer"; break;
        case Types.BIGINT: code = 17; typeName = "int8"; break;
        case Types.DOUBLE: case Types.FLOAT: code = 3; typeName = "float"; break;
        case Types.REAL: code = 4; typeName = "smallfloat"; break;
        case Types.DECIMAL: case Types.NUMERIC:
          code = 5; typeName = "decimal"; length = (Math.min (precision, 32) << 8) | Math.max (scale, 0); break;
        case Types.DATE: code = 7; typeName = "date"; break;
        case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
          code = 10; typeName = "datetime year to fraction(5)"; length = (19 << 8) | 15; break;
        case Types.TIME: code = 10; typeName = "datetime hour to second"; length = (6 << 8) | 106; break;
        case Types.CHAR: code = 0; typeName = "char"; break;
        case Types.BOOLEAN: case Types.BIT: code = 41; ext = 5; typeName = "boolean"; break;
        case Types.BLOB: code = 41; ext = 10; typeName = "blob"; break;
        case Types.CLOB: case Types.NCLOB: code = 41; ext = 11; typeName = "clob"; break;
        case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: code = 11; typeName = "byte"; break;
        default:
          if (precision == TEXT_LENGTH) { code = 12; typeName = "text"; }
          else if (precision > 255) { code = 40; ext = 1; typeName = "lvarchar"; }
          else { code = 13; typeName = "varchar"; }
      }
      out.writeShort (0);
      out.writeInt (0);
      out.writeShort (code | (notNull ? 0x100 : 0));
      out.writeInt (ext);
      writeString (name.toLowerCase ());
      writeString (typeName);
      out.writeShort (0);
      out.writeShort (ordinal);
      out.writeInt (Math.min (precision, 32739));
      out.writeInt (code == 13 || code == 0 || code == 40 ? Math.min (length, 32739) : length);
      return code == 41 ? (ext == 5 ? 45 : 44) : code;
    }

    // ----------------------------------------------------------------- parameters

    private void bind () throws IOException
    {
      int n = in.readShort ();
      List<Object[]> params = new ArrayList<> ();
      pendingLongParams.clear ();
      for (int i = 0; i < n; i++)
      {
        int type = in.readShort ();
        if (type == 45 || type == 44)
        {
          readRawString ();
          readRawString ();
        }
        int ind = in.readShort ();
        if (ind == -1)
        {
          in.readShort ();
          params.add (new Object[] {type, null});
          continue;
        }
        in.readShort ();
        params.add (new Object[] {type, readValue (type)});
        if (type == 11 || type == 12)
          pendingLongParams.add (i);
      }
      if (current != null)
        current.params = params;
    }

    private Object readValue (int type) throws IOException
    {
      switch (type)
      {
        case 45:
        {
          in.readInt ();
          boolean v = in.readByte () == 1;
          in.readByte ();
          return v;
        }
        case 0: case 13: case 15: case 16: return readString ();
        case 1: return in.readShort ();
        case 2: return in.readInt ();
        case 4: return in.readFloat ();
        case 3: return in.readDouble ();
        case 5: case 8:
        {
          int n = in.readShort ();
          byte[] b = readBytes (n);
          if (n % 2 == 1)
            in.readByte ();
          return decodeDecimal (b);
        }
        case 7: return java.sql.Date.valueOf (LocalDate.of (1899, 12, 31).plusDays (in.readInt ()));
        case 10:
        {
          int n = in.readShort ();
          byte[] b = readBytes (n);
          if (n % 2 == 1)
            in.readByte ();
          return decodeDatetime (b);
        }
        case 11: case 12:
          readBytes (56);
          return null;
        case 17:
        {
          int sign = in.readShort ();
          long lo = in.readInt () & 0xFFFFFFFFL;
          long hi = in.readInt ();
          return ((hi << 32) + lo) * sign;
        }
        case 44:
        {
          byte[] loc = readBytes (72);
          in.readInt ();
          return new LobRef (ByteBuffer.wrap (loc).getInt ());
        }
        default:
          throw new IOException ("Unknown parameter type " + type);
      }
    }

    /** The TEXT/BYTE data of the parameters (SQ_BBIND), in parameter order. */
    private void longData () throws IOException
    {
      int count = in.readShort ();
      for (int k = 0; k < count; k++)
      {
        ByteArrayOutputStream data = new ByteArrayOutputStream ();
        while (true)
        {
          in.readShort ();
          int len = in.readUnsignedShort ();
          if (len == 0)
            break;
          data.write (readBytes (len));
          if (len % 2 == 1)
            in.readByte ();
        }
        if (current != null && k < pendingLongParams.size ())
        {
          Object[] p = current.params.get (pendingLongParams.get (k));
          p[1] = ((Integer) p[0]) == 12 ? new String (data.toByteArray (), StandardCharsets.ISO_8859_1) : data.toByteArray ();
        }
      }
      in.readShort ();
      in.readShort ();
    }

    private void setParams (Stmt st) throws SQLException
    {
      for (int i = 0; i < st.params.size (); i++)
      {
        Object v = st.params.get (i)[1];
        if (v instanceof LobRef)
        {
          byte[] b = lobs.getOrDefault (((LobRef) v).id, new byte[0]);
          int t = st.ps.getParameterMetaData ().getParameterType (i + 1);
          if (t == Types.CLOB || t == Types.NCLOB)
            st.ps.setString (i + 1, new String (b, StandardCharsets.ISO_8859_1));
          else
            st.ps.setBytes (i + 1, b);
        }
        else
          st.ps.setObject (i + 1, v);
      }
    }

    private Stmt statement () throws SQLException
    {
      if (current == null)
        throw new SQLException ("No such statement.", "HY000", -410);
      return current;
    }

    private void executePrepared () throws SQLException, IOException
    {
      Stmt st = statement ();
      if (st.ps == null)
      {
        done (execute (st.sql), true);
        return;
      }
      setParams (st);
      done (st.ps.execute () ? 0 : st.ps.getUpdateCount (), true);
    }

    private void open () throws SQLException
    {
      Stmt st = statement ();
      setParams (st);
      if (st.rs != null)
        st.rs.close ();
      st.rs = st.ps.executeQuery ();
    }

    private void fetch (int n) throws SQLException, IOException
    {
      Stmt st = statement ();
      int count = 0;
      boolean more = st.rs != null;
      while (more && count < n)
      {
        if (!st.rs.next ())
        {
          more = false;
          break;
        }
        tuple (st);
        count++;
      }
      if (!more && st.rs != null)
      {
        st.rs.close ();
        st.rs = null;
      }
      done (count, !more);
    }

    private void closeCursor () throws SQLException
    {
      Stmt st = statement ();
      if (st.rs != null)
        st.rs.close ();
      st.rs = null;
    }

    private void release () throws SQLException
    {
      Stmt st = statement ();
      statements.values ().remove (st);
      if (st.rs != null)
        st.rs.close ();
      if (st.ps != null)
        st.ps.close ();
      current = null;
    }

    // ----------------------------------------------------------------- rows

    private void tuple (Stmt st) throws SQLException, IOException
    {
      ByteArrayOutputStream rowBuf = new ByteArrayOutputStream ();
      DataOutputStream row = new DataOutputStream (rowBuf);
      for (int i = 0; i < st.colTypes.length; i++)
      {
        Object v = st.rs.getObject (i + 1);
        if (v == null)
        {
          row.writeShort (-1);
          continue;
        }
        row.writeShort (0);
        writeValue (row, st.colTypes[i], v);
      }
      byte[] b = rowBuf.toByteArray ();
      out.writeShort (SQ_TUPLE);
      out.writeInt (b.length);
      out.write (b);
      if (b.length % 2 == 1)
        out.writeByte (0);
    }

    private void writeValue (DataOutputStream row, int code, Object v) throws SQLException, IOException
    {
      switch (code)
      {
        case 1: row.writeShort (((Number) v).shortValue ()); break;
        case 2: row.writeInt (((Number) v).intValue ()); break;
        case 17:
        {
          long l = ((Number) v).longValue ();
          row.writeShort (l < 0 ? -1 : 1);
          l = Math.abs (l);
          row.writeInt ((int) l);
          row.writeInt ((int) (l >>> 32));
          break;
        }
        case 3: row.writeDouble (((Number) v).doubleValue ()); break;
        case 4: row.writeFloat (((Number) v).floatValue ()); break;
        case 5:
        {
          byte[] d = encodeDecimal ((BigDecimal) v);
          row.writeShort (d.length);
          row.write (d);
          if (d.length % 2 == 1)
            row.writeByte (0);
          break;
        }
        case 7:
        {
          LocalDate d = v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate () : (LocalDate) v;
          row.writeInt ((int) ChronoUnit.DAYS.between (LocalDate.of (1899, 12, 31), d));
          break;
        }
        case 10:
        {
          byte[] d;
          if (v instanceof java.sql.Time || v instanceof LocalTime)
          {
            LocalTime t = v instanceof LocalTime ? (LocalTime) v : ((java.sql.Time) v).toLocalTime ();
            d = new byte[] {(byte) 195, (byte) t.getHour (), (byte) t.getMinute (), (byte) t.getSecond ()};
          }
          else
          {
            LocalDateTime t = v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime () : (LocalDateTime) v;
            int n = t.getNano ();
            d = new byte[] {(byte) 199, (byte) (t.getYear () / 100), (byte) (t.getYear () % 100), (byte) t.getMonthValue (),
              (byte) t.getDayOfMonth (), (byte) t.getHour (), (byte) t.getMinute (), (byte) t.getSecond (),
              (byte) (n / 10000000 % 100), (byte) (n / 100000 % 100), (byte) (n / 1000 % 100)};
          }
          row.writeShort (d.length);
          row.write (d);
          if (d.length % 2 == 1)
            row.writeByte (0);
          break;
        }
        case 11:
        case 12:
        {
          byte[] data = v instanceof byte[] ? (byte[]) v : v.toString ().getBytes (StandardCharsets.ISO_8859_1);
          int id = nextId.getAndIncrement ();
          blobs.put (id, data);
          byte[] desc = new byte[56];
          ByteBuffer.wrap (desc).putInt (id).putInt (data.length);
          row.write (desc);
          break;
        }
        case 44:
        {
          byte[] data;
          if (v instanceof Blob)
            data = ((Blob) v).getBytes (1, (int) ((Blob) v).length ());
          else if (v instanceof Clob)
            data = ((Clob) v).getSubString (1, (int) ((Clob) v).length ()).getBytes (StandardCharsets.ISO_8859_1);
          else
            data = v instanceof byte[] ? (byte[]) v : v.toString ().getBytes (StandardCharsets.ISO_8859_1);
          int id = nextId.getAndIncrement ();
          lobs.put (id, data);
          row.write (locator (id, data.length));
          row.writeInt (0);
          break;
        }
        case 45:
          row.writeInt (1);
          row.writeByte (Boolean.TRUE.equals (v) ? 1 : 0);
          row.writeByte (0);
          break;
        default:
        {
          byte[] b = v.toString ().getBytes (StandardCharsets.ISO_8859_1);
          row.writeShort (b.length);
          row.write (b);
          if (b.length % 2 == 1)
            row.writeByte (0);
        }
      }
    }

    private byte[] locator (int id, int size)
    {
      byte[] loc = new byte[72];
      ByteBuffer.wrap (loc).putInt (id).putInt (size);
      return loc;
    }

    // ----------------------------------------------------------------- TEXT/BYTE and LOBs

    private void fetchBlob () throws IOException
    {
      byte[] desc = readBytes (56);
      byte[] data = blobs.getOrDefault (ByteBuffer.wrap (desc).getInt (), new byte[0]);
      for (int off = 0; off < data.length; off += 32000)
      {
        int len = Math.min (32000, data.length - off);
        out.writeShort (SQ_BLOB);
        out.writeShort (len);
        out.write (data, off, len);
        if (len % 2 == 1)
          out.writeByte (0);
      }
      out.writeShort (SQ_BLOB);
      out.writeShort (0);
    }

    private void lob () throws IOException
    {
      int op = in.readShort ();
      out.writeShort (SQ_LODATA);
      out.writeShort (op);
      switch (op)
      {
        case 1:
        {
          int id = nextId.getAndIncrement ();
          lobs.put (id, new byte[0]);
          lobPositions.put (id, 0L);
          out.writeInt (id);
          out.write (locator (id, 0));
          break;
        }
        case 2:
        {
          int id = in.readShort ();
          int total = in.readInt ();
          in.readShort ();
          ByteArrayOutputStream data = new ByteArrayOutputStream ();
          while (data.size () < total)
          {
            int len = in.readUnsignedShort ();
            data.write (readBytes (len));
            if (len % 2 == 1)
              in.readByte ();
          }
          lobs.put (id, data.toByteArray ());
          out.writeInt (total);
          extraLobReply = true;
          break;
        }
        case 3:
        {
          int id = ByteBuffer.wrap (readBytes (72)).getInt ();
          in.readInt ();
          lobPositions.put (id, 0L);
          out.writeInt (id);
          break;
        }
        case 4:
        {
          int id = in.readInt ();
          int len = in.readInt ();
          byte[] data = lobs.getOrDefault (id, new byte[0]);
          int pos = (int) (long) lobPositions.getOrDefault (id, 0L);
          int n = Math.max (0, Math.min (len, data.length - pos));
          lobPositions.put (id, (long) pos + n);
          out.writeInt (n);
          out.write (data, pos, n);
          if (n % 2 == 1)
            out.writeByte (0);
          break;
        }
        case 5:
        {
          int id = in.readInt ();
          long pos = in.readLong ();
          lobPositions.put (id, pos);
          out.writeLong (pos);
          break;
        }
        case 7:
        {
          int id = in.readInt ();
          byte[] status = new byte[16];
          ByteBuffer.wrap (status).putInt (8, lobs.getOrDefault (id, new byte[0]).length);
          out.write (status);
          break;
        }
        case 8:
        {
          int id = in.readInt ();
          long len = in.readLong ();
          byte[] data = lobs.getOrDefault (id, new byte[0]);
          lobs.put (id, java.util.Arrays.copyOf (data, (int) Math.min (len, data.length)));
          out.writeInt (0);
          break;
        }
        case 9:
        {
          int id = in.readInt ();
          int len = in.readInt ();
          byte[] b = readBytes (len);
          if (len % 2 == 1)
            in.readByte ();
          byte[] data = lobs.getOrDefault (id, new byte[0]);
          int pos = (int) (long) lobPositions.getOrDefault (id, 0L);
          byte[] grown = java.util.Arrays.copyOf (data, Math.max (data.length, pos + len));
          System.arraycopy (b, 0, grown, pos, len);
          lobs.put (id, grown);
          lobPositions.put (id, (long) pos + len);
          out.writeInt (len);
          break;
        }
        default:
          in.readInt ();
          out.writeInt (0);
          break;
      }
    }

    // ----------------------------------------------------------------- XA

    private void xa (int code) throws IOException
    {
      if (code == 71)
        in.readInt ();
      else
      {
        in.readInt ();
        int g = in.readInt (), b = in.readInt ();
        readBytes (g);
        readBytes (b);
        readBytes (128 - g - b);
      }
      in.readInt ();
      in.readInt ();
      run (() -> {
        switch (code)
        {
          case 72: db.setAutoCommit (false); break;
          case 67: db.commit (); db.setAutoCommit (true); break;
          case 65: db.rollback (); db.setAutoCommit (true); break;
          default: break;
        }
        out.writeShort (SQ_XASTATE);
        out.writeShort (0);
      });
    }
  }

  /** A smart LOB given as a parameter, by id. */
  static final class LobRef
  {
    final int id;

    LobRef (int id)
    {
      this.id = id;
    }
  }

  // ----------------------------------------------------------------- codecs

  /** The decimal wire form: sign and base-100 exponent (biased by 64), then base-100 digits. */
  static byte[] encodeDecimal (BigDecimal v)
  {
    if (v.signum () == 0)
      return new byte[] {(byte) 0xC0, 0};
    boolean negative = v.signum () < 0;
    BigDecimal a = v.abs ();
    String digits = a.unscaledValue ().toString ();
    int scale = a.scale ();
    int intDigits = digits.length () - scale;
    StringBuilder sb = new StringBuilder (digits);
    while (intDigits < 0)
    {
      sb.insert (0, '0');
      intDigits++;
    }
    if (intDigits % 2 == 1)
    {
      sb.insert (0, '0');
      intDigits++;
    }
    if (sb.length () % 2 == 1)
      sb.append ('0');
    int n = sb.length () / 2;
    int[] d = new int[n];
    for (int i = 0; i < n; i++)
      d[i] = (sb.charAt (2 * i) - '0') * 10 + (sb.charAt (2 * i + 1) - '0');
    int exp = intDigits / 2 + 64;
    byte[] out = new byte[n + 1];
    if (negative)
    {
      // magnitude - 1, complemented to 99 per digit (the decoder adds the 1 back)
      BigInteger m = new BigInteger (sb.toString ()).subtract (BigInteger.ONE);
      String ms = String.format ("%0" + sb.length () + "d", m);
      for (int i = 0; i < n; i++)
        out[i + 1] = (byte) (99 - ((ms.charAt (2 * i) - '0') * 10 + (ms.charAt (2 * i + 1) - '0')));
      out[0] = (byte) (exp ^ 0x7F);
    }
    else
    {
      for (int i = 0; i < n; i++)
        out[i + 1] = (byte) d[i];
      out[0] = (byte) (exp | 0x80);
    }
    return out;
  }

  static BigDecimal decodeDecimal (byte[] b)
  {
    boolean allZero = true;
    for (int i = 1; i < b.length; i++)
      allZero &= b[i] == 0;
    if (allZero)
      return BigDecimal.ZERO;
    int e = b[0] & 0xFF;
    boolean negative = (e & 0x80) == 0;
    int exp = (negative ? (e & 0x7F) ^ 0x7F : e & 0x7F) - 64;
    StringBuilder sb = new StringBuilder ();
    for (int i = 1; i < b.length; i++)
    {
      int d = b[i] & 0xFF;
      if (negative)
        d = 99 - d;
      sb.append (d / 10).append (d % 10);
    }
    if (sb.length () == 0)
      return BigDecimal.ZERO;
    BigDecimal v = new BigDecimal (sb.toString ());
    if (negative)
      v = v.add (BigDecimal.ONE).negate ();
    v = v.movePointLeft ((b.length - 1 - exp) * 2).stripTrailingZeros ();
    return v.scale () < 0 ? v.setScale (0) : v;
  }

  static Object decodeDatetime (byte[] b)
  {
    int code = b[0] & 0xFF;
    int year = 0, month = 1, day = 1, hour = 0, minute = 0, second = 0, nanos = 0;
    boolean hasDate = code >= 196;
    for (int i = 1; i < b.length; i++, code--)
    {
      int v = b[i] & 0xFF;
      switch (code)
      {
        case 199: year = v * 100; break;
        case 198: year += v; break;
        case 197: month = v; break;
        case 196: day = v; break;
        case 195: hour = v; break;
        case 194: minute = v; break;
        case 193: second = v; break;
        case 192: nanos = v * 10000000; break;
        case 191: nanos += v * 100000; break;
        case 190: nanos += v * 1000; break;
        default: break;
      }
    }
    if (!hasDate)
      return java.sql.Time.valueOf (LocalTime.of (hour, minute, second));
    return Timestamp.valueOf (LocalDateTime.of (year, month, day, hour, minute, second, nanos));
  }
}
