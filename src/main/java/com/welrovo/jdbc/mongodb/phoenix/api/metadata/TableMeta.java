/*
 * Holds the metadata of one SQL table mapped from a MetaObject, either the whole object or one of
 * its complex fields. It serves columns, keys, permissions and paths to the rest of the driver.
 * initColumns builds the column array, the lookup maps by name and by field definition, and the
 * primary key array; the getters and renameColumn read these structures afterwards. Permissions
 * combine the object's capabilities with each column's flags into a bit set. collectFilterGroups
 * and getParentTable use the field map and the catalog's tables to relate fields and tables.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataObject;
import com.welrovo.jdbc.mongodb.phoenix.api.data.DataTable;
import com.welrovo.jdbc.mongodb.phoenix.api.data.ValueSource;

/**
 * Table metadata built from a MetaObject, optionally bound to a ComplexField whose path becomes the
 * base path. Columns are unusable until initColumns has run.
 */
public class TableMeta extends AbstractTableMetadata implements DataTable, TableMetadata {
    @SuppressWarnings("unused")
    static String footprint = "$Revision$";
    final MetaObject metaObject;
    /**
     * Non-null only for a table of a complex field; hasMapping, toString and getParentTable test
     * it.
     */
    ComplexField mapping;
    final MetaSchema catalog;
    private ColumnMetadata[] columns;
    private Map<String, ColumnMetadata> columnsByName;
    /**
     * Keyed by each column's field definition, so collectFilterGroups can go from a required
     * filter field to its column.
     */
    private Map<BaseMetaField, ColumnMetadata> columnsByMeta;
    /**
     * Indexed by primary key ordinal.
     */
    private ColumnMetadata[] primaryKeyColumns;
    /**
     * Printed by toString only when the table has a mapping.
     */
    final NormalizationHint filter;
    final MetaPath basePath;
    /**
     * When non-null, getMetaPath returns it instead of basePath.
     */
    MetaPath overridePath;

    public TableMeta(String name, MetaSchema catalog, MetaObject metaObject, NormalizationHint filter) {
        super();
        this.name = name;
        this.catalog = catalog;
        this.metaObject = metaObject;
        this.mapping = null;
        // A table of a whole object has no base path.
        this.basePath = null;
        this.overridePath = null;
        this.filter = filter;
    }

    public TableMeta(String name,
                     MetaSchema catalog,
                     MetaObject metaObject,
                     ComplexField mapping,
                     NormalizationHint filter) {
        super();
        this.name = name;
        this.catalog = catalog;
        this.metaObject = metaObject;
        this.mapping = mapping;
        // mapping must be non-null here, because its path is read at once.
        this.basePath = this.mapping.getMetaPath();
        this.overridePath = null;
        this.filter = filter;
    }

    public void initColumns(ArrayList<ColumnMetadata> newColumns) {
        int length = newColumns.size();
        this.columnsByName = new HashMap<String, ColumnMetadata>(length + 10);
        this.columnsByMeta = new HashMap<BaseMetaField, ColumnMetadata>(length + 10);
        // Key columns are counted first so the key array can be sized before it is filled by
        // ordinal.
        int pkLength = 0;
        this.columns = new ColumnMetadata[length];
        newColumns.toArray(this.columns);
        for (int i = 0; i < length; i++) {
            ColumnMetadata column = this.columns[i];
            // An ordinal of -1 marks a column outside the primary key.
            if (column.getPrimaryKeyOrdinal() != -1) {
                ++pkLength;
            }
            // A duplicate name or field definition replaces the earlier entry in its map, while
            // the array keeps both columns.
            this.columnsByName.put(column.getName(),  column);
            this.columnsByMeta.put(column.getColumnDef(), column);
        }
        this.primaryKeyColumns = new ColumnMetadata[pkLength];
        for (int i = 0; i < length; i++) {
            ColumnMetadata column = this.columns[i];
            int pkOrdinal = column.getPrimaryKeyOrdinal();
            if (pkOrdinal != -1) {
                // Ordinals must run from 0 to pkLength-1. For id with ordinal 0 and region with
                // ordinal 1, the array is [id, region].
                this.primaryKeyColumns[pkOrdinal] = column;
                // With a single key column, the loop stops at the first key found, because the
                // array is already full.
                if (this.primaryKeyColumns.length == 1) {
                    break;
                }
            }
        }
    }

    public MetaMap getMetaMap() {
        // The metadata map is the catalog's database.
        return this.catalog.database;
    }

    public MetaSchema getCatalog() {
        return this.catalog;
    }

