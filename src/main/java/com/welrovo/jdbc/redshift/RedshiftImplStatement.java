package com.welrovo.jdbc.redshift;

import com.welrovo.jdbc.postgresql.base.BaseParameters;
import com.welrovo.jdbc.redshift.postcore.PostcoreConnection;
import com.welrovo.jdbc.postgresql.postcore.PostcoreStatement;
import com.welrovo.jdbc.postgresql.postcore.wp.WireMessage;

import java.sql.SQLException;

/**
 * Amazon Redshift Implementaion Statement object
 */
public class RedshiftImplStatement extends PostcoreStatement
{
  protected boolean maxRowsChanged = false;

  /**
   * Creates a Redshift implementation statement object.
   * @param connection Redshift implementation connection
   */
  protected RedshiftImplStatement(final PostcoreConnection connection)
  {
    super(connection);
  }

  /**
   * @return true if bulk load succeeded; false otherwise
   */
  @Override
  protected boolean bulkLoad() throws SQLException
  {
    // A new helper for each bulk load; returning false lets the caller fall back when any required
    // S3 setting is missing.
    final RedshiftAmazonS3 connectionS3 = new RedshiftAmazonS3((RedshiftImplConnection)implConnection);
    if (!connectionS3.loadConfig()) return false;
    // use Amazon S3 for bulk upload
    updateCounts = connectionS3.stageAndCopy(wireProtocol, statementInfo, batchRows);
    return true;
  }

  /**
   * Fetch exact number of rows requested
   * @param sql unmodified sql
   */
  @Override
  public String transformSql(final String sql)
  {
    String output;
    // Only statements of type 1 with a positive row limit and no LIMIT exclusion get wrapped, so
    // the server returns exactly maxRows rows.
    if (maxRows > 0 && statementInfo.getType() == 1
        && !statementInfo.isLimitExcluded())
    {
      // wrap LIMIT around original query
      final StringBuilder query = new StringBuilder();
      // The newline keeps a trailing line comment in the user's SQL from swallowing the closing
      // parenthesis.
      query.append("SELECT * FROM (").append(sql)
          .append("\n").append(") AS __ELLEFEN_LIMIT_WRAPPER LIMIT ")
          .append(maxRows);
      output = super.transformSql(query.toString());
    }
    else
    {
      output = super.transformSql(sql);
    }
    return output;
  }

  @Override
  public void setMaxRows(final int max) throws SQLException
  {
    // Any change to the row limit alters the wrapped SQL, so an already prepared statement must be
    // replaced.
    if (max != maxRows)
    {
      maxRowsChanged = true;
    }
    super.setMaxRows(max);
  }

  @Override
  protected WireMessage writePrepare(final String sql,
      final BaseParameters params) throws SQLException
  {
    // Sends, in one batch, a deallocate of the old prepared name through the unnamed statement and
    // portal, then a new prepare, describe and bind under a fresh name.
    if (needsDeallocate()) // LIMIT query needs deallocate
    {
      final WireMessage sync = wireProtocol.beginMessage('P');

      sync.writeString(""); // anonymous prepare
      sync.writeString(deallocateSql(preparedName));
      sync.writeInt16(0);

      sync.nextMessage('B');
      sync.writeString("");
      sync.writeString("");
      sync.writeInt16(0);
      sync.writeInt16(0);
      sync.writeInt16(0);

      sync.nextMessage('E');
      sync.writeString(""); // anonymous portal
      sync.writeInt32(0);

      // A fresh name is needed because the old one is being deallocated in the same batch.
      preparedName = "PS" + implConnection.nextStatementId();
      final String statementName = preparedName;
      sync.nextMessage('P');
      sync.writeString(preparedName);
      sync.writeString(getPreparedSql());
      sync.writeInt16(0);

      // describe prepared id
      sync.nextMessage('D');
      sync.writeByte((byte)'S');
      sync.writeString(preparedName);

      // bind prepared id
      sync.nextMessage('B');
      return writeBind(statementName, params, sync);
    }
    return super.writePrepare(sql, params);
  }

  private boolean needsDeallocate()
  {
    // True only for an already prepared LIMIT-wrapped query whose row limit has changed since it
    // was prepared.
    return maxRowsChanged && prepared &&
        statementInfo.getType() == 1
        && !statementInfo.isLimitExcluded();
  }

  @Override
  public void readPrepareResponse(final BaseParameters params) throws SQLException
  {
    // need a different sync message for LIMIT query
    if (needsDeallocate()) // LIMIT query needs deallocate
    {
      // read the responses of the extra messages
      wireProtocol.readMessageType();
      // Three reads consume the replies to the extra prepare, bind and execute messages before the
      // normal prepare response.
      wireProtocol.readMessageType();
      wireProtocol.readMessageType();
      wireProtocol.finishResponse();
      // Cleared only after the extra replies are read, so needsDeallocate still matched the
      // messages written in writePrepare.
      maxRowsChanged = false;
    }
    super.readPrepareResponse(params);
  }
}
