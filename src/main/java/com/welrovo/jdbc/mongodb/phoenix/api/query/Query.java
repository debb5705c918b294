/*
 * A node in a tree of table queries: each node reads one table source, and its child nodes read
 * tables joined to it through reference links, each child holding the key relation that ties it to
 * its parent. Nodes built from one root share a single map from meta paths to field metadata,
 * which buildMetaIndex fills in every constructor. Column numbers run across the tree: a node's
 * own columns come first, then each child's columns in child order, and findColumnIndex and
 * getColumnType both follow this order. Rows are read either all at once with populateRows, or one
 * per call through populateNextRow and advanceRow, which keep the open cursor in the node; child
 * readers are drained with populateAll.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.FactoryContext;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.ReadResult;
import com.welrovo.jdbc.mongodb.phoenix.api.io.Reference2;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.ColumnMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.ReferenceLink;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableSource;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Query extends QueryResult {

    static String footprint = "$Revision$";

    /**
     * Null for a root query. For a child, the key relation whose first target key column receives
     * the parent's key value when rows are populated.
     */
    private final KeyMeta relation;
    /**
     * Child queries, in the order in which their columns follow this node's own columns in
     * flattened column numbers.
     */
    private final ArrayList<Query> children = new ArrayList<Query>();
    public ArrayList<ColumnMetadata> fieldList = null;

    public QueryColumn[] conditions;

    public String[] aliases;

    public Collator[] columnTypes;
    public QueryColumn[] joinConditions;
    public QueryColumn condition;
    /**
     * Sort operations; setRange replaces them with at most one, and the copy constructor copies
     * each one.
     */
    private List<SortedQuery> operations = new ArrayList<SortedQuery>();
    public boolean nullable;
    public boolean sorted;
    public boolean grouped;
    public boolean eagerLoad;
    public boolean lazy;
    /**
     * The reader stored by populateNextRow (when it opens one) and by populateAll, so that
     * advanceRow and releaseReferences can reach its references and child readers later.
     */
    private ReadResult cursor;
    /**
     * True from the moment a reader is opened or reopened until it is found exhausted and closed.
     */
    boolean readerOpen;
    /**
     * Shared, not copied, between a root, its children and copies, so an entry added through one
     * node is seen by all of them.
     */
    private final Map<MetaPath, MetaField> attrsMap;

    public Query(TableSource source) {
        super(source);
        this.relation = null;
        this.attrsMap = new HashMap<MetaPath, MetaField>();
        buildMetaIndex();
    }

    public Query(Query query, TableSource table, KeyMeta base) {
        super(table);
        this.relation = base;
        // Because the parent's map is shared, buildMetaIndex below stops at any path the parent
        // already indexed.
        this.attrsMap = query.attrsMap;
        buildMetaIndex();
    }

    /**
     * A deep copy: children, the first detail condition and each operation are copied, while the
     * relation and the meta map are shared with the original.
     */
    private Query(Query query) {
        super(query);
        this.relation = query.relation;
        this.attrsMap = query.attrsMap;
        buildMetaIndex();
        for (int i = 0; i < query.children.size(); i++) {
            addChild(query.children.get(i).copy());
        }
        if (query.firstDetail != null) {
            firstDetail = query.firstDetail.copy();
        }
        Iterator<SortedQuery> iter = query.operations.iterator();
        while (iter.hasNext()) {
            SortedQuery currOper = iter.next();
            appendOperation(currOper.copy());
        }
    }

    public Query copy() {
        return new Query(this);
    }

    /**
     * Takes joins from base that match this source one at a time and adds a child query for each
     * join's right side and relation; the loop ends only when takeJoin returns null.
     */
    public void expandReferences(List<ReferenceLink> base) {
        ReferenceLink link = ReferenceLink.takeJoin(base, this.source, true);
        while (link != null) {
            addChild(new Query(this, link.rightSide, link.relation));
            link = ReferenceLink.takeJoin(base, this.source, true);
        }
    }

    /**
     * After expandReferences: the joins in which this source is the right side become the
     * query's child nodes; see readChildNodes.
     */
    public void resolveReferences(List<ReferenceLink> links) {
        readChildNodes(links);
    }

    public void addChild(Query query) {
        this.children.add(query);
    }

    public Query getChild(int index) {
        return this.children.get(index);
    }

    public int getChildCount() {
        return this.children.size();
    }

    /**
     * Walks each column's field and then its parent fields, mapping each meta path to its field;
     * the column's own path is used for the first field and each field's own path after that. It
     * stops at the first path already present, since that path's ancestors were indexed along with
     * it. Columns are taken from last to first.
     */
    private void buildMetaIndex() {
        for (int i = getColumnCount() - 1; i >= 0; i--) {
            ColumnMetadata column = getColumn(i);
            MetaField field = column.getColumnDef();
            MetaPath array = null;
            while (field != null) {
                if (array == null) {
                    array = column.getMetaPath();
                } else {
                    array = field.getMetaPath();
                }
                if (this.attrsMap.containsKey(array)) {
                    break;
                }
                this.attrsMap.put(array, field);
                field = field.getParentField();
            }
        }
    }

    /**
     * Returns null for paths that are unknown or map to any other kind of field.
     */
    public BaseMetaField getPrimaryField(MetaPath path) {
        MetaField metaField = this.attrsMap.get(path);
        return metaField instanceof BaseMetaField ? ((BaseMetaField) metaField) : null;
    }

    /**
     * Gives null when the path is unknown or maps to a BaseMetaField.
     */
    public ComplexField getSecondaryField(MetaPath path) {
        MetaField metaField = this.attrsMap.get(path);
        return metaField instanceof BaseMetaField ? null : (ComplexField) metaField;
    }

    /**
     * Chooses the columns this node reads and builds its condition, then does the same for every
     * child. Primary key columns are always read; other columns are read only when selected in the
     * source. The relation's first target key is skipped unless it is a primary key column,
     * because the populate methods fill it from the parent's key.
     */
    public void applyFilters() throws SqlException {
        int columnCount = this.table.getColumnCount();
        ColumnMetadata laneColumn = null;
        if (this.relation != null) {
            laneColumn = this.relation.getFirstTargetKey();
        }
        boolean[] selectedColumns = this.source.getSelectedColumns();
        for (int index = 0; index < columnCount; index++) {
            ColumnMetadata column = this.table.getColumn(index);
            if (column.getPrimaryKeyOrdinal() >= 0) {
                addColumn(column);
            } else if (laneColumn != column && selectedColumns[index]) {
                addColumn(column);
            }
        }
        // When the table's native metadata asks for it, each reference node's built filter is ORed
        // into the source condition; otherwise each reference node only binds its columns to this
        // query.
        boolean needsContextID = this.table.getMetaNative().combineReferenceFiltersWithContextFilter();
        QueryColumn compositeFilter = this.source.getCondition();
        for (int i = 0; i < getReferenceCount(); i++) {
            TableNode etable = getChildNode(i);
            if (needsContextID) {
                compositeFilter = QueryColumn.combineOr(compositeFilter, etable.build(this));
            } else {
                etable.bindColumns(this);
            }
        }
        // The combined filter, which may be null, becomes the first detail condition.
        setFirstDetail(compositeFilter);
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).applyFilters();
        }
    }

    /**
     * Has the same effect as appendOperation.
     */
    @Deprecated
    public void addOperation(SortedQuery operation) {
        this.operations.add(operation);
    }

    @Deprecated
    public SortedQuery firstOperation() {
        return this.operations.size() > 0 ? this.operations.get(0) : null;
    }

    public void appendOperation(SortedQuery operation) {
        this.operations.add(operation);
    }

    public List<SortedQuery> getOperations() {
        return this.operations;
    }

    public void clearOperations() {
        this.operations.clear();
    }

    /** A cache load: read every row again rather than only those changed. */
    public boolean fullReload;
    /** A cache load: empty the cached table before the rows are stored. */
    public boolean clearFirst;

    /** The sorted range a cache load reads; null reads the rows unsorted. */
    public void setRange(SortedQuery range) {
        // Clears any earlier operations first, so a load reads at most one range.
        this.operations.clear();
        if (range != null)
            this.operations.add(range);
    }

    /** The key the query's rows are known by: the primary key columns of its table. */
    public ColumnMetadata[] getKey() {
        return getTable().getPrimaryKeyColumns();
    }

    public boolean hasRelation() {
        return this.relation != null;
    }

    public KeyMeta getRelation() {
        return this.relation;
    }

    /**
     * Counts this node's own columns plus every descendant's, recursively; this is the width a
     * child takes in the flattened column numbering.
     */
    public int countColumns() {
        int columns = countAllColumns();
        for (int index = 0; index < this.children.size(); index++) {
            columns += this.children.get(index).countColumns();
        }
        return columns;
    }

    /**
     * Counts the leaves of the first detail condition: three leaves ORed together give 3, and no
     * condition gives 0.
     */
    public int getRefColumnCount() {
        if (this.firstDetail == null) {
            return 0;
        }
        return this.firstDetail.countLeaves();
    }

    @Override
    public int findColumnIndex(String owner, String table, String colName) {
        int columnIndex = super.findColumnIndex(owner, table, colName);
        if (columnIndex != -1) {
            return columnIndex;
        }
        int offset = countAllColumns();
        for (int index = 0; index < this.children.size(); index++) {
            Query child = this.children.get(index);
            columnIndex = child.findColumnIndex(owner, table, colName);
            if (columnIndex != -1) {
                return columnIndex + offset;
            }
            if (child.getSource().findTable(owner, table) != null) {
                KeyMeta relation = child.getRelation();
                if (colName.equals(relation.getFirstTargetKey().getName())) {
                    return super.findColumnIndex(null, null, relation.getFirstSourceKey().getName());
                }
            }
            offset += child.countColumns();
        }
        return -1;
    }

    @Override
    public TableSource findSource(String owner, String table) {
        TableSource sourcetable;
        sourcetable = super.findSource(owner, table);
        if (sourcetable != null) {
            return sourcetable;
        }
        for (int index = 0; index < this.children.size(); index++) {
            sourcetable = this.children.get(index).findSource(owner, table);
            if (sourcetable != null) {
                return sourcetable;
            }
        }
        return null;
    }

    @Override
    public ColumnMeta getColumnType(int columnId) {
        // Ids below this node's own count are its own; otherwise the remainder is walked through
        // the children. With 4 own columns and children of 2 and 3 columns, id 7 gives 3, passes
        // the first child (3 - 2 = 1) and returns column 1 of the second child. Ids past the last
        // child give null.
        int detailColumnCount = countAllColumns();
        if (columnId < detailColumnCount) {
            return super.getColumnType(columnId);
        }
        int index = columnId - detailColumnCount;
        for (int i = 0; i < this.children.size(); i++) {
            Query child = this.children.get(i);
            int childCount = child.countColumns();
            if (index < childCount) {
                return child.getColumnType(index);
            }
            index -= childCount;
        }
        return null;
    }

    @Override
    public void collectSources(ArrayList<TableSource> list) {
        super.collectSources(list);
        for (int index = 0; index < this.children.size(); index++) {
            this.children.get(index).collectSources(list);
        }
    }

    @Override
    public boolean isColumnFilterable(int columnId) {
        if (columnId < this.table.getColumnCount()) {
            // Operator kind 30 is QueryColumn.IN_TYPE. Only this table's own columns are
            // checked here.
            return this.table.getColumn(columnId).canFilterOperator(QueryColumn.IN_TYPE);
        }
        // Ids past this table's column count are left to the base class.
        return super.isColumnFilterable(columnId);
    }

    /**
     * A slot inside this table's columns becomes an ArrayFetch over a field expression for that
     * column. Beyond that, the slot is reduced by the column count and walked through the
     * reference nodes by their column spans, and the owning node locates it. Example: with 6
     * columns and spans of 2 and 4, slot 9 gives 3, skips the first node (3 - 2 = 1) and is
     * located at index 1 of the second. Slots past every node give null.
     */
    public ArrayFetch resolveRef(ValueCollection valueCollection) throws SqlException {
        ArrayFetch computedCollection;
        int index = valueCollection.slot;
        if (index >= this.table.getColumnCount()) {
            index -= this.table.getColumnCount();
            int j;
            for (j = 0; j < getReferenceCount(); j++) {
                TableNode childTable = getChildNode(j);
                int span = childTable.countAllColumns();
                if (index < span) {
                    return childTable.locate(valueCollection, index);
                }
                index -= span;
            }
            return null;
        }
        ColumnMetadata column = this.table.getColumn(index);
        FieldExpression refQuery = new FieldExpression(column);
        computedCollection = new ArrayFetch(refQuery, valueCollection);
        return computedCollection;
    }

    @Override
    public void acceptVisitorA(Session session) {
        super.acceptVisitorA(session);
        for (int index = 0; index < this.children.size(); index++) {
            this.children.get(index).acceptVisitorA(session);
        }
    }

    @Override
    public void acceptVisitorB(Session session) {
        super.acceptVisitorB(session);
        for (int index = 0; index < this.children.size(); index++) {
            this.children.get(index).acceptVisitorB(session);
        }
    }

    /**
     * Reads every row of cursor, opening a reader for this query when none is passed, and adds
     * each row to the source. For each row, reference data is stored in the matching reference
     * node under the row's key values. Each child reader is drained into its child query, with the
     * value of this table's first key column as the child's path id. The cursor is closed at the
     * end.
     */
    public void populateRows(Session session, ReadResult cursor, Object pathId) {
        AbstractSqlExecutor io = session.getIoFor(this.table);
        if (cursor == null) {
            cursor = io.executeReader(this, 0L, false);
        }
        while (cursor.read()) {
            Object[] row = new Object[this.table.getColumnCount()];
            fillRowValues(row, cursor);
            // A child row gets the parent's key in its relation's first target key column; this
            // needs relation to be set, so pathId must be null on a root query.
            if (pathId != null) {
                ColumnMetadata targetKey = this.relation.getFirstTargetKey();
                int pos = this.table.getColumnNumber(targetKey.getName());
                row[pos] = pathId;
            }
            this.source.addRow(session, row, false);
            for (int j = 0; j < getReferenceCount(); j++) {
                Reference2 parentKeys = cursor.getReference(j);
                if (parentKeys != null) {
                    TableNode childTable = getChildNode(j);
                    int[] keyCols = childTable.getPositions();
                    Object[] refPathId = new Object[keyCols.length];
                    // Each position from the reference node names a query column, and that
                    // column's name gives the value's place in the table row.
                    for (int z = 0; z < refPathId.length; z++) {
                        ColumnMetadata meta = getColumn(keyCols[z]);
                        refPathId[z] = row[this.table.getColumnNumber(meta.getName())];
                    }
                    childTable.store(session, parentKeys, refPathId);
                }
            }
            for (int i = 0; i < this.children.size(); i++) {
                ReadResult childreader = cursor.getReader(i);
                if (childreader != null) {
                    Query childQuery = this.children.get(i);
                    ColumnMetadata[] parentKeyColNames = this.table.getKeyColumns();
                    // With an outer join, a parent whose child reader yields nothing still gets
                    // one child row that holds only the path id.
                    childQuery.populateAll(session, childreader,
                            row[this.table.getColumnNumber(parentKeyColNames[0].getName())], this.source.isOuterJoin());
                    childreader.close();
                }
            }
        }
        cursor.close();
    }

    /**
     * Reads at most one row per call and handles it as populateRows does. A reader it opens is
     * stored in cursor so later calls through advanceRow continue from it; a reader passed in is
     * used but not stored. An exhausted reader is closed and readerOpen becomes false.
     */
    public void populateNextRow(Session session, ReadResult cursor, Object pathId) {
        AbstractSqlExecutor io = session.getIoFor(this.table);
        if (cursor == null) {
            cursor = io.executeReader(this, 0L, false);
            this.cursor = cursor;
            this.readerOpen = true;
        }
        if (cursor.read()) {
            Object[] row = new Object[this.table.getColumnCount()];
            fillRowValues(row, cursor);
            if (pathId != null) {
                ColumnMetadata targetKey = this.relation.getFirstTargetKey();
                int pos = this.table.getColumnNumber(targetKey.getName());
                row[pos] = pathId;
            }
            this.source.addRow(session, row, false);
            for (int j = 0; j < getReferenceCount(); j++) {
                Reference2 parentKeys = cursor.getReference(j);
                if (parentKeys != null) {
                    TableNode childTable = getChildNode(j);
                    int[] keyCols = childTable.getPositions();
                    Object[] refPathId = new Object[keyCols.length];
                    for (int z = 0; z < refPathId.length; z++) {
                        ColumnMetadata meta = getColumn(keyCols[z]);
                        refPathId[z] = row[this.table.getColumnNumber(meta.getName())];
                    }
                    childTable.store(session, parentKeys, refPathId);
                }
            }
            for (int i = 0; i < this.children.size(); i++) {
                ReadResult childreader = cursor.getReader(i);
                if (childreader != null) {
                    Query childQuery = this.children.get(i);
                    ColumnMetadata[] parentKeyColNames = this.table.getKeyColumns();
                    childQuery.populateAll(session, childreader,
                            row[this.table.getColumnNumber(parentKeyColNames[0].getName())], this.source.isOuterJoin());
                    childreader.close();
                }
            }
        } else {
            cursor.close();
            this.readerOpen = false;
        }
    }

    /**
     * Drains cursor into the source, putting pathId in the relation's first target key column of
     * each row when pathId is set. A closed cursor that is a FactoryContext is reopened before
     * reading. If populateEmpty is set and no row was read, one row holding only pathId, or only
     * nulls, is added.
     */
    public void populateAll(Session session, ReadResult cursor, Object pathId, boolean populateEmpty) {
        int pos;
        boolean hasRow;
        AbstractSqlExecutor io = session.getIoFor(this.table);
        int cardinality = 0;
        pos = -1;
        if (cursor == null) {
            cursor = io.executeReader(this, 0L, false);
            this.readerOpen = true;
        } else if (cursor.isClosed() && (cursor instanceof FactoryContext)) {
            FactoryContext abc = (FactoryContext) cursor;
            abc.reopen();
            this.readerOpen = true;
        }
        this.cursor = cursor;
        int fields = this.table.getColumnCount();
        if (pathId != null) {
            ColumnMetadata targetKey = this.relation.getFirstTargetKey();
            pos = this.table.getColumnNumber(targetKey.getName());
        }
        // The row is created before read so that the empty case can add it with only the path id
        // filled in.
        do {
            Object[] row = new Object[fields];
            if (pathId != null) {
                row[pos] = pathId;
            }
            hasRow = cursor.read();
            if (hasRow) {
                fillRowValues(row, cursor);
                this.source.addRow(session, row, false);
                cardinality++;
                continue;
            }
            if (cardinality == 0 && populateEmpty) {
                this.source.addRow(session, row, false);
            }
        } while (hasRow);
        cursor.close();
        this.readerOpen = false;
    }

    /**
     * Resets the source and the previous row's reference and child data, then reads the next row
     * through the stored cursor. Returns false once the reader is exhausted and closed.
     */
    public boolean advanceRow(Session session) {
        this.source.reset();
        for (int j = 0; j < getReferenceCount(); j++) {
            Reference2 parentKeys = this.cursor.getReference(j);
            if (parentKeys != null) {
                TableNode childTable = getChildNode(j);
                childTable.reset(parentKeys);
            }
        }
        for (int i = 0; i < this.children.size(); i++) {
            if (this.cursor.getReader(i) != null) {
                this.children.get(i).releaseReferences();
            }
        }
        populateNextRow(session, this.cursor, null);
        return this.readerOpen;
    }

    /**
     * Does the same resetting as advanceRow without reading, recursing into each child whose
     * reader was present; each child uses its own stored cursor.
     */
    public void releaseReferences() {
        this.source.reset();
        for (int j = 0; j < getReferenceCount(); j++) {
            Reference2 parentKeys = this.cursor.getReference(j);
            if (parentKeys != null) {
                TableNode childTable = getChildNode(j);
                childTable.reset(parentKeys);
            }
        }
        for (int i = 0; i < this.children.size(); i++) {
            if (this.cursor.getReader(i) != null) {
                this.children.get(i).releaseReferences();
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /*
     * Names the adapters and the SQL layer use for the parts above.
     */

    /** Columns of an aggregate the query computes; empty when it has none. */
    public List<ColumnMetadata> aggregateColumns = new ArrayList<ColumnMetadata>();
    /** Columns of the select list as the adapter sees them; empty unless set. */
    public List<ColumnMetadata> selectColumns = new ArrayList<ColumnMetadata>();
    /** Columns read beyond the query's own columns, or null. */
    public ColumnMetadata[] extraColumns;
    /** Meta paths (text form) of values read beyond the query's own columns, or null. */
    public String[] extraPaths;
    /** What an adapter pushes down to its server for this query, or null. */
    private Object pushDownInfo;

    public Object getPushDownInfo() {
        return pushDownInfo;
    }

    public void setPushDownInfo(Object info) {
        this.pushDownInfo = info;
    }

    /** The skip/limit window of the query; kept as the user object. */
    public Object getRowRange() {
        return getUserObject();
    }

    public void setRowRange(Object range) {
        setUserObject(range);
    }

    public QueryColumn getCondition() {
        return getFirstDetail();
    }

    public void setCondition(QueryColumn column) {
        setFirstDetail(column);
    }

    /**
     * Same effect as setCondition.
     */
    public void setFilter(QueryColumn column) {
        setFirstDetail(column);
    }

    public QueryColumn getSecondCondition() {
        return getSecondDetail();
    }

    public void setBoundCondition(QueryColumn column) {
        setSecondDetail(column);
    }

    public ColumnMetadata getColumnMetadata(int columnIndex) {
        return getColumn(columnIndex);
    }

    /**
     * getTableMeta, getSourceTable and getTarget all return the same table.
     */
    public TableMeta getTableMeta() {
        return getTable();
    }

    public TableMeta getSourceTable() {
        return getTable();
    }

    public TableMeta getTarget() {
        return getTable();
    }

    /**
     * True exactly for a child built from a join, which carries a relation.
     */
    public boolean isNestedQuery() {
        return hasRelation();
    }

    /**
     * getNestedQuery, getSubquery and getChildQuery are the same lookup by child position.
     */
    public Query getNestedQuery(int index) {
        return getChild(index);
    }

    public int getNestedQueryCount() {
        return getChildCount();
    }

    public Query getSubquery(int index) {
        return getChild(index);
    }

    public int getSubqueryCount() {
        return getChildCount();
    }

    public Query getChildQuery(int index) {
        return getChild(index);
    }

    /** Prepares the query tree for reading rows into the session. */
    public void open(Session session) {
        acceptVisitorA(session);
    }

    /** Completes the rows read into the session. */
    public void finishRows(Session session) {
        acceptVisitorB(session);
    }

    /** Which columns of the source table the query reads. */
    public ColumnSelection getColumnSelection() {
        // Flags are indexed by each query column's table index, and indexes outside the table's
        // range are ignored. Example: a 4-column table and query columns with indexes 0 and 2 give
        // true, false, true, false.
        boolean[] included = new boolean[getTable().getColumnCount()];
        for (int i = 0; i < getColumnCount(); i++) {
            int index = getColumn(i).getIndex();
            if (index >= 0 && index < included.length)
                included[index] = true;
        }
        return new ColumnSelection(included);
    }

    /** Flags, per column of the source table, whether a query reads it. */
    public static final class ColumnSelection {
        /**
         * Held as passed, not copied, so changes made through getIncludedFlags show in this
         * object.
         */
        private final boolean[] included;

        ColumnSelection(boolean[] included) {
            this.included = included;
        }

        public boolean[] getIncludedFlags() {
            return included;
        }
    }
}
