/*
 * Wraps a DatabaseMetaData together with its owning connection wrapper through the inherited
 * initialize, and calls the inherited release when finalized.
 */
package com.welrovo.jdbcx.mongodb.base;

import java.sql.DatabaseMetaData;

public class DatabaseMetaDataWrapper extends AbstractWrapper {

    private static String footprint = "$Revision$";

    public DatabaseMetaDataWrapper(DatabaseMetaData innerMD,
            BaseConnectionWrapper conWrapper) {
        initialize(innerMD, conWrapper);
    }

    @Override
    protected void finalize() throws Throwable {
        super.release();
    }
}
