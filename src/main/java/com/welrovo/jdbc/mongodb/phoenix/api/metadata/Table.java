/*
 * Describes one table of a Schema. Its columns load lazily from a MetadataDetector, and a
 * flattened column list is built and cached on first request. getFlattenedColumns loads the
 * columns if needed and walks each column tree depth first. The setters can replace either list
 * directly, without using the detector.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;

public class Table {
    private final Schema schema;
    private final String tableName;
    private final TableType type;
    private final boolean included;
    /**
     * Null until loaded or set; loadColumns caches it.
     */
    private ArrayList<Column> columns;
    /**
     * Cached result of getFlattenedColumns; setColumns does not reset it.
     */
    private ArrayList<Column> flattenedColumns;
    private boolean readOnly;

    public Table(Schema schema, String tableName, boolean included) {
        // The type defaults to TABLE.
        this(schema, tableName, included, TableType.TABLE);
    }

    public Table(Schema schema, String tableName, boolean included, TableType type) {
        this.schema = schema;
        this.tableName = tableName;
        this.type = type;
        this.columns = null;
        this.flattenedColumns = null;
        this.readOnly = false;
        this.included = included;
    }

    public String getName() {
        return this.tableName;
    }

    public void markReadOnly() {
        this.readOnly = true;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public TableType getType() {
        return this.type;
    }

    public Schema getSchema() {
        return this.schema;
    }

    public List<Column> loadColumns(MetadataDetector detector) {
        // Once loaded, the cached list is returned and the detector is not called.
        if (this.columns != null) return this.columns;
        this.columns = detector.detectColumns(this);
        return this.columns;
    }

    public boolean isIncluded() {
        return this.included;
    }

    public String toString() {
        // Gives, for example, orders (TABLE).
        return this.tableName + " (" + this.type.toString() + ')';
    }

    public void setFlattenedColumns(ArrayList<Column> flattenedColumns) {
        this.flattenedColumns = flattenedColumns;
    }

    public void setColumns(ArrayList<Column> columns) {
        this.columns = columns;
    }

    // Lists every column, with nested columns following their parent
    public ArrayList<Column> getFlattenedColumns(MetadataDetector detector) throws ConversionException {
        if (this.flattenedColumns != null) {
            return this.flattenedColumns;
        }
        if (null == this.columns) {
            this.loadColumns(detector);
        }
        this.flattenedColumns = new ArrayList();
        // Leaf columns are added directly. For columns a, whose children are b (which holds c) and
        // d, followed by e, the result is a, b, c, d, e.
        for (Column column : this.columns) {
            if (column.getChildren().isEmpty()) {
                this.flattenedColumns.add(column);
                continue;
            }
            this.addColumnTree(column);
        }
        return this.flattenedColumns;
    }

    private void addColumnTree(Column ancestor) {
        // The parent is added before the recursion, so it comes before all of its descendants.
        this.flattenedColumns.add(ancestor);
        for (Column child : ancestor.getChildren()) {
            if (child.getChildren().isEmpty()) {
                this.flattenedColumns.add(child);
                continue;
            }
            this.addColumnTree(child);
        }
    }
}
