package com.welrovo.jdbc.informix.base;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream whose length is known before it is read, as the server wants it ahead of the data.
 */
public class LengthInputStream extends FilterInputStream
{
  private final long length;

  public LengthInputStream (InputStream in, long length)
  {
    super (in);
    // The length is only recorded; reads pass straight through and are never checked against it.
    this.length = length;
  }

  public long getLength ()
  {
    return length;
  }
}
