package com.welrovo.jdbc.mongodb.schemainfo;

import com.welrovo.jdbc.mongodb.adapter.MongoDBSession;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseXmlWriter;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Column;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.MetadataSource;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.NameCache;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.SchemaNode;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Table;
import com.welrovo.jdbc.mongodb.wireprotocol.BsonTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Table that also records the column it was split out of (its key column, stored as "normalBase")
 * and how it was normalized. Both are persisted as XML attributes.
 */
public class NormalizedSchemaNode extends Table {
    /** Extension to XML that indicates how the data is normalized */
    private static final String NORM_TYPE_ATTR = "normType"; //$NON-NLS-1$

    /** Indicates how the data got normalized. */
    private int normType;

    /** Value to indicate the table was not normalized */
    private static final int NORM_NONE = 0;

    /**
     * Value to indicate that the table was normalized out of an array of
     * objects (rows)
     */
    static final int NORM_OBJECT = 1;

    /**
     * Value to indicate that the table was normalized out of an array of arrays
     * (columns)
     */
    static final int NORM_ARRAY = 2;

    //
    // constructors
    //

    public NormalizedSchemaNode(String name, Schema s, MetadataSource so,
            boolean doWalk) {
        super(name, s, so, doWalk);
    }

    //
    // getters/setters
    //

    /** @return the name of the base of this nested column */
    @Override
    public String getKeyColumn() {
        return keyColumn;
    }

    /** @param nb - the name of the base of this nested column */
    public void setNormalBase(String nb) {
        keyColumn = nb;
    }

    /**
     * Determines if the table is actually the result of normalizing an array.
     * 
     * @return true if was split out of array otherwise return false.
     */
    public boolean isNormalizedArray() {
        return NORM_ARRAY == normType;
    }

    //
    // SchemaNode methods
    //

    @Override
    public void copyFrom(SchemaNode psrc) {
        super.copyFrom(psrc);
        // Every SchemaNode copied into this type must itself be a NormalizedSchemaNode, or the
        // cast throws ClassCastException.
        NormalizedSchemaNode src = (NormalizedSchemaNode) psrc;

        keyColumn = src.keyColumn;
        normType = src.normType;
    }

    @Override
    public void writeXmlExtras(BaseXmlWriter out) throws XMLStreamException {
        if (null != keyColumn) {
            out.writeAttribute("normalBase", keyColumn);
        }
        // NORM_NONE is not written. readXmlExtras falls back to NORM_NONE when the attribute is
        // missing, so a round trip keeps the value.
        if (0 != normType) {
            out.writeIntAttributeLocal(NORM_TYPE_ATTR, normType);
        }
    }

    @Override
    public void readXmlExtras(XMLStreamReader input) throws XMLStreamException {
        // A missing attribute gives null from the reader. That is the case writeXmlExtras skips
        // when keyColumn is null, so keyColumn is overwritten even then.
        keyColumn = NameCache.intern(input.getAttributeValue(null,
                "normalBase"));
        normType = getAttributeValue(input, null, NORM_TYPE_ATTR, NORM_NONE);
    }

    //
    // Table methods
    //

    @Override
    public void expandColumns(AbstractSqlExecutor session, Schema schema,
            int maxDepth, ArrayList<Table> newList) {
        // skip the system.indexes collection
        if (getNativeName().equals("system.indexes"))
            return;

        // This is applied whether or not the table is visible, and before any child expansion.
        setUseNativeName(false);

        if (isVisible()) { /* Do not generate child columns if not visible */
            // if this is normal table with nested children then expand the
            // columns
            ArrayList<Column> cols = getColumns();
            if (null != cols) {
                for (Column col : cols) {
                    // No visited set is passed here, unlike the calls made from expandColumnsList.
                    col.expandTables(session, schema, this, maxDepth, newList, null);
                }
            }
        }
    }

    @Override
    public void expandColumnsList(AbstractSqlExecutor session, Schema schema,
            ArrayList<Table> newList) {
        HashSet<String> visitedSet = new HashSet<String>();
        // The index is built once, before the loop. Tables added to newList while the loop runs
        // are not in it.
        HashMap<String, Table> nestedTables = indexByName(schema, newList);

        // mark auto columns and record the names of the other visible columns
        for (Column col : getVisibleColumns()) {
            // Auto columns are only re-marked. Their names stay out of visitedSet, so the second
            // loop treats them like columns that were never seen.
            if (col.isAutoKind())
                col.setKind(2);
            else
                visitedSet.add(col.getDefaultNativeName());
        }

        // now that the default names are set we want to do a depth-first
        // iterative expansion
        for (Column column : getColumns()) {
            SchemaColumn scol = (SchemaColumn) column;
            byte bsonType = (byte) scol.getNativeTypeCode();
            // Visible non-auto columns reuse an existing nested table when one is indexed. All
            // other columns are expanded, or they join the parent.
            if (visitedSet.contains(scol.getDefaultNativeName())) {
                // if this element is nested then look for additional
                // expansions
                if (BsonTypes.isDocumentOrArray(bsonType)
                        || scol.hasChildColumns()) {
                    // see if this column was expanded
                    String nestedName = getNativeName() + "."
                            + scol.getDefaultNativeName();
                    // The key must match one built by indexByName (native name + "." + key
                    // column). For table "orders" and array column "items" the key is
                    // "orders.items.#".
                    if (scol.isNormalizedArray()) {
                        nestedName += ".#";
                    }
                    NormalizedSchemaNode nestedTable = (NormalizedSchemaNode) nestedTables
                            .get(nestedName);
                    if (null == nestedTable) {
                        // If this column was not expanded expand it now
                        int maxDepth = -1;
                        scol.expandTables(session, schema, this, maxDepth, newList, visitedSet);
                    } else {
                        // There is already an expansion so use it to compute
                        // additional
                        // view names
                        nestedTable.applyNested(session, schema, newList, scol,
                                scol, nestedTables, visitedSet);
                    }
                }
            } else {
                // see if the column belongs with parent or if it will be
                // expanded on its own
                if (BsonTypes.isDocumentOrArray(bsonType)) {
                    // expand nested child columns
                    scol.expandTables(session, schema, this, -1, newList, visitedSet);
                } else {
                    // A scalar column that was not seen yet takes the parent's visibility and is
                    // recorded, so later passes skip it.
                    scol.setVisible(isVisible());
                    visitedSet.add(scol.getDefaultNativeName());
                }
            }
        }
    }

