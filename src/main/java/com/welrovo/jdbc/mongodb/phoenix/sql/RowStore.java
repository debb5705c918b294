package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.IndexedColumnMap;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

/**
 * A table the engine fills for one query (a table node's rows loaded from the adapter), keyed
 * like the table it copies.
 */
public class RowStore extends TableMeta {

    public RowStore(Database database, NameUtil.ExecContext name, int type, Collator[] collators,
            IndexedColumnMap columns, int[] keyColumns) {
        super(database, name, type);
        for (int i = 0; i < columns.size(); i++) {
            addColumn((ColumnMeta) columns.get(i));
        }
        // Collators are taken only when there is one per column; otherwise the table keeps its
        // own. The clone keeps the caller's later edits out.
        if (collators != null && collators.length == columnCount) {
            collatorArray = collators.clone();
        }
        // The key is made after the columns, which its indexes refer to.
        createPrimaryKey(keyColumns);
    }
}
