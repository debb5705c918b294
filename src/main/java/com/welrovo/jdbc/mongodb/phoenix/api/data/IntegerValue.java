/*
 * Holds a 32-bit int. Its text form is the bare decimal number, and its binary form is a tag byte
 * followed by the int. ElementFactory builds it for the Integer, SmallInt and TinyInt types.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class IntegerValue extends DataElement implements DataHolder {
  private int value;

  /**
   * Any Number is narrowed through intValue. For example, the Long 4294967297 keeps its low 32
   * bits and becomes 1, and a Double 2.9 becomes 2.
   */
  IntegerValue(final String name, final Number val) {
    super(name);
    value = val.intValue();
  }

  @Override
  public DataType getDataType() {
    return DataType.Integer;
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public StringBuilder appendTo(final StringBuilder buffer, final boolean withName) {
    if (withName)
      appendName(buffer);
    buffer.append(value);
    return buffer;
  }

  @Override
  public String toString() {
    return _name + ":Integer:" + value;
  }

  /**
   * A one-byte tag comes first, and appendInt writes the value after it.
   */
  public static final void writeInt(final ByteStringBuilder out, final int val) {
    out.appendByte((byte) 105);
    out.appendInt(val);
  }

  @Override
  public void writeTo(final ByteStringBuilder out) {
    writeInt(out, value);
  }

  /**
   * Returns the boxed Integer from getValue.
   */
  @Override
  public Object getData() {
    return getValue();
  }
}
