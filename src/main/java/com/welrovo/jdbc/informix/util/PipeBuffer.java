package com.welrovo.jdbc.informix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds bytes written to its output stream until they are read back from its input stream (used
 * to learn the encoded length of character data before sending it).
 */
public class PipeBuffer
{
  private ByteArrayOutputStream out = new ByteArrayOutputStream ();

  public OutputStream getOutputStream ()
  {
    return out;
  }

  public InputStream getInputStream ()
  {
    // Each call returns a new stream over a copy of the bytes written so far. Later writes are not
    // seen by it.
    return new ByteArrayInputStream (out.toByteArray ());
  }

  public int size ()
  {
    return out.size ();
  }

  public void release ()
  {
    // An output stream obtained before release still points to the old buffer.
    out = new ByteArrayOutputStream ();
  }
}
