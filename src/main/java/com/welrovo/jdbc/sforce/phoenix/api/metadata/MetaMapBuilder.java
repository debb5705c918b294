/*
 * build resets configOptions, catalog and mapper on every call before it runs initialize, so a
 * builder keeps state only from its latest build. Packages, objects and fields pass through the
 * hide hooks and instanceof filters, and the ones accepted are recorded in the Mapper's identity
 * maps. Relationships and reports come from overridable hooks that run once all tables exist.
 */
package com.welrovo.jdbc.sforce.phoenix.api.metadata;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.ServiceContext;
import com.welrovo.jdbc.sforce.portal.impl.props.ConnectionOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the SQL view (MetaMap) of native metadata: one table per visible object and one column
 * per visible field, named by the part's rules (adjustObjectName, adjustFieldName), then put in
 * the case of the configuration options (IdentifierCase, UppercaseIdentifiers).
 */
public abstract class MetaMapBuilder {
    /** Finds the table and columns of native objects and fields once the map is built. */
    public final class Mapper {
        /**
         * Keyed by identity, so a lookup needs the very native instance that build used.
         */
        private final Map<MetaTable, TableMeta> tables = new IdentityHashMap<>();
        private final Map<MetaColumn, ColumnMeta> columns = new IdentityHashMap<>();

        public TableMeta mapObject(MetaTable object) {
            return tables.get(object);
        }

        public ColumnMeta mapField(TableMeta table, MetaColumn field) {
            // Returns null for any field that was hidden or is not a FieldMeta.
            return columns.get(field);
        }
    }

    protected final ServiceContext serviceContext;
    protected ConnectionOptions configOptions;
    protected MetaSchema catalog;
    protected Mapper mapper;
    protected int customSuffixSetting;

    protected MetaMapBuilder(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    /** Reads the settings of a connection; called before build. */
    public void initialize(ConnectionContext c) {
        // configOptions is null until build sets it, so a call made before build reads 0.
        this.customSuffixSetting = configOptions == null ? 0 : configOptions.getInt("CustomSuffix");
    }

    /** Builds the map of schema into one catalog named schemaName. */
    public MetaMap build(ConnectionContext c, MetaSchema schema, String schemaName) {
        // Options must be in place before initialize and before any name fixing, since both read
        // them.
        this.configOptions = c.getConfigOptions();
        this.catalog = schema;
        this.mapper = new Mapper();
        initialize(c);
        MetaMap map = new MetaMap(schema);
        MetaContext mc = new MetaContext(map, schemaName);
        map.addCatalog(mc);
        for (int p = 0; p < schema.getPackageCount(); p++) {
            MetaPackage pkg = schema.getPackage(p);
            if (hidePackage(pkg)) {
                continue;
            }
            for (int i = 0; i < pkg.getObjectCount(); i++) {
                MetaTable t = pkg.getMetaObject(i);
                // Only MetaObject instances become tables; any other MetaTable is skipped, along
                // with hidden objects and all their fields.
                if (hideObject(t) || !(t instanceof MetaObject)) {
                    continue;
                }
                // adjustObjectName already fixes the case, and applying Upper or Lower a second
                // time gives the same name.
                TableMeta table = new TableMeta(mc, fixNameCase(adjustObjectName(t)), (MetaObject) t);
                // Recorded before columns are mapped and before buildRelationships runs, so the
                // relationship hooks can reach the table through the mapper.
                mapper.tables.put(t, table);
                for (int f = 0; f < t.getFieldCount(); f++) {
                    MetaColumn field = t.getField(f);
                    if (hideField(field) || !(field instanceof FieldMeta)) {
                        continue;
                    }
                    ColumnMeta col = new ColumnMeta(table, fixNameCase(adjustFieldName(field)), (FieldMeta) field);
                    mapper.columns.put(field, col);
                    table.addColumn(col);
                }
                // Added only after all its columns, so the catalog never holds a partly built
                // table.
                mc.addTable(table);
            }
        }
        ArrayList<ObjectRelationship> relationships = new ArrayList<>();
        // The hook fills a fresh list that is then appended to the map; the base adds nothing.
        buildRelationships(mc, relationships);
        map.getRelationships().addAll(relationships);
        map.getReports().addAll(getReportList(mc));
        return map;
    }

    protected boolean hidePackage(MetaPackage p) {
        return false;
    }

    protected boolean hideObject(MetaTable table) {
        return false;
    }

    protected boolean hideField(MetaElement field) {
        return false;
    }

    protected boolean hideChildRelationship(ChildRelationship r) {
        // Hidden only when the relationship can neither be navigated nor resolved to a child
        // object.
        return !r.canNavigate() && r.getChildObject() == null;
    }

    protected String adjustObjectName(MetaTable table) {
        return fixName(table.getName());
    }

    protected String adjustFieldName(MetaElement field) {
        return fixName(field.getName());
    }

    /** The system column name of a standard field, where MapSystemColumnNames applies. */
    protected String getSystemNameForFieldName(MetaElement field) {
        return null;
    }

    protected List<ReportInfo> getReportList(MetaContext mc) {
        return Collections.emptyList();
    }

    protected void buildRelationships(MetaContext mc, ArrayList<ObjectRelationship> relList) {
    }

    /** Applies IdentifierCase (Upper, Lower, Mixed) and UppercaseIdentifiers. */
    protected String fixNameCase(String name) {
        String mode = configOptions == null ? null : configOptions.getString("IdentifierCase");
        // A true UppercaseIdentifiers overrides IdentifierCase; any other mode, including null or
        // Mixed, leaves the name as it is.
        if (configOptions != null && configOptions.getBoolean("UppercaseIdentifiers")) {
            mode = "Upper";
        }
        if ("Upper".equalsIgnoreCase(mode)) {
            // Locale.ROOT gives the same result whatever the default locale, for example no
            // dotless i under Turkish.
            return name.toUpperCase(Locale.ROOT);
        }
        if ("Lower".equalsIgnoreCase(mode)) {
            return name.toLowerCase(Locale.ROOT);
        }
        return name;
    }

    /** Replaces characters that are not letters, digits or '_' (SpecialCharBehavior Strip drops them), then fixes the case. */
    protected String fixName(String name) {
        // Without options the behavior is Strip; any other setting, null included, replaces each
        // special character with '_'. Example: "Order Item#" becomes "OrderItem" under Strip and
        // "Order_Item_" otherwise; Unicode letters such as é are kept.
        String behavior = configOptions == null ? "Strip" : configOptions.getString("SpecialCharBehavior");
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                sb.append(c);
            } else if (!"Strip".equalsIgnoreCase(behavior)) {
                sb.append('_');
            }
        }
        // When stripping removes every character, as with "#%", the raw name is kept so no table
        // or column ends up with an empty name.
        if (sb.length() == 0) {
            sb.append(name);
        }
        return fixNameCase(sb.toString());
    }
}
