package com.welrovo.jdbcx.db2.base;

import javax.naming.Reference;

/**
 * Makes a DB2 data source again from its JNDI Reference: the common properties in the shared
 * factory, the part's own in implLoadProperties.
 */
public class BaseDataSourceFactory extends com.welrovo.jdbcx.ddcloud.base.BaseDataSourceFactory
{
    @Override
    protected final void implLoadProperties(Reference ref, com.welrovo.jdbcx.ddcloud.base.BaseDataSource ds)
    {
        implLoadProperties(ref, (BaseDataSource) ds);
    }

    /** Loads the properties of the part's own data source class. */
    protected void implLoadProperties(Reference ref, BaseDataSource ds)
    {
    }
}
