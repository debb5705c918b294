package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;

/***
 * The <code>ByteArraySlice</code> class provides a holder for an
 * array of bytes. The class describes a slice of a possibly larger
 * byte array.
 * 
 *
 */
public class ByteArraySlice implements ByteSequence
{
   /**
    * The array is shared, not copied, so later changes to it show through this slice and through
    * getBytes.
    */
   private final byte[] bytes;
   private final int offset;
   /**
    * This is an absolute index into the array, not a length; the length is end - offset.
    */
   private final int end;
   
   /***
    * Construct an instance with an implicit slice equal to the array
    * @param array the byte array
    */
   public ByteArraySlice(byte[] array)
   {
      bytes = array;
      offset = 0;
      end = array.length;
   }
   
   /***
    * Construct an instance with a slice of the given array
    * @param array the byte array
    * @param offset the offset into the array
    * @param end the ending offset into the array
    */
   public ByteArraySlice(byte[] array, int offset, int end)
   {
      bytes = array;
      this.offset = offset;
      this.end = end;
   }
   
   /***
    * Construct a slice for a string
    * @param string the string to encode
    */
   public ByteArraySlice(String string)
   {
      this(encodeToBytes(string));
   }

   @Override
   public int length()
   {
      return end - offset;
   }

   @Override
   public byte byteAt(int ix)
   {
      // ix counts from the start of the slice, so with offset 4 and end 10 the accepted values run
      // from 0 to 5.
      if (ix + offset < 0 || ix + offset >= end)
         throw new IndexOutOfBoundsException();
      return bytes[ix + offset];
   }

   @Override
   public ByteSequence slice(int begin, int end)
   {
      return new ByteArraySlice(bytes, offset + begin, offset + end);
   }
   
   /**
    * Return the byte array for this slice
    * @return the underlying byte array (could be larger than this slice)
    */
   public byte[] getBytes()
   {
      return bytes;
   }
   
   /**
    * Return the byte array for a string, using the UTF-8 encoding
    * @param string the string sequence
    * @return the byte array used to store the string
    */
   public static byte[] encodeToBytes(String string)
   {
      // Encoding is UTF-8, so the length counts bytes, not chars; "é" takes 2 bytes.
      return string.getBytes(StringUtils.UTF8);
   }
}
