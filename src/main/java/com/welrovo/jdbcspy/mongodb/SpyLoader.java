package com.welrovo.jdbcspy.mongodb;

import java.sql.ParameterMetaData;

/**
 * Wraps JDBC objects through SpyClassUtility.
 */
class SpyLoader {
    private static String footprint = "$Revision$";

    /**
     * Wraps a ParameterMetaData.
     *
     * @param p      ParameterMetaData that will be decorated
     * @param logger logger used for logging
     * @return wrapped ParameterMetaData
     */
    public static ParameterMetaData wrapParameterMetaData(ParameterMetaData p, SpyLogger logger) {
        // The call is forwarded to the shared SpyClassUtility.wrapperFactory, and whatever it returns is
        // returned here.
        return SpyClassUtility.wrapperFactory.wrapParameterMetaData(p, logger);
    }
}
