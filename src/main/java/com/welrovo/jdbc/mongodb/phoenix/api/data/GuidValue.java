/*
 * Holds a GUID as text. The text is printed in quotes, and in binary form it is parsed as a UUID
 * and written as a tag byte followed by 16 bytes. ElementFactory creates one per call through guid
 * or forceValue.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.UuidCodec;

import java.util.UUID;

public class GuidValue extends DataElement implements DataHolder<String> {
  /**
   * Stored as given, with no check at construction. Malformed text only fails in writeTo, where
   * UUID.fromString throws IllegalArgumentException.
   */
  private String value;

  GuidValue(final String name, final String val) {
    super(name);
    value = val;
  }

  @Override
  public DataType getDataType() {
    return DataType.GUID;
  }

  @Override
  public String getData() {
    return value;
  }

  @Override
  public StringBuilder appendTo(final StringBuilder buffer, final boolean withName) {
    if (withName)
      appendName(buffer);
    // The value is wrapped in double quotes so the text form reads as a string.
    buffer.append('"').append(value).append('"');
    return buffer;
  }

  @Override
  public String toString() {
    return _name + ":GUID:" + value;
  }

  /**
   * One tag byte is followed by exactly the first 16 bytes of data; anything past index 15 is not
   * written.
   */
  public static final void writeBinaryGuid(ByteStringBuilder out, final byte[] data) {
    out.appendByte((byte) 103);
    out.appendByteRange(data, 0, 16);
  }

  @Override
  public void writeTo(final ByteStringBuilder out) {
    writeBinaryGuid(out, UuidCodec.uuidToBytes(UUID.fromString(value)));
  }
}
