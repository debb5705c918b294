package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.util.logging.Level;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.query.SortedQuery;
import com.welrovo.jdbc.mongodb.phoenix.sql.ContextImpl;
import com.welrovo.jdbc.mongodb.phoenix.sql.CursorInfo;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableNode;
import com.welrovo.jdbc.mongodb.phoenix.sql.navigator.RowCursor;
import com.welrovo.jdbc.mongodb.phoenix.sql.persist.RowContext;

public class IncrementalCacheStrategy extends CacheStrategy {
  /** the primary table */
  private final TableNode table2;

  /** defines a refresh request description */
  private static class RefreshOptions {
    /** passed on to the table node's query */
    boolean fullReload;
    /** passed on to the table node's query */
    boolean clearFirst;
    /** passed on to the table node */
    boolean forceReload;
    /** stop loading at the first row that is already in the cache */
    boolean stopOnMatch;
    /** when doing an incremental load, this is the previous server timestamp */
    long previousTime;
    /** the sorted range to load, if any */
    SortedQuery range;
  }

  /** create a strategy for a given table node */
  public IncrementalCacheStrategy(CacheConfig table, TableNode table2) {
    super(table);
    this.table2 = table2;
  }

  /** Refresh the cache by loading rows one at a time */
  @Override
  void refreshImpl(Session session, int explicit, int rmode) throws SqlException {
    // Status 1 or 4 means a loaded cache refreshed by mode; any other status triggers a full load.
    boolean loggable = session.logger.isLoggable(Level.FINER);
    // an active (1) or dirty (4) cache is refreshed according to the refresh mode
    if (state.status == 1
        || state.status == 4) {
      int refresh =
          session.getIoFor(table.getTable()).getActualRefreshMode(rmode, table);

      if (loggable) {
        String cause;
        switch (explicit) {
          case 0:
            cause = "implicit from first use"; // $NON-NLS-1$
            break;
          case 1:
            cause = "implicit from connect"; // $NON-NLS-1$
            break;
          default:
            cause = "explicit from command"; // $NON-NLS-1$
            break;
        }
        session.logger.finer(
            "CACHEREFRESH(" + table.getTable().getName() + ") CAUSE: " + cause + " MODE: " + refresh); //$NON-NLS-1$
      }

      switch (refresh) {
        case CacheStrategy.REFRESH_MODE_RELOAD_ALL:
          reloadAll(session);
          break;
        case CacheStrategy.REFRESH_MODE_INCREMENTAL:
          incrementalLoad(session);
          break;
        case CacheStrategy.REFRESH_MODE_FULL_LOAD:
          fullLoad(session);
          break;
        default:
          // Mode 0, mode 1 and unknown modes all take the one-trip path, which throws if the
          // platform lacks it.
          refreshOneTrip(session);
          break;
      }
    } else {
      if (loggable) session.logger.finer("CACHEINIT(" + table.getTable().getName() + ")");
      // otherwise do a full load
      fullLoad(session);
    }
  }

  /**
   * subroutine for a full load: resets the table and loads all rows; where the platform supports
   * orderBy, the rows are loaded sorted by the first primary key column.
   */
  private void fullLoad(Session session) throws SqlException {
    AbstractSqlExecutor ioh = session.getIoFor(table.getTable());
    boolean stopOnMatch = false;
    RefreshOptions options = new RefreshOptions();
    if (table.getTable().getMetaNative().canDoOrderBy()) {
      // Status 2 with a recorded time means a sorted load stopped partway; it resumes without a
      // reset.
      if (state.status == 2
          && state.lastServerTime != 0)
      // resume a previous load, stopping once we reach rows we already have
      {
        stopOnMatch = true;
        state.status = 3;
        options.stopOnMatch = true;
      } else {
        long current = ioh.getServerTime();
        state.status = 0;
        table2.cacheTable.reset(session);
        state.lastServerTime = current;
        state.status = 2;
      }
      ColumnMetadata[] keys = table.getTable().getPrimaryKeyColumns();
      // Sorting needs at least one primary key column; the range sorts by the first.
      options.range = new SortedQuery(keys[0], stopOnMatch, false);
    } else {
      // Without orderBy the load cannot resume, so it goes straight to status 3.
      long current = ioh.getServerTime();
      state.status = 0;
      table2.cacheTable.reset(session);
      state.lastServerTime = current;
      state.status = 3;
    }
    // now load the rows
    loadRows(session, options);
  }

