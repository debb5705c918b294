package com.welrovo.jdbc.mongodb.util;

import java.io.UnsupportedEncodingException;

/**
 * The NTLM Challenge Message is sent from servers to clients.
 * <p>
 * Layout as parsed by this class (all integers little-endian):
 * <pre>
 * Offset  Field                 Size
 * 0x00    signature             8 bytes  "NTLMSSP" followed by a null byte
 * 0x08    messageType           4 bytes  always 2 for challenge messages
 * 0x0c    targetNameLength      2 bytes
 * 0x0e    targetNameMaxLength   2 bytes  ignored
 * 0x10    targetNameOffset      4 bytes
 * 0x14    negotiateFlags        4 bytes  see the FLAG_ constants
 * 0x18    serverChallenge       8 bytes
 * 0x20    reserved              8 bytes  ignored
 * 0x28    targetInfoLength      2 bytes
 * 0x2a    targetInfoMaxLength   2 bytes  ignored
 * 0x2c    targetInfoOffset      4 bytes
 * 0x30    version               8 bytes  major (1), minor (1), build (2),
 *                                        reserved (3), revision (1, always 15)
 * </pre>
 * When the NEGOTIATE_TARGET_INFO flag is set, the target info is a list of
 * attribute/value pairs, each made of an id (2 bytes), a length (2 bytes) and
 * the value. The list ends with a pair whose id is AV_EOL.
 */
public class ChallengeMessage extends NtlmBase {
    /**
     * Fields are assigned only by parseMessage and parseAvPairs. Each pair field stays null or
     * zero until a message carrying its pair is parsed.
     */
    private String signature = null;
    private int messageType = 0;
    private String targetName = null;
    private int negotiateFlags = 0;
    private byte[] serverChallenge = null;
    private String netBiosComputerName = null;
    private String netBiosDomainName = null;
    private String dnsComputerName = null;
    private String dnsDomainName = null;
    private String dnsForestName = null;
    private int flags = 0;
    private String servicePrincipalName = null;
    private int timestampLow = 0;
    private int timestampHigh = 0;
    private byte[] channelBindingHash = null;
    private byte[] targetInfo = null;
    private byte majorVersion = 0;
    private byte minorVersion = 0;
    private short buildNumber = 0;

    // extra fields for interpreting internal structure format
    private int targetNameLength = 0;
    /**
     * Offsets count from the start of the message, because seek takes absolute positions.
     */
    private int targetNameOffset = 0;
    private int targetInfoLength = 0;
    private int targetInfoOffset = 0;

    /**
     * Parse a byte[] into this ChallengeMessage.
     *
     * @param bytes the raw message bytes
     * @throws BufferException if the message is invalid
     */
    public void parseMessage(byte[] bytes) throws BufferException {
        // The buffer reads straight from the caller's array, and parsing never writes to it.
        MessageBuffer buffer = new MessageBuffer(bytes);
        // get signature from bytes
        byte[] sigBytes = buffer.readFixedBytes(NtlmConstants.SIGNATURE.length());
        // The signature is 7 ASCII characters. Its null terminator is the 8th byte, which is
        // consumed below without being compared.
        try {
            signature = new String(sigBytes, asciiCharset);
        } catch (UnsupportedEncodingException uee) {
            throw new BufferException(1000,
                    uee.getMessage());
        }
        // discard null terminator
        buffer.readByte();
        // ensure signature is valid
        if (!signature.equals(NtlmConstants.SIGNATURE)) {
            throw new BufferException(1054);
        }
        // set message type and ensure valid
        messageType = buffer.readInt();
        if (messageType != NtlmConstants.MSG_TYPE_CHALLENGE) {
            throw new BufferException(1054);
        }
        // readShort yields a signed short, widened here, so a length of 0x8000 or more arrives as
        // a negative int.
        targetNameLength = buffer.readShort();
        // ignore the target name max length
        buffer.readShort();
        targetNameOffset = buffer.readInt();
        // get the negotiator flags
        negotiateFlags = buffer.readInt();
        // get the server challenge
        serverChallenge = buffer.getBytes(8);
        // discard the 8 reserved bytes
        buffer.getBytes(8);
        // get the target info length and max length values
        targetInfoLength = buffer.readShort();
        // discard the value for MaxTargetInfo
        buffer.readShort();
        // target Info offset, used to get netBios names and the other pairs
        targetInfoOffset = buffer.readInt();
        // get the OS major version
        majorVersion = buffer.readByte();
        // get the OS minor version
        minorVersion = buffer.readByte();
        // get the OS build number
        buildNumber = buffer.readShort();
        // discard the next 3 bytes,
        buffer.getBytes(3);
        // the last byte of the OS version is a fixed value of 15;
        if (buffer.readByte() != 15) {
            // The version block is always read, even when FLAG_NEGOTIATE_VERSION is clear. So an
            // accepted message always has 15 at offset 0x37 (0x30 + 1 + 1 + 2 + 3).
            throw new BufferException(1054);
        }
        // get the target name
        buffer.seek(targetNameOffset);

        // The preceding seek rejects offsets at or past the end of the array, so even an empty
        // target name needs an offset inside the message. The name is UTF-16LE, so a length of 12
        // gives 6 characters.
        byte[] targetNameBytes = buffer.readFixedBytes(targetNameLength);
        try {
            targetName = new String(targetNameBytes, targetNameCharset);
        } catch (UnsupportedEncodingException uee) {
            throw new BufferException(1000,
                    uee.getMessage());
        }
        // if flag NegotiateTargetInfo is signalled
        if ((negotiateFlags & NtlmConstants.FLAG_NEGOTIATE_TARGET_INFO) != 0) {
            // The target info is decoded only when this flag is set. Otherwise targetInfo and all
            // pair fields keep their current values.
            buffer.seek(targetInfoOffset);
            targetInfo = buffer.getBytes(targetInfoLength);
            // Seek back, because getBytes advanced past the block and parseAvPairs must start at
            // the first pair. The raw copy stays in targetInfo.
            buffer.seek(targetInfoOffset);
            //get all attribute value pairs
            parseAvPairs(buffer, targetInfoOffset);
        }
    }

