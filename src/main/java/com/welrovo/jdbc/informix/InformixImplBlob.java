/*
 * Gives access to one server-side large object, identified only by its locator bytes, through the
 * connection's shared LOB protocol. Each read, write, length query and truncate opens the object,
 * does its work and closes it again within one call. No handle outlives a call, so close has
 * nothing to release. Protocol errors become SQLExceptions through the exceptions taken from the
 * connection.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseBlob;
import com.welrovo.jdbc.informix.sqli.LobProtocol;
import com.welrovo.jdbc.informix.sqli.SQLICommunication;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.sql.SQLException;

public class InformixImplBlob extends BaseBlob
{
  static private String footprint = "$Revision$";

  SQLICommunication comm;
  byte [] locator;
  LobProtocol lobHandle;
  SQLISession session;

  /**
   * Status reply from the most recent fetchLength; only bytes 8 to 11 are used.
   */
  byte [] lobHeader = null;

public InformixImplBlob (SQLICommunication comm, byte [] locator)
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
public int readBytes (byte [] b, int offset, long pos, int len) throws SQLException
{
int i;
int lobId = -1;

  try
  {
    // lobId is -1 at entry, so each call opens the object afresh; reads and fetchLength pass flag
    // 0x04.
    if (lobId == -1)
      lobId = LobProtocol.openLob (lobHandle, session, locator, 0x04);

    LobProtocol.seekLob (lobHandle, session, lobId, pos);
    i = LobProtocol.readLob (lobHandle, session, lobId, b, offset, len);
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

    // For header bytes 8 to 11 of 00 00 01 00, the shifts below add up to 256.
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

@Override
public void close () throws SQLException
{
}

@Override
public int writeBytes (long pos, byte [] b, int offset, int len) throws SQLException
{
  int i;
  int lobId = -1;

  try
  {
    // Writes and truncate open with flag 0x08 instead; data goes in at pos exactly as the caller
    // gives it.
    if (lobId == -1)
      lobId = LobProtocol.openLob (lobHandle, session, locator, 0x08);

    LobProtocol.seekLob (lobHandle, session, lobId, pos);
    // The count returned by writeLob is passed back unchanged.
    i = LobProtocol.writeLob (lobHandle, session, lobId, b, offset, len);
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
