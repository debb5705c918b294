/*
 * Represents a named boolean element whose value is always false. Its text form is the literal
 * false, its toString label is fixed, and its binary form is a single tag byte. ElementFactory
 * keeps one instance per name in its false-value cache.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.core.ByteStringBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class BooleanValue extends DataElement implements DataHolder {

  BooleanValue(String name) {
    super(name);
  }

  @Override
  public DataType getDataType() {
    return DataType.Boolean;
  }

  /**
   * Returns false for every instance; there is no field, so a true value has to be a different
   * element type.
   */
  public Boolean toBoolean() {
    return false;
  }

  @Override
  public StringBuilder appendTo(final StringBuilder buffer, final boolean withName) {
    if (withName)
      appendName(buffer);
    // The name, when wanted, goes before a bare unquoted false.
    buffer.append("false");
    return buffer;
  }

  @Override
  public String toString() {
    return _name + ":Boolean:false";
  }

  /**
   * Only one tag byte is written, with no payload; the tag alone carries the false value.
   */
  public static final void writeFalse(ByteStringBuilder out) {
    out.appendByte((byte) 48);
  }

  @Override
  public void writeTo(final ByteStringBuilder out) {
    writeFalse(out);
  }

  /**
   * Boxes through toBoolean, so this yields Boolean.FALSE.
   */
  @Override
  public Object getData() {
    return toBoolean();
  }
}
