package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.Navigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowCursor;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;
import org.hsqldb.StatementTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement that changes the rows of a table: INSERT of value rows, UPDATE ... SET ... WHERE,
 * DELETE ... WHERE. The rows go to the adapter through the table.
 */
public class BaseCommand extends ContextImpl {

    /** the table of a bulk load */
    TableMeta table;
    NameUtil.ExecContext context;
    ResultMetaData resultDesc;

    /** the rows of values an insert writes, one expression per column of columnMap */
    Expression[][] insertRows;

    /** the values an update sets, one per column of columnMap */
    Expression[] updateExpressions;

    /** the condition of an update or delete, null for all rows */
    Expression condition;

    /** the table the update or delete reads its rows through */
    CursorInfo node;

    BaseCommand() {
    }

    BaseCommand(int type, TableMeta target, NameUtil.ExecContext schema) {
        super(type, StatementTypes.X_SQL_DATA_CHANGE, schema);
        this.targetTable = target;
        // Every kind this command runs returns an update count.
        this.resultKind = StatementTypes.RETURN_COUNT;
    }

    public ResultMetaData getResultDesc() {
        return resultDesc;
    }

    @Override
    QueryResult executeInternal(Session session) {
        switch (type) {
            case StatementTypes.INSERT : {
                int count = 0;
                // Rows are written one at a time, so when a later row fails the earlier ones are
                // already written.
                for (Expression[] values : insertRows) {
                    Object[] data = targetTable.newRowData(session);
                    for (int i = 0; i < values.length; i++) {
                        // values[i] goes to column columnMap[i]. Columns not in columnMap keep
                        // what newRowData gave.
                        data[columnMap[i]] = toColumnType(session, columnMap[i], values[i].getValue(session.state));
                    }
                    insertRow(session, null, data);
                    count++;
                }
                return QueryResult.newUpdateCountResult(count);
            }
            case StatementTypes.UPDATE_WHERE : {
                List<Object[]> rows = findRows(session);
                for (Object[] row : rows) {
                    // The current row is set so the SET expressions can read the row's old values
                    // through its column references.
                    session.state.setCurrentRow(node, row);
                    // The old row stays unchanged, because updateRow finds the stored row by its
                    // key values.
                    Object[] newData = row.clone();
                    for (int i = 0; i < columnMap.length; i++) {
                        newData[columnMap[i]] = toColumnType(session, columnMap[i],
                                updateExpressions[i].getValue(session.state));
                    }
                    targetTable.updateRow(session, row, newData);
                }
                // Cleared so no later expression reads the last updated row.
                session.state.setCurrentRow(node, null);
                // Counts every row the condition held for, including rows whose values did not
                // change.
                return QueryResult.newUpdateCountResult(rows.size());
            }
            case StatementTypes.DELETE_WHERE : {
                List<Object[]> rows = findRows(session);
                for (Object[] row : rows) {
                    targetTable.deleteRow(session, row);
                }
                return QueryResult.newUpdateCountResult(rows.size());
            }
            default :
                throw com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory.runtimeError(201, "BaseCommand");
        }
    }

    /** the rows of the table the condition holds for, read before any of them changes */
    List<Object[]> findRows(Session session) {
        List<Object[]> rows = new ArrayList<Object[]>();
        RowCursor cursor = node.createCursor(session);
        // the table's filter selects the rows the adapter reads; the condition is tested here
        cursor.disableFilter();
        try {
            while (cursor.next()) {
                Object[] row = cursor.getCurrentValues();
                session.state.setCurrentRow(node, row);
                if (condition == null || condition.test(session.state)) {
                    // A copy is kept, so the list does not share the array the cursor handed out.
                    rows.add(row.clone());
                }
            }
        } finally {
            // Runs on failure too, so a throwing condition does not leave the cursor open or a
            // current row set.
            cursor.release();
            session.state.setCurrentRow(node, null);
        }
        return rows;
    }

    /** a value converted to the type of the table column it is written to */
    Object toColumnType(Session session, int column, Object value) {
        // A null is written as is, with no type conversion.
        if (value == null) {
            return null;
        }
        return Expression.toType(targetTable.getColumnTypes()[column], value);
    }

    QueryResult insertRow(Session session, RowContext context, Object[] data) {
        targetTable.insertRow(session, data);
        return QueryResult.singleUpdateResult;
    }

    /** writes the changed rows the navigator holds to the table */
    void updateRows(Session session, TableMeta table, Navigator nav, Object[] generated) {
        for (int i = 0; i < nav.getSize(); i++) {
            table.updateRow(session, nav.getRow(i).getData(), nav.getNewData(i));
        }
    }

    /** deletes the rows the navigator holds from the table */
    void deleteRows(Session session, TableMeta table, Navigator nav) {
        for (int i = 0; i < nav.getSize(); i++) {
            table.deleteRow(session, nav.getRow(i).getData());
        }
    }

    /** ends the statement's work on the session: its cursors are left */
    void endExecution(Session session, boolean failed) {
        // node is null for an INSERT, which sets no current row.
        if (node != null) {
            session.state.setCurrentRow(node, null);
        }
    }
}
