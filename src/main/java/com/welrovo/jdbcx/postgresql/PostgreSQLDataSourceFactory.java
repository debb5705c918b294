/*
 * Restores the five extra PostgreSQLDataSource settings from a JNDI Reference after the superclass
 * has loaded the shared ones. Each value is read under the name implAddProperties wrote it with
 * and stored straight into the package-visible field, bypassing the setters.
 */
package com.welrovo.jdbcx.postgresql;

import com.welrovo.jdbcx.postgresql.base.BaseDataSource;
import com.welrovo.jdbcx.postgresql.postcore.PostcoreDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * A factory that restores PostgreSQLDataSource properties from a JNDI Reference.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PostgreSQLDataSourceFactory extends PostcoreDataSourceFactory {
    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
        super.implLoadProperties(ref, ds);
        // The cast expects the superclass to pass a PostgreSQLDataSource; any other BaseDataSource
        // raises ClassCastException here.
        PostgreSQLDataSource msDS = (PostgreSQLDataSource) ds;
        RefAddr addr = null;
        try {
            // A missing address leaves that field's current value in place; a NullPointerException
            // partway through stops the remaining reads.
            if (null != (addr = ref.get("azureTenantID"))) msDS.azureTenantID = (String) addr.getContent();
            if (null != (addr = ref.get("codePageOverride")))
                msDS.codePageOverride = (String) addr.getContent();
            if (null != (addr = ref.get("accessKey")))
                msDS.accessKey = (String) addr.getContent();
            if (null != (addr = ref.get("secretKey")))
                msDS.secretKey = (String) addr.getContent();
            if (null != (addr = ref.get("region")))
                msDS.region = (String) addr.getContent();
        } catch (NullPointerException npe) {
        }
    }
}
