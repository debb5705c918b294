package com.welrovo.jdbc.mongodb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Base class for NTLM messages
 *
 */
public abstract class NtlmBase {

    /**
     * Constant for ascii
     */
    static String asciiCharset = "ASCII";
    /**
     * Constant for UTF-16LE
     */
    static String avPairCharset = "UTF-16LE";
    /**
     * Constant for UTF-16LE
     */
    static String utf16Charset = "UTF-16LE";
    /**
     * Constant for targetNameCharset
     */
    static String targetNameCharset = "UTF-16LE";
    /**
     * Variable for line.separator property value
     */
    private static String lineSeparator = null;

    /**
     * Abstract method to get bytes for construct
     *
     * @throws BufferException
     *
     */
    public abstract byte[] getBytes() throws BufferException;

    /**
     * Abstract method to describe the raw message bytes
     *
     * @throws BufferException
     *
     */
    protected abstract String describe(byte[] rawBytes) throws BufferException;

    /**
     * Get a readable representation of the message bytes, with hex dump and
     * decoded message.
     *
     * @throws BufferException
     *
     */
    public static String toDebugString(byte[] bytes) throws BufferException {

        // Both parts are produced. decode throws for anything that is not an NTLM message, so bad
        // input yields an exception rather than just a hex dump.
        return formatMessage(bytes, true, true);
    }

    /**
     * Format the bytes in a readable manner.
     *
     * @throws BufferException
     *
     */
    public static String formatMessage(byte[] bytes, boolean showHex, boolean showDescription) throws BufferException {
        StringBuilder sb = new StringBuilder();
        String lineSeparatorLocal = System.getProperty("line.separator");
        if (showHex) {
            sb.append("Raw Message Bytes:");
            sb.append(lineSeparatorLocal);
            sb.append(hexDump(bytes));

        }
        if (showDescription) {
            // The extra separator gives a blank line between the parts. hexDump ends with a
            // separator unless the length is a multiple of 8.
            if (showHex) {
                sb.append(lineSeparatorLocal);
            }
            sb.append("Decoded Message:");
            sb.append(lineSeparatorLocal);
            sb.append(decode(bytes));
        }
        return sb.toString();
    }

    /**
     * Get a readable description of the NTLM message in the given bytes.
     *
     * @throws BufferException
     *
     */
    public static String decode(byte[] bytes) throws BufferException {
        NtlmBase message = null;
        String sig = null;
        // 12 bytes is the minimum: 7 signature characters, the null terminator and the 4-byte
        // message type.
        if (bytes == null || bytes.length < (NtlmConstants.SIGNATURE.length() + 5)) {
            throw new BufferException(1053);
        }
        MessageBuffer buf = new MessageBuffer(bytes);
        // first 7 bytes are the signature
        byte[] sigBytes = buf.readFixedBytes(NtlmConstants.SIGNATURE.length());
        try {
            sig = new String(sigBytes, asciiCharset);
        } catch (UnsupportedEncodingException uee) {
            throw new BufferException(1000, uee.getMessage());
        }
        if (!sig.equals(NtlmConstants.SIGNATURE)) {
            // this is not an NTLM message
            throw new BufferException(1053);
        }
        // ensure that next byte is 0x00
        if (buf.readByte() != 0x00) {
            throw new BufferException(1053);
        }

        // The message type is the little-endian int at offset 8.
        switch (buf.readInt()) {
            case NtlmConstants.MSG_TYPE_NEGOTIATE:
                message = new NtlmType1Message();
                break;

            case NtlmConstants.MSG_TYPE_CHALLENGE:
                message = new ChallengeMessage();
                break;

            case NtlmConstants.MSG_TYPE_AUTHENTICATE:
                message = new NtlmResponse();
                break;
            default:
                throw new BufferException(1053);
        }

        // describe receives the full array and parses it again from offset 0, so the reads above
        // only select the class.
        return message.describe(bytes);
    }

