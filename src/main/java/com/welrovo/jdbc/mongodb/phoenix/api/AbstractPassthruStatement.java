package com.welrovo.jdbc.mongodb.phoenix.api;

import java.sql.DatabaseMetaData;

/**
 * A pass-through statement's hold on the live connection's database metadata, handed to the SQL
 * layer in a one-cell result so that metadata calls can be answered by the native driver.
 */
public class AbstractPassthruStatement {

    private DatabaseMetaData metaData;

    public void bindMetaData(DatabaseMetaData metaData) {
        // getMetaData returns null until this is called.
        this.metaData = metaData;
    }

    public DatabaseMetaData getMetaData() {
        return metaData;
    }
}
