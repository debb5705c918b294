package com.welrovo.jdbc.mongodb.phoenix.api.data;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public interface ValueSource {
    int getPrimaryKeyOrdinal();

    String getName();

    boolean isNullable();

    boolean isJsonified();

    boolean isRawData();

    /** Position and hierarchy columns, generated rather than read. */
    boolean isSystemColumn();

    /** The field the value is read from. */
    ColumnSource getColumnSource();

    /** Reads the value from the record element. */
    Object readValue(AbstractPhoenixSession db, DataElement container);

    /** The SQL data type of the value. */
    DataType getPxSqlType2();

    /** The table the value belongs to. */
    DataTable getTableSource();

    /** Same as getColumnSource. */
    default ColumnSource getFieldRef() {
        return getColumnSource();
    }

    /** Same as readValue. */
    default Object extractValue(AbstractPhoenixSession db, DataElement container) {
        return readValue(db, container);
    }

    /** Same as getPxSqlType2. */
    default DataType getFieldType() {
        return getPxSqlType2();
    }

    /** Same as getTableSource. */
    default DataTable getTableSchema() {
        return getTableSource();
    }
}
