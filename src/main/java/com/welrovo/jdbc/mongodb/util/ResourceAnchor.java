/*
 * An empty class that holds only a private revision footprint string.
 */
package com.welrovo.jdbc.mongodb.util;

public class ResourceAnchor {

    private static String footprint = "$Revision$";
}
