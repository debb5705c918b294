/*
 * Wraps a compiled table query: execution asks it for a result capped at the session's maximum row
 * count and marks the result with this statement. Lock requests cover the query's tables, subquery
 * tables and routine names. Only updatable queries also request unlocks on their tables and set
 * lock flag 8.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.error.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

public class QueryStatement extends ContextImpl {

  QueryStatement(Session session, TableStatement table,
                        CompilerSupport.CompileContext outerContext) {

    super(85, 2003, session.getCurrentSchema());

    this.resultKind = 2;

    this.table = table;

    bindContext(session, outerContext);
    registerLocks(session);
  }

  @Override
  QueryResult executeInternal(Session session) {

    QueryResult result = table.getResult(session, session.getMaxRows());

    result.setStatement(this);

    return result;
  }

  @Override
  public ResultMetaData getResultMetaData() {

    // The constructor sets type 85; types 65 and 85 take their metadata from the query, and any
    // other type raises error 201.
    switch (type) {

      case 65 :
      case 85 :
        return table.getResultMetaData();

      default :
        throw ErrorFactory.runtimeError(201,
                                        "StatementQuery.getResultMetaData()");
    }
  }

  @Override
  void addLockRequests(ObjectSet set) {

    table.collectTables(set);

    for (int i = 0; i < subqueries.length; i++) {
      if (subqueries[i].table != null) {
        subqueries[i].table.collectTables(set);
      }
    }

    for (int i = 0; i < routines.length; i++) {
      set.add(routines[i].getLockName());
    }
  }

  @Override
  void addUnlockRequests(ObjectSet set) {

    if (table.isUpdatable) {
      table.collectTables(set);
    }
  }

  @Override
  public int getLockFlags() {

    int flags = 0;

    if (table.isUpdatable) {
      flags |= 8;
    }

    return flags;
  }
}
