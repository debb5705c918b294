package com.welrovo.jdbc.dynamics365.phoenix.api.metadata;

import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixSession;

/** Reads the service's native metadata and builds the map of tables from it. */
public abstract class NativeMetaDataReader {
    /**
     * MetaDataStore copies this stamp into each map as it builds it. Setting a new stamp later
     * leaves maps already built unchanged.
     */
    private String nativeMetadataTimestamp;

    /** Reads the native metadata through the session. */
    public abstract void initialize(PhoenixSession session);

    /** The map of tables, in the schema the session names. */
    public abstract MetaMap buildMetaMap(PhoenixSession session);

    public String getNativeMetadataTimestamp() {
        return nativeMetadataTimestamp;
    }

    public void setNativeMetadataTimestamp(String stamp) {
        this.nativeMetadataTimestamp = stamp;
    }
}
