package com.welrovo.jdbc.sforce.phoenix.api.core;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

/** The source of a cached table's rows. */
public class TableSource {
    /**
     * The only state held; getTableMeta returns it as passed.
     */
    private final TableMeta tableMeta;

    public TableSource(TableMeta tableMeta) {
        this.tableMeta = tableMeta;
    }

    public TableMeta getTableMeta() {
        return tableMeta;
    }
}
