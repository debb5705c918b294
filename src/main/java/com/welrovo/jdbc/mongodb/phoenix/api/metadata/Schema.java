/*
 * Holds a schema name and an inclusion flag, and loads the schema's tables lazily from a
 * MetadataDetector, caching the list after the first call.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;

import com.welrovo.jdbc.mongodb.phoenix.api.ApiSchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.NativeMetadataAdapter;

public class Schema {
    private final String schemaName;
    private final boolean included;
    /**
     * Null until loadTables first runs.
     */
    private ArrayList<Table> tables;

    public Schema(String schemaName, boolean included) {
        this.schemaName = schemaName;
        this.tables = null;
        this.included = included;
    }

    public String getName() {
        return this.schemaName;
    }

    public ApiSchemaNode toApiSchema(NativeMetadataAdapter author) {
        // Only the name is copied into the API node.
        ApiSchemaNode result = new ApiSchemaNode(author);
        result.setName(this.schemaName);
        return result;
    }

    public ArrayList<Table> loadTables(MetadataDetector detector) {
        // Once cached, later calls ignore the detector passed in; if the detector returned null,
        // the next call asks it again.
        if (this.tables != null) return this.tables;
        this.tables = detector.detectTables(this);
        return this.tables;
    }

    public boolean isIncluded() {
        return this.included;
    }

    public String toString() {
        return this.schemaName;
    }
}
