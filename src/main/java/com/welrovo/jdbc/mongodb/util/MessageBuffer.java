package com.welrovo.jdbc.mongodb.util;

/**
 * Buffer implementation employed by the package to construct and interpret NTLM
 * messages in binary format. It will store the messages in a byte array.
 *
 */
public class MessageBuffer {

    /**
     * One position serves both reading and writing, and all bounds checks use buffer.length. size
     * is set only by the byte[] constructor.
     */
    int position = 0;
    byte[] buffer = null;
    int size = 0;
    String charset = null;

    /**
     * Creates a new MessageBuffer object.
     */
    public MessageBuffer(int capacity) {

        //  create the internal buffer
        buffer = new byte[capacity];
    }

    /**
     * Creates a new MessageBuffer object.
     */
    public MessageBuffer(byte[] b) {

        //  create the internal buffer
        buffer = b;
        // The array is wrapped, not copied, so writes through this buffer change the caller's
        // array.
        size = b.length;
    }

    /**
     * Write one byte to the buffer.
     *
     * @param value the byte to write
     *
     * @throws BufferException
     *
     */
    void add(byte value) throws BufferException {

        //  we can only write as much data as the buffer has can handle.
        //  Once that limit is reached, throw BufferException
        if (position >= buffer.length) {
            // Code 1050 signals a full buffer on write. Reads past the end use 1052 instead.
            throw new BufferException(1050);
        }
        buffer[position++] = value;
    }

    /**
     * write an array of bytes to the buffer.
     *
     * @param value the bytes to write
     *
     * @throws BufferException
     *
     */
    void writeBytes(byte[] value) throws BufferException {
        //  we can only write as much data as the buffer has can handle.
        //  Once that limit is reached, throw BufferException
        if ((position + value.length) > buffer.length) {
            // Checked before anything is written, so an oversized array leaves the buffer
            // unchanged. The single-value add methods check byte by byte and can stop partway.
            throw new BufferException(1050);
        }
        for (int i = 0; i < value.length; i++) {
            buffer[position++] = value[i];
        }
    }

    /**
     * Write a short integer to the buffer, low order byte first.
     *
     * @param value the value to write
     *
     * @throws BufferException
     *
     */
    void add(short value) throws BufferException {
        // 0x1234 is written as 0x34, then 0x12.
        byte lowOrder = (byte) (value & 0x00ff);
        byte highOrder = (byte) ((value & 0xff00) >> 8);
        add(lowOrder);
        add(highOrder);
    }

    /**
     * Write an integer to the buffer, low order byte first.
     *
     * @param value the value to write
     *
     * @throws BufferException
     *
     */
    void add(int value) throws BufferException {
        // write the low order byte first
        byte first = (byte) (value & 0x000000FF);
        // 0x12345678 is written as 78 56 34 12.
        add(first);

        // write the next order byte
        byte second = (byte) ((value & 0x0000FF00) >> 8);
        add(second);

        // write the next order byte
        byte third = (byte) ((value & 0x00FF0000) >> 16);
        add(third);
        // write the high order byte
        byte fourth = (byte) ((value & 0xFF000000) >> 24);
        add(fourth);
    }

    /**
     * Return the byte at the current position and advance the position.
     *
     * @return the byte read
     *
     * @throws BufferException if the end of the buffer is reached
     *
     */
    byte readByte() throws BufferException {
        if (position >= buffer.length) {
            throw new BufferException(1052);
        }
        return buffer[position++];
    }

    /**
     * Read nBytes bytes starting from the current position.
     *
     * @param nBytes the number of bytes to read
     *
     * @return the bytes read
     *
     * @throws BufferException
     *
     */
    byte[] getBytes(int nBytes) throws BufferException {
        // A count of zero returns an empty array without reading. A negative count fails at array
        // creation with NegativeArraySizeException. readFixedBytes behaves the same.
        byte[] b = new byte[nBytes];
        for (int ix = 0; ix < nBytes; ix++) {
            b[ix] = readByte();
        }
        return b;
    }

