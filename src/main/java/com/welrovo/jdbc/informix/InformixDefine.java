package com.welrovo.jdbc.informix;

/**
 * Holds only the revision string and defines no other members.
 */
public final class InformixDefine {

    /**
     * @exclude
     * Revision string.
     */
    private static String footprint = "$Revision$"; //$NON-NLS-1$
}
