package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnBindingMap;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;

import java.util.ArrayList;

/**
 * Buffer of input rows (fixed capacity, or grown row by row by a bulk load), plus a separate list of result rows. The id field holds the
 * kind.
 */
public class BulkBatch {
   static String footprint = "$Revision$";
   public static final int INSERT = 1;
   public static final int DELETE = 2;
   public static final int UPDATE = 3;
   public static final int UPSERT = 4;
   public static final int QUERY = 5;
   public final int id;
   public final TableMeta table;
   public final ColumnMetadata[] columns;
   public final ColumnBindingMap keyInfo;
   public final ColumnMetadata keyColumn;
   public Object[][] rows;
   public Object[][] keys;
   public final int[] keyIndexes;
   public final ColumnMetadata[] keyColumns;
   /*
    * The same parts under the names the executors use: the operation kind, the target table, the
    * rows' values, and the key column indexes in ascending order.
    */
   public final int operation;
   public final TableMeta target;
   public Object[][] values;
   public final int[] sortedIndexes;
   private ArrayList<BulkError> resultRows;
   private int writeIndex;
   private int batchIndex;
   
   public BulkBatch(int kind, TableMeta table, ColumnMetadata[] columns,
            ColumnBindingMap keyInfo, ColumnMetadata keyColumn, int batchSize) {
      super();
      this.id = kind;
      this.table = table;
      this.columns = columns;
      this.keyInfo = keyInfo;
      this.keyColumn = keyColumn;
      // Capacity is fixed at batchSize. Writing past it throws ArrayIndexOutOfBoundsException.
      this.rows = new Object[batchSize][];
      this.keys = new Object[batchSize][];
      this.keyColumns = table.getPrimaryKeyColumns();
      this.keyIndexes = new int[keyColumns.length];
      for (int ix = 0; ix < keyIndexes.length; ix++)
         keyIndexes[ix] = keyColumns[ix].getIndex();
      this.operation = kind;
      this.target = table;
      this.values = this.rows;
      this.sortedIndexes = keyIndexes.clone();
      java.util.Arrays.sort(this.sortedIndexes);
   }
   
   /**
    * A batch a bulk load fills row by row (addRow(Object[])): the operation on the target table,
    * the columns of its rows, and the id the load tags the batch with (see getBatchIndex).
    */
   public BulkBatch(TableMeta target, int operation, ColumnMetadata[] columns,
            ColumnBindingMap keyInfo, ColumnMetadata keyColumn, int batchId) {
      this(operation, target, columns, keyInfo, keyColumn, 0);
      this.batchIndex = batchId;
   }

   /**
    * Appends an input row; the buffer grows by the row, so rows.length stays the row count.
    */
   public void addRow(Object[] row) {
      rows = values = java.util.Arrays.copyOf(rows, writeIndex + 1);
      keys = java.util.Arrays.copyOf(keys, writeIndex + 1);
      rows[writeIndex++] = row;
   }

   /**
    * Split a list of rows into sub lists
    * 
    * @param batchSize the number of rows in each list
    * @return the array of new BulkBatch objects.
    */
   public BulkBatch[] split(int batchSize) {
      // Example: 10 rows and batchSize 4 give 3 batches holding 4, 4 and 2 rows. A batchSize of 0
      // throws ArithmeticException.
      int len = rows.length;
      int nLists = len / batchSize;
      if (len % batchSize > 0)
         nLists++;
      BulkBatch[] lists = new BulkBatch[nLists];
      if (lists.length == 1) {
         lists[0] = this;
         return lists;
      }
      int remainder = len;
      int start = 0;
      for (int ix = 0; ix < nLists; ix++) {
         int size = remainder > batchSize ? batchSize : remainder;
         // Only row references are copied into the new batch; keys and result rows are not carried
         // over.
         BulkBatch rl = new BulkBatch(id, table, columns, keyInfo, keyColumn,
                  size);
         rl.setBatchIndex(ix);
         for (int offset = 0; offset < size; offset++)
            rl.rows[offset] = rows[start + offset];
         lists[ix] = rl;
         remainder -= size;
         start += size;
      }
      return lists;
   }
   
   public void setBatchIndex(int ix) {
      batchIndex = ix;
   }
   
   public int getBatchIndex() {
      return batchIndex;
   }
   
   public void addRow(BulkError row) {
      if (resultRows == null)
         resultRows = new ArrayList<BulkError>();
      resultRows.add(row);
   }
   
   /**
    * Counts result rows added with addRow, not input rows.
    */
   public int size() {
      if (resultRows == null)
         return 0;
      return resultRows.size();
   }
   
   public BulkError getRow(int ix) {
      // Requires at least one addRow call first, because resultRows is still null before that.
      return resultRows.get(ix);
   }
   
   public void addValues(Object[] params) {
      int n = columns.length;
      Object[] row = new Object[n];
      for (int offset = 0; offset < n; offset++) {
         // params is indexed by each column's own index, while the row keeps the order of columns.
         row[offset] = params[columns[offset].getIndex()];
      }
      rows[writeIndex++] = row;
   }
   
   public void addKeyedRow(Object[] keyValues, Object[] params) {
      Object[] arow = new Object[columns.length];
      Object[] key = new Object[keyColumns.length];
      for (int ix = 0; ix < keyColumns.length; ix++) {
         // Key values are looked up by primary key ordinal, not by column index.
         arow[ix] = key[ix] = keyValues[keyColumns[ix]
                  .getPrimaryKeyOrdinal()];
      }
      for (int offset = 0; offset < columns.length; offset++) {
         arow[offset] = params[columns[offset].getIndex()];
      }
      // The key and the row share one slot, so writeIndex is advanced only after both are stored.
      keys[writeIndex] = key;
      rows[writeIndex++] = arow;
   }
   
   public void addRaw(Object[] row) {
      rows[writeIndex++] = row;
   }
   
   public void addDirect(Object[] row) {
      rows[writeIndex++] = row;
   }

   /** Number of errors reported for the batch; see size. */
   public int getErrorCount() {
      return size();
   }

   public BulkError getError(int ix) {
      return getRow(ix);
   }
}