    /**
     * Indexes the tables of the schema and the newly expanded tables by their
     * nested name.
     * 
     * @param schema - schema whose tables are indexed
     * @param newTables - newly expanded tables
     * @return map of nested tables by name.
     */
    private HashMap<String, Table> indexByName(Schema schema,
            ArrayList<Table> newTables) {
        HashMap<String, Table> nestedTables = new HashMap<String, Table>();
        for (Table stbl : schema.getTables()) {
            // Every table in the schema and in newTables must be a NormalizedSchemaNode, or the
            // cast fails.
            NormalizedSchemaNode table = (NormalizedSchemaNode) stbl;
            // Native tables are keyed by native name alone. Nested tables are keyed by native name
            // + "." + key column.
            if (table.isNativeType()) {
                nestedTables.put(table.getNativeName(), table);
            } else {
                nestedTables.put(table.getNativeName() + "."
                        + table.getKeyColumn(), table);
            }
        }
        // These entries go in after the schema's, so a newly expanded table replaces a schema
        // table with the same key.
        for (Table stbl : newTables) {
            NormalizedSchemaNode table = (NormalizedSchemaNode) stbl;
            if (table.isNativeType()) {
                nestedTables.put(table.getNativeName(), table);
            } else {
                nestedTables.put(table.getNativeName() + "."
                        + table.getKeyColumn(), table);
            }
        }
        return nestedTables;
    }

    /**
     * If a virtual view exists for the data then apply the virtual view to the
     * columns in order to merge them into the schema.
     * 
     * @param session - current session
     * @param schema - schema manager
     * @param newList - newly expanded tables
     * @param oscol - outermost column being expanded
     * @param scol - column being expanded
     * @param nestedTables - list of existing nested tables
     * @param visitedSet - map of columns that have already been resolved
     */
    private void applyNested(AbstractSqlExecutor session, Schema schema,
            ArrayList<Table> newList, SchemaColumn oscol, SchemaColumn scol,
            HashMap<String, Table> nestedTables, HashSet<String> visitedSet) {
        // Walks scol's children. Auto children are expanded if they are documents or arrays, and
        // linked in if they are scalars. Non-auto document or array children go through the nested
        // table found for them.
        for (Column column : scol.getChildColumns()) {
            SchemaColumn ccol = (SchemaColumn) column;
            byte bsonType = (byte) ccol.getNativeTypeCode();
            if (ccol.isAutoKind()) {
                if (BsonTypes.isDocumentOrArray(bsonType)) {
                    // linked sub-document - expand it now
                    ccol.expandTables(session, schema, this, -1, newList, visitedSet);
                } else {
                    // This key is the same one indexByName uses for this table when it is not
                    // native. It usually finds this table itself.
                    NormalizedSchemaNode nestedTable = (NormalizedSchemaNode) nestedTables
                            .get(getNativeName() + "." + getKeyColumn());
                    // Tables split from an array of arrays link the column. Others add it as an
                    // ordinary column under scol's native name.
                    if (NORM_ARRAY == normType)
                        SchemaColumn.addLinkedColumn(scol,
                                column, null, (MongoDBSession) session, scol,
                                nestedTable, visitedSet, isVisible());
                    else
                        SchemaColumn.addColumn((MongoDBSession) session,
                                scol, column, nestedTable,
                                scol.getNativeName(), visitedSet,isVisible());
                }
            } else {
                if (BsonTypes.isDocumentOrArray(bsonType)) {
                    String tname = getNativeName() + "."
                            + ccol.getDefaultNativeName();
                    // The lookup key is built the same way as in expandColumnsList, with ".#"
                    // added for normalized arrays.
                    if (ccol.isNormalizedArray()) {
                        tname += ".#";
                    }
                    NormalizedSchemaNode nestedTable = (NormalizedSchemaNode) nestedTables
                            .get(tname);
                    // Is this just a nested linked column
                    if (NORM_ARRAY == normType && null != nestedTable) {
                        // In an array table, a nested document or array child with an indexed
                        // table is resolved through it, with the same outermost column.
                        nestedTable.applyNested(session, schema, newList,
                                oscol, ccol, nestedTables, visitedSet);
                    } else {
                        // expand the columns
                        if (null == nestedTable) {
                            // No existing expansion for this child, so it is expanded now, as in
                            // expandColumnsList.
                            int maxDepth = -1;
                            ccol.expandTables(session, schema, this, maxDepth, newList,
                                    visitedSet);
                        } else {
                            // There is already an expansion so use it to
                            // compute
                            // additional
                            // view names
                            nestedTable.applyNested(session, schema, newList,
                                    ccol, ccol, nestedTables, visitedSet);
                        }
                    }
                }
            }
        }
    }

    /**
     * @param normType the normType to set
     */
    public void setNormType(int normType) {
        // Expected values are NORM_NONE, NORM_OBJECT and NORM_ARRAY. Only NORM_ARRAY changes
        // isNormalizedArray and applyNested, and any non-zero value is written to XML.
        this.normType = normType;
    }

}