    /**
     * Get the attribute value pairs information if the negotiate target info
     * flag is signalled.
     *
     * @param buffer the buffer positioned at the first attribute value pair
     * @param targetInfoOffset the offset of the target info (not used)
     * @throws BufferException if a pair is unsupported or cannot be read
     */
    public void parseAvPairs(MessageBuffer buffer, int targetInfoOffset) throws BufferException {
        // The loop is bounded by AV_EOL, not by targetInfoLength. Without an AV_EOL pair it reads
        // on until readByte throws at the end of the array.
        int avId = NtlmConstants.AV_EOL;
        int avLength = 0;
        //set initial AvPair values
        avId = buffer.readShort();
        // For the closing AV_EOL pair the length is read but no value follows.
        avLength = buffer.readShort();
        // loop through attr value pairs ending when we hit AV_EOL
        while (avId != NtlmConstants.AV_EOL) {
            switch (avId) {
                case NtlmConstants.AV_NB_COMPUTER_NAME:
                    // Pair lengths count bytes and names are UTF-16LE, so an avLength of 10 yields
                    // a 5-character name.
                    byte[] value = buffer.readFixedBytes(avLength);
                    try {
                        netBiosComputerName = new String(value, avPairCharset);
                    } catch (UnsupportedEncodingException uee) {
                        throw new BufferException(1000,
                                uee.getMessage());
                    }
                    break;
                case NtlmConstants.AV_NB_DOMAIN_NAME:
                    value = buffer.readFixedBytes(avLength);
                    try {
                        netBiosDomainName = new String(value, avPairCharset);
                    } catch (UnsupportedEncodingException uee) {
                        throw new BufferException(1000,
                                uee.getMessage());
                    }
                    break;
                case NtlmConstants.AV_DNS_COMPUTER_NAME:
                    value = buffer.readFixedBytes(avLength);
                    try {
                        dnsComputerName = new String(value, avPairCharset);
                    } catch (UnsupportedEncodingException uee) {
                        throw new BufferException(1000,
                                uee.getMessage());
                    }
                    break;
                case NtlmConstants.AV_DNS_DOMAIN_NAME:
                    value = buffer.readFixedBytes(avLength);
                    try {
                        dnsDomainName = new String(value, avPairCharset);
                    } catch (UnsupportedEncodingException uee) {
                        throw new BufferException(1000,
                                uee.getMessage());
                    }
                    break;
                case NtlmConstants.AV_DNS_FOREST_NAME:
                    value = buffer.readFixedBytes(avLength);
                    try {
                        dnsForestName = new String(value, avPairCharset);
                    } catch (UnsupportedEncodingException uee) {
                        throw new BufferException(1000,
                                uee.getMessage());
                    }
                    break;
                case NtlmConstants.AV_FLAGS:
                    // Exactly 4 bytes are consumed whatever avLength says, so the next pair header
                    // is read right after them.
                    flags = buffer.readInt();
                    break;
                case NtlmConstants.AV_TIMESTAMP:
                    // The low 32 bits come first in the message. Both halves are kept as signed
                    // ints, and 8 bytes are consumed regardless of avLength.
                    timestampLow = buffer.readInt();
                    timestampHigh = buffer.readInt();

                    break;
                case NtlmConstants.AV_SINGLE_HOST:

                    // Any message carrying this pair is rejected, and no later pair is read.
                    throw new BufferException(1000,
                            "NTLM Challenge Message: Attribute Value Pair Restrictions not supported");
                case NtlmConstants.AV_TARGET_NAME:
                    value = buffer.readFixedBytes(avLength);
                    try {
                        servicePrincipalName = new String(value, avPairCharset);
                    } catch (UnsupportedEncodingException uee) {
                        throw new BufferException(1000,
                                uee.getMessage());
                    }
                    break;
                case NtlmConstants.AV_CHANNEL_BINDINGS:
                    // Kept as raw bytes, since no charset applies.
                    channelBindingHash = buffer.getBytes(avLength);
                    break;
                default:
                    // An unknown id aborts parsing, and the id is reported in decimal.
                    throw new BufferException(1055,
                            String.valueOf(avId));
            }//end switch
            avId = buffer.readShort();
            avLength = buffer.readShort();
        }
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public byte[] getBytes() throws BufferException {
        // Challenge messages are only parsed by this class, so there is nothing to serialise and
        // null is returned.
        return null;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getTargetName() {
        return targetName;
    }

    public int getNegotiateFlags() {
        return negotiateFlags;
    }

    public byte[] getServerChallenge() {
        return serverChallenge;
    }

    public String getNetBiosComputerName() {
        return netBiosComputerName;
    }

    public String getNetBiosDomainName() {
        return netBiosDomainName;
    }

    public String getDnsComputerName() {
        return dnsComputerName;
    }

    public String getDnsDomainName() {
        return dnsDomainName;
    }

    public String getDnsForestName() {
        return dnsForestName;
    }

    public int getFlags() {
        return flags;
    }

    public String getServicePrincipalName() {
        return servicePrincipalName;
    }

    public int getTimestampLow() {
        return timestampLow;
    }

    public int getTimestampHigh() {
        return timestampHigh;
    }

    public byte[] getChannelBindingHash() {
        return channelBindingHash;
    }

    public byte getMajorVersion() {
        return majorVersion;
    }

    public byte getMinorVersion() {
        return minorVersion;
    }

    public short getBuildNumber() {
        return buildNumber;
    }

    public byte[] getTargetInfo() {
        return targetInfo;
    }

    @Override
    protected String describe(byte[] rawBytes) throws BufferException {
        StringBuilder sb = new StringBuilder();
        // Parsing first fills the fields and throws on an invalid message, so the constant
        // signature and type printed below match the input.
        parseMessage(rawBytes);
        sb.append("Signature:          ");
        sb.append(NtlmConstants.SIGNATURE);
        sb.append(getLineSeparator());
        sb.append("Message Type:       ");
        sb.append("Challenge(");
        sb.append(NtlmConstants.MSG_TYPE_CHALLENGE);
        sb.append(")");
        sb.append(getLineSeparator());
        sb.append("Target Name Offset: ");
        sb.append(Integer.toHexString(targetNameOffset));
        sb.append(" Length: ");
        sb.append(targetNameLength);
        sb.append(getLineSeparator());
        sb.append("Target Name:        ");
        sb.append(targetName);
        sb.append(getLineSeparator());
        sb.append("Negotiate Flags:  ");
        sb.append(getLineSeparator());
        sb.append(describeFlags(negotiateFlags));
        sb.append(getLineSeparator());
        sb.append("Server Challenge:   ");
        sb.append(toHex(serverChallenge));
        sb.append(getLineSeparator());
        sb.append("Target Info Offset:        ");
        sb.append(Integer.toHexString(targetInfoOffset));
        sb.append(" Length: ");
        sb.append(targetInfoLength);
        sb.append(getLineSeparator());
        sb.append("Target Info:      ");
        sb.append(getLineSeparator());

        sb.append("   Net Bios Computer Name: ");
        sb.append(netBiosComputerName);
        sb.append(getLineSeparator());
        sb.append("   Net Bios Domain Name:   ");
        sb.append(netBiosDomainName);
        sb.append(getLineSeparator());
        sb.append("   DNS Computer Name:      ");
        sb.append(dnsComputerName);
        sb.append(getLineSeparator());
        sb.append("   DNS Domain Name:        ");
        sb.append(dnsDomainName);
        sb.append(getLineSeparator());
        sb.append("   DNS Forrest Name:       ");
        sb.append(dnsForestName);
        sb.append(getLineSeparator());
        sb.append("   Flags:                  ");
        // Printed as a decimal int, not through describeFlags.
        sb.append(flags);  // Integer
        sb.append(getLineSeparator());
        sb.append("   Timestamp:              ");
        // The high half is printed first. Each half is a signed decimal, not combined into one
        // 64-bit value.
        sb.append(timestampHigh);
        sb.append(" ");
        sb.append(timestampLow);
        sb.append(getLineSeparator());
        sb.append("   Service Principle Name: ");
        sb.append(servicePrincipalName);
        sb.append(getLineSeparator());
        sb.append("   Channel Binding Hash:   ");
        sb.append(channelBindingHash);
        sb.append(getLineSeparator());

        return sb.toString();
    }
}
