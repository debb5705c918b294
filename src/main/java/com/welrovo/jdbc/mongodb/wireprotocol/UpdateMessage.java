/*
 * Builds legacy OP_UPDATE messages for a bulk batch, sending one message per row. For each row, a
 * query document holds the key columns' values and an update document holds the remaining columns
 * under $set. computeLength and writeTo both act on the row at nextRow, and writeTo then advances
 * it. A caller therefore sizes and writes each row in turn, and writeTo throws 10207 once every
 * row has been written.
 */
package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaField;
import com.welrovo.jdbc.mongodb.adapter.MongoDBMetaObject;
import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.network.OutputBuffer;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.BulkBatch;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;

import java.io.UnsupportedEncodingException;

class UpdateMessage
  extends WireMessage
{
  static String footprint = "$Revision$";
  private static final int UPSERT_FLAG = 1;
  private static final int MULTI_FLAG = 2;
  BsonDocument[] queryDocs;
  private BsonDocument[] updateDocs;
  private int nextRow;
  
  public UpdateMessage()
  {
    this.opCode = BsonTypes.OP_UPDATE;
    this.flags = 0;
  }
  
  UpdateMessage(MongoDBSession session, BulkBatch batchInfo)
    throws ConversionException
  {
    this();
    buildDocuments(session, batchInfo);
  }
  
  public void setFlags(int newFlags)
    throws ConversionException
  {
    // 0x3 ^ 0xFFFFFFFF is every bit except UPSERT_FLAG and MULTI_FLAG. So 0x3 is accepted, while
    // 0x4 throws 10204 with "4" and "3".
    if (0 == (newFlags & (0x3 ^ 0xFFFFFFFF))) {
      this.flags = newFlags;
    } else {
      throw ErrorFactory2.newException(10204, new Object[] { Integer.toHexString(newFlags), Integer.toHexString(3) });
    }
  }
  
  private void buildDocuments(MongoDBSession session, BulkBatch batchInfo)
    throws ConversionException
  {
    this.qualifiedName = ((MongoDBMetaObject)batchInfo.table.getMetaObject()).getQualifiedNativeName();
    this.nextRow = 0;
    ColumnMetadata[] columns = batchInfo.columns;
    int numCols = columns.length;
    // The first numPk entries of columns are the key columns. With numPk 1 and three columns,
    // row[0] goes into the query and row[1] and row[2] go into $set.
    int numPk = batchInfo.keyColumns.length;
    this.queryDocs = new BsonDocument[batchInfo.rows.length];
    this.updateDocs = new BsonDocument[batchInfo.rows.length];
    for (int rowCur = 0; rowCur < batchInfo.rows.length; rowCur++)
    {
      this.queryDocs[rowCur] = new BsonDocument();
      this.updateDocs[rowCur] = new BsonDocument();
      
      DocumentElement setUpdate = new DocumentElement("$set");
      this.updateDocs[rowCur].addElement(setUpdate);
      
      Object[] row = batchInfo.rows[rowCur];
      int iCol;
      for (iCol = 0; iCol < numPk; iCol++) {
        this.queryDocs[rowCur].addElement(toElement(session, (MongoDBMetaField)columns[iCol].getColumnDef(), columns[iCol].getPxSqlType2().getSqlType(), row[iCol]));
      }
      for (iCol = numPk; iCol < numCols; iCol++) {
        setUpdate.addChild(toElement(session, (MongoDBMetaField)columns[iCol].getColumnDef(), columns[iCol].getPxSqlType2().getSqlType(), row[iCol]));
      }
    }
  }
  
  private static int HEADER_SIZE = 8;
  
  @Override
  int computeLength()
  {
    try
    {
      // UTF-8 is a charset every Java platform must support, so the catch is never reached.
      this.nameBytes = this.qualifiedName.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException ignored) {}
    // The length is HEADER_SIZE, plus the name bytes and their NUL, plus both documents of the
    // current row.
    this.length = (HEADER_SIZE + this.nameBytes.length + 1);
    this.length += this.queryDocs[this.nextRow].getLength();
    this.length += this.updateDocs[this.nextRow].getLength();
    return this.length;
  }
  
  @Override
  public void writeTo(OutputBuffer output)
    throws ConversionException
  {
    if (this.nextRow >= this.queryDocs.length) {
      throw ErrorFactory2.newException(10207);
    }
    // The order written is the opcode, a zero int, the NUL-terminated name, the flags, and then
    // the query and update documents for nextRow.
    output.writeInt(this.opCode);
    output.writeInt(0);
    
    output.writeBytes(this.nameBytes, this.nameBytes.length);
    
    output.writeByte((byte)0);
    
    output.writeInt(this.flags);
    
    this.queryDocs[this.nextRow].writeTo(output);
    this.updateDocs[this.nextRow].writeTo(output);
    
    // Advancing here makes the next computeLength and writeTo pair handle the following row.
    this.nextRow += 1;
    this.length = -1;
  }
}
