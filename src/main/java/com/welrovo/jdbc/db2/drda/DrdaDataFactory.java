package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.DB2Value;

/**
 * Makes the data object of a value of a column a DRDA server described.
 */
public class DrdaDataFactory
{
    public DB2Value createData(DrdaColumnDescriptor column)
    {
        // The column is described on first use, when it has no data type yet.
        if (column.dataType == null)
            column.describe();
        // The value is empty until a row fills it.
        return new DB2Value(column.dataType.sqlType, null);
    }
}
