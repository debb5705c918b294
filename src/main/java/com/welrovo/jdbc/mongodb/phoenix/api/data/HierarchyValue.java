/*
 * Is a StringField that only changes the reported type to Hierarchy and the toString label.
 * Storage and the text and binary output come from StringField.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class HierarchyValue extends StringField {

  HierarchyValue(String name, String value) {
    super(name, value);
  }

  @Override
  public DataType getDataType() {
    return DataType.Hierarchy;
  }

  @Override
  public String toString() {
    return _name + ":Hierarchy:" + super.getData();
  }
}
