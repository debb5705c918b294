package com.welrovo.jdbc.mongodb.phoenix.jdbc;

/**
 * Holds only the revision footprint string.
 */

public class RevisionMarker
{
    /**
     * Holds only the revision footprint; there is no other state or behaviour.
     */
    static String footprint =
        "$Revision$";
}
