/*
 * Row for a related (reference) node of a query. It wraps a RelationNode and keeps the native
 * node's parent relationship. It writes log output as a REFERENCE section named after that
 * relationship's parent object. It has no child readers.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.RowReader;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.RowReference;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.MetaRelationship;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.RelationNode;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.type.AggregateColumn;

public class OracleServiceCloudReference
extends OracleServiceCloudRow
implements RowReference
{
  private final MetaRelationship parentRelationship;
  final boolean hasNoColumns;
  
  OracleServiceCloudReference(OracleServiceCloudSession session, RelationNode relationNode)
  {
    super(session, relationNode);
    
    // The relationship is captured once at construction.
    this.parentRelationship = relationNode.getNativeNode().getParentRelationship();
    
    // True only when the node has neither fields nor references; it is computed after the
    // superclass constructor, so the counts describe this node.
    this.hasNoColumns = ((getFieldCount() == 0) && (getReferenceCount() == 0));
  }
  
  @Override
  public RowReader getReader(int i)
    throws ServiceException
  {
    // Matches getReaderCount returning 0: every index is out of range.
    throw new IndexOutOfBoundsException();
  }
  
  @Override
  public int getReaderCount()
  {
    return 0;
  }
  
  @Override
  public MetaRelationship getMetaNativeParentRelationship()
  {
    return this.parentRelationship;
  }
  
  void describeReferenceHeader(SessionLogger sessionLogger)
  {
    sessionLogger.addSection("REFERENCE");
    // Needs a non-null parent relationship and parent object, otherwise a NullPointerException is
    // thrown.
    sessionLogger.addLogPair("name", this.parentRelationship.getParentObject().getName());
    describeRowHeader(sessionLogger);
    sessionLogger.endSection();
  }
  
  void describeReference(SessionLogger sessionLogger)
  {
    sessionLogger.addSection("REFERENCE");
    sessionLogger.addLogPair("name", this.parentRelationship.getParentObject().getName());
    describeRow(sessionLogger);
    sessionLogger.endSection();
  }
  
  @Override
  public Object getDataForAggregatedColumn(int columnNumber, AggregateColumn aggregateColumn)
    throws ServiceException
  {
    return null;
  }
}
