package com.welrovo.cloud.message;

import com.welrovo.jdbc.ddcloud.util.ChunkSource;
import com.welrovo.jdbc.ddcloud.util.ConversionException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the values of a message: big-endian numbers, one-byte length or null markers for the
 * fixed-size values and four-byte lengths for strings, binaries and LOB chunks. A negative marker
 * is -1 for NULL, -3 for "unchanged", -4 for a value that continues in further chunks; -2 and other
 * negatives start an error chain. reset() steps back to the start of the last value read, so a
 * marker can be read again by the code that handles it.
 */
public class MessageReader
{
    protected InputStream in;
    protected final ChunkSource converter;
    /** Bytes read so far from the stream, and that count before the last value was read. */
    protected long position;
    private long lastPosition;
    private final byte[] lastValue = new byte[8];
    private int lastLength;
    private int replay;

    public MessageReader(ChunkSource converter)
    {
        this.converter = converter;
    }

    public MessageReader(ChunkSource converter, InputStream in)
    {
        this(converter);
        setInputStream(in);
    }

    public void setInputStream(InputStream in)
    {
        this.in = in;
        this.position = 0;
        this.lastPosition = 0;
        this.lastLength = 0;
        this.replay = 0;
    }

    /**
     * Replayed bytes are served before the stream and do not advance position, since they were
     * counted when first read.
     */
    private int next() throws IOException
    {
        if (replay > 0) {
            // With lastLength 4 and replay 4, this returns bytes 0, 1, 2 and 3 of lastValue in
            // order.
            return lastValue[lastLength - replay--] & 0xFF;
        }
        int b = in.read();
        // A stream that ends inside a value is an error; a short value is never returned.
        if (b < 0)
            throw new EOFException("Unexpected end of message");
        position++;
        return b;
    }

    /** Reads the bytes of one primitive value, keeping them so that reset() can replay them. */
    private void readValue(int length) throws IOException
    {
        // Bytes are collected in a temporary array first, so a replay still reading from lastValue
        // is not overwritten under it.
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
            b[i] = (byte) next();
        System.arraycopy(b, 0, lastValue, 0, length);
        lastLength = length;
        lastPosition = position - length;
    }

    private long value(int length)
    {
        long v = 0;
        for (int i = 0; i < length; i++)
            v = (v << 8) | (lastValue[i] & 0xFF);
        return v;
    }

    public byte readByte() throws IOException
    {
        readValue(1);
        return lastValue[0];
    }

    public int readUnsignedByte() throws IOException
    {
        // 0xFF reads as 255 here but as -1 from readByte.
        return readByte() & 0xFF;
    }

    public boolean readBoolean() throws IOException
    {
        return readByte() != 0;
    }

    public short readShort() throws IOException
    {
        readValue(2);
        return (short) value(2);
    }

    public int readInt() throws IOException
    {
        readValue(4);
        // The cast keeps the sign: FF FF FF FF reads as -1, the NULL marker.
        return (int) value(4);
    }

    public long readLong() throws IOException
    {
        readValue(8);
        return value(8);
    }

    public float readFloat() throws IOException
    {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException
    {
        return Double.longBitsToDouble(readLong());
    }

    /** Length of a binary value, or one of the negative markers. */
    public int readLength() throws IOException
    {
        return readInt();
    }

    /** Total length of a LOB that is sent in chunks. */
    public long readLobLength() throws IOException
    {
        return readLong();
    }

    public void readFully(byte[] bytes, int offset, int length) throws IOException
    {
        for (int i = 0; i < length; i++)
            bytes[offset + i] = (byte) next();
        // Bulk bytes are not kept, so reset() after readFully, or after a non-null readString,
        // replays nothing.
        lastLength = 0;
    }

    /** A string: its encoded length (-1 for NULL) and its bytes in the connection's encoding. */
    public String readString() throws IOException
    {
        int length = readInt();
        // Any negative length reads as null, and the marker itself stays available to reset().
        if (length < 0)
            return null;
        byte[] bytes = new byte[length];
        readFully(bytes, 0, length);
        try {
            // Without a converter the bytes are decoded as UTF-8.
            return converter != null ? converter.decodeString(bytes, 0, length) : new String(bytes, 0, length, "UTF-8");
        }
        catch (ConversionException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Steps back to the start of the last value read, so that it is read again. */
    public void reset()
    {
        replay = lastLength;
    }

    /** Same as reset(): the marker just read is handed on to the code that reads what follows. */
    public void finish()
    {
        reset();
    }

    public long getPosition()
    {
        // While a replay is pending, this is the position of the value about to be read again.
        return replay > 0 ? lastPosition : position;
    }
}
