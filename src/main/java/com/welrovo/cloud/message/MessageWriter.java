package com.welrovo.cloud.message;

import com.welrovo.jdbc.ddcloud.util.ChunkSource;
import com.welrovo.jdbc.ddcloud.util.ConversionException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the values of a message in the form MessageReader reads them. Fixed-size values are sent
 * with a one-byte length, or the one-byte markers -1 (NULL) and -3 (unchanged since the last row);
 * strings, binaries and LOB chunks with a four-byte length or the same markers in four bytes.
 */
public class MessageWriter
{
    public static final int NULL_MARKER = -1;
    public static final int UNCHANGED_MARKER = -3;
    public static final int CONTINUED_MARKER = -4;

    protected OutputStream out;
    protected final ChunkSource converter;
    /**
     * Counts the bytes passed to the stream, whether or not the stream has flushed them.
     */
    private int size;

    public MessageWriter(ChunkSource converter)
    {
        this.converter = converter;
    }

    public MessageWriter(ChunkSource converter, OutputStream out)
    {
        this(converter);
        setOutputStream(out);
    }

    public void setOutputStream(OutputStream out)
    {
        this.out = out;
        this.size = 0;
    }

    /** Bytes written since the output stream was set. */
    public int size()
    {
        return size;
    }

    public void writeByte(int value) throws IOException
    {
        // OutputStream.write keeps only the low eight bits, so -1 goes out as 0xFF.
        out.write(value);
        size++;
    }

    public void writeByte(byte value) throws IOException
    {
        writeByte((int) value);
    }

    public void writeUnsignedByte(int value) throws IOException
    {
        writeByte(value & 0xFF);
    }

    public void writeShort(short value) throws IOException
    {
        // High byte first, matching MessageReader.readShort.
        writeByte(value >> 8);
        writeByte(value);
    }

    public void writeInt(int value) throws IOException
    {
        // Big-endian: 258 is written as 00 00 01 02.
        writeByte(value >> 24);
        writeByte(value >> 16);
        writeByte(value >> 8);
        writeByte(value);
    }

    /** Writes a count held in a long as four bytes. */
    public void writeInt(long value) throws IOException
    {
        // Only the low 32 bits are sent, so 2^32 + 5 goes out as 5.
        writeInt((int) value);
    }

    public void writeLong(long value) throws IOException
    {
        // High word first, so readLong rebuilds the value with the same shifts.
        writeInt((int) (value >> 32));
        writeInt((int) value);
    }

    public void writeFloat(float value) throws IOException
    {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(double value) throws IOException
    {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws IOException
    {
        out.write(bytes, offset, length);
        size += length;
    }

    public void writeString(String value) throws IOException
    {
        if (value == null) {
            // A four-byte -1, which readString reads back as null.
            writeInt(NULL_MARKER);
            return;
        }
        byte[] bytes;
        try {
            bytes = converter != null ? converter.encodeString(value) : value.getBytes("UTF-8");
        }
        catch (ConversionException e) {
            throw new IOException(e.getMessage(), e);
        }
        // The length is the encoded byte count, not the character count: 'é' is two bytes in
        // UTF-8.
        writeInt(bytes.length);
        writeBytes(bytes, 0, bytes.length);
    }

    /** Length of a binary value. */
    public void writeLength(int length) throws IOException
    {
        writeInt(length);
    }

    /** Length of a string or LOB chunk. */
    public void writeExtendedLength(int length) throws IOException
    {
        writeInt(length);
    }

    public void writeNull() throws IOException
    {
        // One byte, for fixed-size values; where a four-byte length is expected, use
        // writeNullExtended.
        writeByte(NULL_MARKER);
    }

    public void writeUnchanged() throws IOException
    {
        writeByte(UNCHANGED_MARKER);
    }

    public void writeBooleanNull() throws IOException
    {
        writeNull();
    }

    public void writeNullExtended() throws IOException
    {
        writeInt(NULL_MARKER);
    }

    public void writeUnchangedExtended() throws IOException
    {
        writeInt(UNCHANGED_MARKER);
    }

    public void writeBinaryNull() throws IOException
    {
        writeLength(NULL_MARKER);
    }

    public void writeSameAsLast() throws IOException
    {
        writeLength(UNCHANGED_MARKER);
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    public void close() throws IOException
    {
        // Only flushes; the stream is left open.
        out.flush();
    }
}
