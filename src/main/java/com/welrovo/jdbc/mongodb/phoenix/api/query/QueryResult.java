/*
 * Tracks which columns a query reads from one table source and, through a tree of child join
 * nodes, from the tables joined to it. Flat column positions span the whole tree: a node's own
 * columns come first, then each child's columns in child order. For that reason findColumnIndex,
 * isColumnFilterable and getColumnType walk the children and add or subtract countAllColumns for
 * each child they pass. readChildNodes builds the tree from a list of join links. attachSession
 * and detachSession, also reached through acceptVisitorA and acceptVisitorB, hand the session to
 * every source in the tree.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.io.DataRecord;
import com.welrovo.jdbc.mongodb.phoenix.sql.ColumnMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.ReferenceLink;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.BoundTableRef;
import com.welrovo.jdbc.mongodb.phoenix.sql.TableSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A QueryResult represents a list of columns to be retrieved from a combination
 * of tables (denoted by the attributes tableSpec and table) and their related
 * joined tables.
 */
public abstract class QueryResult {

    static String footprint = "$Revision$";

    protected QueryResult(TableSource source) {
        this.columns = new ArrayList<ColumnMetadata>();
        // The cast requires the source's table reference to be a BoundTableRef; any other kind
        // fails here with ClassCastException.
        this.tableSpec = (BoundTableRef) source.getTableRef();
        // The table metadata is taken from the bound reference, so table and tableSpec describe
        // the same table.
        this.table = this.tableSpec.tableMeta;
        this.source = source;
    }

    protected QueryResult(QueryResult other) {
        // ArrayList.clone is shallow, so the copy gets its own list but holds the same
        // ColumnMetadata objects; addColumn on one result leaves the other's list unchanged.
        this.columns = (ArrayList<ColumnMetadata>) other.columns.clone();

        // Each child goes through copyNode into this object's own childNodes list, so later
        // addChildNode calls on either result do not affect the other.
        for (int i = 0; i < other.childNodes.size(); i++) {
            TableNode node = other.childNodes.get(i);
            this.childNodes.add(node.copyNode());
        }

        // These three are shared by reference with the original.
        this.tableSpec = other.tableSpec;
        this.table = other.table;
        this.source = other.source;
    }

    public void setUserObject(Object o) {
        this.userObject = o;
    }

    public Object getUserObject() {
        return this.userObject;
    }

    public TableMeta getTable() {
        return this.table;
    }

    public BoundTableRef getTableSpec() {
        return this.tableSpec;
    }

    public TableSource getSource() {
        return this.source;
    }

    public void readChildNodes(List<ReferenceLink> links) {
        // Asks ReferenceLink.takeJoin for a join on this source; each one becomes a child node
        // built from the link's left side and relation, and the loop ends when takeJoin returns
        // null.
        ReferenceLink textLink = ReferenceLink.takeJoin(links, this.source, false);
        while (textLink != null) {
            TableNode newNode = new TableNode(textLink.leftSide, textLink.relation);
            this.childNodes.add(newNode);
            // The next join for this source is fetched before the new child calls readChildNodes
            // on the same list, so moving this fetch after the recursion would change which links
            // each level sees.
            textLink = ReferenceLink.takeJoin(links, this.source, false);
            newNode.readChildNodes(links);
        }
    }

    public void addChildNode(TableNode node) {
        this.childNodes.add(node);
    }

    public TableNode getChildNode(int index) {
        return this.childNodes.get(index);
    }

    public int getReferenceCount() {
        return this.childNodes.size();
    }

    public void setFirstDetail(QueryColumn column) {
        this.firstDetail = column;
    }

    public QueryColumn getFirstDetail() {
        return this.firstDetail;
    }

    public void setSecondDetail(QueryColumn column) {
        this.secondDetail = column;
    }

    public QueryColumn getSecondDetail() {
        return this.secondDetail;
    }

    public void addColumn(ColumnMetadata column) {
        this.columns.add(column);
    }

    public int getColumnCount() {
        return this.columns.size();
    }

    public ColumnMetadata getColumn(int columnIndex) {
        return this.columns.get(columnIndex);
    }

    /**
     * Matches by identity (==), not equals, so an equal but distinct ColumnMetadata gives -1; only
     * this node's own columns are searched.
     */
    public int indexOfColumn(ColumnMetadata cdesc) {
        int thisSize = this.columns.size();
        for (int i = 0; i < thisSize; i++) {
            if (cdesc == this.columns.get(i))
                return i;
        }
        return -1;
    }

    public int countAllColumns() {
        // Own columns plus, recursively, every descendant's; this is the width of this node's
        // slice in the flat column numbering.
        int totalCount = this.columns.size();
        for (int i = 0; i < this.childNodes.size(); i++)
            totalCount = totalCount + this.childNodes.get(i).countAllColumns();
        return totalCount;
    }

