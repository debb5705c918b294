/*
 * Holds the service's metadata: its base address, packages keyed by name in insertion order, and
 * pending views as name-to-columns text. getPackage matches names exactly. hasPendingView ignores
 * case. Both getters return the live maps.
 */
package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.util.LinkedHashMap;
import java.util.Map;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.NativeMetaData;

/**
 * The service's metadata: its base address, its packages, and views waiting for their columns.
 */
public abstract class MetaDataSource extends NativeMetaData implements MetaContainer {
    private String baseUri;
    private final Map<String, MetaPackage> packages = new LinkedHashMap<>();
    private final Map<String, String> pendingViews = new LinkedHashMap<>();

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    @Override
    public MetaPackage getPackage(String name) {
        return packages.get(name);
    }

    public void addPackage(MetaPackage metaPackage) {
        // A package with a name already present replaces the earlier one and keeps its position.
        packages.put(metaPackage.getName(), metaPackage);
    }

    public Map<String, MetaPackage> getPackages() {
        return packages;
    }

    public void addPendingView(String name, String columns) {
        pendingViews.put(name, columns);
    }

    public Map<String, String> getPendingViews() {
        return pendingViews;
    }

    public boolean hasPendingView(String name) {
        // A scan rather than a map lookup, so that "Sessions" finds a view added as "sessions".
        for (String n : pendingViews.keySet())
            if (n.equalsIgnoreCase(name))
                return true;
        return false;
    }
}
