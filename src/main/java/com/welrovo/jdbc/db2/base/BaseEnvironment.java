package com.welrovo.jdbc.db2.base;

import java.sql.ResultSet;

/**
 * What the Java runtime offers the driver.
 */
public final class BaseEnvironment
{
    private BaseEnvironment()
    {
    }

    /** Result set holdability (HOLD_CURSORS_OVER_COMMIT) is part of every JDBC 3.0+ runtime. */
    public static boolean supportsHoldCursors()
    {
        try
        {
            // Looked up by reflection, so the answer comes from the runtime the driver runs on. A
            // missing field ends in the catch.
            return ResultSet.class.getField("HOLD_CURSORS_OVER_COMMIT") != null;
        }
        catch (NoSuchFieldException e)
        {
            return false;
        }
    }
}
