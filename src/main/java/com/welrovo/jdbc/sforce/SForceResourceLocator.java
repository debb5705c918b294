/*
 * Holds only a revision marker string and declares nothing else.
 */
package com.welrovo.jdbc.sforce;

@SuppressWarnings("javadoc")
public class SForceResourceLocator {
    static String footprint =
            "$Revision$";
}