    /**
     * Read a short integer, low order byte first, from the current position.
     * Bytes are treated as unsigned, ie a byte represents values between 0 and
     * 255 rather than -128 to 127.
     *
     * @return the value read
     *
     * @throws BufferException
     *
     */
    short readShort() throws BufferException {
        // The result is a signed short. Bytes 34 12 give 0x1234, but FF FF gives -1, and callers
        // widening it to int see 0x8000 and above as negative.
        short twoBytesInt = -1;
        
        // bytes are unsigned, 0 <= value <= 255
        short lowOrderByte = (short) (readByte() & 0x00FF);

        // get the high order byte
        short highOrderByte = (short) ((readByte() << 8)&0xFF00);        

        // shift high orderbyte into it's place and create integer

        twoBytesInt = (short) (highOrderByte + lowOrderByte);

        return twoBytesInt;
    }

    /**
     * Read an integer in Intel order (Lo - Hi, left to right) from the current
     * position. Bytes are treated as unsigned, ie a byte represents values
     * between 0 and 255 rather than -128 to 127.
     *
     * @return the value read
     *
     * @throws BufferException
     *
     */
    int readInt() throws BufferException {
        int fourBytesInt = -1;
        // the first byte is the lowest order byte
        // bytes are unsigned 0 <= lowest order byte <= 255
        int lowestOrderByte = (readByte() & 0x00FF);
        // bytes are unsigned 0 <= second lowest order byte <= 255
        int secondLoworderByte = ((readByte() << 8) & 0xFF00);
        // bytes are unsigned 0 <= second highest order byte <= 255
        int secondHighOrderByte = ((readByte() << 16) & 0xFF0000);
        // bytes are unsigned 0 <= highest order byte <= 255
        int highestOrderByte = ((readByte() << 24) & 0xFF000000);

        // Bytes 78 56 34 12 give 0x12345678. A last byte of 0x80 or more makes the result
        // negative.
        fourBytesInt = lowestOrderByte + secondLoworderByte + secondHighOrderByte + highestOrderByte;

        return fourBytesInt;
    }

    /**
     * Read nBytes starting from the current position in the buffer. One byte is
     * read through a call to the readByte method and written in order in the
     * new array.
     *
     * @param nBytes the number of bytes to read
     *
     * @return byte[]
     *
     * @throws BufferException if the user requested more bytes than
     *                                its available information in the buffer.
     */
    byte[] readFixedBytes(int nBytes) throws BufferException {
        byte[] returnArray = new byte[nBytes];

        for (int ix = 0; ix < nBytes; ix++) {
            returnArray[ix] = readByte();
        }

        return returnArray;
    }

    /**
     * Change the position of the byte buffer read or write pointer.
     *
     * @param pos the new position
     *
     * @throws BufferException if the position is outside the buffer
     *
     */
    void seek(int pos) throws BufferException {
        // A position equal to the length is rejected too, so a seek never lands at the end of the
        // array.
        if (pos >= buffer.length || pos < 0) {
            throw new BufferException(1056, String.valueOf(pos));
        }
        this.position = pos;
    }

    /**
     * Get the current read or write position.
     *
     */
    int getPosition() {
        return position;
    }

    /**
     * Get the bytes from the buffer.
     *
     */
    byte[] getBytes() {
        // Returns the backing array itself at full capacity, including any unwritten tail.
        return buffer;
    }

    /**
     * Resets the buffer to the start.  Does not clear the buffer contents or
     * change the size of the buffer.
     *
     */
    void reset() {
        position = 0;
    }

    /**
     *  Sets the capacity of the buffer.
     *
     * @param  len - size of the buffer.
     */
    void setCapacity(int len) {
        // A new array is created only when the length differs. With the same length the old
        // contents are kept.
        if (len != buffer.length) {
            buffer = new byte[len];
        }
        position = 0;
    }

    /**
     *  Gets the capacity of the buffer.
     *
     */
    int getCapacity() {
        return buffer.length;
    }
}
