package com.welrovo.jdbc.mongodb.util;

import java.util.Arrays;

/**
 * Converter from a char array to a byte array representation (using a given encoding).
 * Chars below 256 are mapped through a table, others are looked up in a sorted
 * char list, with a fallback byte when not found.
 */
public class TableCharToByteConverter extends Encoder {

    /**
     * Indexed directly by chars 0..255, so the table needs 256 entries.
     */
    private byte [] lowByteTable;

    private byte [] sortedBytes;

    /**
     * Must be sorted ascending for Arrays.binarySearch, with sortedBytes[i] being the byte for
     * sortedChars[i].
     */
    private char [] sortedChars;

    private byte fallbackByte;

    public TableCharToByteConverter (byte [] lowByteTable,
                                     byte [] sortedBytes,
                                     char [] sortedChars,
                                     byte fallbackByte) {

        this.lowByteTable = lowByteTable;
        this.sortedBytes = sortedBytes;
        this.sortedChars = sortedChars;
        this.fallbackByte = fallbackByte;

    }

    /**
     * Converts up to numChars chars into up to maxOutBuflen bytes.
     *
     * @return the number of bytes written.
     */
    public int encode (char [] input,
                       int offset,
                       int numChars,
                       byte [] output,
                       int outOffset,
                       int maxOutBuflen,
                       boolean done)
        throws BufferException {

        if ((maxOutBuflen == 0) || (numChars == 0)) {
            charCount = 0;
            byteCount = 0;
            return 0;
        }

        int tmpC = numChars;
        int tmpB = maxOutBuflen;

        char c;

        // Exactly one byte is written per char, so charCount and byteCount always come out equal.
        for ( ;(tmpC > 0) && (tmpB > 0); tmpB--, tmpC--) {

            c = input[offset++];
            // A zero high byte means the char is below 256 and can index the low table directly.
            if ((c & 0xff00) == 0x0000) {
                output[outOffset++] = lowByteTable[c];
            } else {
                output[outOffset++] = lookupByte(c);
            }

        }

        charCount = numChars   - tmpC;
        byteCount = maxOutBuflen - tmpB;

        return byteCount;

    }

    /**
     * This converter keeps no pending state.
     *
     * @return always <code>false</code>.
     */
    public boolean needsFlush() {

        return false;

    }

    /**
     * Nothing to reset.
     */
    public void reset() {

    }

    private byte lookupByte(char c) {
        int i = Arrays.binarySearch(sortedChars, c);
        if (i >= 0) {
            return sortedBytes[i];
        }
        // A char with no mapping becomes fallbackByte, so encoding never stops on an unmapped
        // char.
        return fallbackByte;
    }
}
