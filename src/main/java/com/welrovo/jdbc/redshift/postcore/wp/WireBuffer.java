/*
 * Collects the bytes of a bulk load in an in-memory array, either directly or through a gzip
 * stream wrapped around that array. Text is written as UTF-8. Every IOException is turned into a
 * SQLException by the connection's exception translator. toByteArray closes the writing stream
 * before it reads the array, so the gzip trailer is already in the bytes it returns.
 */
package com.welrovo.jdbc.redshift.postcore.wp;

import com.welrovo.jdbc.postgresql.base.BaseConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.zip.GZIPOutputStream;

/**
 * Bytes staged in memory for a bulk load, gzip-compressed when asked for.
 */
public class WireBuffer
{
  private final BaseConnection connection;
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private final OutputStream out;

  public WireBuffer(BaseConnection connection, boolean gzip) throws SQLException
  {
    this.connection = connection;
    try
    {
      // The gzip constructor writes its header into bytes at once, which is why it can throw
      // IOException here.
      out = gzip ? new GZIPOutputStream(bytes) : bytes;
    }
    catch (IOException e)
    {
      throw connection.exceptions.translateException(e);
    }
  }

  public void write(String text) throws SQLException
  {
    write(text.getBytes(StandardCharsets.UTF_8));
  }

  public void write(byte[] b) throws SQLException
  {
    try
    {
      out.write(b);
    }
    catch (IOException e)
    {
      throw connection.exceptions.translateException(e);
    }
  }

  /** Ends the buffer and returns its bytes. */
  public byte[] toByteArray() throws SQLException
  {
    try
    {
      // Closing finishes a gzip stream and writes its last compressed data and trailer into bytes.
      // Closing a plain ByteArrayOutputStream has no effect, so the array can be read in both
      // cases. After this call, further writes through a closed gzip stream fail.
      out.close();
    }
    catch (IOException e)
    {
      throw connection.exceptions.translateException(e);
    }
    return bytes.toByteArray();
  }
}
