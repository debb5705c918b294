/*
 * Copies rows from a JDBC result set into a named table over the connection it was built with.
 * load builds one insert with a parameter marker per source column and prepares it. It then fills
 * the insert from each row by column position and sends the rows in batches. The setters decide
 * which rows are taken and how many go into each batch, and calls not overridden here keep the
 * refusals of BulkLoaderDefaults.
 */
package com.welrovo.jdbc.informix.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * Bulk load of a connection: load(ResultSet) inserts the rows of a result set into the table
 * named, in batches of getBatchSize rows, from getStartPosition and at most getNumRows rows.
 */
public class BulkLoader extends BulkLoaderDefaults
{
  private final BaseConnectionDefaults connection;
  private String tableName;
  private long batchSize = 2048;
  private long startPosition = 1;
  /**
   * Any negative value means no limit; zero loads no rows, since the loop test fails at once.
   */
  private long numRows = -1;
  private long timeout;
  private final Properties properties = new Properties ();

  public BulkLoader (BaseConnectionDefaults connection)
  {
    this.connection = connection;
  }

  @Override public void close () { }
  @Override public String getTableName () { return tableName; }
  @Override public void setTableName (String tableName) { this.tableName = tableName; }
  @Override public long getBatchSize () { return batchSize; }
  /**
   * Values below 1 become 1, so a batch is then sent after every row.
   */
  @Override public void setBatchSize (long batchSize) { this.batchSize = Math.max (1, batchSize); }
  @Override public long getStartPosition () { return startPosition; }
  @Override public void setStartPosition (long startPosition) { this.startPosition = Math.max (1, startPosition); }
  @Override public long getNumRows () { return numRows; }
  @Override public void setNumRows (long numRows) { this.numRows = numRows; }
  @Override public long getTimeout () { return timeout; }
  @Override public void setTimeout (long timeout) { this.timeout = timeout; }
  @Override public Properties getProperties () { return properties; }
  @Override public void setProperties (Properties p) { properties.clear (); properties.putAll (p); }
  @Override public SQLWarning getWarnings () { return null; }
  @Override public void clearWarnings () { }

  /** The error of a load with no table named. */
  protected SQLException noTableName ()
  {
    return ((BaseConnection) connection).exceptions.getExceptionWithArgs (BaseLocalMessages.ERR_BAD_INDEX, new String[] {"No table name."}, "HY000");
  }

  @Override
  public long load (ResultSet rs) throws SQLException
  {
    if (tableName == null || tableName.isEmpty ())
      throw noTableName ();
    ResultSetMetaData md = rs.getMetaData ();
    int n = md.getColumnCount ();
    // With three source columns this gives "insert into T values (?, ?, ?)"; columns are matched
    // by position, not by name.
    StringBuilder sql = new StringBuilder ("insert into ").append (tableName).append (" values (");
    for (int i = 0; i < n; i++)
      sql.append (i == 0 ? "?" : ", ?");
    sql.append (')');
    long position = 0, loaded = 0;
    try (PreparedStatement ps = connection.prepareStatement (sql.toString ()))
    {
      int pending = 0;
      // The limit is tested before rs.next, so once numRows rows are loaded no further row is read
      // from the result set.
      while ((numRows < 0 || loaded < numRows) && rs.next ())
      {
        // position counts every row read. With startPosition 3, rows 1 and 2 are skipped and row 3
        // is the first loaded; skipped rows do not count toward numRows.
        if (++position < startPosition)
          continue;
        for (int i = 1; i <= n; i++)
          ps.setObject (i, rs.getObject (i));
        ps.addBatch ();
        loaded++;
        // With batchSize 2048 and 5000 rows, batches run after rows 2048 and 4096, and the last
        // 904 rows go in the call after the loop.
        if (++pending >= batchSize)
        {
          ps.executeBatch ();
          pending = 0;
        }
      }
      if (pending > 0)
        ps.executeBatch ();
    }
    return loaded;
  }
}
