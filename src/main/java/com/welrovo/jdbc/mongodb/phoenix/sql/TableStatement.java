package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;
import com.welrovo.jdbc.mongodb.phoenix.sql.result.ResultMetaData;

/**
 * A query expression: what gives the rows of a query statement.
 */
public abstract class TableStatement implements SqlPart {

    /** whether the rows of the result may be changed through it */
    public boolean isUpdatable;

    /** the rows of the query, at most maxRows of them where maxRows is above 0 */
    public abstract QueryResult getResult(Session session, int maxRows);

    public abstract ResultMetaData getResultMetaData();

    /** adds the names of the tables the query reads to the set */
    public abstract void collectTables(ObjectSet set);

    /** the table the query reads */
    public abstract TableMeta getTableMeta();

    /** the table columns of the result columns, -1 for a result column of no table column */
    public abstract int[] getColumnIndexes();
}
