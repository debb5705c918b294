/*
 * Adds the JDBC NClob interface to ClobImpl, passing the delegate clob, connection and exception
 * factory straight to its constructor without any further behavior.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.NClob;
import java.sql.SQLException;

public class NClobProxy extends ClobImpl implements NClob {
  /** $Revision$ . */
  public static String footprint = "$Revision$";

  public NClobProxy(AbstractClob delegate,
                    BaseConnection connection,
                    BaseExceptions BaseExceptions) throws SQLException {
    super(delegate, connection, BaseExceptions);
  }
}
