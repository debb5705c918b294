package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

/**
 * A column the table exposes, with its key position, nullability, storage form and value lookup.
 */
public interface ValueSource {
    int getPrimaryKeyOrdinal();

    String getName();

    boolean isNullable();

    boolean isJsonified();

    boolean isRawData();

    ColumnSource getFieldRef();

    Object extractValue(AbstractPhoenixSession db, DataElement container);

    DataType getFieldType();

    DataTable getTableSchema();
}
