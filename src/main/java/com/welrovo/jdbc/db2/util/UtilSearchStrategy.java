/*
 * Contract for finding a byte or char pattern in an array, starting at a given index, and
 * returning an int.
 */
package com.welrovo.jdbc.db2.util;

public interface UtilSearchStrategy {
    String revisionTag = "$Revision$";

    int findBytes(byte[] source, byte[] pattern, int start) throws LobAccessException;

    int findChars(char[] source, char[] pattern, int start) throws LobAccessException;
}
