package com.welrovo.jdbc.mongodb.base;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Interface providing methods for resource lifecycle management.
 */
public interface ResourceLifecycle {
  /** $Revision$. */
  String revision = "$Revision$";

  /**
   * Closes the resource.
   *
   * @throws java.io.IOException if an error occurs while closing the resource
   */
  void close() throws IOException;

  /**
   * Validates that interaction with the resource is still permitted.
   *
   * @throws java.sql.SQLException if validation fails
   */
  void validate() throws SQLException;
}
