package com.welrovo.jdbc.dynamics365.phoenix.api.metadata;

/** The metadata a connection works with: the map of tables and the stamp of the native metadata. */
public class ODataMetadata {
    /**
     * Null until setMetaMap is called. MetaDataStore.buildMetaMap replaces it on every build.
     */
    private MetaMap metaMap;
    private String nativeMetadataTimestamp;

    public MetaMap getMetaMap() {
        return metaMap;
    }

    public void setMetaMap(MetaMap metaMap) {
        this.metaMap = metaMap;
    }

    public String getNativeMetadataTimestamp() {
        return nativeMetadataTimestamp;
    }

    public void setNativeMetadataTimestamp(String stamp) {
        this.nativeMetadataTimestamp = stamp;
    }
}
