/*
 * Holds JSON text and inserts it verbatim into the text form, without quotes or escaping. The
 * binary form writes it as a tagged string with a length prefix. ElementFactory.rawValue and
 * createJsonField create it.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class RawValue2 extends DataElement implements DataHolder<String> {
  private String value;

  RawValue2(final String name, final String val) {
    super(name);
    value = val;
  }

  @Override
  public DataType getDataType() {
    return DataType.JSON;
  }

  @Override
  public String getData() {
    return value;
  }

  @Override
  public StringBuilder appendTo(final StringBuilder buffer, final boolean withName) {
    // The name is written only when asked for and not empty, so an unnamed raw value prints as
    // bare JSON.
    if (withName && !StringUtils.isEmpty(_name))
      appendName(buffer);
    buffer.append(value);
    return buffer;
  }

  @Override
  public String toString() {
    return _name + ":Raw:«" + value + '»';
  }

  /**
   * The length prefix is String.length(), which is a UTF-16 char count, and appendChars writes the
   * characters after it.
   */
  public static final void writeString(ByteStringBuilder out, final String val) {
    out.appendByte((byte) 115);
    out.appendInt(val.length());
    out.appendChars(val);
  }

  @Override
  public void writeTo(final ByteStringBuilder out) {
    writeString(out, value);
  }
}
