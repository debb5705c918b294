/*
 * Locks, refreshes or unlocks a target table by statement type 3005, 3006 or 3007, using a
 * TableLockOperation for the session. The target table and the lock handler must be set through
 * the setters before execution. Unlocking does nothing when no handler is set. SqlException
 * becomes an error result carrying the SQL text, and any other type returns an empty result.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.core.CacheConfig;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

public class TableLockStatement extends CommandStatement {

  private TableMeta                targetTable;
  private CacheConfig lockHandler;

  TableLockStatement(String sql, int type){
    super(type, 2001);
    sqlText = sql;
  }

  public void setTargetTable(TableMeta table){
    this.targetTable = table;
  }

  public void setLockHandler(CacheConfig lockHandler) {
    this.lockHandler = lockHandler;
  }

  @Override
  public QueryResult executeInternal(Session session) {
    try {
      switch (type) {
        case 3005:
          new TableLockOperation(session, targetTable).lock(lockHandler);
          break;
        case 3006:
          new TableLockOperation(session, targetTable).refresh(lockHandler);
          break;
        case 3007:
          if(lockHandler == null){
            return QueryResult.emptyResult;
          }
          new TableLockOperation(session, targetTable).unlock();
          break;
      }
    } catch (SqlException e) {
      return QueryResult.newErrorResult(e, sqlText);
    }
    return QueryResult.emptyResult;

  }

}
