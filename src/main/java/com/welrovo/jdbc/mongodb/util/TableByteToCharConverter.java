package com.welrovo.jdbc.mongodb.util;

/**
 * Converter from a byte array representation (using a given encoding)
 * to a char array, mapping each byte through a char table.
 */
public class TableByteToCharConverter extends Decoder {

    /**
     * Indexed by the unsigned byte value, so the table needs 256 entries.
     */
    private char [] charTable = null;

    public TableByteToCharConverter (char [] charTable) {

        this.charTable = charTable;

    }

    /**
     * Converts up to length bytes into up to outCount chars.
     *
     * @return the number of chars written.
     */
    public int decode (byte [] input,
                       int offset,
                       int length,
                       char [] output,
                       int outOffset,
                       int outCount,
                       boolean done)
        throws BufferException {

        // The consumed counts are cleared as well, so callers can read them after an empty call.
        if ((length == 0) || (outCount == 0)) {
            charCount = 0;
            byteCount = 0;
            return 0;
        }

        int retVal = outCount;
        int tmpIn  = length;
        int tmpOp  = outCount;
        // One char is written per byte, up to the smaller of length and outCount. 10 bytes into
        // room for 4 chars gives charCount 4 and byteCount 4.
        for ( ;(tmpIn > 0) && (tmpOp > 0); tmpIn--, tmpOp--) {
            output[outOffset++] = charTable[input[offset++]&0xFF];
        }

        charCount = retVal - tmpOp;
        byteCount = length - tmpIn;

        return charCount;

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

}
