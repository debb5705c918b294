/*
 * Builds the objects a connection hands out. Plain statements are created as MetaDataStatements,
 * so the same object can also answer DatabaseMetaData calls. Prepared statements are
 * BasePreparedStatements built from the SQL and key options as given. Result-set metadata is built
 * from the result description a statement holds.
 */
package com.welrovo.jdbc.hive.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Makes the statements and result-set metadata of this part's connections.
 */
public class ObjectFactory
{
  /**
   * One shared instance; the factory keeps no state of its own, so it can serve every connection.
   */
  public static final ObjectFactory INSTANCE = new ObjectFactory();

  public BaseStatement createStatement(BaseConnection connection, int type, int concurrency, int holdability)
      throws SQLException
  {
    MetaDataStatement statement = new MetaDataStatement();
    // The statement is bound to its connection and cursor settings here, before the caller gets
    // it.
    statement.initStatement(connection, type, concurrency, holdability, false);
    return statement;
  }

  public BasePreparedStatement createPreparedStatement(BaseConnection connection, String sql, int type, int concurrency,
      int holdability, boolean returnGeneratedKeys, GeneratedKeyIndexes keyIndexes, String[] columnNames) throws SQLException
  {
    return new BasePreparedStatement(connection, sql, type, concurrency, holdability, returnGeneratedKeys, keyIndexes,
        columnNames);
  }

  /** The metadata of the statement's described result (describeResults has run). */
  public ResultSetMetaData createResultSetMetaData(BaseStatement statement, BaseExceptions exceptions)
  {
    return new BaseResultSetMetaData(statement.resultDescription, exceptions);
  }
}
