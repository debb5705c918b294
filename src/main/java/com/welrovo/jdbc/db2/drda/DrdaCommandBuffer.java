package com.welrovo.jdbc.db2.drda;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Builds the DRDA requests of one conversation: DSS envelopes (RQSDSS, OBJDSS) holding DDM
 * objects (two-byte length, two-byte code point, then scalars or nested objects), as the Open
 * Group DRDA and DDM specifications lay them out. Lengths are filled in when an object or DSS is
 * ended; DSSs longer than 32767 bytes are split into continuation segments, DDM objects longer
 * than 32767 bytes get an extended length (0x8008 and four bytes of length). Chained DSSs share a correlation id when asked.
 */
public class DrdaCommandBuffer
{
    /** DSS types. */
    public static final int RQSDSS = 1;
    public static final int OBJDSS = 3;

    private static final int DSS_HEADER = 6;
    private static final int MAX_DSS = 32767;

    /**
     * Starts at 8192 bytes; ensure() grows it as needed.
     */
    private byte[] buffer = new byte[8192];
    private int position;
    private int dssStart = -1;
    private int correlationId;
    private final Deque<Integer> objectStarts = new ArrayDeque<>();
    private String encoding;

    public DrdaCommandBuffer(String encoding)
    {
        this.encoding = encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public String getEncoding()
    {
        return encoding;
    }

    private void ensure(int more)
    {
        // Grows to double the size, or to exactly what is needed if that is larger.
        if (position + more > buffer.length)
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + more));
    }

    /**
     * Starts a DSS of the given type. With sameCorrelator the DSS carries the correlation id of
     * the previous one (an object DSS that belongs to the command before it); else a new id.
     */
    public void startDss(int type, boolean sameCorrelator)
    {
        if (dssStart >= 0)
        {
            // the DSS before this one is chained to it
            buffer[dssStart + 3] |= 0x40;
            if (sameCorrelator)
                buffer[dssStart + 3] |= 0x10;
            endDss();
        }
        // correlationId starts at 0, so the first DSS gets id 1 even when sameCorrelator is set;
        // only the low 16 bits are written.
        if (!sameCorrelator || correlationId == 0)
            correlationId++;
        ensure(DSS_HEADER);
        dssStart = position;
        // Bytes 0 and 1 hold the length, which endDss() fills in.
        buffer[position + 2] = (byte) 0xD0;
        buffer[position + 3] = (byte) type;
        buffer[position + 4] = (byte) (correlationId >> 8);
        buffer[position + 5] = (byte) correlationId;
        position += DSS_HEADER;
    }

    private void endDss()
    {
        // The DSS length includes its six-byte header.
        int length = position - dssStart;
        if (length > MAX_DSS)
            length = splitDss();
        buffer[dssStart] = (byte) (length >> 8);
        buffer[dssStart + 1] = (byte) length;
    }

    /** Inserts continuation headers every 32767 bytes; returns the first segment's length. */
    private int splitDss()
    {
        int total = position - dssStart;
        int rest = total - MAX_DSS;
        // Each continuation segment carries up to 32765 data bytes after a two-byte header; a
        // 40000-byte DSS leaves 7233 bytes, which fit in one segment.
        int segments = (rest + MAX_DSS - 3) / (MAX_DSS - 2);
        ensure(segments * 2);
        // Copies the tail because inserting the headers shifts data to the right over bytes not
        // yet moved.
        byte[] tail = Arrays.copyOfRange(buffer, dssStart + MAX_DSS, position);
        int out = dssStart + MAX_DSS;
        int in = 0;
        while (in < tail.length)
        {
            int chunk = Math.min(MAX_DSS - 2, tail.length - in);
            int segmentLength = chunk + 2;
            boolean more = in + chunk < tail.length;
            // The high bit of a segment's length means another segment follows.
            buffer[out] = (byte) ((segmentLength >> 8) | (more ? 0x80 : 0));
            buffer[out + 1] = (byte) segmentLength;
            System.arraycopy(tail, in, buffer, out + 2, chunk);
            out += segmentLength;
            in += chunk;
        }
        position = out;
        // The first segment is full, and its high bit marks that continuation segments follow.
        return MAX_DSS | 0x8000;
    }

    /** Starts a DDM object (command, reply data or parameter collection) with the code point. */
    public void startObject(int codePoint)
    {
        ensure(4);
        // The length is written by endObject(); the stack lets objects nest.
        objectStarts.push(position);
        buffer[position + 2] = (byte) (codePoint >> 8);
        buffer[position + 3] = (byte) codePoint;
        position += 4;
    }

    /** Ends the innermost object, writing its length (extended when longer than 32767 bytes). */
    public void endObject()
    {
        int start = objectStarts.pop();
        int length = position - start;
        if (length <= MAX_DSS)
        {
            buffer[start] = (byte) (length >> 8);
            buffer[start + 1] = (byte) length;
            return;
        }
        // extended length: 0x8008 (four bytes of length follow the code point) and the data length
        int dataLength = length - 4;
        ensure(4);
        System.arraycopy(buffer, start + 4, buffer, start + 8, dataLength);
        position += 4;
        buffer[start] = (byte) 0x80;
        buffer[start + 1] = 0x08;
        buffer[start + 4] = (byte) (dataLength >> 24);
        buffer[start + 5] = (byte) (dataLength >> 16);
        buffer[start + 6] = (byte) (dataLength >> 8);
        buffer[start + 7] = (byte) dataLength;
    }

    public void writeBytes(int codePoint, byte[] value)
    {
        startObject(codePoint);
        writeRaw(value, 0, value.length);
        endObject();
    }

    /** A character scalar in the conversation's encoding (EBCDIC before UTF-8 is agreed). */
    public void writeString(int codePoint, String value)
    {
        writeBytes(codePoint, encode(value));
    }

    /** A character scalar padded with blanks to a fixed length (RDBNAM, PKGID and the like). */
    public void writePaddedString(int codePoint, String value, int length)
    {
        byte[] text = encode(value);
        // Only the first byte of the encoded blank is used; a value longer than length is kept
        // whole, not cut.
        byte[] blank = encode(" ");
        byte[] padded = new byte[Math.max(length, text.length)];
        System.arraycopy(text, 0, padded, 0, text.length);
        for (int i = text.length; i < padded.length; i++)
            padded[i] = blank[0];
        writeBytes(codePoint, padded);
    }

    public void writeShort(int codePoint, int value)
    {
        writeBytes(codePoint, new byte[] { (byte) (value >> 8), (byte) value });
    }

    public void writeInt(int codePoint, int value)
    {
        writeBytes(codePoint, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
    }

    public void writeByte(int codePoint, int value)
    {
        writeBytes(codePoint, new byte[] { (byte) value });
    }

    /** A parameter whose value is itself a code point (SECMEC choices, manager names). */
    public void writeCodePoint(int codePoint, int value)
    {
        writeShort(codePoint, value);
    }

    public void writeRaw(byte[] data, int offset, int length)
    {
        ensure(length);
        System.arraycopy(data, offset, buffer, position, length);
        position += length;
    }

    public void writeRawShort(int value)
    {
        ensure(2);
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) value;
    }

    public byte[] encode(String value)
    {
        try
        {
            return value.getBytes(encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException("Unsupported encoding " + encoding, e);
        }
    }

    /** Ends the last DSS and returns the whole request. */
    public byte[] finish()
    {
        // Every started object must have been ended before the request is sent.
        if (!objectStarts.isEmpty())
            throw new IllegalStateException(objectStarts.size() + " DDM objects are not ended");
        if (dssStart >= 0)
        {
            endDss();
            dssStart = -1;
        }
        // Returns a copy, so the internal buffer can be reused.
        return Arrays.copyOf(buffer, position);
    }

    /** Ends the request and writes it to the server. */
    public void flush(OutputStream out) throws IOException
    {
        out.write(finish());
        out.flush();
        // finish() has already reset dssStart; correlation ids keep counting.
        position = 0;
    }

    public int size()
    {
        return position;
    }

    /** Drops whatever was built; the correlation ids go on counting. */
    public void release()
    {
        position = 0;
        dssStart = -1;
        objectStarts.clear();
    }

    /** For tracing: the bytes built so far. */
    public void writeTo(ByteArrayOutputStream out)
    {
        out.write(buffer, 0, position);
    }
}
