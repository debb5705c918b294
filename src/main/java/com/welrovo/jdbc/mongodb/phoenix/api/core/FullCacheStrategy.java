package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.util.List;

import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableNode;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowCursor;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;

/**
 * This implements a caching strategy that resets the primary and child tables, then reloads all
 * of their rows.
 */
public class FullCacheStrategy extends CacheStrategy {
  /** the child strategies */
  List<CacheStrategy> children;

  public FullCacheStrategy(CacheConfig table) {
    super(table);
  }

  /** Refresh the cache by loading all rows */
  @Override
  void refreshImpl(Session session, int explicit, int rmode) throws SqlException {
    // Every cause and mode reloads everything; explicit and rmode are ignored.
    loadAll(session);
  }

  /** resets the primary and child tables and then refreshes their data */
  private void loadAll(Session session) throws SqlException {
    // capture the reference timestamp from the server
    long reftime = session.getIoFor(table.getTable()).getServerTime();

    // Status 0 during the reset, then 3 once the tables are empty and the time recorded; 1 only
    // after all rows load.
    state.status = 0;
    table.getPrimaryNode().cacheTable.reset(session);
    // reset the child tables
    for (TableNode child : this.table.getChildNodes().values()) {
      child.cacheTable.reset(session);
    }
    state.lastServerTime = reftime;
    state.status = 3;

    // now go and refresh the data
    refreshRows(session);
  }

  /** loads the data from the primary and children, one at a time */
  private void refreshRows(Session session) {
    refreshTable(session, table.getPrimaryNode());
    for (TableNode child : this.table.getChildNodes().values()) {
      refreshTable(session, child);
    }
    // signal that the cache is active
    state.status = 1;
  }

  /** Refreshes one table node, storing every row that its cursor returns. */
  private void refreshTable(Session session, TableNode node) {
    TableMeta tmeta = node.getTableMeta();
    // refresh the data from the table
    RowContext context = tmeta.newRowContext(session);
    // Caching is set before the cursor opens, so the cursor is opened in caching mode.
    node.caching = true;
    RowCursor cursor = node.openCursor(session);
    try {
      while (cursor.next()) {
        tmeta.storeRow(session, context, cursor.getRow());
      }
    } finally {
      // Released in finally so a failed row store still frees the cursor.
      cursor.release();
    }
  }
}
