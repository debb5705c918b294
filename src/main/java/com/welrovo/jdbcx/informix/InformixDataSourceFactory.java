package com.welrovo.jdbcx.informix;

import com.welrovo.jdbcx.informix.base.BaseDataSource;
import com.welrovo.jdbcx.informix.base.DataSourceFactoryBase;

import javax.naming.Reference;

public class InformixDataSourceFactory extends DataSourceFactoryBase {
        private static String footprint = "$Revision$";

    @Override
    protected void implLoadProperties(Reference reference, BaseDataSource ds) {
        InformixDataSource dataSource = (InformixDataSource) ds;

        try {
            // GET THE INSTANCE PROPERTIES, IF ANY, ELSE ITS THE NULL
            dataSource.dbdate = (String) (reference.get("dbdate").getContent());
        } catch (NullPointerException e) {
        }
        try {
            // GET THE INSTANCE PROPERTIES, IF ANY, ELSE ITS THE NULL
            dataSource.informixServer = (String) (reference.get("informixServer")
                                                  .getContent());
        } catch (NullPointerException e) {
        }
        try {
            // GET THE INSTANCE PROPERTIES, IF ANY, ELSE ITS THE NULL
            dataSource.codePageOverride = (String) (reference.get("codePageOverride")
                                                    .getContent());
        } catch (NullPointerException e) {
        }
        // Any text other than "true", ignoring case, turns into false.
        try {
            // GET THE INSTANCE PROPERTIES, IF ANY, ELSE ITS THE NULL
            dataSource.setUseDelimitedIdentifier((new Boolean((String) (reference
                                                                        .get("useDelimitedIdentifier")
                                                                        .getContent())))
                                                  .booleanValue());
        } catch (NullPointerException e) {
        }
        try {
            // GET THE INSTANCE PROPERTIES, IF ANY, ELSE ITS THE NULL
            dataSource.setFetchBufferSize((Integer.parseInt((String) (reference
                    .get("fetchBufferSize")
                    .getContent()))));
        } catch (NullPointerException e) {
        }
    }
}
