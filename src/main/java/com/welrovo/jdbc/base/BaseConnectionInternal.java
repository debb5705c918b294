/*
 * Declares internal connection operations: reaching an underlying Connection, creating a bulk-load
 * object, listing type codes and setting the client time zone. Each of them may throw
 * SQLException.
 */
package com.welrovo.jdbc.base;

import com.welrovo.jdbc.extensions.DDBulkLoad;

import java.sql.Connection;
import java.sql.SQLException;

public interface BaseConnectionInternal {

  static final String footprint = "$Revision$";

  Connection getConnection2() throws SQLException;

  /**
   * Create BulkLoad object.
   *
   */
  DDBulkLoad createBulkLoadObject() throws SQLException;

  int[] getTypeCodes() throws SQLException;

  /**
   * Sets client time zone.
   *
   */
  void setD2CClientTimeZone(String timeZone) throws SQLException;
}
