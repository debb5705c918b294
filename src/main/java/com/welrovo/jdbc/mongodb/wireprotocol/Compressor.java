package com.welrovo.jdbc.mongodb.wireprotocol;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

/**
 * Block compression between caller-supplied arrays. Implementations write into dst starting at
 * offset and return the byte count.
 */
public abstract class Compressor
{
    
    /**
     * Compress a data block.
     *
     * @param src the source
     * @param cursor the offset of the first source byte
     * @param length the number of source bytes
     * @param dst the destination
     * @param offset the offset in the destination
     * @return the number of bytes written
     * @throws ConversionException 
     */
    public abstract int compress(byte[] src, int cursor, int length, byte[] dst, int offset) throws ConversionException;


    /**
     * Decompress a block.
     *
     * @param src the source
     * @param cursor the offset of the first compressed byte
     * @param compressed the number of compressed bytes
     * @param dst the destination
     * @param offset the offset in the destination
     * @return the number of decompressed bytes
     * @throws ConversionException 
     */
    public abstract int decompress(byte[] src, int cursor, int compressed, byte[] dst, int offset) throws ConversionException;


}
