package com.welrovo.jdbc.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

import standin.redshift.S3StandIn;

/**
 * Job 2, Redshift's bulk load: a batch with the S3 settings is staged in S3 (the stand-in) as
 * gzip CSV, loaded with Redshift's COPY ... FROM 's3://...', and the staged object removed. The
 * PostgreSQL server here cannot run that COPY (IAM_ROLE is Redshift syntax), so the batch ends
 * with the server's syntax error and the connection goes on.
 */
public class RedshiftBulkLoadTest
{
  @Test
  void batchIsStagedInS3AndCopied() throws Exception
  {
    Class.forName("com.welrovo.jdbc.redshift.RedshiftDriver");
    SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
    String table = "rs_bulk" + Long.toHexString(System.nanoTime());
    try (S3StandIn s3 = new S3StandIn("AKSTANDIN", "secret/standin"))
    {
      HttpsURLConnection.setDefaultSSLSocketFactory(s3.clientContext().getSocketFactory());
      String url = RedshiftDriverTest.url() + ";S3AccessKey=AKSTANDIN;S3SecretAccessKey=secret/standin"
          + ";S3Role=arn:aws:iam::1:role/load;S3Region=us-east-1;S3Host=https://localhost:" + s3.getPort() + "/"
          + ";S3Bucket=bucket;S3Folder=stage";
      try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement())
      {
        st.execute("CREATE TABLE " + table + " (id int, v text)");
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (id, v) VALUES (?, ?)"))
        {
          ps.setInt(1, 1);
          ps.setString(2, "a\u007fb");
          ps.addBatch();
          ps.setInt(1, 2);
          ps.setNull(2, java.sql.Types.VARCHAR);
          ps.addBatch();
          SQLException e = assertThrows(SQLException.class, ps::executeBatch);
          assertEquals("42601", e.getSQLState());
        }
        assertEquals(2, s3.requests.size(), s3.requests.toString());
        String put = s3.requests.get(0);
        assertTrue(put.matches("PUT /stage/[0-9a-f-]+\\.tmp 200"), put);
        assertEquals(put.replace("PUT", "DELETE").replace(" 200", " 204"), s3.requests.get(1));
        assertTrue(s3.objects.isEmpty());
        String csv = new String(new GZIPInputStream(new ByteArrayInputStream(s3.uploads.get(0))).readAllBytes(),
            StandardCharsets.UTF_8);
        assertEquals("\u007f1\u007f\u001f\u007fa\u007f\u007fb\u007f\n\u007f2\u007f\u001f\u0001\n", csv);
        try (ResultSet rs = st.executeQuery("SELECT count(*) FROM " + table))
        {
          assertTrue(rs.next());
          assertEquals(0, rs.getInt(1));
        }
        st.execute("DROP TABLE " + table);
      }
    }
    finally
    {
      HttpsURLConnection.setDefaultSSLSocketFactory(saved);
    }
  }
}
