/*
 * Row reader tree that mirrors a query's tree of child queries. The constructor recursively builds
 * one child reader per child query. read requires every child reader to be closed before it
 * advances, counts the row, logs it at FINEST and returns true. close marks this reader and all
 * its descendants closed. Column access is inherited from OracleServiceCloudRow.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.Query;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.AggregateColumn;
import com.welrovo.jdbc.oracleservicecloud.soap.QueryObject;

import java.util.List;
import java.util.logging.Level;

public class OracleServiceCloudReader
extends OracleServiceCloudRow
implements RowReader
{
  /**
   * Index i holds the reader for query.getChild(i).
   */
  private final OracleServiceCloudReader[] childReaders;
  private final SessionLogger logger;
  private boolean isClosed;
  private int rowCount;
  
  public OracleServiceCloudReader(OracleServiceCloudSession session, Query query, OracleServiceCloudQueryInfo queryResult)
  {
    super(session, query);
    this.logger = session.logger;
    
    int childCount = query.getChildCount();
    this.childReaders = new OracleServiceCloudReader[childCount];
    for (int i = 0; i < childCount; i++)
    {
      Query childQuery = query.getChild(i);
      
      // Child readers get no query info of their own.
      this.childReaders[i] = new OracleServiceCloudReader(session, childQuery, null);
    }
    // The header is logged once at construction, only at FINER and only when the query is not
    // marked no-log.
    if ((this.logger != null) && (this.logger.isLoggable(Level.FINER)) && (!query.isNoLog())) {
      logHeader();
    }
  }
  
  public void initialize(List<QueryObject> referenceDescribes)
  {
  }
  
  private void logHeader()
  {
    describeResultHeader(this.logger);
    this.logger.log(Level.FINER, getClass().getName() + ".logHeader");
  }
  
  /**
   * Writes this reader's header and then, recursively, each child's header into the same log
   * message.
   */
  void describeResultHeader(SessionLogger logger)
  {
    logger.startLogMessage("RESULT");
    logger.addLogPair("name", this.metaObject.getName());
    describeRowHeader(logger);
    for (OracleServiceCloudReader childReader : this.childReaders) {
      childReader.describeResultHeader(logger);
    }
  }
  
  private void logRow()
  {
    this.logger.startLogMessage("READ");
    this.logger.addLogPair("name", this.metaObject.getName());
    // Logged after read increments the count, so the first row shows totalRows 1.
    this.logger.addLogPair("totalRows", Integer.toString(this.rowCount));
    describeRow(this.logger);
    this.logger.log(Level.FINEST, getClass().getName() + ".logRow");
  }
  
  @Override
  public boolean isClosed()
  {
    return this.isClosed;
  }
  
  @Override
  public int getReaderCount()
  {
    return this.childReaders.length;
  }
  
  @Override
  public RowReader getReader(int i)
    throws ServiceException
  {
    return this.childReaders[i];
  }
  
  @Override
  public boolean read()
    throws ServiceException
  {
    // all child readers must be closed before the next row is read
    for (OracleServiceCloudReader childReader : this.childReaders) {
      if (!childReader.isClosed()) {
        // Any open child aborts the read with error 9516 before the count changes.
        throw ErrorUtils.createException(9516);
      }
    }
    this.rowCount += 1;
    
    if ((this.logger != null) && (this.logger.isLoggable(Level.FINEST))) {
      logRow();
    }
    return true;
  }
  
  @Override
  public void close()
    throws ServiceException
  {
    // The flag is set before the children are closed, and the close recurses through the whole
    // tree.
    this.isClosed = true;
    if (this.childReaders != null)
    {
      for (OracleServiceCloudReader childReader : this.childReaders) {
        childReader.close();
      }
    }
  }
  
  @Override
  public boolean isRowDeleted()
    throws ServiceException
  {
    return false;
  }
  
  @Override
  public long getLastModifiedTime()
    throws ServiceException
  {
    return 0L;
  }
  
  @Override
  public Object getDataForAggregatedColumn(int columnNumber, AggregateColumn aggregateColumn)
    throws ServiceException
  {
    return null;
  }
}
