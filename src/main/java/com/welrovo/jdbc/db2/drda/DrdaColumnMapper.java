package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.base.BaseEncoding;

/**
 * The type of a column of a returned result set, as ColumnTypeMapper reports it.
 */
public final class DrdaColumnMapper
{
    private DrdaColumnMapper()
    {
    }

    public static void mapColumn(BaseEncoding column, DrdaColumnDescriptor source, Object describeMode,
            String timestampBehavior)
    {
        // Passes the describe mode and timestamp behavior through unchanged to ColumnTypeMapper.
        ColumnTypeMapper.apply(column, source, describeMode, timestampBehavior);
    }
}
