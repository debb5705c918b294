package com.welrovo.jdbc.informix.util;

/**
 * Reads the tag of an expected reply message of the server.
 */
public class SQLIResponse
{
  private final IfxPacketReader reader;

  public SQLIResponse (IfxPacketReader reader)
  {
    this.reader = reader;
  }

  /** Reads the next tag; it must be the one expected. */
  public void receiveMessage (int expected) throws SQLIException
  {
    // The tag is consumed even when it does not match. After the error, the rest of that reply
    // remains unread.
    short tag = reader.readShort ();
    if (tag != expected)
      throw new SQLIException (-49999, 0, "Protocol error: message " + expected + " expected, " + tag + " received", "08S01");
  }
}
