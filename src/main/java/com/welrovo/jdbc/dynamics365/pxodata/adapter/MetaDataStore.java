/*
 * Builds a service's metadata in two steps. initialize reads the service's $metadata into a
 * MetaPackage, and buildMetaMap turns that package into a MetaMap with one table per entity and
 * one column per field, then hands the map to the MetaDataSource. buildMetaMap depends on the
 * package that initialize created, so initialize must run first. The session passed to either
 * method must be a SessionContext.
 */
package com.welrovo.jdbc.dynamics365.pxodata.adapter;

import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixFactory;
import com.welrovo.jdbc.dynamics365.phoenix.api.PhoenixSession;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaDataSource;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaMap;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.MetaTable;
import com.welrovo.jdbc.dynamics365.phoenix.api.metadata.NativeMetaDataReader;
import com.welrovo.jdbc.dynamics365.portal.impl.props.PropertySet;

import java.util.Locale;

/** The native metadata of an OData service and the map of tables built from it. */
public class MetaDataStore extends NativeMetaDataReader {
    protected final MetaDataSource meta;
    protected final PhoenixFactory factory;
    protected final PropertySet config;
    /** The service version (x.y) the store was read for. */
    protected String serviceVersionNumber = "0.0";
    /**
     * Null until initialize runs; each initialize replaces it with a freshly read package.
     */
    private MetaPackage nativePackage;

    public MetaDataStore(MetaDataSource meta, PhoenixFactory factory, PropertySet config) {
        this.meta = meta;
        this.factory = factory;
        this.config = config;
    }

    /** The version of the stored metadata format this store reads. */
    public int getExpectedVersion() {
        return 1;
    }

    public String getDatabaseVersion() {
        return serviceVersionNumber;
    }

    public MetaPackage getPackage() {
        return nativePackage;
    }

    @Override
    public void initialize(PhoenixSession session) {
        initializeNativeMetaData(session);
    }

    protected void initializeNativeMetaData(PhoenixSession session) {
        nativePackage = createNativePackage();
        // The cast requires an OData SessionContext, and the service URL comes from the session's
        // connection options.
        nativePackage.initializeOData4((SessionContext) session, session.getOptions().getString("ServiceURL"));
    }

    protected MetaPackage createNativePackage() {
        // Subclasses override this to supply a MetaPackage subclass, for example one that returns
        // its own enricher.
        return new MetaPackage(this);
    }

    /** One table per entity; names in upper case where the configuration asks for it. */
    @Override
    public MetaMap buildMetaMap(PhoenixSession session) {
        // The "UppercaseIdentifiers" setting is read from the configuration properties, not the
        // connection options.
        boolean upper = config.getBoolean("UppercaseIdentifiers");
        // The map is named after the package's namespace, as mapped by the session's
        // getPackageName hook.
        MetaMap map = new MetaMap(((SessionContext) session).getPackageName(nativePackage.getNamespace(), null));
        map.setNativeMetadataTimestamp(getNativeMetadataTimestamp());
        for (MetaEntity e : nativePackage.getEntities()) {
            MetaTable t = new MetaTable(name(e.getName(), upper), e);
            for (MetaField f : e.getFields()) {
                // Each column keeps its MetaField as the native field; SessionContext uses it to
                // recover the service's original property name.
                t.addColumn(new MetaTable.Column(name(f.getName(), upper), f.getSqlType(), f.isKey(), f));
            }
            map.getTables().add(t);
        }
        // The map is stored in the metadata source as well as returned.
        meta.setMetaMap(map);
        return map;
    }

    private static String name(String n, boolean upper) {
        // Locale.ROOT keeps the case mapping independent of the default locale; "accounts" becomes
        // "ACCOUNTS".
        return upper ? n.toUpperCase(Locale.ROOT) : n;
    }
}
