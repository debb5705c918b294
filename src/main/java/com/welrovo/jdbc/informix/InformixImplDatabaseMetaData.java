package com.welrovo.jdbc.informix;

import com.welrovo.jdbc.informix.base.BaseDatabaseMetaData;
import com.welrovo.jdbc.informix.sqli.SQLISession;
import com.welrovo.jdbc.informix.util.SQLIException;

import java.sql.SQLException;

/**
 * What the login and the version query told of the server: database, server info, version.
 */
public class InformixImplDatabaseMetaData extends BaseDatabaseMetaData
{
  public String databaseName = "";
  public String serverInfo = "";

  public InformixImplDatabaseMetaData ()
  {
    productName = "Informix Dynamic Server";
  }

  /**
   * The next row of a catalog query: character columns come padded to their width from the
   * server, so their data is trimmed.
   */
  static boolean nextMetaDataRow (InformixImplResultSet rs) throws SQLException, SQLIException
  {
    SQLISession cursor = rs.cursor;
    if (!cursor.fetch ())
    {
      rs.metaDataReturned = true;
      return false;
    }
    cursor.buildRow ();
    for (int i = 1; i <= cursor.columns.count (0); i++)
    {
      InformixColumn c = (InformixColumn) cursor.columns.getColumn (i);
      if (c.data instanceof String && c.typeCode == 0)
        c.data = ((String) c.data).trim ();
    }
    return true;
  }
}
