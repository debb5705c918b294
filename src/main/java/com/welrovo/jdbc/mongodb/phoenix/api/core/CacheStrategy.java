package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.sql.BoundTableRef;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlFormatter;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableMeta;

/**
 * Base class for the strategies that keep a cached copy of a table's data and refresh it from the
 * server. We need an implementation for each type of cached table.
 */
public abstract class CacheStrategy {
  static String footprint = "$Revision$";

  public static final CacheStrategy DISABLED = new NullCacheStrategy();

  public static final int REFRESH_MODE_0 = 0;

  public static final int REFRESH_MODE_1 = 1;

  public static final int REFRESH_MODE_RELOAD_ALL = 2;

  public static final int REFRESH_MODE_INCREMENTAL = 3;

  public static final int REFRESH_MODE_FULL_LOAD = 4;

  /** records the state of the cache */
  public static class CacheState {
    public long lastServerTime; // server time of the last load
    public long lastRefreshTime; // last time we reloaded the cache
    public int status; // indicates the state of cache
  }

  /** this is the definition of the table that we cache */
  public final CacheConfig table;

  /** keeps the state of the cache, used when building strategies */
  protected CacheState state;

  CacheStrategy(CacheConfig table) {
    this.table = table;
  }

  /** indicates if the cache is enabled */
  public boolean isCacheEnabled() {
    return table.enabled;
  }

  /** checks the cache is enabled; an active (1) cache is marked dirty (4). */
  public boolean checkCacheEnabled() {
    // Marks an active cache dirty each time the enabled check runs, even if the cache is disabled.
    if (state != null && state.status == 1) state.status = 4;
    return table.enabled;
  }

  public CacheConfig getTable() {
    return table;
  }

  /** returns true if there is cache state worth passing on */
  private boolean hasState() {
    // Sync mode 1 never carries state; an all-zero state is also not worth sending.
    return (table != null
        && state != null
        && table.getSyncMode() != 1
        && (state.lastRefreshTime != 0 || state.lastServerTime != 0 || state.status != 0));
  }

  /**
   * gets the current state of the cache; may be null if the cache is disabled or, for the null
   * case, is never available.
   */
  public CacheState getState() {
    return state;
  }

  /** sets the current state. */
  void setState(CacheState state) {
    this.state = state;
  }

  /** returns true if this strategy matches a particular table */
  public boolean matches(TableMeta table) {
    // The cast fails with ClassCastException for any TableMeta that is not a BoundTableRef;
    // matching is by identity of the metadata object.
    if (((BoundTableRef) table).tableMeta == this.table.getTable()) {
      return true;
    }
    return false;
  }

  /** given a table, returns a cache key for that table */
  public String getCacheKey(TableMeta forTable) {
    if (((BoundTableRef) forTable).tableMeta == this.table.getTable()) {
      // we've matched the cache to this table (at least based on the metadata)
      return table.cacheKeyFor(forTable.getIdentifier().name);
    } else return null;
  }

  /**
   * builds a SET TABLE ... CACHE command that carries the cache state; returns null if there is no
   * state to carry.
   */
  @SuppressWarnings("boxing")
  String buildSetCacheCommand(TableMeta table) {
    // Output shape: SET TABLE name CACHE refresh server status, with NULL for a zero time and
    // quoted timestamps otherwise.
    if (hasState()) {
      StringBuilder cmd = new StringBuilder(128);

      cmd.append("SET").append(' ').append("TABLE").append(' '); // $NON-NLS-1$ $NON-NLS-2$
      cmd.append(table.getIdentifier().name);
      cmd.append(' ').append("CACHE").append(' '); // $NON-NLS-1$
      // add the last refresh time
      if (state.lastRefreshTime == 0) cmd.append("NULL ");
      else {
        String stamp = SqlFormatter.formatTimestamp(state.lastRefreshTime);
        cmd.append("'").append(stamp).append("' "); // $NON-NLS-1$ $NON-NLS-2$
      }
      // add the last server time
      if (state.lastServerTime == 0) cmd.append("NULL ");
      else {
        String stamp = SqlFormatter.formatTimestamp(state.lastServerTime);
        cmd.append("'").append(stamp).append("' "); // $NON-NLS-1$ $NON-NLS-2$
      }
      cmd.append(state.status);
      return cmd.toString();
    }
    // nothing to send
    return null;
  }

  /**
   * refresh is called to (possibly) update a cache with new data from the server. The cause
   * indicates what triggered the refresh, allowing us to apply different rules in different
   * circumstances.
   *
   * @param session the session handle needed to read rows
   * @param explicit the cause: 0 implicit from first use, 1 implicit from connect, otherwise
   *     explicit from a command
   * @param rmode the requested refresh mode
   */
  public void refresh(Session session, int explicit, int rmode) throws SqlException {
    if (!table.enabled) return;

    // State is created on first refresh so later steps can read and update it.
    if (state == null) state = new CacheState();

    // on connect, we only refresh when the table's refresh policy is 2
    boolean onconnect = explicit == 1;
    // A connect-time refresh runs only under refresh policy 2; other causes continue.
    if (onconnect && table.getRefreshPolicy() != 2) return;

    // implicit refreshes may be skipped; a dirty cache is never refreshed implicitly when the
    // RefreshDirtyCache option is set
    boolean irefresh = (onconnect || explicit == 0);
    // When the option is set, a dirty cache is treated as an explicit refresh and skips the
    // interval wait below.
    if (state.status == 4
        && session.getIoFor(table.getTable()).getOptions().getBoolean("RefreshDirtyCache"))
      irefresh = false;

    // an implicit refresh of an active (1) or dirty (4) cache waits for the refresh interval
    if (irefresh
        && (state.status == 1 || state.status == 4)) {
      long pause = table.getRefreshInterval();
      if (pause == 0) return; // never refresh when pause is zero
      // Example: refreshed at 1000 ms, now 4000 ms, interval 5000 ms gives 3000 < 5000, so the
      // refresh is skipped.
      long remain = System.currentTimeMillis() - state.lastRefreshTime;
      if (remain < pause) return; // no refresh since it's too soon
    }

    // hold a handle on the cache for the duration of the refresh
    Object tref = session.ioHandler.acquire(table.getCacheId(), 1);
    try {
      refreshImpl(session, explicit, rmode);
    } catch (SqlException ex) {
      // a failed refresh disables the cache, unless the cache is in state 2
      if (ex.getErrorCode() == 9088
          && state.status != 2) {
        table.enabled = false;
        session.logger.finer("CACHE REFRESH FAILED - DISABLING CACHE ON " + table.getTable().getName());
      }
      throw ex;
    } finally {
      session.ioHandler.release(tref);
    }
    // record the time of this request
    state.lastRefreshTime = System.currentTimeMillis();
  }

  /** refreshImpl is called to do the real work of refreshing the cache. */
  abstract void refreshImpl(Session session, int explicit, int rmode) throws SqlException;
}
