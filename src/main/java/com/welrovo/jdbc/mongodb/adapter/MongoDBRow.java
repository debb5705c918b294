package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.query.QueryResult;
import com.welrovo.jdbc.mongodb.wireprotocol.MessageVisitor;

/**
 * Contains the meta-data associated with the columns of a row in a MongoDB
 * select statement.
 */
class MongoDBRow {
  private static String footprint = "$Revision$";

  /** the meta-data associated with each of the columns. */
  protected MongoDBMetaField[] fields;
  /** the names of each field extracted from the meta data objects. */
  private String[] columnNames;
  /** the reference to the metalayer object managing schema data. */
  protected MetaObject metaObject;
  /** supports column shaping and formatting on select */
  MessageVisitor state;

  // the following 3 fields are unused
  /** flag to set if the result set only supports a forward moving singly iterator. */
  protected boolean forwardOnly;
  /** flag set if the result set supports returning scrollable records with the next keyword. */
  protected boolean scrollable;
  /** flag set once the result set is closed. */
  protected boolean closed;

  /** construct an instance and use the query result parameter to set meta-data.
   * @param session the session the query was run in; not used here.
   * @param queryResult supplies the query info and the meta-data of each column.
   * @param forwardOnly not used here.
   * @param columnRequest is the object used to process the columns and rows; a new one is created when null.
   */
  protected MongoDBRow(final MongoDBSession session, final QueryResult queryResult, final boolean forwardOnly,
      final MessageVisitor columnRequest) {
    this.metaObject = queryResult.getTable().getMetaObject();
    int columnCount = queryResult.getColumnCount();
    this.fields = new MongoDBMetaField[columnCount];
    this.columnNames = new String[columnCount];

    // A caller-supplied visitor is shared, not copied, so its column shaping applies here.
    if (null == columnRequest)
      this.state = new MessageVisitor();
    else
      this.state = columnRequest;

    for (int i = 0; i < columnCount; i++) {
      // obtain the meta-data by loading the metafield information associated with the select clause column
      fields[i] = (MongoDBMetaField) queryResult.getColumn(i).getField();
      columnNames[i] = fields[i].getName();
    }
  }

  /** append the row meta-data to a String Builder; this is included in exceptions for diagnostics. */
  protected void describeRowHeader(final StringBuilder builder) {
    for (int i = 0; i < fields.length; i++) {
      // Produces entries like "|0=name(type)|1=age(type)" for the exception text.
      builder.append("|").append(i).append("=");
      MongoDBMetaField field = fields[i];
      builder.append(field.getName()).append("(").append(field.getNativeTypeName()).append(")");
    }
  }
}
