package com.welrovo.jdbc.mongodb.base;

/**
 * Request key constants -- constant class not instantiated
 *
 */
public class RequestKeys {
  /**
   * The connection identifier key.
   */
  public static final String connectionIdKey = "connId";

  /**
   * The cursor position key.
   */
  public static final String cursorPositionKey = "cursPosition";
  
  /**
   * The closed flag key.
   */
  public static final String closedFlagKey = "isClosed";

  /**
   * The result key.
   */
  public static final String resultKey = "result";
  
  /**
   * The result set id key.
   */
  public static final String resultSetIdKey = "rsId";
  
  /**
   * The SQL string key.
   */
  public static final String sqlKey = "sql";

  /**
   * The SQL Id key.
   */
  public static final String sqlIdKey = "sqlId";
  
  /**
   * The statement key.
   */
  public static final String statementKey = "stmt";
  
  /**
   * The statement id key.
   */
  public static final String statementIdKey = "stmtId";

  /**
   * The success flag key.
   */
  public static final String successKey = "success";

  //================================================================================================================
  /**
   * Private constructor -- constant class not instantiated
   */
  private RequestKeys() { }
}
