package com.welrovo.jdbcx.hive;

import com.welrovo.jdbcx.hive.honeycomb.HiveBaseDataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * A <code>HiveDataSource</code> object is a factory for connections to the Hive database 
 * instance represented by this <code>HiveDataSource</code> object.
 * It may be registered into a JNDI naming directory by the means of {@link HiveDataSourceFactory}
 * in order to retrieve an instance of this data source with a JNDI name lookup.
 */
public class HiveDataSource extends HiveBaseDataSource {

  Boolean zookeeperDiscovery = Boolean.FALSE;
  String zookeeperNamespace;
  String saslQOP;

  public boolean getZookeeperDiscovery() {
    return this.zookeeperDiscovery;
  }

  public void setZookeeperDiscovery(boolean zookeeperDiscovery) {
    this.zookeeperDiscovery = zookeeperDiscovery;
  }

  public String getZookeeperNamespace() {
    return this.zookeeperNamespace;
  }

  public void setZookeeperNamespace(String zookeeperNamespace) {
    this.zookeeperNamespace = zookeeperNamespace;
  }

  public String getSaslQOP() {
    return this.saslQOP;
  }

  public void setSaslQOP(String saslQOP) {
    this.saslQOP = saslQOP;
  }

  /**
   * Only non-default values are written to the reference: discovery is added only when true, and
   * the strings only when non-null.
   */
  protected void implAddProperties(Reference ref) {
    super.implAddProperties(ref);
    // Unboxing means a null zookeeperDiscovery would throw here; the field starts as FALSE and the
    // setter always stores a value.
    if (this.zookeeperDiscovery.booleanValue()) {
      ref.add(new StringRefAddr("zookeeperDiscovery", Boolean.toString(this.zookeeperDiscovery.booleanValue())));
    }

    if (this.zookeeperNamespace != null) {
      ref.add(new StringRefAddr("zookeeperNamespace", this.zookeeperNamespace));
    }

    if (this.saslQOP != null)
      ref.add(new StringRefAddr("saslQOP", this.saslQOP));
  }

  /**
   * Appends to the base pairs in the same name=value; format, each pair ending in a semicolon.
   */
  protected String implGetPropertyNameValuePairs()
    throws SQLException
  {
    String baseNameValuePairs = super.implGetPropertyNameValuePairs();

    StringBuilder collect = new StringBuilder(baseNameValuePairs);
    // As with the reference, a false discovery flag is omitted rather than written as false.
    if (this.zookeeperDiscovery.booleanValue()) {
      collect.append("zookeeperDiscovery").append('=').append(this.zookeeperDiscovery).append(';');
    }

    if (this.zookeeperNamespace != null) {
      collect.append("zookeeperNamespace").append('=').append(this.zookeeperNamespace).append(';');
    }

    if (this.saslQOP != null) {
      collect.append("saslQOP").append('=').append(this.saslQOP).append(';');
    }

    return collect.toString();
  }
}
