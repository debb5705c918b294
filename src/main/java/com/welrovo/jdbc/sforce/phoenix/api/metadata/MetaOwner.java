package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** What owns fields and relationships: an object of the native metadata. */
public interface MetaOwner {
    /**
     * MetaTable answers with the schema of its package, or null without one.
     */
    MetaSchema getMetaData();

    String getName();
}
