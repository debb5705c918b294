package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseEncoding;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * Reports a described column's type as ResultSetMetaData gives it: JDBC type, type name,
 * precision, scale, display size, nullability, sign, case and searchability.
 */
public final class ColumnTypeMapper
{
    private ColumnTypeMapper()
    {
    }

    /**
     * Sets the column's type from the descriptor. A timestamp of more than 9 fraction digits is
     * reported as VARCHAR when timestampBehavior is VARCHAR.
     */
    public static void apply(BaseEncoding column, DrdaColumnDescriptor source, Object options, String timestampBehavior)
    {
        // describe runs only when no data type is set yet, so a described descriptor is not
        // described again here.
        if (source.dataType == null)
            source.describe();
        column.sqlType = source.dataType.sqlType;
        column.typeName = source.dataType.typeName;
        column.precision = source.dataType.precision;
        column.scale = source.dataType.scale;
        column.displaySize = source.displaySize;
        column.nullable = source.nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
        column.signed = source.dataType.signed;
        column.caseSensitive = source.dataType.caseSensitive;
        column.searchable = source.dataType.searchable;
        column.autoIncrement = source.autoIncrement;
        // Always false here, whatever the descriptor says.
        column.readOnly = false;
        // Tests the descriptor's scale, not column.scale. For example, TIMESTAMP(12) with
        // "varchar" in any case becomes VARCHAR, with precision and scale unchanged. A null
        // behavior keeps TIMESTAMP.
        if (column.sqlType == Types.TIMESTAMP && source.scale > 9 && "VARCHAR".equalsIgnoreCase(timestampBehavior))
        {
            column.sqlType = Types.VARCHAR;
            column.typeName = "VARCHAR";
        }
        // A name or label set before this call is kept; only missing ones come from the
        // descriptor.
        if (column.name == null)
            column.name = source.name;
        if (column.label == null)
            column.label = source.label;
    }
}
