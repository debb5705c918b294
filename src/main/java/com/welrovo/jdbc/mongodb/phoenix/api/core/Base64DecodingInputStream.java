/*
 * Decodes a Base64 text stream into bytes on demand. It accepts both the standard and URL-safe
 * alphabets and skips every other character, such as line breaks. readBase64Char filters and
 * normalises one character at a time. fillBuffer gathers up to 8192 of those characters in _input,
 * pads an incomplete final group at end of input, and decodes whole 4-character groups through
 * Base64Codec into decoded. The read methods drain decoded through _offset and call fillBuffer
 * only once it is exhausted.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.welrovo.jdbc.mongodb.phoenix.api.type.Base64Codec;

/**
 * This class treats given input stream as a Base64 encoded one and decodes it properly,
 * skipping all non-Base64 characters.
 *
 */
public class Base64DecodingInputStream extends FilterInputStream
{
    // buffer size should be divisible by 4 to work like Base64
    private byte [] _input = new byte [8192];
    /**
     * Read position in decoded; starting it at decoded.length marks the buffer as exhausted, so
     * the first read triggers fillBuffer.
     */
    private int _offset;
    /**
     * 6144 is three quarters of 8192, the most bytes 8192 Base64 characters can yield. fillBuffer
     * replaces this array with the codec's result, and the read methods take its length as the
     * count of valid bytes.
     */
    private byte [] decoded = new byte [6144];
    /**
     * Number of filtered characters currently held at the front of _input.
     */
    private int pendingLength = 0;
    /**
     * Set once the source returns -1; after that, fillBuffer returns false without reading.
     */
    private boolean endOfStream;

    public Base64DecodingInputStream(InputStream in)
    {
        // Buffered because readBase64Char pulls the source one byte per call.
        super(in instanceof BufferedInputStream ? in : new BufferedInputStream(in));
        this._offset = decoded.length;
    }

    private boolean fillBuffer() throws IOException
    {
        if (this.endOfStream)
        {
            return false;
        }

        // Reads filtered characters until _input is full or the source ends; ch and pendingLength
        // start equal and advance together.
        for (int ch = this.pendingLength; ch < this._input.length; ++ch)
        {
            int c = readBase64Char();

            if (c != -1)
            {
                this._input[this.pendingLength++] = (byte) c;
            }
            else
            {
                // At end of input, an incomplete last group is made decodable. Example: 10
                // characters leave remainder 2, so two '=' are appended to make 12; remainder 3
                // gets one '='.
                switch (this.pendingLength % 4)
                {
                    case 0:
                        break;
                    case 1:
                        // a lone trailing character cannot be decoded and is dropped
                        --this.pendingLength;
                        break;
                    case 2:
                        this._input[this.pendingLength++] = '=';
                        this._input[this.pendingLength++] = '=';
                        break;
                    case 3:
                        this._input[this.pendingLength++] = '=';
                        break;
                }

                break;
            }
        }

        // Only whole 4-character groups are handed to the codec.
        this.decoded = Base64Codec.decode(this._input, 0, this.pendingLength - (this.pendingLength % 4), this.decoded);

        // Characters past the last whole group are moved to the start of _input so the next fill
        // continues that group.
        if (this.pendingLength % 4 > 0)
        {
            System.arraycopy(this._input,
                    this.pendingLength - (this.pendingLength % 4),
                    this._input, 0, (this.pendingLength % 4));

            this.pendingLength %= 4;
        }
        else
        {
            this.pendingLength = 0;
        }

        this._offset = 0;
        // An empty result, as at end of input with nothing pending, is reported as no data, so the
        // read methods return -1.
        return this.decoded.length > 0;
    }

    private int readBase64Char() throws IOException
    {
        for (;;)
        {
            int c = this.in.read();

            // Any character not listed, whitespace included, falls through the switch and the loop
            // reads the next one.
            switch (c)
            {
                case -1:
                    this.endOfStream = true;
                    return -1;
                // '_' and '-' are the URL-safe forms of '/' and '+' and are mapped back, so the
                // codec sees only the standard alphabet.
                case '/':
                case '_':
                    return '/';
                case '+':
                case '-':
                    return '+';
                case '=':
                    return '=';
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'l':
                case 'm':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 'r':
                case 's':
                case 't':
                case 'u':
                case 'v':
                case 'w':
                case 'x':
                case 'y':
                case 'z':
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'Q':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    return c;
            }
        }
    }

    @Override
    public int read() throws IOException
    {
        // Refills only after every decoded byte has been consumed; fillBuffer resets _offset to 0.
        if (this._offset == this.decoded.length && !fillBuffer())
        {
            return -1;
        }

        // Masked so that byte 0xFF returns 255 rather than -1, which would read as end of stream.
        return this.decoded[this._offset++] & 0xFF;
    }

    @Override
    public int read(byte [] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte [] b, int off, int len) throws IOException
    {
        int l = len;

        // Copies byte by byte and refills across block boundaries, so one call can return data
        // spanning several fills.
        while (l > 0)
        {
            if (this._offset == this.decoded.length && !fillBuffer())
            {
                // Returns -1 only when nothing was copied in this call, otherwise the partial
                // count; for example, len 10 with 4 bytes left returns 4.
                return l == len ? -1 : len - l;
            }

            b[off++] = this.decoded[this._offset++];
            --l;
        }

        return len - l;
    }

    @Override
    public long skip(long toSkip) throws IOException
    {
        int skipped = 0;

        // Skips by reading single bytes and stops early at end of stream.
        while (toSkip-- > 0 && read() != -1)
        {
            ++skipped;
        }

        return skipped;
    }

    @Override
    public int available() throws IOException
    {
        // Counts only bytes already decoded, not characters still waiting in the source.
        return decoded.length - this._offset;
    }

    @Override
    public void close() throws IOException
    {
        in.close();
    }

    /**
     * Ignored: markSupported reports false and reset always throws.
     */
    @Override
    public synchronized void mark(int readlimit)
    {
    }

    @Override
    public synchronized void reset() throws IOException
    {
        throw new IOException("Base64InputStream.reset() not supported");
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }
}
