/*
 * Builds ParameterMetaData for a row buffer through the driver factory's shared class creator.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.ParameterMetaData;

public final class ParameterMetaDataFactory {
    private static String footprint = "$Revision$";

    static ParameterMetaData getMetaData(RowBuffer rows) {
        return BaseDriverFactory.classCreator.wrapResult(rows);
    }
}
