package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;

/**
 * What a database hands to the adapter's driver while it opens: the adapter's metadata and the
 * execution state of the session opening it.
 */
public class DatabaseContext {

    public final Database database;
    public final MetaDatabase metaDatabase;
    public final ExecState execState;

    /**
     * Only holds references; the fields are final, so they cannot be changed once the driver is
     * handed them.
     */
    public DatabaseContext(Database database, MetaDatabase metaDatabase, ExecState execState) {
        this.database = database;
        this.metaDatabase = metaDatabase;
        this.execState = execState;
    }
}
