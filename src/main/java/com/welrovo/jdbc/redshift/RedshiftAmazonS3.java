package com.welrovo.jdbc.redshift;

import com.welrovo.jdbc.postgresql.base.StatementInfo;
import com.welrovo.jdbc.redshift.postcore.copy.CopyDataWriter;
import com.welrovo.jdbc.redshift.postcore.wp.WireBuffer;
import com.welrovo.jdbc.postgresql.postcore.wp.WireProtocol;
import com.welrovo.jdbc.postgresql.util.RowList;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bulk load using data staged in Amazon S3
 */
public class RedshiftAmazonS3
{
  public static final String HMAC_SHA256 = "HmacSHA256";
  public static final String SHA_256 = "SHA-256";

  private final RedshiftImplConnection connection; // Data source
  private final MessageDigest digest;
  private final Mac mac;
  private String region;
  private String accessKey;
  private String secretAccessKey;
  private String host; // http or https prefix is already stripped from this
  private String bucket;
  private String folder;
  private String role;

  /**
   * Creates a new {@link RedshiftAmazonS3} object
   * for staging bulk load data of an individual statement in Amazon S3.
   * @param connection The {@link RedshiftImplConnection} object as the data source
   */
  public RedshiftAmazonS3(final RedshiftImplConnection connection) throws SQLException
  {
    try
    {
      digest = MessageDigest.getInstance(SHA_256);
    }
    catch (final NoSuchAlgorithmException nse)
    {
      throw connection.exceptions.newExceptionWithCause(7012, new String[] {SHA_256},
          "HY000", 0, nse);
    }
    try
    {
      mac = Mac.getInstance(HMAC_SHA256);
    }
    catch (final NoSuchAlgorithmException nse)
    {
      throw connection.exceptions.newExceptionWithCause(7013, new String[] {HMAC_SHA256},
          "HY000", 0, nse);
    }
    this.connection = connection;
  }

  private String getProperty(final String key)
  {
    final String result = connection.properties.getProperty(key);
    return result == null ? "" : result.trim();
  }

  /**
   * Loads the Amazon S3 Properties
   * @return <CODE>true</CODE> if all mandatory properties are set for
   * Amazon S3 transfer; <CODE>false</CODE> otherwise.
   */
  boolean loadConfig()
  {
    accessKey = getProperty("S3AccessKey");
    if (accessKey.isEmpty()) return false;

    secretAccessKey = getProperty("S3SecretAccessKey");
    if (secretAccessKey.isEmpty()) return false;

    role = getProperty("S3Role");
    if (role.isEmpty()) return false;

    region = getProperty("S3Region");
    if (region.isEmpty()) return false;

    host = getProperty("S3Host");
    if (host.matches("^https?:.*")) host = host.substring(host.indexOf(':') + 1);
    host = trimSlashes(host).trim();
    if (host.isEmpty()) return false;

    bucket = getProperty("S3Bucket");
    if (bucket.isEmpty()) return false;

    folder = getProperty("S3Folder");
    return true;
  }

  private static String trimSlashes(final String In)
  {
    int left = 0;
    int right = In.length();
    while (left < right && In.charAt(left) == '/')
    {
      left++;
    }
    while (left < right && In.charAt(right - 1) == '/')
    {
      right--;
    }
    return (left == 0 && right == In.length()) ? In : In.substring(left, right);
  }

  /**
   * @param queryWriter {@link WireProtocol} object with the query stream to execute
   * @param columns statement information with the target table and its columns
   * @param data {@link RowList} containing the data
   * @throws SQLException if a database error occurs
   * @return int[] array of updated row counts
   */
  int[] stageAndCopy(final WireProtocol queryWriter, final StatementInfo columns, final RowList data)
      throws SQLException
  {
    // stage data in S3 bucket
    WireBuffer queryBuffer = new WireBuffer(connection, true);
    CopyDataWriter.writeData(queryBuffer, connection, data, columns);
    String key = UUID.randomUUID().toString()+".tmp";
    if (!folder.isEmpty())
    {
      key = folder + '/' + key;
    }
    sendRequest("PUT", queryBuffer.toByteArray(), key);

    String allColumns = columns.getColumnList();
    final StringBuilder copySQL = new StringBuilder();
    // control characters serve as quote, delimiter and null marker
    copySQL.append("COPY ").append(columns.getTableName())
        .append("*".equals(allColumns) ? "" : " (" + allColumns + ")")
        .append(" FROM 's3://").append(bucket).append('/').append(key).append('\'')
        .append(" IAM_ROLE '").append(role).append('\'')
        .append(" REGION '").append(region).append('\'')
        .append(" FORMAT CSV QUOTE '").append('\u007f').append('\'')
        .append(" DELIMITER '").append('\u001f').append('\'')
        .append(" NULL AS '").append('\u0001').append('\'')
        .append(" ENCODING UTF8")
        .append(" GZIP");
    queryWriter.beginMessage('Q').writeString(copySQL.toString());
    queryWriter.flush();
    // The COPY's answer is read up to ReadyForQuery, so that the next statement starts clean;
    // an error the server sent is thrown once the staged file is removed.
    SQLException copyError = null;
    byte continuation;
    while ((continuation = queryWriter.readMessageType()) != 'Z')
    {
      if (continuation == 'E' && copyError == null) copyError = connection.readError();
      else queryWriter.skipMessage();
    }
    queryWriter.skipMessage();
    // remove the staged file
    sendRequest("DELETE", new byte[0], key);
    if (copyError != null) throw copyError;
    final int[] count = new int[data.size()];
    count[0] = data.size();
    return count;
  }

