/*
 * Packs one batch of rows for a record object, turning the caller's lists into fixed arrays of key
 * positions, row values and column descriptors.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import java.util.List;

public class BatchData {
    public final DataObject schema;
    public final int rowCount;
    public final int[] keyIndexes;
    public final Object[][] rows;
    public final Row[] columnTypes;

    public BatchData(DataObject schema, int rowCount, List<Integer> keyIndexes, List<Object[]> rows, List<Row> columnTypes) {
        this.schema = schema;
        // Stored as passed; nothing checks it against rows.size().
        this.rowCount = rowCount;
        this.keyIndexes = new int[keyIndexes.size()];
        for (int i = 0; i < this.keyIndexes.length; ++i) {
            this.keyIndexes[i] = keyIndexes.get(i).intValue();
        }
        this.rows = rows.toArray(new Object[rows.size()][]);
        this.columnTypes = columnTypes.toArray(new Row[columnTypes.size()]);
    }
}
