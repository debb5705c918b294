package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.portal.impl.props.CharCodes;

import java.util.Arrays;

public class HexEncoder {
	
    private HexEncoder() {
    }

    public static final char [] HEX_CHARS = com.welrovo.jdbc.mongodb.util.HexEncoder.HEX_DIGITS;

    public static final char [] HEX_CHARS_LOWER = new char[16];

    /**
     * Hex digit values indexed by character, -1 for non-hex characters
     */
    static private final int [] HEX_VALUES = new int[123];
    static {
        Arrays.fill(HEX_VALUES, -1);
        int pos = 0;
        // pos runs 0-9 here and 10-15 in the lowercase loop. The uppercase loop does not advance
        // it, so HEX_CHARS_LOWER holds 0-9 then a-f.
        for(int i = '0'; i <= '9'; i++) {
            HEX_CHARS_LOWER[pos++] = (char) i;
            HEX_VALUES[i] = i - '0';
        }
        for(int i = 'A'; i <= 'F'; i++) {
            HEX_VALUES[i] = i - 'A' + 10;
        }
        for(int i = 'a'; i <= 'f'; i++) {
            HEX_CHARS_LOWER[pos++] = (char) i;
            HEX_VALUES[i] = i - 'a' + 10;
        }
    }

    /**
     * Returns the value of a hex digit, or -1 if the character is not one.
     *
     * @param      codepoint   the character to be converted.
     * @return     the value of the hex digit, or -1
     */
    public static final int hexDigitValue(int codepoint) {
        // Same values as HEX_VALUES, but any int is accepted without a bounds check.
        if(codepoint >= '0' && codepoint <= '9') {
            return codepoint - '0';
        }
        if(codepoint >= 'A' && codepoint <= 'F') {
            return codepoint - 'A' + 10;
        }
        if(codepoint >= 'a' && codepoint <= 'f') {
            return codepoint - 'a' + 10;
        }
        return -1;
    }

    /**
     * Encode a 16-bit integer in ASCII hex
     * @param value
     * @return
     */
    public static final String toHex4(int value) {
        // Only the low 16 bits are used; 0x12345 encodes as "2345".
        return String.valueOf(new char [] {
                        HEX_CHARS[(value >> 12) & 0x0F],
                        HEX_CHARS[(value >>  8) & 0x0F],
                        HEX_CHARS[(value >>  4) & 0x0F],
                        HEX_CHARS[value & 0x0F]
                });
    }

    /**
     * Create a hex string from a byte array
     * @param data
     * @return
     */
    public static final String bytesToHex(byte [] data) {
        return  new String(com.welrovo.jdbc.mongodb.util.HexEncoder.encode(data, 0, null, 0, data.length));
    }

    /**
     * Create a hex string from a binary value
     * @param value
     * @return
     */
    public static final String binaryToHex(BinaryValue value) {
        return new String(com.welrovo.jdbc.mongodb.util.HexEncoder.encode(value.getBytes(), 0, null, 0, (int) value.length()));
    }

    /**
     * hex chars encoder
     * 
     * @param inData
     * @param inDataOffset
     * @param outData
     * @param outDataOffset
     * @param length
     * @return
     */
    public static final char [] encodeHexChars(
        byte [] inData,int inDataOffset,
        char [] outData,int outDataOffset,
        int length) {
        return com.welrovo.jdbc.mongodb.util.HexEncoder.encode(inData, inDataOffset, outData, outDataOffset, length);
    }

    /**
     * Decode hex value
     * @param hex
     * @return
     */
    public static final byte [] hexToBytes(CharSequence hex) {
        // Throws ConversionException for an odd length or a non-hex character.
        byte [] retArray = decodeHex(
                hex, 0, null, 0, hex.length());
        return retArray;
    }

    /**
     * Hex decode
     * @param inData
     * @param inDataOffset
     * @param outData
     * @param outDataOffset
     * @param length
     * @return
     * @throws ConversionException
     */
    public static final byte [] decodeHex(
            CharSequence inData,int inDataOffset,
            byte [] outData, int outDataOffset,
            int length) throws ConversionException {
        // Odd lengths are rejected before anything is written.
        if(length % 2 == 1) {	
            throw ErrorFactory2.newException(9966, length);
        }
        // A caller's array must hold outDataOffset + length / 2 bytes.
        byte [] bytes = outData;
        if(bytes == null) {
            // The leading outDataOffset slots keep the layout the same as for a caller's array.
            // Length 6 with offset 2 gives 5 bytes, with the first two left zero.
            bytes = new byte[length / 2 + outDataOffset];
        }
        int endOffset = inDataOffset + length;
        int idx = inDataOffset;
        int byteOffset = outDataOffset;
        // On failure, pairs decoded before the bad character are already in outData.
        while(idx < endOffset) {
            char hi = inData.charAt(idx++);
            int hiValue = hi <= 'z' ? HEX_VALUES[hi] : -1;
            if(hiValue == -1) {
                // idx has already advanced, so the reported position is 1-based within inData, not
                // relative to inDataOffset.
                throw ErrorFactory2.newException(9967, idx, CharCodes.describeChar(hi));
            }
            char lo = inData.charAt(idx++);
            int loValue = lo <= 'z' ? HEX_VALUES[lo] : -1;
            if(loValue == -1) {
                throw ErrorFactory2.newException(9967, idx, CharCodes.describeChar(lo));
            }
            // "7f" gives 0x7F; "ff" narrows to (byte) -1.
            int next = (hiValue << 4) | loValue;
            bytes[byteOffset++] = (byte) next;
        }

        return bytes;
    }

    /**
     * Hex decode
     * @param inData
     * @param inDataOffset
     * @param outData
     * @param outDataOffset
     * @param length
     * @return
     * @throws ConversionException
     */
    public static final byte [] decodeHexChars(
            char [] inData,int inDataOffset,
            byte [] outData, int outDataOffset,
            int length) throws ConversionException {
        // Same checks, position reporting and output layout as decodeHex, but reading from a char
        // array.
        if(length % 2 == 1) {
            throw ErrorFactory2.newException(9966, length);
        }
        byte [] bytes = outData;
        if(bytes == null) {
            bytes = new byte[length / 2 + outDataOffset];
        }
        int endOffset = inDataOffset + length;
        int idx = inDataOffset;
        int byteOffset = outDataOffset;
        while(idx < endOffset) {
            char hi = inData[idx++];
            int hiValue = hi <= 'z' ? HEX_VALUES[hi] : -1;
            if(hiValue == -1) {
                throw ErrorFactory2.newException(9967, idx, CharCodes.describeChar(hi));
            }
            char lo = inData[idx++];
            int loValue = lo <= 'z' ? HEX_VALUES[lo] : -1;
            if(loValue == -1) {
                throw ErrorFactory2.newException(9967, idx, CharCodes.describeChar(lo));
            }
            int next = (hiValue << 4) | loValue;
            bytes[byteOffset++] = (byte) next;
        }

        return bytes;
    }

    /** Same as hexDigitValue. */
    public static final int digitValue(int codepoint) {
        return hexDigitValue(codepoint);
    }

    /** Same as bytesToHex. */
    public static final String encode(byte [] data) {
        return bytesToHex(data);
    }

    /** Same as encodeHexChars. */
    public static final char [] encode(byte [] inData, int inDataOffset, char [] outData, int outDataOffset, int length) {
        return encodeHexChars(inData, inDataOffset, outData, outDataOffset, length);
    }
}
