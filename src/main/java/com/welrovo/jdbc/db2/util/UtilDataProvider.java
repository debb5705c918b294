/*
 * Contract for a byte source that is opened and closed, read one byte or one range at a time,
 * checked with isAvailable, and reset.
 */
package com.welrovo.jdbc.db2.util;

public interface UtilDataProvider {

    String revisionTag = "$Revision$";


    byte readByte() throws LobAccessException;


    int readBytes(byte[] buffer, int offset, int length) throws LobAccessException;

    void open() throws LobAccessException;

    void close() throws LobAccessException;


    boolean isAvailable();


    void reset();
}
