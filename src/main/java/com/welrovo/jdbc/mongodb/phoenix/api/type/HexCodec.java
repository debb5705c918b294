package com.welrovo.jdbc.mongodb.phoenix.api.type;

/**
 * Hexadecimal encoding into a char buffer at an offset.
 */
public final class HexCodec {

    private HexCodec() {
    }

    /** Writes two hex digits per byte of in[inOff..inOff+len) into out from outOff. */
    public static char[] encode(byte[] in, int inOff, char[] out, int outOff, int len) {
        // out must have room for 2 * len characters from outOff.
        return HexEncoder.encodeHexChars(in, inOff, out, outOff, len);
    }
}
