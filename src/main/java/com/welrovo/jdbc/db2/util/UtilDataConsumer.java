/*
 * Contract for a positioned byte sink: it writes single bytes or array ranges, flushes, and has a
 * position that can be read and set, with failures reported as LobAccessException.
 */
package com.welrovo.jdbc.db2.util;

public interface UtilDataConsumer {
    String revisionTag = "$Revision$";

    void writeByte(byte value) throws LobAccessException;

    void writeBytes(byte[] data, int offset, int length) throws LobAccessException;

    void flush() throws LobAccessException;

    int getPosition() throws LobAccessException;

    void setPosition(int position) throws LobAccessException;
}
