/*
 * Holds what EloquaRequest's delete, insert and update read: the table, its columns, the id
 * column's index and the current row's values.
 */
package com.welrovo.jdbc.eloqua.adapter;

import com.welrovo.jdbc.eloqua.phoenix.api.UpdateInfo;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.ColumnHandle;
import com.welrovo.jdbc.eloqua.phoenix.api.metadata.TableMetadata;
import com.welrovo.jdbc.eloqua.phoenix.api.zephyr.ZephyrTable;

/**
 * Holds state that describes an update operation.
 */
class EloquaUpdateInfo implements UpdateInfo {
    final TableMetadata table;

    final ColumnHandle[] columns;

    final int columnIndex;

    /**
     * Not final: changeRows swaps in each row on one shared instance.
     */
    Object[] rowValues;

    EloquaUpdateInfo(ZephyrTable table, ColumnHandle[] columns, int columnIndex, Object[] rowValues) {
        this.table = table;
        this.columns = columns;
        this.columnIndex = columnIndex;
        this.rowValues = rowValues;
    }
}
