/*
 * Contract for parsing a JDBC URL remainder into connection properties; the boolean result reports
 * whether parsing succeeded.
 */
package com.welrovo.jdbc.mongodb.base;

import java.sql.SQLException;

public abstract interface BaseURLParser {
    public static final String revision = "$Revision$";

    public abstract boolean parse(String url, String remainder, BaseConnectionProperties jdcp)
            throws SQLException;
}
