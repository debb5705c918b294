package com.welrovo.jdbc.db2.base;

/**
 * Feature set of the build: the extended set (held cursors, streams sent as BLOB) comes with every
 * runtime that supports holdable cursors.
 */
public final class BaseFeatures
{
    private BaseFeatures()
    {
    }

    public static boolean isExtendedFeatureSet()
    {
        // Same answer as BaseEnvironment.supportsHoldCursors, so the two always agree.
        return BaseEnvironment.supportsHoldCursors();
    }
}
