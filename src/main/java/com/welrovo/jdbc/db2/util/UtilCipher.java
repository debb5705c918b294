/*
 * Contract for encrypting and decrypting LOB data as whole arrays, array ranges, segments or
 * streams, with failures reported as LobAccessException, plus clearBytes for an array.
 */
package com.welrovo.jdbc.db2.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface UtilCipher {
    /**
     * Interface fields are implicitly public static final, so revisionTag is one constant visible
     * through every implementing class.
     */
    String revisionTag = "$Revision$";

    byte[] decryptBytes(byte[] data) throws LobAccessException;

    byte[] encryptRange(byte[] data, int offset, int length, int[] resultLength) throws LobAccessException;

    byte[] decryptRange(byte[] data, int offset, int length, int[] resultLength) throws LobAccessException;

    byte[] encryptBytes(byte[] data) throws LobAccessException;

    byte[] encryptSegment(byte[] data, int offset, int length, int[] resultLength) throws LobAccessException;

    byte[] decryptSegment(byte[] data, int offset, int length, int[] resultLength) throws LobAccessException;

    int encryptStream(InputStream in, int length, OutputStream out) throws LobAccessException;

    int decryptStream(InputStream in, int length, OutputStream out) throws LobAccessException;

    void clearBytes(byte[] data);
}
