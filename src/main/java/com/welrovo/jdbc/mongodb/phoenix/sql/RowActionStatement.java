/*
 * Applies one insert, update or delete to a table on behalf of a cached result. The method init
 * must first store the result, the action, the table, per-column kinds and the column map. Values
 * come from the session's dynamic arguments, with the row key stored right after the visible
 * columns. Updates and deletes find the row by that key, and the lookup clears the cached result,
 * so each lookup needs a fresh init.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ArrayUtil;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.CachedNavigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.Navigator;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

public class RowActionStatement extends BaseCommand {

  int               action;
  Collator[] columnKinds;
  QueryResult       cachedResult;

  RowActionStatement() {

    // Holds one name, filled with the target table's name by init.
    lockedNames = new NameManager.ExecContext[1];
    setCompileTimestamp(Long.MAX_VALUE);
  }

  @Override
  public String getOperationName(Session session) {
    return "";
  }

  @Override
  public QueryResult execute(Session session) {

    QueryResult result;

    try {
      result = executeInternal(session);

      // Execution is ended with a failure flag when anything throws, and the throwable becomes an
      // error result.
      endExecution(session, false);
    } catch (Throwable t) {
      endExecution(session, true);

      result = QueryResult.newErrorResult(t, null);
    }

    return result;
  }

  @Override
  QueryResult executeInternal(Session session) {

    registerLocks(session);

    Object[] data = session.state.dynamicArguments;
    Row     row  = null;
    RowContext    context;
    Object[]      existing;

    context = targetTable.getRowContext(session);

    switch (action) {

      case 50 :
        Object[] targetData = targetTable.newRowData(session);

        // initialise member columns
        for (int i = 0; i < columnMap.length; i++) {
          // Maps argument positions to table columns: with columnMap {2, 0} and data {a, b},
          // column 2 gets a and column 0 gets b.
          targetData[columnMap[i]] = data[i];
        }

        return insertRow(session, context, targetData);
      case 81 :
        row = findRowByKey(session, data);

        // A missing or already deleted row raises error 3621.
        if (row == null || row.isDeleted(session, context)) {
          throw ErrorFactory.error(3621);
        } else {
          Navigator nav = session.state.getRowNavigator();

          existing = row.getData();

          // Works on a copy, so the stored row data stays unchanged while the new values are
          // staged.
          Object[] newData = (Object[]) ArrayUtil.duplicate(existing);
          boolean[] started                = targetTable.newColumnCheckList();

          for (int i = 0; i < columnMap.length; i++) {
            // Columns whose kind is Collator.allTypes keep their existing values and are not
            // marked as changed.
            if (columnKinds[i] == Collator.allTypes) {
              continue;
            }

            newData[columnMap[i]] = data[i];

            started[columnMap[i]] = true;
          }

          // Only the marked columns are passed on: a check list {false, true, true} gives column
          // indexes {1, 2}.
          int[] cols = ArrayUtil.trueIndexes(started);

          nav.addUpdate(session, row, newData, targetTable.getColumnTypes(), cols);
          nav.endMainDataSet();

          updateRows(session, targetTable, nav, null);
        }
        break;
      case 18 :
        row = findRowByKey(session, data);

        if (row == null || row.isDeleted(session, context)) {
          throw ErrorFactory.error(3621);
        } else {
          Navigator nav = session.state.getRowNavigator();

          nav.addRow(row);
          nav.endMainDataSet();

          deleteRows(session, targetTable, nav);
        }
    }

    return QueryResult.singleUpdateResult;
  }

  Row findRowByKey(Session session,
                                                 Object[]   data) {

    int     columnCount = cachedResult.metaData.getColumnCount();
    // The key is read from the slot right after the visible columns, so data must be longer than
    // the column count.
    Long    key         = (Long) data[columnCount];
    RowContext context     = targetTable.getRowContext(session);
    Row row         = null;

    // With exactly two extra columns, the row object sits in the second extra slot of the cached
    // row found by key. Otherwise the key is used as a row position in the table's row context.
    if (columnCount + 2 == cachedResult.metaData.getExtendedColumnCount()) {
      Object[]  target =
              ((CachedNavigator) cachedResult.getNavigator()).findByKey(key);

      if (target != null) {
        row = (Row) target[columnCount + 1];
      }
    } else {
      row = context.getRow(key.intValue(), false);
    }

    // Cleared after one lookup, so a second lookup without a new init would fail on the null
    // result.
    cachedResult = null;

    return row;
  }

  /**
   * Sets up the row action against a cached result.
   */
  void init(QueryResult result, int action, TableMeta table,
            Collator[] columnKinds, int[] columnMap) {

    this.cachedResult = result;
    this.action           = action;
    this.targetTable            = table;
    this.columnKinds      = columnKinds;
    this.columnMap         = columnMap;

    lockedNames[0] = table.getName();
  }

  @Override
  void registerLocks(Session session) {

    // Checks only the session's rights for the statement type, and registers no locks: 19 checks
    // insert, 50 update, 82 delete and 128 both update and delete. Other types return with no
    // check.
    switch (type) {

      case 19 :
        session.getRightsView().checkInsert(targetName);
        break;
      case 50 :
        session.getRightsView().checkUpdate(targetName, updateColumns);
        break;
      case 82 :
        session.getRightsView().checkDelete(targetName, deleteColumns);
        break;
      case 128 :
        session.getRightsView().checkUpdate(targetName, updateColumns);
        session.getRightsView().checkDelete(targetName, deleteColumns);
        break;
      default :
        return;
    }
  }
}
