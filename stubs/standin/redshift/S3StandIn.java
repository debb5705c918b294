// Stands in for Amazon S3 as the Redshift driver's bulk load uses it: HTTPS PUT and DELETE of objects, each checked against its AWS Signature Version 4 (the access key's secret is known to the stand-in), objects kept in memory.
package standin.redshift;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class S3StandIn implements AutoCloseable
{
  private final String accessKey;
  private final String secretKey;
  private final HttpsServer server;
  private final SSLContext clientContext;
  final File keyDir;
  /** Objects by path ("/folder/name"). */
  public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
  /** Each request as "METHOD path status". */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  /** Starts on a free local port with a fresh self-signed certificate for localhost. */
  public S3StandIn(String accessKey, String secretKey) throws Exception
  {
    this.accessKey = accessKey;
    this.secretKey = secretKey;
    keyDir = Files.createTempDirectory("s3standin").toFile();
    File store = new File(keyDir, "s3.p12");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s3",
        "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
        "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
        "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
    if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
    {
      throw new IOException("keytool failed: " + new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store))
    {
      ks.load(in, "standin".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "standin".toCharArray());
    SSLContext serverContext = SSLContext.getInstance("TLS");
    serverContext.init(kmf.getKeyManagers(), null, null);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(ks);
    clientContext = SSLContext.getInstance("TLS");
    clientContext.init(null, tmf.getTrustManagers(), null);

    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  /** An SSL context that trusts this stand-in's certificate. */
  public SSLContext clientContext()
  {
    return clientContext;
  }

  private void handle(HttpExchange ex) throws IOException
  {
    String path = ex.getRequestURI().getRawPath();
    byte[] body = ex.getRequestBody().readAllBytes();
    int status;
    if (!signatureValid(ex, path, body))
    {
      status = 403;
    }
    else if ("PUT".equals(ex.getRequestMethod()))
    {
      objects.put(path, body);
      status = 200;
    }
    else if ("DELETE".equals(ex.getRequestMethod()))
    {
      // A DELETE of a key that is not held answers 404 here, whereas S3 answers 204 whether or not
      // the object existed.
      status = objects.remove(path) != null ? 204 : 404;
    }
    else
    {
      // Every other method, GET and HEAD included, answers 404 here, while S3 serves the object.
      status = 404;
    }
    requests.add(ex.getRequestMethod() + " " + path + " " + status);
    ex.sendResponseHeaders(status, -1);
    ex.close();
  }

  /**
   * Recomputes the request's AWS4-HMAC-SHA256 signature over the signed headers host,
   * x-amz-content-sha256 and x-amz-date, and checks the payload hash.
   */
  private boolean signatureValid(HttpExchange ex, String path, byte[] body)
  {
    try
    {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      String date = ex.getRequestHeaders().getFirst("x-amz-date");
      String payloadHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
      String host = ex.getRequestHeaders().getFirst("Host");
      if (auth == null || date == null || payloadHash == null || host == null) return false;
      // The payload hash must be the hex SHA-256 of the body, while S3 also accepts the value
      // UNSIGNED-PAYLOAD in this header.
      if (!payloadHash.equals(hex(MessageDigest.getInstance("SHA-256").digest(body)))) return false;
      String credential = field(auth, "Credential=");
      String[] scope = credential.split("/");
      // Only the date prefix of the scope is matched, with no clock check, whereas S3 rejects a
      // request whose x-amz-date is more than 15 minutes off its own clock.
      if (scope.length != 5 || !scope[0].equals(accessKey) || !date.startsWith(scope[1])) return false;
      // The canonical request always has an empty query string and exactly these three signed
      // headers; the SignedHeaders list of the Authorization header is ignored, while S3 builds
      // its canonical request from that list.
      String canonical = ex.getRequestMethod() + "\n" + path + "\n\nhost:" + host + "\nx-amz-content-sha256:"
          + payloadHash + "\nx-amz-date:" + date + "\n\nhost;x-amz-content-sha256;x-amz-date\n" + payloadHash;
      String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + scope[1] + "/" + scope[2] + "/s3/aws4_request\n"
          + hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
      byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), scope[1]);
      key = hmac(key, scope[2]);
      key = hmac(key, "s3");
      key = hmac(key, "aws4_request");
      return hex(hmac(key, toSign)).equals(field(auth, "Signature="));
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private static String field(String auth, String name)
  {
    int i = auth.indexOf(name);
    if (i < 0) return "";
    int end = auth.indexOf(',', i);
    return auth.substring(i + name.length(), end < 0 ? auth.length() : end).trim();
  }

  private static byte[] hmac(byte[] key, String text) throws Exception
  {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
  }

  private static String hex(byte[] b)
  {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
    return sb.toString();
  }

  @Override
  public void close()
  {
    server.stop(0);
    for (File f : keyDir.listFiles()) f.delete();
    keyDir.delete();
  }
}
