/*
 * Wraps a private copy of the first bytes of an array together with a hash computed once in the
 * constructor, so byte contents can act as hash keys; equals checks the hash, then the length,
 * then each byte.
 */
package com.welrovo.jdbc.mongodb.util;

public class HashedByteArray {
  
  /**
   * This represent the VCS revision number of this file.
   */
  static String footprint = "$Revision$";  
  final byte[] data;
  final int hash;
  
  /**
   * Only the first length bytes are copied, so length must not exceed data.length. Below four
   * bytes they are packed little-endian; for example, {1, 2} gives the hash 0x0201.
   */
  public HashedByteArray(byte[] data, int length) {
    this.data = new byte[length];
    System.arraycopy(data, 0, this.data, 0, length);
    if (length == 0) {
      hash = 0;
    } else {
      if (length < 4) {
        int v = (data[0]&0xFF);
        for (int i=1; i<length; i++) {
          v |= ((data[i]&0xFF)<<(i<<3));
        }
        hash = v;
      } else {
        // The first four bytes form the base; later bytes are folded in by XOR
        // with a shift cycling through 0, 4, ..., 24.
        int v = (data[0]&0xFF);
        int i;
        for (i=1; i<4; i++) {
          v |= ((data[i]&0xFF)<<(i<<3));
        }
        int pw = 0;
        for (; i<length; i++) {
          v ^= ((data[i]&0xFF)<<pw);
          if (pw == 24) {
            pw = 0;
          } else {
            pw += 4;
          }
        }
        hash = v;
      }
    }
  }
  
  public int hashCode() {
    return hash;
  }
  
  public boolean equals(Object o) {
    HashedByteArray h = (HashedByteArray)o;
    // A differing hash rules out equality before any bytes are compared.
    if (hash != h.hash) {
      return false;
    }
    byte[] t = this.data;
    byte[] g = h.data;
    if (t.length != g.length) {
      return false;
    }
    for (int i=0; i<t.length; i++) {
      if (t[i] != g[i]) {
        return false;
      }
    }
    return true;
  }  

  /**
   * Returns the internal copy itself, not a new array.
   */
  public byte[] getData() {
    return data;
  }
}
