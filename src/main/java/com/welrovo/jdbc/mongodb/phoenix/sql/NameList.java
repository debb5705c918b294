package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.lib.ItemList;

/**
 * Names given to the columns of a table of a query (a derived column list), in column order.
 */
public class NameList extends ItemList {

    public NameList() {
    }
}