  /** subroutine for running an incremental reload */
  private void incrementalLoad(Session session) throws SqlException {
    // Server time is taken before loading and stored only after success, so a failed load retries
    // from the old time.
    long current = session.getIoFor(table.getTable()).getServerTime();
    table2.cacheTable.prepareRefresh(
        session, table2.query.getKey(), state.lastServerTime);

    RefreshOptions options = new RefreshOptions();
    // load the changes
    options.previousTime = state.lastServerTime;
    loadRows(session, options);
    state.lastServerTime = current;
  }

  /** subroutine for forcing a full reload */
  private void reloadAll(Session session) throws SqlException {
    long current = session.getIoFor(table.getTable()).getServerTime();
    RefreshOptions options = new RefreshOptions();
    options.fullReload = true;
    options.forceReload = true;
    options.previousTime = state.lastServerTime;
    loadRows(session, options);
    state.lastServerTime = current;
  }

  /**
   * subroutine for running the one trip refresh. This routine checks to see if the platform
   * supports this type of refresh and then issues the request; otherwise it throws an error.
   */
  private void refreshOneTrip(Session session) throws SqlException {
    com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta meta= table.getTable();
    if (!meta.getMetaNative().canDoRefreshOneTripForTable(meta))
      throw ErrorFactory.newError(9087, new Object[] {"REFRESH_MODE"});

    // Zeroed first so a nonzero value afterward shows the load recorded a timestamp.
    table2.cacheTable.lastTimestamp = 0;

    // load the rows
    RefreshOptions options = new RefreshOptions();
    options.fullReload = true;
    options.clearFirst = true;
    options.forceReload = true;
    options.previousTime = state.lastServerTime;
    loadRows(session, options);

    // take the timestamp recorded by the load, if any
    if (table2.cacheTable.lastTimestamp != 0) state.lastServerTime = table2.cacheTable.lastTimestamp;
  }

  /**
   * performs a request to update the table with rows according to the options, then marks the
   * cache active.
   */
  @SuppressWarnings("boxing")
  private void loadRows(Session session, RefreshOptions options)
      throws SqlException {

    // The options are copied onto the shared table node before opening the cursor, which reads
    // them.
    table2.query.fullReload = options.fullReload;
    table2.query.clearFirst = options.clearFirst;
    table2.forceReload = options.forceReload;
    table2.previousTime = options.previousTime;
    table2.query.setRange(options.range);
    TableMeta meta = table2.getTableMeta();
    // refresh the data from the table
    RowContext context = meta.newRowContext(session);
    table2.caching = true;
    // use the fetch mode of an open cursor on this table, if there is one
    table2.fetchMode =
        findFetchMode(session);
    RowCursor csr = table2.openCursor(session);
    try {
      while (csr.next()) {
        Object[] list = csr.getRow();
        // Rows already indexed end the load; the matching row is not stored again.
        if (options.stopOnMatch
            && meta.getIndex()
                .find(session, context, list)
                .hasNext()) {
          break; // do not add this one, we're done
        } else meta.storeRow(session, context, list);
      }
    } finally {
      csr.release();
    }
    // Reached only if the cursor loop finishes without throwing.
    state.status = 1;
  }

  // =========================================================================
  // Support

  /**
   * finds the fetch mode of an open cursor on this table. If none is found, we just return the
   * table node's current fetch mode.
   */
  private int findFetchMode(Session session) {
    ContextImpl ctx = (ContextImpl) session.state.context;
    CursorInfo[] list = ctx.cursors;
    if (list != null) {
      for (CursorInfo info : list) {
        // The first cursor whose table identifier matches wins.
        if (info.table.getIdentifier().equals(table2.cacheTable.getIdentifier())) {
          return info.fetchMode;
        }
      }
    }
    // no cursor found, assume the current table mode
    return table2.fetchMode;
  }
}
