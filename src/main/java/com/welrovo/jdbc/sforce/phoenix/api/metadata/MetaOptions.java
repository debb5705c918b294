package com.welrovo.jdbc.sforce.phoenix.api.metadata;

/** The metadata of one connection: the native metadata, the map, and the cache key they are kept under. */
public class MetaOptions implements MetaStore, VirtualConnection {
    /**
     * Fixed at construction. The schema and map start as null and are set independently.
     */
    private final String cacheKey;
    private MetaSchema metaData;
    private MetaMap metaMap;

    public MetaOptions(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public MetaSchema getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaSchema metaData) {
        this.metaData = metaData;
    }

    @Override
    public MetaMap getMetaMap() {
        return metaMap;
    }

    public void setMetaMap(MetaMap metaMap) {
        this.metaMap = metaMap;
    }
}
