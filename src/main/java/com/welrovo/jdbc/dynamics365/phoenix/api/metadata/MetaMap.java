package com.welrovo.jdbc.dynamics365.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** The tables of one schema, built from the service's metadata, with the stamp of that metadata. */
public class MetaMap {
    private final String schemaName;
    private final List<MetaTable> tables = new ArrayList<>();
    private String nativeMetadataTimestamp;

    public MetaMap(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    /**
     * Returns the live list, not a copy. MetaDataStore adds tables to it directly, so every holder
     * of this map sees those additions.
     */
    public List<MetaTable> getTables() {
        return tables;
    }

    public String getNativeMetadataTimestamp() {
        return nativeMetadataTimestamp;
    }

    public void setNativeMetadataTimestamp(String stamp) {
        this.nativeMetadataTimestamp = stamp;
    }
}
