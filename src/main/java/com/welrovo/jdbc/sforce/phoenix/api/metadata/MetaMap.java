/*
 * Collects the SQL view built over one MetaSchema: catalogs, relationships and reports, each in a
 * mutable list. The relationship and report getters return the live lists, which
 * MetaMapBuilder.build fills after it adds the catalog. getReferencesTo and findTable search these
 * lists by object identity.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/** The SQL view of the native metadata: catalogs (schemas) of tables. */
public class MetaMap {
    private final MetaSchema metaData;
    private final List<MetaContext> catalogs = new ArrayList<>();
    private final List<ObjectRelationship> relationships = new ArrayList<>();
    private final List<ReportInfo> reports = new ArrayList<>();

    public MetaMap(MetaSchema metaData) {
        this.metaData = metaData;
    }

    public MetaSchema getMetaData() {
        return metaData;
    }

    public int getCatalogCount() {
        return catalogs.size();
    }

    public MetaContext getCatalog(int i) {
        return catalogs.get(i);
    }

    public void addCatalog(MetaContext c) {
        catalogs.add(c);
    }

    public List<ObjectRelationship> getRelationships() {
        return relationships;
    }

    public List<ReportInfo> getReports() {
        return reports;
    }

    /** The references from a column to parent tables (the relationships whose child column it is). */
    public List<ReferenceMeta> getReferencesTo(ColumnMeta column) {
        List<ReferenceMeta> out = new ArrayList<>();
        // Each relationship whose child column is this very instance yields one new ReferenceMeta
        // pointing to its parent; the list is empty when none match.
        for (ObjectRelationship r : relationships) {
            if (r.getChildColumn() == column) {
                out.add(new ReferenceMeta(column, r.getParent()));
            }
        }
        return out;
    }

    /** The table of a native object. */
    public TableMeta findTable(MetaTable object) {
        // Searches catalogs and then tables in order, returning the first table that wraps this
        // exact object, or null if build made no table for it.
        for (MetaContext c : catalogs) {
            for (int i = 0; i < c.getTableCount(); i++) {
                if (c.getTable(i).getMetaObject() == object) {
                    return c.getTable(i);
                }
            }
        }
        return null;
    }
}
