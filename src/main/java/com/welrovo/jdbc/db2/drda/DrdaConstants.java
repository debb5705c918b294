package com.welrovo.jdbc.db2.drda;

/**
 * Defaults of the DB2 connection properties that concern packages and the DRDA session, in the
 * text form the property table holds.
 */
public final class DrdaConstants
{
    /**
     * Holds only constants and has no instances.
     */
    private DrdaConstants()
    {
    }

    /**
     * The boolean defaults are kept as text, like every other value here. DEFAULT_DYNAMIC_SECTIONS
     * is parsed with Integer.parseInt, so it must stay a number.
     */
    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";

    /** Collection that holds the packages of dynamic SQL on DB2 servers. */
    public static final String DEFAULT_PACKAGE_COLLECTION = "NULLID";
    /** Number of statements the driver's package lets one user prepare at a time. */
    public static final String DEFAULT_DYNAMIC_SECTIONS = "200";
    public static final String DEFAULT_GRANTEE = "PUBLIC";
    /** Read committed, DB2's cursor stability (the isolation open() sets). */
    public static final String DEFAULT_ISOLATION_LEVEL = "CURSOR_STABILITY";
    /** Deprecated properties: without a value the package manager's own names apply. */
    public static final String DEFAULT_PACKAGE_NAME = null;
    public static final String DEFAULT_VERSION_NAME = null;
}