    public int getColumnCount() {
        return this.columns.length;
    }

    public ColumnMetadata getColumn(int index) {
        return this.columns[index];
    }

    public ColumnMetadata[] getColumns() {
        return this.columns;
    }

    public ColumnMetadata getColumnByName(String columnName) {
        return this.columnsByName.get(columnName);
    }

    public ColumnMetadata getColumnByMeta(BaseMetaField baseMetaField) {
        return this.columnsByMeta.get(baseMetaField);
    }

    public void renameColumn(String oldColumnName, String newColumnName) {
        // oldColumnName must be present; otherwise remove returns null and the next line throws
        // NullPointerException. Only the name map and the column's name change, while the array
        // and the field map keep the same object.
        ColumnMetadata column = this.columnsByName.remove(oldColumnName);
        column.name = newColumnName;
        this.columnsByName.put(newColumnName,  column);
    }

    @Override
    public int getColumnNumber(String columnName) {
        ColumnMetadata column = this.getColumnByName(columnName);
        if (column == null) {
            // An unknown name raises the ErrorFactory2 error with code 421 instead of returning a
            // number.
            throw ErrorFactory2.error(421, columnName);
        }
        // The result is the column's own index, not a position in any map.
        return column.getIndex();
    }

    public ColumnMetadata[] getPrimaryKeyColumns() {
        return this.primaryKeyColumns;
    }

    // Permission bits: 1 = query, 2 = delete, 4 = insert, 8 = update
    public int getColumnPermissions(int columnIndex) {
        // Delete (2) is never granted per column. For example, a queryable, updatable object with
        // an updatable but not createable column gives 1 | 8 = 9.
        int rights = 0;
        BaseMetaField column = this.columns[columnIndex].getColumnDef();
        if (this.metaObject.canQuery()) {
            rights = 1;
        }
        // Each right needs both the column's flag and the object's capability.
        if (column.isUpdateable() && this.metaObject.canUpdate()) {
            rights |= 8;
        }
        if (column.isCreateable() && this.metaObject.canInsert()) {
            rights |= 4;
        }
        return rights;
    }

    public int getTablePermissions() {
        // Uses the same bits as the per-column check but depends on the object alone, so an object
        // that allows everything gives 15.
        int rights = 0;
        if (this.metaObject.canQuery()) {
            rights = 1;
        }
        if (this.metaObject.canDelete()) {
            rights |= 2;
        }
        if (this.metaObject.canUpdate()) {
            rights |= 8;
        }
        if (this.metaObject.canInsert()) {
            rights |= 4;
        }
        return rights;
    }

    public MetaObject getMetaObject() {
        return this.metaObject;
    }