    /**
     * Produce a hex dump of the specified bytes, eight bytes per line.
     *
     */
    public static String hexDump(byte[] bytes) {
        byte bAtIx = 0; //the byte at index ix
        byte nh = 0; //nibble high
        byte nl = 0; //nibble low
        char ch = 0;
        char cl = 0;
        int ix = 0;
        StringBuilder bHex = new StringBuilder();
        StringBuilder aHex = new StringBuilder();
        String lineSeparatorLocal = System.getProperty("line.separator");

        bHex.append(formatOffset(ix)).append(": ");

        // Empty input yields just the "0000: " label.
        for (ix = 0; ix < bytes.length; ix++) {
            bAtIx = bytes[ix];
            // Masking after promotion to int drops the sign bits. Byte 0xA7 (-89) gives nibbles 10
            // and 7, printed "a7".
            nh = (byte) ((bAtIx & 0xf0) >> 4);
            nl = (byte) (bAtIx & 0x0f);
            ch = hexChar(nh);
            cl = hexChar(nl);
            bHex.append(ch).append(cl).append(" ");
            // Each byte is cast straight to a char, so control and non-ASCII bytes are appended
            // unfiltered.
            aHex.append(String.valueOf((char) bAtIx));
            if ((ix + 1) % 8 == 0) {

                bHex.append("- ").append(aHex).append(lineSeparatorLocal);
                // ix is advanced briefly to label the next line with the offset of its first byte.
                // After the 8th byte (ix 7) the label is 0008. It is restored below so the loop
                // increment is not doubled.
                ix = ix + 1;
                bHex.append(formatOffset(ix)).append(": ");
                aHex.setLength(0);

                ix = ix - 1;
            }
        } //end for ix
        // Writes the last partial line. When the length is a multiple of 8, the output ends with a
        // bare offset label instead.
        if (aHex.length() > 0) {
            bHex.append("- ").append(aHex).append(lineSeparatorLocal);
        }

        return bHex.toString();
    }

    /**
     * Get hexadecimal characters from specified bytes.
     *
     */
    public static String toHex(byte[] bytes) {
        // Lowercase digits with no separators, so an 8-byte challenge gives 16 characters.
        StringBuilder sb = new StringBuilder();
        byte nh = 0; //nibble high
        byte nl = 0; //nibble low
        char ch = 0;
        char cl = 0;
        for (int ix = 0; ix < bytes.length; ix++) {
            nh = (byte) ((bytes[ix] & 0xf0) >> 4);
            nl = (byte) (bytes[ix] & 0x0f);
            ch = hexChar(nh);
            cl = hexChar(nl);
            sb.append(ch);
            sb.append(cl);
        }

        return (sb.toString());
    }

    /**
     * Get the hex digit (0 - f) for a value between 0 and 15, or '?' otherwise
     *
     */
    public static char hexChar(byte b) {
        // Callers in this class always pass values masked to 0..15, so '?' never appears in their
        // output.
        char ch = '?';
        switch (b) {
            case 0:
                ch = '0';
                break;
            case 1:
                ch = '1';
                break;
            case 2:
                ch = '2';
                break;
            case 3:
                ch = '3';
                break;
            case 4:
                ch = '4';
                break;
            case 5:
                ch = '5';
                break;
            case 6:
                ch = '6';
                break;
            case 7:
                ch = '7';
                break;
            case 8:
                ch = '8';
                break;
            case 9:
                ch = '9';
                break;
            case 10:
                ch = 'a';
                break;
            case 11:
                ch = 'b';
                break;
            case 12:
                ch = 'c';
                break;
            case 13:
                ch = 'd';
                break;
            case 14:
                ch = 'e';
                break;
            case 15:
                ch = 'f';
                break;
            default:
                break;
        }
        return ch;
    }

    /**
     * Format a 16 bit offset into a readable hex format. Used by hexDump
     *
     */
    public static String formatOffset(int ix) {
        String s = "";
        byte nh = 0; //nibble high
        // get high half of short
        nh = (byte) ((ix & 0xf000) >> 12);
        s = s + hexChar(nh);

        //get next nibble
        nh = (byte) ((ix & 0x0f00) >> 8);
        s = s + hexChar(nh);

        //get next nibble
        nh = (byte) ((ix & 0x00f0) >> 4);
        s = s + hexChar(nh);

        //get next nibble
        nh = (byte) (ix & 0x000f);
        s = s + hexChar(nh);

        return (s);
    }

