package com.welrovo.jdbc.mongodb.util;

/**
 * Internal constants for NTLM messages.
 *
 */
public class NtlmConstants {

    /**
     * Seven characters without the null terminator. Readers take SIGNATURE.length() bytes and
     * handle the terminator byte separately.
     */
    public static final String SIGNATURE = "NTLMSSP";
    /**
     * Message type constants
     */
    //The message sent from the client initiating a session request (logon)
    public static final int MSG_TYPE_NEGOTIATE = 1;
    /**
     * The message sent from the server to the client in response to the
     * negotiate message.
     */
    public static final int MSG_TYPE_CHALLENGE = 2;
    /**
     * The message sent from the client in response to a challenge from the
     * server
     */
    public static final int MSG_TYPE_AUTHENTICATE = 3;
    /* ------------------------------------------------------------------
     * Message flag constants
     * indicate negotiated state of various characteristics
     * -------------------------------------------------------------------
     */
    /**
     * NTLMSSP_NEGOTIATE_56: requests 56-bit encryption.
     */
    public static final int FLAG_NEGOTIATE_56 = (1 << 31);
    /**
     * NTLMSSP_NEGOTIATE_KEY_EXCH: requests an explicit key exchange.
     */
    public static final int FLAG_NEGOTIATE_KEY_EXCH = (1 << 30);
    /**
     * NTLMSSP_NEGOTIATE_128: requests 128-bit key negotiation.
     */
    public static final int FLAG_NEGOTIATE_128 = (1 << 29);
    /**
     * NTLMSSP_NEGOTIATE_VERSION: indicates that the Version field is present.
     */
    public static final int FLAG_NEGOTIATE_VERSION = (1 << 25);
    /**
     * NTLMSSP_NEGOTIATE_TARGET_INFO: the target info is present in the
     * challenge message.
     */
    public static final int FLAG_NEGOTIATE_TARGET_INFO = (1 << 23);
    /**
     * NTLMSSP_REQUEST_NON_NT_SESSION_KEY
     */
    public static final int FLAG_REQUEST_NON_NT_SESSION_KEY = (1 << 22);
    /**
     * NTLMSSP_NEGOTIATE_IDENTIFY
     */
    public static final int FLAG_NEGOTIATE_IDENTIFY = (1 << 20);
    /**
     * NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY
     */
    public static final int FLAG_NEGOTIATE_EXTENDED_SESSIONSECURITY = (1 << 19);
    /**
     * NTLMSSP_TARGET_TYPE_SERVER and NTLMSSP_TARGET_TYPE_DOMAIN: the kind of
     * authentication realm.
     */
    public static final int FLAG_TARGET_TYPE_SERVER = (1 << 17);
    /**
     * Flags are single bits tested with (flags & FLAG) != 0. FLAG_NEGOTIATE_56 is bit 31 and
     * therefore negative as an int, so a > 0 test would miss it.
     */
    public static final int FLAG_TARGET_TYPE_DOMAIN = (1 << 16);
    /**
     * NTLMSSP_NEGOTIATE_ALWAYS_SIGN
     */
    public static final int FLAG_NEGOTIATE_ALWAYS_SIGN = (1 << 15);
    /**
     * NTLMSSP_NEGOTIATE_OEM_WORKSTATION_SUPPLIED: the client supplies the
     * workstation name.
     */
    public static final int FLAG_NEGOTIATE_OEM_WORKSTATION_SUPPLIED = (1 << 13);
    /**
     * NTLMSSP_NEGOTIATE_OEM_DOMAIN_SUPPLIED: the client supplies the domain
     * name.
     */
    public static final int FLAG_NEGOTIATE_OEM_DOMAIN_SUPPLIED = (1 << 12);
    /**
     * NTLMSSP_NEGOTIATE_ANONYMOUS
     */
    public static final int FLAG_NEGOTIATE_ANONYMOUS = (1 << 11);
    /**
     * NTLMSSP_NEGOTIATE_NTLM: requests NTLM authentication.
     */
    public static final int FLAG_NEGOTIATE_NTLM = (1 << 9);
    /**
     * NTLMSSP_NEGOTIATE_LM_KEY
     */
    public static final int FLAG_NEGOTIATE_LM_KEY = (1 << 7);
    /**
     * NTLMSSP_NEGOTIATE_DATAGRAM
     */
    public static final int FLAG_NEGOTIATE_DATAGRAM = (1 << 6);
    /**
     * NTLMSSP_NEGOTIATE_SEAL
     */
    public static final int FLAG_NEGOTIATE_SEAL = (1 << 5);
    /**
     * NTLMSSP_NEGOTIATE_SIGN
     */
    public static final int FLAG_NEGOTIATE_SIGN = (1 << 4);
    /**
     * NTLMSSP_REQUEST_TARGET: the TargetName field must be supplied.
     */
    public static final int FLAG_REQUEST_TARGET = (1 << 2);
    /**
     * NTLMSSP_NEGOTIATE_OEM: OEM encoding is used.
     */
    public static final int FLAG_NEGOTIATE_OEM = (1 << 1);
    /**
     * NTLMSSP_NEGOTIATE_UNICODE: Unicode strings are used.
     */
    public static final int FLAG_NEGOTIATE_UNICODE = (1);
    /**
     * Attribute/value pair ids used in the target info
     */
    public static final int AV_EOL = 0x0000;
    /**
     * Ids are compared with readShort results widened to int. All ids here are below 0x8000, so
     * the signed widening leaves them unchanged.
     */
    public static final int AV_NB_COMPUTER_NAME = 0x0001;
    public static final int AV_NB_DOMAIN_NAME = 0x0002;
    public static final int AV_DNS_COMPUTER_NAME = 0x0003;
    public static final int AV_DNS_DOMAIN_NAME = 0x0004;
    public static final int AV_DNS_FOREST_NAME = 0x0005;
    /**
     * ChallengeMessage reads this value as a fixed 4-byte int, regardless of the pair length.
     */
    public static final int AV_FLAGS = 0x0006;
    /**
     * Read as two 4-byte ints, low half first.
     */
    public static final int AV_TIMESTAMP = 0x0007;
    /**
     * ChallengeMessage rejects any challenge carrying this id.
     */
    public static final int AV_SINGLE_HOST = 0x0008;
    public static final int AV_TARGET_NAME = 0x0009;
    /**
     * ChallengeMessage rejects any id not listed here as unknown.
     */
    public static final int AV_CHANNEL_BINDINGS = 0x000A;
    // ASCII "KGS!@#$%"
    public static final byte[] KEY_BYTES = new byte[]{0x31, 0x6F, 0x74, 0x55, 0x01, 0x01, 0x7A, 0x5E};
}
