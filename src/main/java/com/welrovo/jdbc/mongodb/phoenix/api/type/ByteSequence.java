package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * The <code>ByteSequence</code> interface is similar to Java's 
 * <code>CharSequence</code> interface, but for sequences of bytes.
 */
public interface ByteSequence
{
   /**
    * Return the size of the sequence
    * @return the length of the byte sequence
    */
   public int length();
   
   /**
    * Return the value at an index
    * @param ix the index value (0-origin)
    * @return the value at ix from the beginning of the sequence
    * @throw <code>IndexOutOfBounds</code> if ix is below 0 or at 
    * or beyond <code>length()</code>
    */
   public byte byteAt(int ix);
   
   /**
    * Return a derived sequence for a portion of the underlying data
    * @param begin the starting offset
    * @param end the ending offset
    * @return the slice of the byte sequence
    */
   public ByteSequence slice(int begin, int end);
}