    /**
     * Own columns match by name only when the table resolves in this source. A child match is
     * shifted by the preceding columns. For example, with 3 own columns, a first child of 2 and a
     * match at 1 in the second child, the result is 3+2+1=6. Returns -1 when nothing matches.
     */
    public int findColumnIndex(String schema,
                               String tableName, String columnName) {
        int myColumnCount = this.columns.size();
        if (this.source.lookupTable(schema, tableName) != null) {
            for (int col = 0; col < myColumnCount; col++) {
                if (columnName.equals((this.columns.get(col)).getName()))
                    return col;
            }
        }
        int colIndex = myColumnCount;
        for (int i = 0; i < this.childNodes.size(); i++) {
            TableNode node = this.childNodes.get(i);
            int index = node.findColumnIndex(schema, tableName, columnName);
            if (index != -1) {
                if (node.hasPrimaryKey(schema, tableName, columnName))
                    return colIndex + index;
                else
                    return colIndex + index;
            } else if (node.getSource().lookupTable(schema, tableName) != null) {
                KeyMeta key = node.getMetadata();
                int keyCount = key.getSourceKeyCount();
                for (int k = 0; k < keyCount; k++) {
                    if (columnName.equals((key.getSourceKey(k)).getName())) {
                        return node.getPositions()[k];
                    }
                }
            }
            // Skips this child's whole slice before trying the next child.
            colIndex = colIndex + node.countAllColumns();
        }
        return -1;
    }

    public TableSource findSource(String schemaName, String tableName) {
        // Depth-first: this node's source is checked first, then each child in order; null when no
        // source in the tree resolves the name.
        if (this.source.lookupTable(schemaName, tableName) != null)
            return this.source;

        for (int i = 0; i < this.childNodes.size(); i++) {
            TableSource srcNode = this.childNodes.get(i).findSource(schemaName, tableName);
            if (srcNode != null)
                return srcNode;
        }
        return null;
    }

    public boolean isColumnFilterable(int index) {
        boolean found = false;
        // Own positions here are measured against the table's column count; a derived source makes
        // own columns unfilterable, and otherwise a column must accept the QueryColumn.IN_TYPE
        // operator.
        if (index < this.table.getColumnCount()) {
            ColumnMetadata column = this.table.getColumn(index);
            if ((!this.source.isDerived())
                    && column.canFilterOperator(QueryColumn.IN_TYPE))
                found = true;
        } else {
            // Example: a table of 4 columns and children of widths 2 and 3; index 7 becomes 3,
            // skips the first child (3 >= 2) to become 1, and asks the second child about its
            // index 1. An index past every child gives false.
            index = index - this.table.getColumnCount();
            for (int i = 0; i < this.childNodes.size(); i++) {
                TableNode node = this.childNodes.get(i);
                int nodeSize = node.countAllColumns();
                if (index < nodeSize) {
                    found = node.isColumnFilterable(index);
                    break;
                }
                index = index - nodeSize;
            }
        }
        return found;
    }

    public ColumnMeta getColumnType(int index) {
        // An own column maps through its table column index to the bound reference's column type;
        // past the own columns, the index is rebased into the child that holds it, and null comes
        // back when it lies beyond the whole tree.
        if (index < this.columns.size()) {
            ColumnMetadata column = this.columns.get(index);
            int colIndex = column.getIndex();
            return this.tableSpec.getColumnMeta(colIndex);
        }
        index = index - this.columns.size();
        for (int i = 0; i < this.childNodes.size(); i++) {
            TableNode node = this.childNodes.get(i);
            int nodeSize = node.countAllColumns();
            if (index < nodeSize)
                return node.getColumnType(index);
            index = index - nodeSize;
        }
        return null;
    }

    public void collectSources(ArrayList<TableSource> list) {
        // Pre-order: this source first, then each child's sources depth-first, the same order as
        // the flat column numbering.
        list.add(this.source);
        for (int i = 0; i < this.childNodes.size(); i++)
            this.childNodes.get(i).collectSources(list);
    }

    public void attachSession(Session s) {
        this.source.attach(s);
        for (int i = 0; i < this.childNodes.size(); i++)
            this.childNodes.get(i).attachSession(s);
    }

    void fillRowValues(Object[] valueArray,
                       DataRecord dataRecord) {

        // Record slot i holds own column i and is stored at the table's column number for that
        // column's name, so valueArray must be large enough for every such number; child columns
        // are not filled here.
        for (int i = 0; i < this.columns.size(); i++) {
            ColumnMetadata column = this.getColumn(i);
            valueArray[this.table.getColumnNumber(column.getName())] = dataRecord
                    .getData(i);
        }
    }

    public void detachSession(Session s) {
        this.source.detach(s);
        for (int i = 0; i < this.childNodes.size(); i++)
            this.childNodes.get(i).detachSession(s);
    }

    private Object userObject;
    final TableMeta table;
    final TableSource source;
    private final BoundTableRef tableSpec;
    public ArrayList<ColumnMetadata> columns;
    /**
     * Join children in insertion order; this order fixes the order of their column slices.
     */
    private final ArrayList<TableNode> childNodes = new ArrayList<TableNode>();
    protected QueryColumn firstDetail;
    protected QueryColumn secondDetail;

    /** Prepares the tree for reading: each source is attached to the session. */
    public void acceptVisitorA(Session session) {
        attachSession(session);
    }

    /** Ends the reading: each source is detached from the session. */
    public void acceptVisitorB(Session session) {
        detachSession(session);
    }
}
