package com.welrovo.jdbc.mongodb.util;

/**
 * Byte-to-Char converter implemented using tables to look up the data.
 */
public class TableByteToCharCoder extends Decoder {
    /**
     * doubleByteTable needs 256 rows. A null row marks a single-byte code and a non-null row marks
     * a lead byte.
     */
    private int[]   singleByteTable;
    private int[][] doubleByteTable;
    private int     pendingLead = 0;
    private boolean hasPending  = false;
    private char replacement = '?'; // by default use question mark
    private boolean skipSecondByte = false; // skip the byte following each single-byte character
    private boolean skipPending = false; // the byte to skip arrives at the start of the next call


    /**
     * Create a converter.
     *
     * @param singleByteTable a map from single-byte codes to char values
     * @param doubleByteTable a two-byte lookup table of results; equivalent to a map of (leadbyte,trailbyte) to char val
     * @param replacement the replacement character
     * @param skip2b whether or not the byte following a single-byte character should be skipped
     */
    public TableByteToCharCoder(int[] singleByteTable, int[][] doubleByteTable, char replacement, boolean skip2b) {
        this.singleByteTable = singleByteTable;
        this.doubleByteTable = doubleByteTable;
        this.replacement = replacement;
        this.skipSecondByte = skip2b;
    }

    @Override
    public int decode( byte[] bytes, int byteOff, int numBytes, char[] chars, int charOff, int numChars, boolean isEOF ) throws BufferException {
        int i, j, bytesLeft, charsLeft;
        // fast path 1: everything that's been sent forward is used up.
        if (numBytes == 0 || numChars == 0) {
            if (isEOF) {    // EOF handling
                if (hasPending) {
                    // there is a pending character and EOF has been set without a trailbyte, so we have a partial character
                    if(CharsetConverter.throwOnInvalidData) throw BufferException.of("Destination buffer too small or partial character encountered!");
                }
                reset();    // at EOF, we always call reset to prepare for the next set
            }
            byteCount = 0; charCount = 0;
            return 0;
        }

        bytesLeft = numBytes; charsLeft = numChars;
        i = byteOff; j = charOff;
        // fast path 2: there's a pending byte; combine it with the first byte of the current set
        // to generate the output char
        if(hasPending) {
            // The lead byte held from the previous call pairs with the first byte of this call.
            chars[j++] = (char)doubleByteTable[pendingLead][bytes[i++] & 0xff];
            bytesLeft--; charsLeft--; hasPending = false;
        }
        if(skipPending) {
            i++; bytesLeft--; skipPending = false;    // skip the byte held over from the previous call
        }

        // back to full main-line processing -- used when there is no pending byte
        while(bytesLeft>0 && charsLeft>0) {
            if(doubleByteTable[bytes[i] & 0xff]==null) { // single-byte
                chars[j++] = (char)singleByteTable[bytes[i++] & 0xff];
                bytesLeft--; charsLeft--;   // 1 byte, 1 char
                // The byte after each single-byte code is consumed without output, so each such
                // char takes two input bytes.
                if(skipSecondByte) {
                    if(bytesLeft>0) {
                        i++;                    // skip the following byte
                        bytesLeft--;
                    } else {
                        skipPending = true;     // the following byte comes in the next call
                    }
                }
            } else {    // multi-byte
                // Both bytes are in this call. For example, [lead, trail] gives one char, with
                // byteCount 2 and charCount 1.
                if(bytesLeft!=1) {
                      chars[j++] = (char)doubleByteTable[bytes[i] & 0xff][bytes[i+1] & 0xff];
                      i+=2; bytesLeft-=2; charsLeft--;    // note we consume 2 bytes, but only 1 char
                } else { // only the lead byte of a pair is left
                    // A lone lead byte at EOF either throws or becomes the replacement char.
                    if(isEOF) {
                        // throw an exception to invalid or handle with replacement char
                        if (CharsetConverter.throwOnInvalidData)
                            throw BufferException.of("invalid encoded data");
                        else
                            chars[j++] = replacement;
                        bytesLeft--; charsLeft--;
                        hasPending = false;
                    } else {
                        // lead byte of a multibyte pair and not at EOF so must be saved and used in next set
                        // uses initial byte
                        pendingLead = bytes[i] & 0xff;
                        hasPending = true;
                        // make things look finished ...
                        bytesLeft = 0; break;   // force loop exit
                    }
                }
            }
        }
        charCount = numChars-charsLeft;
        byteCount = numBytes-bytesLeft;
        return charCount;    // number of chars written
    }


    @Override
    public boolean hasPending() {
        return hasPending;
    }

    @Override
    public void reset() {
        hasPending = false;
        skipPending = false;
    }

}
