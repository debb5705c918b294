/*
 * Presents the rows of one server cursor as a forward-only result set. fetchRow takes one of three
 * paths: return values of a routine with output parameters, read once straight off the reply; rows
 * built for a metadata request; or ordinary cursor fetches. getColumnValue fills each column's
 * shared descriptor from the current row. It turns date columns into dbdate strings on request and
 * large-object columns into streams, Blob or Clob objects. Locators can be written to and read
 * back from a file.
 */
package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseExceptions;
import com.welrovo.jdbc.informix.base.ColumnValue;
import com.welrovo.jdbc.informix.base.BaseBlob;
import com.welrovo.jdbc.informix.base.BaseClob;
import com.welrovo.jdbc.informix.base.BaseResultSet;
import com.welrovo.jdbc.informix.base.ColumnAccessor;
import com.welrovo.jdbc.informix.base.BaseStatement;
import com.welrovo.jdbc.informix.base.TypeConstants;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class InformixImplResultSet extends BaseResultSet
{
  static private String footprint = "$Revision$";

  BaseExceptions exceptions;
  List rows;
  int rowIndex = 0;
  SQLISession cursor;

  private int resultType, concurrency;
  ColumnAccessor columnAccessor;
  int rowCount;
  boolean metaDataReturned;

public InformixImplResultSet (SQLISession cursor, int resultType, int concurrency)
{
  this.cursor = cursor;
  this.resultType = resultType;
  this.concurrency = concurrency;

    // Marks that the cursor has not yet delivered all rows.
    this.cursor.allRowsReturnedFromServer = false;
    rows = null;
}

@Override
public void attachStatement( BaseStatement statement )
{
  super.attachStatement (statement);
  // Copies the base class's exceptions once a statement is attached; fetchRow and getColumnValue
  // convert errors through this copy.
  this.exceptions = super.exceptions;
}

@Override
public void close () throws SQLException
{
  cursor.closeCursor ();
}

@Override
public void detachCursor () throws SQLException
{
  // Only the reference is dropped; the cursor is not closed here, and setFetchSize then does
  // nothing.
  cursor = null;
}

InformixImplStatement getStatement()
{
  return ( (InformixImplStatement) statement );
}

@Override
public boolean fetchRow (int direction) throws SQLException
{
InformixImplStatement stmt = (InformixImplStatement) this.statement;

  if ( stmt.routineHasOutputParam )
  {
    //fastpath return values are read only once
    if ( cursor.fastpathNumOfReturnValues > 0 && !cursor.fastpathReturnValuesProcessed)
    {
      InformixColumn column;
      int temp;
      // For each return value, a first byte is kept as an unsigned code for readValue. A second
      // byte of -1 marks null and is followed by one more byte that is skipped.
      for ( int i = 1; i <= cursor.fastpathNumOfReturnValues; ++i)
      {
        column = (InformixColumn) stmt.protocolStatement.columns.getColumn (i);
        try
        {
          temp = cursor.reader.readByte () & 0xFF;
          if( cursor.reader.readByte() == -1 )
          {
            column.descriptor.setValue (column.valueType, (Object) null);
            cursor.reader.readByte();
          }
          else
            stmt.readValue( column.descriptor, temp );
        }
        catch (SQLIException soe)
        {
          throw exceptions.toSQLException (soe);
        }
      }
      // The rest of the reply is processed and the flag set, so this branch yields exactly one row
      // and later calls return false.
      cursor.processReply();
      cursor.fastpathReturnValuesProcessed = true;
      return true;
    }
    return false;
  }
  else
  {
    try
    {
      // While a metadata request is active and its rows are not done, rows come from the metadata
      // builder instead of the cursor.
      if( (stmt.metaDataRequest != 0) && !metaDataReturned)
      {
        return InformixImplDatabaseMetaData.nextMetaDataRow( this );
      }
      return cursor.fetch ();
    }
    catch(SQLIException soe)
    {
      throw exceptions.toSQLException (soe);
    }
  }
}

@Override
public ColumnValue getColumnValue (int columnIndex, int type) throws SQLException
{
InformixImplStatement stmt = (InformixImplStatement) this.statement;
InformixColumn column = (InformixColumn) stmt.protocolStatement.columns.getColumn (columnIndex);

  if ( stmt.routineHasOutputParam )
  {
    // Output-parameter values were already placed in the descriptor by fetchRow.
    return column.descriptor;
  }
  else
  {
    // buildRow is called on every column access, before the column data is read.
    cursor.buildRow ();
    try
    {
      if (column.data == null)
      {
        column.descriptor.setValue (column.valueType, (Object) null);
      }
      else if (column.sqlType == 7 && type == TypeConstants.STRING)
      {
        // For sqlType 7 requested as a string, formatDate renders it in the dbdate layout; a null
        // result keeps the Date.
        String s = cursor.getSQLICommunication().getImplConnection().formatDate( (Date) column.data, null );
        if( s == null )
        {
          column.descriptor.setValue( column.valueType, column.data );
        }
        else
        {
          column.descriptor.setValue( TypeConstants.STRING, s );
        }
      }
      else if (column.sqlType == 12)
      {
        // For sqlType 12, ASCII stream requests get readAsString and all others get readAsBytes as
        // a character stream.
        if( type == TypeConstants.ASCIISTREAM )
          column.descriptor.setValue( TypeConstants.ASCIISTREAM, stmt.comm.lobConverter.readAsString( new InformixLongInputStream( stmt, (byte [])column.data ) ) );
        else
          column.descriptor.setValue( TypeConstants.CHARACTERSTREAM, stmt.comm.lobConverter.readAsBytes( new InformixLongInputStream( stmt, (byte [])column.data ) ) );          
      }
      else if (column.sqlType == 11)
      {
        column.descriptor.setValue( TypeConstants.BINARYSTREAM, new InformixLongInputStream( stmt, (byte [])column.data ) );
      }
      else if (column.sqlType == 44)
        {
          // For sqlType 44 the column data is a locator; extendedType 11 gives a Clob, anything
          // else a Blob.
          if (column.extendedType == 11)
          {
            column.descriptor.setValue( TypeConstants.CLOB, new InformixImplClob( stmt.comm, (byte [])column.data ));
          }
          else
          {
            column.descriptor.setValue( TypeConstants.BLOB, new InformixImplBlob( stmt.comm, (byte [])column.data ));
          }
        }
        else
        {
        column.descriptor.setValue (column.valueType, column.data);
      }
      // The same descriptor object is returned for the column each time, so a later call
      // overwrites its value.
      return column.descriptor;
    }
    catch (SQLIException soe)
    {
      throw exceptions.toSQLException( soe );
    }
  }
}

@Override
public int getCursorType ()
{
  return ResultSet.TYPE_FORWARD_ONLY; //not scrollable
}

@Override
public int getCursorHoldability ()
{
  // 2 is ResultSet.CLOSE_CURSORS_AT_COMMIT.
  return 2;
}

@Override
public void setFetchSize (int rows)
{
  if (cursor != null)
    cursor.setFetchSize(rows);
}

@Override
public void writeBlobLocator (RandomAccessFile raf, BaseBlob lobObject) throws SQLException, IOException
{
  byte [] locator = ((InformixImplBlob) lobObject).getLocator();
  raf.write (locator);
}

@Override
public BaseBlob readBlobLocator (RandomAccessFile raf) throws SQLException, IOException
{
  // Locators come back as a fixed 56 bytes, as written raw by writeBlobLocator; the new Blob uses
  // the cursor's communication, so the cursor must still be attached.
  byte [] locator = new byte [56];
  raf.read (locator);

  return new InformixImplBlob (cursor.getSQLICommunication(), locator);
}

@Override
public void writeClobLocator (RandomAccessFile raf, BaseClob lobObject) throws SQLException, IOException
{
  byte [] locator = ((InformixImplClob) lobObject).getLocator();
  raf.write (locator);
}

@Override
public BaseClob readClobLocator (RandomAccessFile raf) throws SQLException, IOException
{
  // Clob locators use the same fixed 56-byte layout.
  byte [] locator = new byte [56];
  raf.read (locator);

  return new InformixImplClob (cursor.getSQLICommunication(), locator);
}

}
