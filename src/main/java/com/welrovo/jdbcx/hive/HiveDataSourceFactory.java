/*
 * Rebuilds the ZooKeeper discovery, ZooKeeper namespace and SASL QOP settings of a HiveDataSource
 * from a JNDI Reference. This runs after the superclass has loaded the shared properties into the
 * same data source. An address missing from the reference leaves that field as it was.
 */
package com.welrovo.jdbcx.hive;

import com.welrovo.jdbcx.hive.base.BaseDataSource;
import com.welrovo.jdbcx.hive.honeycomb.HiveBaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class HiveDataSourceFactory extends HiveBaseDataSourceFactory {

    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
        super.implLoadProperties(ref, ds);
        HiveDataSource hiveDataSource = (HiveDataSource) ds;
        try {
            RefAddr refAddr;
            if ((refAddr = ref.get("zookeeperDiscovery")) != null) {
                // Boolean.parseBoolean yields true only for "true" in any case. Any other content
                // turns discovery off.
                hiveDataSource.zookeeperDiscovery = Boolean.parseBoolean((String) refAddr.getContent());
            }

            if ((refAddr = ref.get("zookeeperNamespace")) != null) {
                hiveDataSource.zookeeperNamespace = (String) refAddr.getContent();
            }

            if ((refAddr = ref.get("saslQOP")) != null) {
                hiveDataSource.saslQOP = (String) refAddr.getContent();
            }
        } catch (NullPointerException e) {
        }
    }

}
