package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnBindingMap;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

import java.util.ArrayList;

/**
 * Base for a bulk job over one table. Subclasses supply open, fetch, fetchRows and size, and set
 * started themselves, since nothing here assigns it.
 */
public abstract class BulkJob {
   static String footprint = "$Revision$";
   
   /**
    * Marks the absence of a primary key column index.
    */
   public static final int NO_INDEX = -1;
   
   public static class BulkJobSpec {
      public final TableMeta table;
      public final ColumnMetadata[] columns;
      public final ColumnBindingMap keyInfo;
      public final int kind;
      public final int flags;
      public final boolean ordered;
      public final int fetchSize;
      public final ColumnMetadata keyColumn;
      public final int primaryKeyIndex;
      private boolean flagged;
      /** The same parts under the names the bulk load command uses. */
      public final TableMeta target;
      public final int operation;
      public final ColumnBindingMap indexInfo;
      public final ColumnMetadata options;
      
      public BulkJobSpec(TableMeta table, ColumnMetadata[] columns, ColumnBindingMap keyInfo,
                ColumnMetadata keyColumn, int kind, int flags, boolean ordered, int fetchSize) {
         super();
         this.table = table;
         this.columns = columns;
         this.keyInfo = keyInfo;
         this.keyColumn = keyColumn;
         this.kind = kind;
         this.flags = flags;
         this.ordered = ordered;
         this.fetchSize = fetchSize;
         this.target = table;
         this.operation = kind;
         this.indexInfo = keyInfo;
         this.options = keyColumn;
         // The key column is searched for only when kind is UPDATE. For every other kind,
         // primaryKeyIndex stays NO_INDEX.
         int loc = NO_INDEX;
         if (kind == BulkBatch.UPDATE)
            for (int ix = 0; ix < columns.length; ix++) {
               // A negative primary key ordinal means the column is not part of the key. The first
               // key column found wins.
               if (columns[ix].getPrimaryKeyOrdinal() >= 0) {
                  loc = ix;
                  break;
               }
            }
         primaryKeyIndex = loc;
      }
      
      public boolean isFlagged() {
         return flagged;
      }
      
      public void setFlagged(boolean flagged) {
         this.flagged = flagged;
      }
   }
   
   protected final AbstractSqlExecutor table;
   public final BulkJobSpec settings;
   protected boolean started;
   
   protected BulkJob(AbstractSqlExecutor table, BulkJobSpec settings) {
      super();
      this.table = table;
      this.settings = settings;
   }
   
   public abstract void open() throws SqlException;
   
   public abstract void fetch(BulkBatch batch) throws SqlException;
   
   public abstract int fetchRows(int limit, ArrayList<BulkError> rows)
            throws SqlException;
   
   /**
    * Returns null unless a subclass overrides it.
    */
   public String describe() {
      return null;
   }
   
   /**
    * Returns null unless a subclass overrides it.
    */
   public Object[] getParameters() {
      return null;
   }
   
   public abstract int size();
   
   public boolean isStarted() {
      return started;
   }

   /*
    * The job as the bulk load command drives it.
    */

   private static final java.util.concurrent.atomic.AtomicLong JOB_SEQUENCE = new java.util.concurrent.atomic.AtomicLong();

   /** Identifier of the job, unique in this JVM. */
   private final String id = "BULK" + JOB_SEQUENCE.incrementAndGet();

   public String getId() {
      return id;
   }

   /** Opens the job; rows can be submitted afterwards. */
   public void start() throws SqlException {
      open();
      started = true;
   }

   /** Sends one batch of rows. */
   public void submit(BulkBatch batch) throws SqlException {
      fetch(batch);
   }

   /** The largest number of rows the executor takes in one batch for this job. */
   public int getCapacity() {
      return table.getBulkMaxBatchSize(settings.fetchSize);
   }

   /** Collects the errors reported so far, marking each with the batch it belongs to. */
   public void collectErrors(int batchId, ArrayList<BulkError> errors) throws SqlException {
      int from = errors.size();
      fetchRows(Integer.MAX_VALUE, errors);
      for (int i = from; i < errors.size(); i++)
         errors.get(i).setBatchNumber(batchId);
   }
}
