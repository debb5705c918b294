package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableMeta;

/** A null implementation of the caching strategy. */
class NullCacheStrategy extends CacheStrategy {
  NullCacheStrategy() {
    // With no config, any inherited method that reads table would fail, so each such method is
    // overridden here.
    super(null);
  }

  /** null version of refresh: does nothing */
  @Override
  public void refresh(Session session, int explicit, int rmode) throws SqlException {
  }

  /** null version of refreshImpl: does nothing */
  @Override
  void refreshImpl(Session session, int explicit, int rmode) throws SqlException {
  }

  @Override
  public boolean isCacheEnabled() {
    return false;
  }

  @Override
  public boolean checkCacheEnabled() {
    return false;
  }

  @Override
  public CacheState getState() {
    return null;
  }

  /** the null strategy has no cache key */
  @Override
  public String getCacheKey(TableMeta table) {
    return null;
  }

  /** never need this command */
  @Override
  String buildSetCacheCommand(TableMeta table) {
    return null;
  }

  /** the null strategy never matches a table */
  @Override
  public boolean matches(TableMeta table) {
    return false;
  }
}
