package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** Holds the native metadata of a connection and its map to SQL tables. */
public interface MetaStore {
    /**
     * MetaOptions returns null here until the schema and map are set.
     */
    MetaSchema getMetaData();

    MetaMap getMetaMap();
}
