package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.QueryTarget;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows to insert (1), delete (2), update (3) or upsert (4) in one table. Each row holds the
 * values of columns; keyColumnIndexes name the key columns, which an insert fills in.
 */
public class ChangeRequest extends BulkBatch {
    public static final int INSERT = 1;
    public static final int DELETE = 2;
    public static final int UPDATE = 3;
    public static final int UPSERT = 4;

    public final TableMeta table;
    public final ColumnMeta[] columns;
    public final QueryTarget target;
    public final int operation;
    public int[] keyColumnIndexes;
    public ColumnMeta upsertKeyColumn;

    private final int sourceOffset;
    private final ChangeRequest source;
    /**
     * Each part keeps its own errors; nothing here copies them into the source request.
     */
    private final ArrayList<RowError> errors = new ArrayList<>();

    public ChangeRequest(TableMeta table, ColumnMeta[] columns, QueryTarget target, int operation, Object[][] rows,
                         int[] keyColumnIndexes) {
        this(table, columns, target, operation, rows, keyColumnIndexes, null, 0);
    }

    private ChangeRequest(TableMeta table, ColumnMeta[] columns, QueryTarget target, int operation, Object[][] rows,
                          int[] keyColumnIndexes, ChangeRequest source, int sourceOffset) {
        super(rows);
        this.table = table;
        this.columns = columns;
        this.target = target;
        this.operation = operation;
        // A null array becomes empty, so callers can loop over it without a null check.
        this.keyColumnIndexes = keyColumnIndexes == null ? new int[0] : keyColumnIndexes;
        this.source = source;
        this.sourceOffset = sourceOffset;
    }

    /** Splits the rows into requests of at most size rows; the parts share the row arrays. */
    public ChangeRequest[] split(int size) {
        // The part count rounds up. For example, 250 rows with size 100 gives 3 parts of rows
        // 0-99, 100-199 and 200-249. A size of 0 or less, or no rows, gives one part.
        int n = size <= 0 ? 1 : Math.max(1, (rows.length + size - 1) / size);
        if (n == 1) {
            // The request itself comes back, not a copy, so it keeps its own batch number and
            // errors.
            return new ChangeRequest[]{this};
        }
        ChangeRequest[] parts = new ChangeRequest[n];
        for (int i = 0; i < n; i++) {
            int from = i * size;
            int to = Math.min(rows.length, from + size);
            // copyOfRange copies only the outer array; the row arrays and keyColumnIndexes are
            // shared with this request.
            parts[i] = new ChangeRequest(table, columns, target, operation, Arrays.copyOfRange(rows, from, to),
                    keyColumnIndexes, this, from);
            // These are not constructor arguments, so each part copies them here.
            parts[i].upsertKeyColumn = upsertKeyColumn;
            parts[i].skipIndex = skipIndex;
            parts[i].setBatchNumber(i);
        }
        return parts;
    }

    /** The index of the first row of this request in the statement's rows. */
    public int getSource() {
        // Adds up the offsets along the chain: a part at 100 split again gives its second piece of
        // 50 the source 100 + 50 = 150.
        return source == null ? sourceOffset : source.getSource() + sourceOffset;
    }

    public int getErrorCount() {
        return errors.size();
    }

    public RowError getError(int i) {
        return errors.get(i);
    }

    public void addError(RowError error) {
        errors.add(error);
    }
}
