/*
 * Character counterpart of the blob wrapper, using the same per-call open, work and close pattern
 * over the connection's LOB protocol and identified by a locator. CharByteConverter turns bytes
 * into chars on the way out and chars into bytes on the way in. Each conversion maps len chars to
 * len bytes, so counts and positions mean the same for both units.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseClob;
import com.welrovo.jdbc.informix.sqli.LobProtocol;
import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.util.CharByteConverter;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.sql.SQLException;

public class InformixImplClob extends BaseClob
{
  static private String footprint = "$Revision$";

  SQLICommunication comm;
  byte [] locator;
  LobProtocol lobHandle;
  SQLISession session;

  byte [] lobHeader = null;

public InformixImplClob (SQLICommunication comm, byte [] locator)
{
  super (comm.exceptions);

  this.comm = comm;
  this.locator = locator;

  lobHandle = comm.getLobProtocol ();
  session = new SQLISession (comm, null);
}

public byte[] getLocator ()
{
  return locator;
}

@Override
public int readChars (char [] c, int offset, long pos, int len) throws SQLException
{
  int i;
  int lobId = -1;

  try
  {
    if (lobId == -1)
      lobId = LobProtocol.openLob (lobHandle, session, locator, 0x04);

    LobProtocol.seekLob (lobHandle, session, lobId, pos);

    // A scratch buffer of len bytes; if readLob returns 7 for len 10, only 7 chars are written
    // into c from offset and 7 is returned.
    byte [] b = new byte [len];
    i = LobProtocol.readLob (lobHandle, session, lobId, b, 0, len);
    CharByteConverter.toChars (b, 0, c, offset, i); 
    LobProtocol.closeLob (lobHandle, session, lobId);
  }
  catch (SQLIException e)
  {
    throw exceptions.toSQLException (e);
  }

  return i;
}

@Override
public long fetchLength () throws SQLException
{
  int lobId = -1;

  try
  {
    if (lobId == -1)
      lobId = LobProtocol.openLob (lobHandle, session, locator, 0x04);

    // Opened with 0x04 like readChars; the header is kept in lobHeader for the decode below.
    lobHeader = LobProtocol.getLobStatus (lobHandle, session, lobId);
    LobProtocol.closeLob (lobHandle, session, lobId);
  }
  catch (SQLIException e)
  {
    throw exceptions.toSQLException (e);
  }

  //the length is stored big-endian in bytes 8 to 11 of the header
  return (((lobHeader [8] & 0xFF) << 24) + ((lobHeader [9] & 0xFF) << 16) +
          ((lobHeader [10] & 0xFF) << 8) + ((lobHeader [11] & 0xFF) << 0));
}

/**
 * Nothing to release, because each method closes its own handle before returning normally.
 */
@Override
public void close () throws SQLException
{
}

@Override
public int writeChars (long pos, char [] c, int offset, int len) throws SQLException
{
  int i;
  int lobId = -1;

  try
  {
    if (lobId == -1)
      lobId = LobProtocol.openLob (lobHandle, session, locator, 0x08);

    LobProtocol.seekLob (lobHandle, session, lobId, pos);

    byte [] b = new byte [len];
    // All len chars are converted before writing, and the byte count from writeLob is returned as
    // the char count.
    CharByteConverter.toBytes (c, offset, b, 0, len);
    i = LobProtocol.writeLob (lobHandle, session, lobId, b, 0, len);
    LobProtocol.closeLob (lobHandle, session, lobId);
  }
  catch (SQLIException e)
  {
    throw exceptions.toSQLException (e);
  }

  return i;
}

@Override
public void truncate (long len) throws SQLException
{
  int lobId = -1;

  try
  {
    // Truncate opens with 0x08, as writeChars does, then cuts the object to len.
    if (lobId == -1)
      lobId = LobProtocol.openLob (lobHandle, session, locator, 0x08);

    LobProtocol.truncateLob (lobHandle, session, lobId, len);
    LobProtocol.closeLob (lobHandle, session, lobId);
  }
  catch (SQLIException e)
  {
    throw exceptions.toSQLException (e);
  }
}

}