    /**
     * Display negotiate flags for this token.
     *
     * @param flags the negotiate flags
     *
     * @return the names of the set flags, each followed by '|'
     *
     */
    public static String describeFlags(int flags) {
        StringBuilder sb = new StringBuilder();
        // Flags are listed from bit 31 down to bit 0. Bits without a constant are not shown, and 0
        // gives an empty string.
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_56) != 0) {
            sb.append("NEGOTIATE_56|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_KEY_EXCH) != 0) {
            sb.append("NEGOTIATE_KEY_EXCH|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_128) != 0) {
            sb.append("NEGOTIATE_128|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_VERSION) != 0) {
            sb.append("NEGOTIATE_VERSION|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_TARGET_INFO) != 0) {
            sb.append("NEGOTIATE_TARGET_INFO|");
        }
        if ((flags & NtlmConstants.FLAG_REQUEST_NON_NT_SESSION_KEY) != 0) {
            sb.append("REQUEST_NON_NT_SESSION_KEY|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_IDENTIFY) != 0) {
            sb.append("NEGOTIATE_IDENTIFY|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_EXTENDED_SESSIONSECURITY) != 0) {
            sb.append("NEGOTIATE_EXTENDED_SESSIONSECURITY|");
        }
        if ((flags & NtlmConstants.FLAG_TARGET_TYPE_SERVER) != 0) {
            sb.append("TARGET_TYPE_SERVER|");
        }
        if ((flags & NtlmConstants.FLAG_TARGET_TYPE_DOMAIN) != 0) {
            sb.append("TARGET_TYPE_DOMAIN|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_ALWAYS_SIGN) != 0) {
            sb.append("NEGOTIATE_ALWAYS_SIGN|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_OEM_WORKSTATION_SUPPLIED) != 0) {
            sb.append("NEGOTIATE_OEM_WORKSTATION_SUPPLIED|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_OEM_DOMAIN_SUPPLIED) != 0) {
            sb.append("NEGOTIATE_OEM_DOMAIN_SUPPLIED|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_ANONYMOUS) != 0) {
            sb.append("NEGOTIATE_ANONYMOUS|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_NTLM) != 0) {
            sb.append("NEGOTIATE_NTLM|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_LM_KEY) != 0) {
            sb.append("NEGOTIATE_LM_KEY|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_DATAGRAM) != 0) {
            sb.append("NEGOTIATE_DATAGRAM|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_SEAL) != 0) {
            sb.append("NEGOTIATE_SEAL|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_SIGN) != 0) {
            sb.append("NEGOTIATE_SIGN|");
        }
        if ((flags & NtlmConstants.FLAG_REQUEST_TARGET) != 0) {
            sb.append("REQUEST_TARGET|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_OEM) != 0) {
            sb.append("NEGOTIATE_OEM|");
        }
        if ((flags & NtlmConstants.FLAG_NEGOTIATE_UNICODE) != 0) {
            sb.append("NEGOTIATE_UNICODE|");
        }
        return sb.toString();
    }

    /**
     * Save a summary of the NTLM token to the specified directory.
     *
     * @throws BufferException
     *
     */
    public static void saveToken(byte[] bytes, String directory) throws BufferException {
        // A null directory makes the call a no-op, and null bytes open no file.
        if (directory == null) {
            return;
        }
        String summary = null;
        String fileName = null;
        FileOutputStream fos = null;
        try {
            if (bytes != null) {
                // Only the token length is written, never its content.
                summary = tokenSummary(bytes);
                fileName = uniqueFileName(directory);

                //  create FileOutputStream object
                fos = new FileOutputStream(fileName);

                // write the summary
                fos.write(summary.getBytes());

            }//end if

        } catch (IOException ioe) {
            // Failures while opening or writing surface as code 1064. A failure to close is
            // ignored.
            throw new BufferException(1064, ioe.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Build the token summary written by the saveToken method.
     *
     */
    private static String tokenSummary(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        sb.append("NTLM token");
        sb.append(getLineSeparator());
        sb.append("length = ");
        sb.append(bytes.length);
        sb.append(getLineSeparator());
        return sb.toString();
    }

    /**
     * Create a unique filename in the specified directory.
     *
     */
    public static String uniqueFileName(String directory) {
        // The platform's File.separator joins the directory and the base name.
        String pathBase = directory + File.separator + "securityToken";
        String suffix = ".txt";
        File file = null;
        int ix = 1;
        String fileName = null;
        while (true) {
            // The first unused number wins. With securityToken1.txt and securityToken2.txt
            // present, securityToken3.txt is returned. The file is not created here.
            fileName = pathBase + ix + suffix;
            file = new File(fileName);
            if (!file.exists()) {
                break;
            }
            ix++;
        } //end while
        return fileName;
    }

    /**
     * Get the workstation name from localhost.
     *
     */
    protected String getWorkstation() {
        try {
            // The host name is upper-cased, but the fallback "localhost" stays lower case.
            return (InetAddress.getLocalHost().getHostName()).toUpperCase();
        } catch (UnknownHostException uhe) {
            return "localhost";
        }
    }

    /**
     * Get the line.separator property from this JVM
     *
     */
    protected static String getLineSeparator() {
        // Cached after the first call. Concurrent first calls each store the same property value.
        if (lineSeparator == null) {
            lineSeparator = System.getProperty("line.separator");
        }
        return lineSeparator;
    }
}
