package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.util.LobAccessException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the replies of a DRDA server: DSS envelopes (continuation segments joined) and the DDM
 * objects in them, with their nested parameters. Objects are handed out as Ddm views on the DSS
 * data; extended lengths (0x8008: four bytes of length, 0x8004: the object streams to the end of its
 * DSS) are read as the DDM specification lays them out.
 */
public class DrdaReader
{
    /** DSS types. */
    public static final int RPYDSS = 2;
    public static final int OBJDSS = 3;

    private final DataInputStream in;
    private String encoding;
    /**
     * Empty with replyComplete true until the first readDss, so nextObject on a fresh or released
     * reader throws EOFException.
     */
    private byte[] dss = new byte[0];
    private int dssType;
    private int correlationId;
    private boolean chained;
    private int offset;
    private boolean replyComplete = true;

    /** Where a result set's reading of the reply stands (1 read, 3 a row part read). */
    public int readState = 1;
    /** The SQLAM level the replies are read at (7 and up carry the extended SQLCA and SQLDA). */
    public int protocolLevel = 7;

    public DrdaReader(InputStream in, String encoding)
    {
        this.in = new DataInputStream(in);
        this.encoding = encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    /** One DDM object (or parameter) of a reply. */
    public final class Ddm
    {
        public final int codePoint;
        private final byte[] data;
        private final int start;
        public final int length;

        Ddm(int codePoint, byte[] data, int start, int length)
        {
            this.codePoint = codePoint;
            this.data = data;
            this.start = start;
            this.length = length;
        }

        public byte[] bytes()
        {
            byte[] copy = new byte[length];
            System.arraycopy(data, start, copy, 0, length);
            return copy;
        }

        public int byteAt(int index)
        {
            return data[start + index] & 0xFF;
        }

        public int asShort()
        {
            // Always reads two bytes big-endian, whatever length is; the object must hold at least
            // two.
            return ((data[start] & 0xFF) << 8) | (data[start + 1] & 0xFF);
        }

        public int asInt()
        {
            int value = 0;
            // Big-endian over at most the first four bytes: bytes 01 02 give 258, and a fifth byte
            // is ignored.
            for (int i = 0; i < Math.min(4, length); i++)
                value = (value << 8) | (data[start + i] & 0xFF);
            return value;
        }

        /** The value as text in the conversation's encoding, trailing blanks removed. */
        public String asString()
        {
            try
            {
                String text = new String(data, start, length, encoding);
                int end = text.length();
                while (end > 0 && text.charAt(end - 1) == ' ')
                    end--;
                return text.substring(0, end);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalArgumentException("Unsupported encoding " + encoding, e);
            }
        }

        /** The nested parameters of a collection (a reply message or a command's reply data). */
        public List<Ddm> children()
        {
            return parse(data, start, start + length);
        }

        /** The first nested parameter with the code point, or null. */
        public Ddm find(int childCodePoint)
        {
            for (Ddm child : children())
                if (child.codePoint == childCodePoint)
                    return child;
            return null;
        }
    }

    List<Ddm> parse(byte[] data, int from, int to)
    {
        List<Ddm> list = new ArrayList<>();
        int at = from;
        // A tail shorter than a four-byte header is ignored.
        while (at + 4 <= to)
        {
            int[] header = header(data, at);
            list.add(new Ddm(header[1], data, at + header[2], header[0]));
            at += header[2] + header[0];
        }
        return list;
    }

    /** {data length, code point, header length} of the object at the offset. */
    private static int[] header(byte[] data, int at)
    {
        // The two-byte length counts the four-byte header: 00 0C 24 14 is code point 0x2414 with 8
        // bytes of data.
        int length = ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
        int codePoint = ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
        if ((length & 0x8000) != 0)
        {
            // the length field less 4 is the number of bytes of extended length that follow
            int extra = (length & 0x7FFF) - 4;
            // 0x8008 gives 4 bytes of extended length, 0x8004 none.
            long value = 0;
            for (int i = 0; i < extra; i++)
                value = (value << 8) | (data[at + 4 + i] & 0xFF);
            // layer B streaming (0x8004, no extended length): the object runs to the end of its DSS
            if (extra == 0)
                value = data.length - at - 4;
            return new int[] { (int) value, codePoint, 4 + extra };
        }
        return new int[] { length - 4, codePoint, 4 };
    }

    /** Reads the next DSS of the reply; its objects are then read with nextObject. */
    public void readDss() throws IOException
    {
        // High bit: a continuation segment follows; low 15 bits: this segment's length, including
        // the 6-byte header.
        int first = in.readUnsignedShort();
        boolean continued = (first & 0x8000) != 0;
        int length = first & 0x7FFF;
        if (in.readUnsignedByte() != 0xD0)
            throw new IOException("Not a DRDA data stream structure");
        int format = in.readUnsignedByte();
        // The low nibble is the DSS type (RPYDSS, OBJDSS); bit 0x40 chains another DSS to this
        // reply.
        dssType = format & 0x0F;
        chained = (format & 0x40) != 0;
        correlationId = in.readUnsignedShort();
        // The 6 header bytes are already read: a length of 0x0010 leaves 10 bytes of data.
        byte[] data = new byte[length - 6];
        in.readFully(data);
        while (continued)
        {
            int segment = in.readUnsignedShort();
            continued = (segment & 0x8000) != 0;
            // Continuation segments have only a two-byte header: 0x8102 is continued, with 0x100
            // bytes of data.
            int size = (segment & 0x7FFF) - 2;
            // Segments are joined into one array so an object split across them reads as
            // contiguous bytes.
            byte[] joined = new byte[data.length + size];
            System.arraycopy(data, 0, joined, 0, data.length);
            in.readFully(joined, data.length, size);
            data = joined;
        }
        dss = data;
        offset = 0;
        // An unchained DSS is the last of the reply; nextObject then stops at its end.
        replyComplete = !chained;
    }

    /** The next DDM object of the reply, reading the next DSS when this one is used up. */
    public Ddm nextObject() throws IOException
    {
        if (offset >= dss.length)
        {
            if (replyComplete)
                throw new EOFException("The reply has no more objects");
            readDss();
        }
        int[] header = header(dss, offset);
        // The view shares dss; readDss gives dss a new array, so views handed out earlier keep
        // their bytes.
        Ddm ddm = new Ddm(header[1], dss, offset + header[2], header[0]);
        offset += header[2] + header[0];
        return ddm;
    }

    /** Bytes of the current DSS not read yet. */
    public int available()
    {
        return dss.length - offset;
    }

    public boolean isAtEnd()
    {
        return offset >= dss.length;
    }

    /**
     * True when the last DSS read is not chained to another and is read to its end (LOB data
     * streamed in it included).
     */
    public boolean isReplyComplete() throws LobAccessException
    {
        return replyComplete && isAtEnd();
    }

    public int getDssType()
    {
        return dssType;
    }

    public int getCorrelationId()
    {
        return correlationId;
    }

    /** 4 when the reply of the last request was read to its end, lower while parts are unread. */
    public int getReplyLevel()
    {
        return replyComplete && isAtEnd() ? 4 : 2;
    }

    /** Drops what is left of a reply and starts reading afresh (the connection's reset). */
    public void reset()
    {
        release();
        readState = 1;
    }

    /** Drops the unread rest of the current reply. */
    public void release()
    {
        // Only the buffered DSS is dropped; DSSs of the reply still on the input stream are not
        // read off.
        dss = new byte[0];
        offset = 0;
        replyComplete = true;
    }
}