  // signed (AWS signature version 4) request to the S3 host
  private int sendRequest(final String method, final byte[] data, final String key)
      throws SQLException
  {
    // determine sha256 and date
    final char[] sha256 = toHex(digest.digest(data));
    final long now = new Date().getTime();
    final long dateMillis = now - TimeZone.getDefault().getOffset(now);
    final String sDate = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").format(dateMillis);
    final String date = sDate.substring(0, 8);

    // standardize the request
    final StringBuilder tmp = new StringBuilder();
    tmp.append(method).append("\n/").append(key)
        .append("\n\nhost:").append(host)
        .append("\nx-amz-content-sha256:").append(sha256)
        .append("\nx-amz-date:").append(sDate)
        .append("\n\nhost;x-amz-content-sha256;x-amz-date\n")
        .append(sha256);
    final String request = tmp.toString();

    // string to sign
    tmp.setLength(0);
    tmp.append("AWS4-HMAC-SHA256\n").append(sDate)
        .append('\n').append(date).append('/').append(region).append("/s3/aws4_request\n")
        .append(toHex(digest.digest(request.getBytes(StandardCharsets.UTF_8))));
    final String stringToSign = tmp.toString();

    // calculate signature
    tmp.setLength(0);
    final byte[] aws4key = ("AWS4" + secretAccessKey).getBytes(StandardCharsets.UTF_8);
    final byte[] DateKey = hmacSha256(date, aws4key);
    final byte[] RegionKey = hmacSha256(region, DateKey);
    final byte[] ServiceKey = hmacSha256("s3", RegionKey);
    final byte[] SigningKey = hmacSha256("aws4_request", ServiceKey);
    final byte[] SignatureBytes = hmacSha256(stringToSign, SigningKey);

    // authorization string
    tmp.append("AWS4-HMAC-SHA256 Credential=").append(accessKey).append('/')
        .append(date).append('/').append(region).append("/s3/aws4_request,")
        .append("SignedHeaders=host;x-amz-content-sha256;x-amz-date,")
        .append("Signature=").append(toHex(SignatureBytes));
    final String authorization = tmp.toString();

    // make the call
    int responseCode = 0;
    try
    {
      final HttpURLConnection conn = (HttpURLConnection)
          new URL("https://" + host + '/' + key).openConnection();
      conn.setDoInput(true);
      conn.setDoOutput(data.length > 0);
      conn.setRequestMethod(method);
      conn.setRequestProperty("host", host);
      conn.setRequestProperty("x-amz-content-sha256", new String(sha256));
      conn.setRequestProperty("x-amz-date", sDate);
      conn.setRequestProperty("content-type", "application/octet-stream");
      conn.setRequestProperty("authorization", authorization);
      if (data.length > 0)
      {
        final OutputStream os = conn.getOutputStream();
        os.write(data);
        os.close();
      }
      conn.connect();
      responseCode = conn.getResponseCode();
      conn.disconnect();
    }
    catch (Exception ex)
    {
      throw connection.exceptions.newExceptionWithCause(7015, new String[] {
          responseCode == 0 ? "UNKNOWN" : Integer.toString(responseCode),
          ex.getMessage()},
          "HY000", 0, ex);
    }
    return responseCode;
  }

  private char[] toHex(byte[] data)
  {
    final char[] sha256 = new char[data.length << 1];
    for (int i = 0; i < data.length; ++i)
    {
      sha256[i * 2] = "0123456789abcdef".charAt((data[i] >> 4) & 0xF);
      sha256[(i * 2) + 1] = "0123456789abcdef".charAt(data[i] & 0xF);
    }
    return sha256;
  }

  private byte[] hmacSha256(final String In, final byte[] key) throws SQLException
  {
    try
    {
      mac.init(new SecretKeySpec(key, HMAC_SHA256));
    }
    catch (InvalidKeyException ivk)
    {
      throw connection.exceptions.newExceptionWithCause(7014, new String[] {SHA_256,
          ivk.getMessage()}, "HY000", 0, ivk);
    }
    return mac.doFinal(In.getBytes(StandardCharsets.UTF_8));
  }
}
