package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;

import java.util.List;

/**
 * The columns of a mapped table, as the SQL layer reads them.
 */
public interface TableMetadata extends TableInfo {

    int getColumnCount();

    ColumnMetadata getColumn(int index);

    String getPrimaryTableName();

    /**
     * Groups of column aliases, one inner list per group; isUpdate marks an update statement.
     */
    List<List<ColumnAlias>> collectFilterGroups(AbstractPhoenixSession session, boolean isUpdate);
}
