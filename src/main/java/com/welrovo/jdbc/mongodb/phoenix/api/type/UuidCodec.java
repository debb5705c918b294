package com.welrovo.jdbc.mongodb.phoenix.api.type;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * UUID conversions
 *
 */
public class UuidCodec {
  private UuidCodec() {
  }

  /**
   * Get a UUID byte array as a standard formatted hex string.
   * @param bytes
   * @return
   */
  public static String bytesToUuidString(byte[] bytes) {
      if(bytes == null) {
        return null;
      }
      // 32 hex digits plus 4 dashes, placed before bytes 4, 6, 8 and 10. Missing bytes print as
      // 00, and bytes past 16 are ignored.
      char[] str = new char[36];
      int i = 0;
      for(int j = 0 ; j < str.length ; ) {
          if(i == 4 || i == 6 || i == 8 || i == 10) {
              str[j++] = '-';
          }
          byte next = (i < bytes.length) ? bytes[i] : 0;
          str[j++] = HexEncoder.HEX_CHARS[(next & 0xf0) >> 4];
          str[j++] = HexEncoder.HEX_CHARS[next & 0x0f];
          i++;
      }
      return new String(str);
  }

  private static final Pattern UUID_PATTERN =
      Pattern.compile("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}");

  /**
   * Check whether the value matches the standard UUID string form.
   * @param value
   * @return
   */
  public static boolean isUuidString(CharSequence value) {
    if(value == null) {
      return false;
    }
    return UUID_PATTERN.matcher(value).matches();
  }

  /**
   * Get a UUID from a byte array
   * @param uuidAsBytes
   * @return
   */
  public static UUID bytesToUuid(byte[] uuidAsBytes) {
    // Big-endian; needs at least 16 bytes, otherwise it throws ArrayIndexOutOfBoundsException.
    // Extra bytes are ignored.
    long hi = ((long) (uuidAsBytes[0]  & 0xFF)) << 56 |
        ((long) (uuidAsBytes[1]  & 0xFF)) << 48 |
        ((long) (uuidAsBytes[2]  & 0xFF)) << 40 |
        ((long) (uuidAsBytes[3]  & 0xFF)) << 32 |
        ((long) (uuidAsBytes[4]  & 0xFF)) << 24 |
        ((long) (uuidAsBytes[5]  & 0xFF)) << 16 |
        ((long) (uuidAsBytes[6]  & 0xFF)) << 8 |
        ((long) (uuidAsBytes[7]  & 0xFF)) << 0;
    long lo = ((long) (uuidAsBytes[8]  & 0xFF)) << 56 |
        ((long) (uuidAsBytes[9]  & 0xFF)) << 48 |
        ((long) (uuidAsBytes[10] & 0xFF)) << 40 |
        ((long) (uuidAsBytes[11] & 0xFF)) << 32 |
        ((long) (uuidAsBytes[12] & 0xFF)) << 24 |
        ((long) (uuidAsBytes[13] & 0xFF)) << 16 |
        ((long) (uuidAsBytes[14] & 0xFF)) << 8 |
        ((long) (uuidAsBytes[15] & 0xFF)) << 0;
    return new UUID(hi, lo);
  }

  /**
   * Get the UUID as hex octets.
   * @param uuid
   * @return
   */
  public static String uuidToHex(UUID uuid) {
    long hi = uuid.getMostSignificantBits();
    long lo = uuid.getLeastSignificantBits();
    char[] info = new char[32];
    for (int i = 0; i < 16; i++) {
      // Fills from the right, lowest nibble first. Only 16 nibbles are read, so the sign-extending
      // shift does no harm.
      info[15 - i] = "0123456789ABCDEF".charAt((int) (hi & 0x0F));
      info[31 - i] = "0123456789ABCDEF".charAt((int) (lo & 0x0F));
      hi >>= 4;
      lo >>= 4;
    }
    return new String(info);
  }

  /**
   * Get a UUID from hex octets, skipping non-hex characters.
   *
   * @param data
   * @return
   */
  public static UUID hexToUuid(String data) {
    int len = data.length();
    long hi = 0;
    long lo = 0;
    int i = 0;
    int idx = 0;

    // Non-hex characters such as dashes are skipped. Past the end, zero nibbles are appended, so
    // "ab" gives hi 0xAB00000000000000. Hex digits after the 32nd are ignored.
    while (i < 32) {
      int value = (idx < len) ? HexEncoder.hexDigitValue(data.charAt(idx)) : 0;
      if (value > -1) {
        if (i < 16) {
          hi = (hi << 4) | value;
        } else {
          lo = (lo << 4) | value;
        }
        i++;
      }
      idx++;
    }
    return new UUID(hi, lo);
  }

  public static String uuidToEncodedHex(UUID uuid) {
    // Encodes the 16 bytes with Base64Codec; the output is not the uuidToHex form.
    return Base64Codec.encode(uuidToBytes(uuid));
  }

  /**
   * Get the UUID as a 16 byte array
   *
   * @param uuid
   * @return
   */
  public static byte[] uuidToBytes(UUID uuid) {
    long hi = uuid.getMostSignificantBits();
    long lo = uuid.getLeastSignificantBits();
    byte[] bytes = new byte[16];
    // Big-endian, the inverse of bytesToUuid.
    for (int i = 0; i < 8; i++) {
      bytes[7 - i] = (byte) hi;
      bytes[15 - i] = (byte) lo;
      hi >>= 8;
      lo >>= 8;
    }
    return bytes;
  }

  /** Same as bytesToUuid. */
  public static UUID fromBytes(byte[] bytes) {
    return bytesToUuid(bytes);
  }

  /** Same as uuidToBytes. */
  public static byte[] toBytes(UUID uuid) {
    return uuidToBytes(uuid);
  }
}
