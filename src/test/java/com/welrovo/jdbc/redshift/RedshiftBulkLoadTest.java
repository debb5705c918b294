package com.welrovo.jdbc.redshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

import standin.redshift.RedshiftStandIn;

/**
 * Job 2, Redshift's bulk load: a batch with the S3 settings is staged in S3 (the stand-in) as
 * gzip CSV, loaded with Redshift's COPY ... FROM 's3://...' (which the Redshift stand-in runs on
 * PostgreSQL), and the staged object removed.
 */
public class RedshiftBulkLoadTest
{
  @Test
  void batchIsStagedInS3AndCopied() throws Exception
  {
    Class.forName("com.welrovo.jdbc.redshift.RedshiftDriver");
    SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
    String table = "rs_bulk" + Long.toHexString(System.nanoTime());
    try (RedshiftStandIn rs = new RedshiftStandIn(0))
    {
      HttpsURLConnection.setDefaultSSLSocketFactory(rs.s3.clientContext().getSocketFactory());
      try (Connection con = DriverManager.getConnection(rs.url()); Statement st = con.createStatement())
      {
        st.execute("CREATE TABLE " + table + " (id int, v text)");
        // Covers a single quote, double quotes, the DEL control character, a NULL and non-ASCII
        // text, all of which must survive staging; assertArrayEquals also compares the null.
        String[] values = {"it's \"quoted\" a\u007fb", null, "Grüße €"};
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " (id, v) VALUES (?, ?)"))
        {
          for (int i = 0; i < values.length; i++)
          {
            ps.setInt(1, i + 1);
            ps.setString(2, values[i]);
            ps.addBatch();
          }
          ps.executeBatch();
        }
        assertEquals(2, rs.s3.requests.size(), rs.s3.requests.toString());
        String put = rs.s3.requests.get(0);
        assertTrue(put.matches("PUT /stage/[0-9a-f-]+\\.tmp 200"), put);
        // The DELETE must name the same key as the PUT and answer 204.
        assertEquals(put.replace("PUT", "DELETE").replace(" 200", " 204"), rs.s3.requests.get(1));
        // No staged object may be left behind.
        assertTrue(rs.s3.objects.isEmpty());
        try (ResultSet r = st.executeQuery("SELECT v FROM " + table + " ORDER BY id"))
        {
          String[] got = new String[values.length];
          for (int i = 0; i < got.length; i++)
          {
            assertTrue(r.next());
            got[i] = r.getString(1);
          }
          assertFalse(r.next());
          assertArrayEquals(values, got);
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
