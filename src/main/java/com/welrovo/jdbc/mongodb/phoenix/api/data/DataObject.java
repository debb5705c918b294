/*
 * Describes a record object by its name and a list of fields, each reached by position.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.data;

public interface DataObject {
    int getFieldCount();

    ColumnSource getField(int position);

    String getName();
}
