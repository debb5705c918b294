package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * A column of a catalog table: its name, type, nullability and, for a mapped table, the adapter's
 * column it stands for.
 */
public class ColumnMeta extends ValueWriter {

    private final NameManager.ExecContext columnName;
    private final boolean nullable;
    private final boolean generated;
    /** the adapter's column, null for a column of an engine-only table */
    public final ColumnMetadata apiColumn;
    /** for a routine parameter: 1 IN, 2 INOUT, 4 OUT (ResultMetaData.MODE_*) */
    private int parameterMode = 1;

    public ColumnMeta(NameManager.ExecContext columnName, Collator type, boolean nullable,
            boolean generated, ColumnMetadata apiColumn) {
        super(null, null, null, columnName.name);
        this.columnName = columnName;
        this.nullable = nullable;
        this.generated = generated;
        this.apiColumn = apiColumn;
        setType(type);
        setNullable(nullable);
        // A generated column is not writeable, so values are never written to it.
        setWriteable(!generated);
    }

    /** the key the column is held under in a table's column map */
    public String getKey() {
        return columnName.name;
    }

    public NameManager.ExecContext getFieldInfo() {
        return columnName;
    }

    public ValueWriter getColumnRef() {
        return this;
    }

    public Collator getDataType() {
        return getType();
    }

    public boolean isGenerated() {
        return generated;
    }

    public boolean isNullable() {
        return nullable;
    }

    public int getParameterMode() {
        return parameterMode;
    }

    public void setParameterMode(int mode) {
        this.parameterMode = mode;
    }
}
