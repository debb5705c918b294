/*
 * Numeric message identifiers 7001 to 7010 for the driver, each constant equal to its own number.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbc;

import com.welrovo.jdbc.mongodb.base.BaseLocalMessages;

/**
 * JDBC driver implementation of BaseLocalMessages, enumerating the
 * driver's message numbers.
 */

public class JdbcErrorMessages extends BaseLocalMessages
{
    private static String footprint = "$Revision$";
    public final static int errorCode7001 = 7001;
    public final static int errorCode7002 = 7002;
    /**
     * Raised with SQLSTATE HYC00 by getMetaDataRows when the required slot-3 name is null.
     */
    public final static int errorMissingArgument = 7003;
    /**
     * Raised with HYC00 by getMetaDataRows when slot 2 or slot 3 contains '%'.
     */
    public final static int errorWildcardArgument = 7004;
    public final static int errorCode7005 = 7005;
    public final static int errorCode7006 = 7006;
    public final static int errorCode7007 = 7007;
    public final static int errorCode7008 = 7008;
    public final static int errorCode7009 = 7009;
    public final static int errorCode7010 = 7010;
}
