/*
 * Restores the LogConfigFile setting, which PhoenixDataSource.implAddProperties stores, onto a
 * PhoenixDataSource. When the lookup yields null, the field keeps its initial ddlogging.properties
 * value.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbcx;

import com.welrovo.jdbcx.mongodb.base.BaseDataSource;
import com.welrovo.jdbcx.mongodb.base.MongoDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class PhoenixDataSourceLoader extends MongoDataSourceFactory {
    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
        PhoenixDataSource dds = (PhoenixDataSource)ds;
        RefAddr addr;
        if ((addr = raget(ref, "LogConfigFile")) != null)
            dds.logConfigFile = (String)addr.getContent();
    }
}
