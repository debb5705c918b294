/*
 * Streams result rows for one query from a ServerConnection and decodes individual columns on
 * demand. The constructor takes each column's accessor from the query metadata and builds one
 * child reader per child query, recursively, all sharing the same session and connection. read
 * advances to the next row, keeping the response visitor and its raw buffer; getData then locates
 * a column's value in that buffer by wire key and converts it through the column accessor.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.io.Reference2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;
import com.welrovo.jdbc.mongodb.phoenix.api.type.AggregateSpec;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeAccessor;
import com.welrovo.jdbc.mongodb.wireprotocol.MessageVisitor;
import com.welrovo.jdbc.mongodb.wireprotocol.ServerConnection;
import com.welrovo.jdbc.mongodb.wireprotocol.WireKey;
import com.ellefen.portal.api.LoggerAPI;

public class MongoDBTopReader implements ReadResult
{
   protected final LoggerAPI logger;
   protected final MongoDBSession session;
   protected final ServerConnection connection;
   protected final Query query;

   protected boolean closed;

   /**
    * Counts successful reads; zero selects the authenticating first read.
    */
   private int readCount;
   private MongoDBTopReader[] childReaders;
   /**
    * One context object is reused for every getData call and overwritten each time.
    */
   private MongoDBAccessorContext  accessorContext;

   /**
    * Indexed by column number, parallel to the query's columns.
    */
   TypeAccessor<?, ?, ?>[] accessors;

   MessageVisitor response;
   byte[] rawData;

   //--------------------------------------------------------------------------

   public MongoDBTopReader(MongoDBSession session, ServerConnection connection, Query query)
   {
      readCount = 0;
      this.session = session;
      this.connection = connection;
      this.query = query;
      logger = session.logBuilder;
      closed = false;

      accessorContext = new MongoDBAccessorContext(session);
      int cc = query.getColumnCount();
      accessors = new TypeAccessor<?,?,?>[cc];
      for (int i = 0; i < cc; i++)
      {
         ColumnMetadata meta = query.getColumnMetadata(i);
         accessors[i] = meta.getAccessor2();
      }

      cc = query.getChildCount();
      childReaders = new MongoDBTopReader[cc];
      for (int i = 0; i < cc; i++)
      {
         Query child = query.getChildQuery(i);
         // Children are built eagerly, so a whole nested query tree is constructed here.
         childReaders[i] = new MongoDBTopReader(session, connection, child);
      }
   }


   //--------------------------------------------------------------------------

   @Override
   public boolean read() throws ConversionException
   {
      // Once closed, read reports no more rows without touching the connection.
      if (closed) return false;

      boolean result;
      // The first read creates a fresh MessageVisitor and goes through readRowWithAuth; later
      // reads reuse the same visitor with readRow.
      if (readCount == 0)
      {
         response = new MessageVisitor();
         result = connection.readRowWithAuth(response);
      }
      else
         result = connection.readRow(response);
      // readCount and rawData change only on success, so a failed read leaves the previous row's
      // buffer in place.
      if (result)
      {
         readCount++;
         rawData = response.getBuffer();
      }
      return result;
   }

   @Override
   public Object getData(int column) throws ConversionException
   {
      ColumnMetadata meta = query.getColumnMetadata(column);
      // The column definition must be a MongoDBMetaField and the accessor a MongoDBAccessor; other
      // kinds fail the casts.
      MongoDBMetaField field = (MongoDBMetaField)meta.getColumnDef();
      WireKey key = field.getKey();
      int[] parts = response.findValue(key);
      // A key missing from the current document gives SQL null without calling the accessor.
      if (parts == null)
         return null;

      MongoDBAccessor access = (MongoDBAccessor)accessors[column];
      // The context receives the metadata, the raw row bytes and the located parts before
      // conversion, so the accessor reads the value from this row.
      accessorContext.set(meta, rawData, parts);
      return access.toJava(null, (MongoDBMetaField)meta.getColumnDef(), accessorContext);
   }

   @Override
   public int getFieldCount() { return query.getColumnCount(); }
   @Override
   public int getReaderCount() { return childReaders.length; }
   /**
    * No references are exposed, matching getReference, which always throws.
    */
   @Override
   public int getReferenceCount() { return 0; }

   @Override
   public ReadResult getReader(int index) throws ConversionException
   {
      return childReaders[index];
   }

   @Override
   public Reference2 getReference(int index) throws ConversionException
   {
      throw new UnsupportedOperationException("getReference(int)");
   }

   @Override
   public BaseMetaField getMetaField(int index)
   {
      ColumnMetadata meta = query.getColumnMetadata(index);
      return meta.getColumnDef();
   }

   @Override
   public MetaObject getMetaObject() { return query.getTable().getMetaObject(); }

   @Override
   public Object getDataForAggregatedColumn(int index, AggregateSpec aggregateType) throws ConversionException
   {
      throw new UnsupportedOperationException("getDataForAggregatedColumn(int,PxInternalType)");
   }

   /**
    * Closing only sets the flag and does nothing to the shared connection.
    */
   @Override
   public void close() throws ConversionException { closed = true; }
   @Override
   public boolean isClosed() { return closed; }
   @Override
   public boolean isRowDeleted() throws ConversionException { return false; }
   @Override
   public long getLastModifiedTime() throws ConversionException { return 0; }
}
