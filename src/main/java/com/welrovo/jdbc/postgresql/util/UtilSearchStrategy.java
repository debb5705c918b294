package com.welrovo.jdbc.postgresql.util;

/**
 * Strategy interface which specifies the search algorithm to apply to a byte array. 
 */

public interface UtilSearchStrategy
{

  /**
   * Byte and char arrays are searched by separate overloads, and an implementation must provide
   * both. Each overload starts at the given offset and returns the offset of the match.
   */
  public static final String REVISION="$Revision$";

    /**
   * engine method to search an input byte array buffer
   *
   * @param array the array in which to search
   * @param target the target of the search
   * @param offset starting offset for search
   * @exception DataStreamException thrown only when some
   * exceptional situation occurs.
   * @return the offset to the byte match
   */
  int indexOf(byte[] array, byte[] target, int offset)
    throws DataStreamException;

    /**
   * engine method to search an input char array buffer
   *
   * @param array the array in which to search
   * @param target the target of the search
   * @param offset starting offset for search
   * @exception DataStreamException thrown only when some
   * exceptional situation occurs.
   * @return the offset to the char match
   */
  int indexOf(char[] array, char[] target, int offset)
    throws DataStreamException;

}
