package com.welrovo.jdbcx.hive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.naming.Reference;

import org.junit.jupiter.api.Test;

/**
 * The Hive data source: its JNDI Reference, its URL, and getConnection, which needs a driver for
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
  void referenceRoundTripThroughTheFactory() throws Exception
  {
    HiveDataSource ds = dataSource();
    ds.setZookeeperDiscovery(true);
    Reference ref = ds.getReference();
    assertEquals(HiveDataSourceFactory.class.getName(), ref.getFactoryClassName());

    HiveDataSource back = (HiveDataSource) new HiveDataSourceFactory().getObjectInstance(ref, null, null, null);
    assertEquals(ds.getURL(), back.getURL());
    assertEquals("secret", back.getPassword());
    assertTrue(back.getZookeeperDiscovery());
    assertEquals("auth-conf", back.getSaslQOP());
  }

  @Test
  void falseDiscoveryAndUnsetStringsAreLeftOut() throws Exception
  {
    HiveDataSource ds = new HiveDataSource();
    ds.setServerName("localhost");
    Reference ref = ds.getReference();
    assertNull(ref.get("zookeeperDiscovery"));
    assertNull(ref.get("saslQOP"));
    assertEquals("jdbc:welrovo:hive://localhost", ds.getURL());
    assertEquals("jdbc:welrovo:hive://localhost:10000;databaseName=sales;zookeeperNamespace=hiveserver2;saslQOP=auth-conf",
        dataSource().getURL());
  }

  @Test
  void getConnectionFailsWithoutAHiveDriverAndTheSpyLogsIt()
  {
    HiveDataSource ds = dataSource();
    StringWriter log = new StringWriter();
    ds.setLogWriter(new PrintWriter(log));
    ds.setSpyAttributes("(log=;logTName=no)");
    SQLException e = assertThrows(SQLException.class, ds::getConnection);
    assertEquals("08001", e.getSQLState());
    assertTrue(log.toString().contains("HiveDataSource.getConnection()"), log.toString());
    assertTrue(log.toString().contains("SQLState: 08001"), log.toString());
  }
}
