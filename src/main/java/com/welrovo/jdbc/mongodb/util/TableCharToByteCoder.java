package com.welrovo.jdbc.mongodb.util;

/**
 * Converts chars to bytes through charTable, which is indexed by char value and must cover every
 * char passed. A value above 255 is a two-byte code, high byte first. A low byte that does not fit
 * is carried over to the next call.
 */
public class TableCharToByteCoder extends Encoder {
    private byte    pendingByte = 0;
    private boolean hasPending  = false;
    private int[]   charTable;

    public TableCharToByteCoder(int[] charTable) {
        this.charTable = charTable;
    }

    @Override
    public int encode(char[] chars, int charOff, int numChars, byte[] bytes, int byteOff, int numBytes, boolean isEOF) throws BufferException {
        int val, bytesLeft, charsLeft, i, j;
        // Nothing is encoded without output room, or without input and nothing pending. At EOF a
        // pending byte always throws.
        if(numBytes==0 || (numChars==0&&!hasPending)) {
            if(isEOF) {
                if(hasPending) {
                    // there is a pending byte and EOF has been set, so we have a partial character
                    throw BufferException.of("Destination buffer too small or partial character encountered!");
                }
                reset();    // at EOF, we always call reset to prepare for the next set
            }
            charCount = 0; byteCount = 0;
            return 0;
        }
        bytesLeft = numBytes; charsLeft = numChars;
        j = byteOff; i = charOff;
        if(hasPending) {
            // The low byte held from the previous call goes out first and consumes no input char.
            bytes[j++] = pendingByte;   // no input chars eaten.
            bytesLeft--; hasPending  = false;
        }
        while(bytesLeft>0 && charsLeft>0) { // still have empty bytes and still have chars
            val = charTable[chars[i++]]; charsLeft--;
            // For example, 0x8140 is written as 0x81 then 0x40.
            if(val>255) {   // multi-byte value
                bytes[j++] = (byte)((val >>>8)&0xff); // hi-byte
                if(bytesLeft==1) {  // no room for second byte, two cases depending on EOF indicator
                    // The high byte has already been written when this throws.
                    if (isEOF)
                        throw BufferException.of("Destination buffer too small.");
                    // The char counts as read even though its low byte waits for the next call.
                    pendingByte = (byte)(val&0xff);
                    hasPending = true;
                    bytesLeft = 0;
                    break;                         // no room for second byte
                } else {  // stuff the second byte
                    bytes[j++] = (byte)(val&0xff);
                    bytesLeft-=2;
                }
            } else {
                bytes[j++] = (byte)val;
                bytesLeft--;
            }
        }
        charCount = numChars - charsLeft;
        return byteCount = numBytes - bytesLeft;
    }

    @Override
    public boolean hasPending() {
        return hasPending;
    }

    @Override
    public void reset() {
        hasPending = false;
    }
}
