/*
 * Discovers schemas, a schema's tables and a table's columns; Schema and Table cache the lists it
 * returns.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;

import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;

public interface MetadataDetector {
    ArrayList<Schema> detectSchemas();

    ArrayList<Table> detectTables(Schema schema);

    ArrayList<Column> detectColumns(Table table);
}
