package com.welrovo.jdbc.redshift;

import com.welrovo.jdbc.postgresql.postcore.PostcoreDatabaseMetaData;

import java.sql.SQLException;

/**
 * Database metadata for Amazon Redshift; name length limits
 * are taken from the server's name type.
 */
public class RedshiftImplDatabaseMetaData extends PostcoreDatabaseMetaData
{
  /**
   * Constructs Amazon Redshift metadata
   * @param connection Amazon Redshift connection object
   */
  public RedshiftImplDatabaseMetaData(final RedshiftImplConnection connection) throws SQLException
  {
    super(connection);

    // All name limits share the server's name length, so each one causes at most a single catalog
    // query.
    final int nameTypeLength = connection.getNameTypeLength();
    maxCursorNameLength = nameTypeLength;
    maxColumnNameLength = nameTypeLength;
    maxSchemaNameLength = nameTypeLength;
    maxProcedureNameLength = nameTypeLength;
    maxTableNameLength = nameTypeLength;
    maxUserNameLength = nameTypeLength;
    // Zero signals that catalog names are not supported.
    maxCatalogNameLength = implConnection.supportsCatalogs() ? nameTypeLength : 0;
  }
}