    public boolean isStructurallyEqual(TableMeta otherTable) {
        // Tables match when their names, object names and column counts agree and the columns at
        // each position are the same per isSameColumn, so column order matters.
        if ( ! this.name.equals(otherTable.name)
                || ! this.metaObject.name.equals(otherTable.metaObject.name)
                || this.columns.length != otherTable.columns.length) {
            return false;
        }
        for (int i = 0; i < this.columns.length; ++i) {
            if ( ! this.columns[i].isSameColumn(otherTable.columns[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getNativeName() {
        return this.metaObject.getName();
    }

    @Override
    public NativeMetaDataBase getMetaNative() {
        return this.catalog.database.getNativeMetaData();
    }

    @Override
    public boolean hasMapping() {
        return this.mapping != null;
    }

    public ComplexField getMapping() {
        return this.mapping;
    }

    public String getPrimaryTableName() {
        return this.metaObject.primaryTableName;
    }

    public boolean mustReplaceEntireRowForUpdate() {
        return this.metaObject.mustReplaceEntireRowForUpdate();
    }

    public NormalizationHint getFilter() {
        return this.filter;
    }

    public MetaPath getBasePath() {
        return this.basePath;
    }

    @Override
    public MetaPath getMetaPath() {
        // A whole-object table with no override returns null.
        return this.overridePath == null ? this.basePath : this.overridePath;
    }

    public MetaPath getOverridePath() {
        return this.overridePath;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.catalog.name).append('.').append(this.name).append(" [");
        stringBuilder.append(this.metaObject.name);
        // The path and the filter are printed only for mapped tables, producing catalog.table
        // [object path filter].
        if (this.mapping != null) {
            if (this.getMetaPath() != null) {
                stringBuilder.append(' ').append(this.getMetaPath().toUnescapedString());
            }
            if (this.filter != null) {
                stringBuilder.append(' ').append(this.filter.toString());
            }
        }
        stringBuilder.append(']');
        return stringBuilder.toString();
    }

    public List<List<ColumnAlias>> collectFilterGroups(AbstractPhoenixSession session, boolean isUpdate) {
        // Each inner list is one group of fields that the object requires as filters for this
        // query or update.
        List<List<MetaField>> filterGroups = this.metaObject.collectRequiredFilterFields(session.getFactory(), isUpdate);
        if (filterGroups.isEmpty()) {
            return Collections.<List<ColumnAlias>>emptyList();
        }
        Map<String, String> defaults = session.getDefaultQueryOptions();
        // Column default values are put into the map the session returns, keyed by unescaped path,
        // and replace any option with the same path.
        for (ColumnMetadata request : this.getColumns()) {
            if (request.getDefaultValue() == null) continue;
            defaults.put(request.getMetaPath().toUnescapedString(), request.getDefaultValue());
        }
        List<List<ColumnAlias>> result = new ArrayList();
        for (List<MetaField> filterGroup : filterGroups) {
            List<ColumnAlias> aliasGroup = new ArrayList();
            for (MetaField source : filterGroup) {
                // Fields that are not BaseMetaField, and fields with no column in this table, are
                // skipped.
                if (source instanceof BaseMetaField) {
                    BaseMetaField filterField = (BaseMetaField)source;
                    ColumnMetadata filterColumn = this.getColumnByMeta(filterField);
                    if (filterColumn == null) continue;
                    String defaultValue = findDefaultValue(defaults, filterColumn);
                    aliasGroup.add(new ColumnAlias(filterColumn, defaultValue));
                }
            }
            // A group with no usable columns is dropped, so the result can be empty even when the
            // object requires filters.
            if (aliasGroup.isEmpty()) continue;
            result.add(aliasGroup);
        }
        return result;
    }

    private static String findDefaultValue(Map<String, String> options, ColumnMetadata column) {
        // Searches for an exact match on the column's unescaped path and returns null when none is
        // found.
        if (!options.isEmpty()) {
            String path = column.getMetaPath().toUnescapedString();
            for (Map.Entry<String, String> entry : options.entrySet()) {
                if (entry.getKey().equals(path)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public MetaElement getCatalogNode() {
        return getCatalog();
    }

    @Override
    public ValueSource[] getPrimaryColumnArray() {
        return getPrimaryKeyColumns();
    }

    @Override
    public DataObject getMetaObjectNode() {
        return getMetaObject();
    }

    /*
     * The same parts under the names the map builder and the readers use.
     */

    public ColumnMetadata findColumn(String columnName) {
        return getColumnByName(columnName);
    }

    public void setColumns(ArrayList<ColumnMetadata> newColumns) {
        initColumns(newColumns);
    }

    public ColumnMetadata[] getKeyColumns() {
        return getPrimaryKeyColumns();
    }

    public NormalizationHint getNormalizationHint() {
        return getFilter();
    }

    /** The complex field the table maps, or null for a table of a whole object. */
    public ComplexField getFieldContainer() {
        return getMapping();
    }

    /** The field a child relationship of this table comes from: the mapped complex field. */
    public ComplexField getRelationshipSource() {
        return getMapping();
    }

    /** A table of a complex field nested in a document, rather than of the whole document. */
    public boolean isNested() {
        return hasMapping();
    }

    /**
     * The table of the same object one nesting level up: the table of the complex field that holds
     * this table's field, or the object's own table. Null for a table of a whole object.
     */
    public TableMeta getParentTable() {
        if (mapping == null || catalog == null || catalog.getColumns() == null)
            return null;
        // Looks through the catalog's getColumns list for a table of the same object whose mapping
        // is the parent of this field. For a top-level field the parent is null, which matches the
        // whole-object table.
        ComplexField up = mapping.parentField;
        for (TableMeta t : catalog.getColumns()) {
            // Both tests compare identity: the same MetaObject instance and the same ComplexField
            // instance.
            if (t != this && t.metaObject == metaObject && t.mapping == up)
                return t;
        }
        return null;
    }

    /** The query a derived table is read through; tables mapped from objects have none. */
    public Object getSourceQuery() {
        return null;
    }

    /** The columns a REST path can be resolved by: the key columns. */
    public ColumnMetadata[] getDimensions() {
        return getPrimaryKeyColumns();
    }

    /** A table of an object the service reports as a view. */
    public boolean isView() {
        // False when no metaObject is set.
        return metaObject != null && metaObject.getTableType() == TableType.VIEW;
    }
}
