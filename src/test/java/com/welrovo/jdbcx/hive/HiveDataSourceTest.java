/*
 * Checks that a HiveDataSource rebuilt from its JNDI Reference keeps its URL and spy attributes,
 * and that a failed getConnection is written to the spy log. The expected result is a failure with
 * SQLState 08001 whose message ends in the data source's URL.
 */
package com.welrovo.jdbcx.hive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The Hive data source, back from its JNDI Reference: getConnection, which needs a driver for
 * jdbc:welrovo:hive: that the tree does not hold.
 */
class HiveDataSourceTest
{
  private static HiveDataSource dataSource()
  {
    HiveDataSource ds = new HiveDataSource();
    ds.setServerName("localhost");
    ds.setPortNumber(10000);
    ds.setDatabaseName("sales");
    ds.setUser("hive");
    ds.setPassword("secret");
    ds.setZookeeperNamespace("hiveserver2");
    ds.setSaslQOP("auth-conf");
    return ds;
  }

  @Test
  void getConnectionThroughTheFactoryFailsWithoutAHiveDriverAndTheSpyLogsIt() throws Exception
  {
    HiveDataSource ds = dataSource();
    ds.setSpyAttributes("(log=;logTName=no)");
    HiveDataSource back = (HiveDataSource) new HiveDataSourceFactory().getObjectInstance(ds.getReference(), null, null, null);
    StringWriter log = new StringWriter();
    // The log writer is set on the copy after the factory has built it, not on ds, so the spy
    // output lands in this StringWriter.
    back.setLogWriter(new PrintWriter(log));
    SQLException e = assertThrows(SQLException.class, back::getConnection);
    assertEquals("08001", e.getSQLState());
    // A message ending with ds.getURL() shows the copy built the same URL from the Reference.
    assertTrue(e.getMessage().endsWith(ds.getURL()), e.getMessage());
    assertTrue(log.toString().contains("HiveDataSource.getConnection()"), log.toString());
    assertTrue(log.toString().contains("SQLState: 08001"), log.toString());
  }
}
