package com.welrovo.jdbc.informix.base;

import java.io.FilterReader;
import java.io.Reader;

/**
 * A reader whose length in characters is known before it is read.
 */
public class LengthReader extends FilterReader
{
  private final long length;

  public LengthReader (Reader in, long length)
  {
    super (in);
    // Counts characters, not bytes; reads are not limited to it.
    this.length = length;
  }

  public long getLength ()
  {
    return length;
  }
}
