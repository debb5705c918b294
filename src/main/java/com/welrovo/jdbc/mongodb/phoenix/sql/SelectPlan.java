package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowCursor;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * A query specification over one table: SELECT columns FROM table WHERE condition ORDER BY sort.
 * The rows are read from the table's cursor (the adapter), tested against the condition,
 * projected, sorted and cut to the row limit.
 */
public class SelectPlan extends TableStatement {

    public boolean distinct;
    public boolean distinctRows;
    public boolean unlimitedMemory;

    /** the result columns the query shows; columns past it are only sorted on */
    public int selectColumnCount;
    public Expression[] columns;
    String[] columnLabels;

    public SortSpec sortSpec;

    final CursorInfo node;
    final TableMeta table;

    /** the name of the system table the query reads instead of a table, null for none */
    String systemTable;
    Expression condition;

    /** the LIMIT of the query, 0 for none */
    int limit;

    private ResultMetaData resultMetaData;

    SelectPlan(CursorInfo node, TableMeta table) {
        this.node = node;
        this.table = table;
    }

    /** a query of a system table */
    SelectPlan(String systemTable) {
        // With no cursor info, range() keys the rows under the plan itself, and getResult opens no
        // cursor.
        this(null, null);
        this.systemTable = systemTable;
    }

    /** the key the rows of the query's table are read under */
    Object range() {
        return node == null ? this : node;
    }

    @Override
    public QueryResult getResult(Session session, int maxRows) {
        List<Object[]> rows = new ArrayList<Object[]>();
        // DISTINCT keeps rows by value, because a List from Arrays.asList compares and hashes
        // element by element, while an array compares by identity.
        java.util.Set<List<Object>> seen = distinct ? new java.util.HashSet<List<Object>>() : null;
        boolean sorted = sortSpec != null && sortSpec.columnCount > 0;
        // The row limit is the smaller of LIMIT and maxRows, with 0 meaning none in either. LIMIT
        // 10 with maxRows 5 gives 5, LIMIT 0 with maxRows 5 gives 5, and LIMIT 10 with maxRows 0
        // gives 10.
        int rowLimit = limit;
        if (maxRows > 0 && (rowLimit == 0 || maxRows < rowLimit)) {
            rowLimit = maxRows;
        }
        Object range = range();
        // Exactly one source is open: the metadata rows of the system table, or the table's
        // cursor.
        RowCursor cursor = systemTable == null ? openCursor(session) : null;
        java.util.Iterator<Object[]> systemRows = systemTable == null ? null
                : MetadataQuery.rowsOf(session, systemTable).iterator();
        try {
            while (cursor == null ? systemRows.hasNext() : cursor.next()) {
                // The row is set before the condition and the columns run, since they read it from
                // session.state under the range key.
                session.state.setCurrentRow(range, cursor == null ? systemRows.next() : cursor.getCurrentValues());
                if (condition != null && !condition.test(session.state)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = columns[i].getValue(session.state);
                }
                if (distinct && !seen.add(java.util.Arrays.asList(row))) {
                    continue;
                }
                rows.add(row);
                // without a sort the first rows are the result
                if (!sorted && rowLimit > 0 && rows.size() >= rowLimit) {
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.release();
            }
            session.state.setCurrentRow(range, null);
        }
        // With a sort, every matching row has been read, since any of them may sort first, and the
        // limit is applied after the sort.
        if (sorted) {
            sortSpec.sort(rows);
        }
        QueryResult result = QueryResult.newDataResult(getResultMetaData());
        int count = rowLimit > 0 ? Math.min(rowLimit, rows.size()) : rows.size();
        for (int i = 0; i < count; i++) {
            Object[] row = rows.get(i);
            // Columns past selectColumnCount are dropped here, after the sort. With 3 shown
            // columns and 1 sort column, rows have 4 values and 3 are copied.
            if (selectColumnCount < row.length) {
                Object[] shown = new Object[selectColumnCount];
                System.arraycopy(row, 0, shown, 0, selectColumnCount);
                row = shown;
            }
            result.navigator.addRow(row);
        }
        return result;
    }

    /** a cursor over all rows of the table: read through the adapter, or held by the engine */
    RowCursor openCursor(Session session) {
        RowCursor cursor = node.createCursor(session);
        // the table's filter selects the rows the adapter reads; the condition is tested here
        cursor.disableFilter();
        return cursor;
    }

    /** the size a row takes in memory, as the sort counts it */
    public int rowSize(Object[] row) {
        // A row counts 16, plus 40 and 2 per char for each string, plus 16 for any other value.
        // {"abc", 5} counts 16 + 46 + 16 = 78.
        int size = 16;
        for (Object value : row) {
            size += value instanceof String ? 40 + 2 * ((String) value).length() : 16;
        }
        return size;
    }

    @Override
    public ResultMetaData getResultMetaData() {
        // The metadata is built on the first call and kept, and only the shown columns are
        // described.
        if (resultMetaData == null) {
            ResultMetaData md = ResultMetaData.newResultMetaData(selectColumnCount);
            String tableName = table == null ? systemTable : table.getName().name;
            String schemaName = table == null ? "INFORMATION_SCHEMA" : table.getName().getSchemaName();
            for (int i = 0; i < selectColumnCount; i++) {
                ValueWriter column = new ValueWriter(null, schemaName,
                        columns[i] instanceof ColumnRef ? tableName : null, columnLabels[i]);
                column.setType(columns[i].getDataType());
                md.columns[i] = column;
            }
            md.prepareData();
            resultMetaData = md;
        }
        return resultMetaData;
    }

    @Override
    public void collectTables(ObjectSet set) {
        if (table != null) {
            set.add(table.getName());
        }
    }

    @Override
    public TableMeta getTableMeta() {
        return table;
    }

    @Override
    public int[] getColumnIndexes() {
        int[] indexes = new int[selectColumnCount];
        for (int i = 0; i < selectColumnCount; i++) {
            indexes[i] = columns[i].getColumnIndex();
        }
        return indexes;
    }
}
