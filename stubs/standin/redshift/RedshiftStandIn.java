// Stands in for an Amazon Redshift server as the Redshift driver's bulk load uses it: passes the PostgreSQL wire protocol through to the tests' PostgreSQL server, and runs Redshift's COPY ... FROM 's3://...' on it with the object from the S3 stand-in it holds.
package standin.redshift;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class RedshiftStandIn implements AutoCloseable
{
  private static final Pattern COPY = Pattern.compile("(?is)\\s*COPY\\s+(.+?)\\s+FROM\\s+'s3://[^/']*(/[^']*)'(.*)");

  /** The S3 stand-in whose objects COPY loads. */
  public final S3StandIn s3;
  private final ServerSocket listener;
  private final String pgHost = System.getenv().getOrDefault("PGHOST", "127.0.0.1");
  private final int pgPort = Integer.parseInt(System.getenv().getOrDefault("PGPORT", "5432"));

  /** Starts on the given local port (0: a free one), with an S3 stand-in on a free port. */
  public RedshiftStandIn(int port) throws Exception
  {
    s3 = new S3StandIn("AKSTANDIN", "secret/standin");
    listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    new Thread(this::accept, "redshift-standin").start();
  }

  public static void main(String[] args) throws Exception
  {
    RedshiftStandIn rs = new RedshiftStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    Runtime.getRuntime().addShutdownHook(new Thread(rs::close));
    System.out.println("Redshift stand-in on 127.0.0.1:" + rs.getPort() + " (PostgreSQL " + rs.pgHost + ":"
        + rs.pgPort + "), S3 stand-in on 127.0.0.1:" + rs.s3.getPort() + "; run the driver with -Djavax.net.ssl.trustStore="
        + new File(rs.s3.keyDir, "s3.p12") + " -Djavax.net.ssl.trustStorePassword=standin and the URL:");
    System.out.println(rs.url());
  }

  public int getPort()
  {
    return listener.getLocalPort();
  }

  /** The Redshift URL of this stand-in, with the S3 settings. */
  public String url()
  {
    return "jdbc:welrovo:redshift://localhost:" + getPort() + ";DatabaseName=test;User=postgres"
        + ";S3AccessKey=AKSTANDIN;S3SecretAccessKey=secret/standin;S3Role=arn:aws:iam::1:role/load"
        + ";S3Region=us-east-1;S3Host=https://localhost:" + s3.getPort() + "/;S3Bucket=bucket;S3Folder=stage";
  }

  private void accept()
  {
    while (!listener.isClosed())
    {
      try
      {
        Socket client = listener.accept();
        Socket server = new Socket(pgHost, pgPort);
        new Relay(client, server).start();
      }
      catch (IOException e)
      {
        // closed, or the server did not answer: the driver sees the connection end
      }
    }
  }

  /** One driver connection: the driver's messages go to the server, the server's back. */
  private class Relay
  {
    private final Socket client;
    private final Socket server;
    private final DataOutputStream toServer;
    private final DataOutputStream toClient;
    /** The data the pending COPY loads; null when none is pending, an empty array for a missing key. */
    private volatile byte[] copyData;

    Relay(Socket client, Socket server) throws IOException
    {
      this.client = client;
      this.server = server;
      toServer = new DataOutputStream(server.getOutputStream());
      toClient = new DataOutputStream(client.getOutputStream());
    }

    void start()
    {
      Thread up = new Thread(this::fromClient, "redshift-standin-up");
      Thread down = new Thread(this::fromServer, "redshift-standin-down");
      up.setDaemon(true);
      down.setDaemon(true);
      up.start();
      down.start();
    }

    private void fromClient()
    {
      try (client; server)
      {
        DataInputStream in = new DataInputStream(client.getInputStream());
        // startup: untyped messages; SSL and GSS encryption requests are declined
        while (true)
        {
          byte[] body = new byte[in.readInt() - 4];
          in.readFully(body);
          int code = body.length == 4 ? ((body[0] & 0xFF) << 24) | ((body[1] & 0xFF) << 16) | ((body[2] & 0xFF) << 8) | (body[3] & 0xFF) : 0;
          // Declining both requests means the driver only ever connects unencrypted here, while
          // Redshift accepts SSL.
          if (code == 80877103 || code == 80877104)
          {
            synchronized (toClient)
            {
              toClient.write('N');
              toClient.flush();
            }
            continue;
          }
          send(toServer, -1, body);
          break;
        }
        while (true)
        {
          byte type = in.readByte();
          byte[] body = new byte[in.readInt() - 4];
          in.readFully(body);
          Matcher m = type == 'Q' ? COPY.matcher(new String(body, 0, body.length - 1, StandardCharsets.UTF_8)) : null;
          if (m != null && m.matches())
          {
            // Only the exact key is looked up, and the bucket name is dropped. Redshift loads
            // every object in the named bucket whose key starts with the given prefix.
            byte[] data = s3.objects.get(m.group(2));
            String options = m.group(3);
            if (data != null && Pattern.compile("(?i)\\bGZIP\\b").matcher(options).find())
            {
              data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
            }
            copyData = data == null ? new byte[0] : data;
            // The load is always parsed as CSV, unlike Redshift, which reads pipe-delimited text
            // unless CSV is given. IAM_ROLE and credential options are dropped, not checked.
            String sql = "COPY " + m.group(1) + " FROM STDIN WITH (FORMAT csv" + option(options, "QUOTE")
                + option(options, "DELIMITER") + option(options, "NULL") + ")";
            body = (sql + "\0").getBytes(StandardCharsets.UTF_8);
          }
          send(toServer, type, body);
        }
      }
      catch (IOException e)
      {
        // either side closed
      }
    }

    private void fromServer()
    {
      try (client; server)
      {
        DataInputStream in = new DataInputStream(server.getInputStream());
        while (true)
        {
          byte type = in.readByte();
          byte[] body = new byte[in.readInt() - 4];
          in.readFully(body);
          byte[] data = copyData;
          if (type == 'G' && data != null)
          {
            copyData = null;
            if (data.length == 0)
            {
              send(toServer, 'f', "no such object in the S3 stand-in\0".getBytes(StandardCharsets.UTF_8));
            }
            else
            {
              send(toServer, 'd', data);
              send(toServer, 'c', new byte[0]);
            }
            continue;
          }
          send(toClient, type, body);
        }
      }
      catch (IOException e)
      {
        // either side closed
      }
    }
  }

  /** ", KEYWORD 'x'" for Redshift's "KEYWORD [AS] 'x'" in the options, or "" when it is not there. */
  private static String option(String options, String keyword)
  {
    Matcher m = Pattern.compile("(?is)\\b" + keyword + "\\s+(?:AS\\s+)?('(?:[^']|'')*')").matcher(options);
    return m.find() ? ", " + keyword + " " + m.group(1) : "";
  }

  /** Writes a message (type -1: untyped, as at startup). */
  private static void send(DataOutputStream out, int type, byte[] body) throws IOException
  {
    synchronized (out)
    {
      if (type >= 0) out.write(type);
      out.writeInt(body.length + 4);
      out.write(body);
      out.flush();
    }
  }

  @Override
  public void close()
  {
    try
    {
      listener.close();
    }
    catch (IOException e)
    {
      // already closed
    }
    s3.close();
  }
}
