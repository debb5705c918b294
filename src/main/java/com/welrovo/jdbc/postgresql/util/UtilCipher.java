package com.welrovo.jdbc.postgresql.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * UtilCipher -- A generic interface to decouple the actual transform protocol (e.g., encryption, decryption, compression) 
 * from the underlying data transport mechanism.
 */

public interface UtilCipher
{
  /**
   * The method docs require implementations to return newly allocated buffers rather than
   * transform the input in place. encryptChunk must carry bytes short of a cipher block over to
   * the next call, so one instance holds state across a chunk sequence, and decryptChunk must be
   * fed data produced by encryptChunk. The stream methods take a byte count and write their output
   * to the given OutputStream. setKey supplies the cipher parameter, so it has to be set before
   * data is transformed.
   */
  public static final String REVISION="$Revision$";
  
  /**
   * engine method to transform the data into some other form from 
   * the provided buffer to a newly allocated one and return it.
   *
   * @param input Input data to transform
   * @exception DataStreamException thrown only when some 
   * exceptional situation occurs.
   * @return a newly allocated buffer containig transformed data
   */
  public byte[] encrypt(byte[] input)
    throws DataStreamException;

  /**
   * engine method to transform the specified range of data into some other form from 
   * the provided buffer to a newly allocated one and return it.
   *
   * @param input Input data to transform
   * @param offset offset into input to start
   * @param length length of data to encrypt
   * @param offset0 offset into returned buffer to store result
   * @exception DataStreamException thrown only when some 
   * exceptional situation occurs.
   * @return a newly allocated buffer containig transformed data
   */
  public byte[] encryptRange(byte[] input, int offset, int length, int[] offset0)
    throws DataStreamException;

  /**
   * engine method to transform a range of data back into the orignal form from 
   * the provided buffer to a newly allocated one and return it.
   *
   * @param input Input data to transform
   * @exception DataStreamException thrown only when some 
   * exceptional situation occurs.
   * @return a newly allocated buffer containig transformed data
   */
  public byte[] decryptRange(byte[] input, int offset, int length, int[] offset0)
    throws DataStreamException;
  /**
   * engine method to transform data back into the orignal form from 
   * the provided buffer to a newly allocated one and return it.
   *
   * @param input Input data to transform
   * @exception DataStreamException thrown only when some 
   * exceptional situation occurs.
   * @return a newly allocated buffer containig transformed data
   */
  public byte[] decrypt(byte[] input)
    throws DataStreamException;

  /**
   * Encrypt the data. Implementation should handle carrying over blocks that are less than the cipher block size
   *
   * @param input a <code>byte[]</code> value
   * @param offset an <code>int</code> value
   * @param length an <code>int</code> value
   * @param offset0 an <code>int[]</code> value
   * @return a <code>byte[]</code> value
   */
  public byte[] encryptChunk(byte[] input, int offset, int length, int[] offset0)
    throws DataStreamException;

  /**
   * decrypt data previously encrypted using encryptChunk
   *
   * @param input a <code>byte[]</code> value
   * @param offset an <code>int</code> value
   * @param length an <code>int</code> value
   * @param offset0 an <code>int[]</code> value
   * @return a <code>byte[]</code> value
   */
  public byte[] decryptChunk(byte[] input, int offset, int length, int[] offset0)
    throws DataStreamException;

  /**
   * engine method to transform data from 
   * the provided input stream and write it to the specified OutputStream
   *
   * @param input Input stream from which to transform
   * @param length number of bytes to be transformed
   * @param output OutputStream to write transformed data to
   * @exception DataStreamException thrown only when some 
   * exceptional situation occurs.
   */
  public int encryptStream(InputStream input, int length, OutputStream output)
    throws DataStreamException;
  
  /**
   * engine method to transform data from 
   * the provided input stream and write it to the specified OutputStream
   *
   * @param input Input stream from which to transform
   * @param length number of bytes to be transformed
   * @param output OutputStream to write transformed data to
   * @exception DataStreamException thrown only when some 
   * exceptional situation occurs.
   */
  public int decryptStream(InputStream input, int length, OutputStream output)
    throws DataStreamException;
  
  /**
   * Set the encryption key
   * @param key parameter for the cipher
   */
  public void setKey(byte[] key);
  
}
