package com.welrovo.jdbc.sforce.phoenix.api;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Native metadata kept between connections to the same service and user. */
public interface MetaDataCache {
    /**
     * One map shared by every implementation, since interface fields are static; it lives as long
     * as the class. Entries are never removed here.
     */
    Map<String, MetaSchema> CACHE = new ConcurrentHashMap<>();

    default MetaSchema getCached(String key) {
        // A null key finds nothing.
        return key == null ? null : CACHE.get(key);
    }

    /**
     * A null key is ignored. A null schema throws NullPointerException, because ConcurrentHashMap
     * takes no null values.
     */
    default void putCached(String key, MetaSchema schema) {
        if (key != null) {
            CACHE.put(key, schema);
        }
    }
}
