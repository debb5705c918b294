/*
 * A node in a tree of joined tables, each holding key metadata that links its target keys to
 * columns of the parent result. bindColumns and build walk the tree from the root: each node
 * records where its target keys sit in the parent, adds the used columns of its source, then
 * recurses into its child nodes. build also assembles one combined condition from each node's
 * bound filter. store writes one row and then, for each child whose reference is present, takes
 * that child's key values from the row and stores recursively; reset clears sources down the same
 * references, and locate maps a flat column index onto the node that owns it.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.io.Reference2;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class TableNode extends QueryResult
{
    static String footprint = "$Revision$";
    private final KeyMeta metadata;
    /**
     * The number of source keys in the metadata; it sizes positions and bounds the key loops.
     */
    int width;
    /**
     * Entry i is the index in the parent result of target key i, or -1 when indexOfColumn does not
     * find it; bindColumns and build fill it.
     */
    private int[] positions;

    public TableNode(com.welrovo.jdbc.mongodb.phoenix.sql.TableNode table, KeyMeta metadata)
    {
        super(table);
        this.metadata = metadata;
        width = metadata.getSourceKeyCount();
        positions = new int[width];
    }

    private TableNode(TableNode node)
    {
        super(node);
        metadata = node.metadata;
        width = node.width;
        // The copy shares this array, so binding through either node changes what both see.
        positions = node.positions;
    }

    protected TableNode copyNode()
    {
        return new TableNode(this);
    }

    public KeyMeta getMetadata()
    {
        return metadata;
    }

    public int[] getPositions()
    {
        return positions;
    }

    void bindColumns(QueryResult queryresult)
            throws SqlException
    {
        for (int i = 0; i < width; i++) {
            positions[i] = queryresult.indexOfColumn(metadata.getTargetKey(i));
        }

        int i = table.getColumnCount();
        firstDetail = source.getCondition();
        // used is indexed like the table's columns, and only flagged columns are added, in table
        // order.
        boolean used[] = source.getUsedColumns();
        for (int j = 0; j < i; j++) {
            ColumnMetadata columnmetadata = table.getColumn(j);
            if (used[j])
                addColumn(columnmetadata);
        }

        // Children bind only after this node's columns are added, so each child's indexOfColumn
        // lookups can find its target keys here.
        for (int k = 0; k < getReferenceCount(); k++)
            getChildNode(k).bindColumns(this);
    }

    /**
     * When this node's source holds table (s, s1) and s2 names the first source key, the answer is
     * whether the first target key has a negative primary key ordinal. Otherwise the result is
     * true only if every child answers true, and a node with no children gives true.
     */
    boolean hasPrimaryKey(String s, String s1, String s2)
    {
        if (getSource().findTable(s, s1) != null) {
            KeyMeta keymeta = getMetadata();
            if (s2.equals(keymeta.getFirstSourceKey().getName()))
                return keymeta.getFirstTargetKey().getPrimaryKeyOrdinal() < 0;
        }
        int i = getReferenceCount();
        for (int j = 0; j < i; j++)
            if (!getChildNode(j).hasPrimaryKey(s, s1, s2))
                return false;

        return true;
    }

    QueryColumn build(QueryResult queryresult)
            throws SqlException
    {
        for (int i = 0; i < width; i++) {
            positions[i] = queryresult.indexOfColumn(metadata.getTargetKey(i));
            // When a target key is missing from the parent and the parent's metadata holds the
            // same key object at source position i, this node takes over the parent's positions
            // array itself rather than a copy; the parent is cast to TableNode here.
            if (-1 == positions[i]) {
                TableNode tablenode1 = (TableNode) queryresult;
                if (null != tablenode1.getMetadata() &&
                        metadata.getTargetKey(i) == tablenode1.getMetadata().getSourceKey(i))
                    positions = tablenode1.getPositions();
            }
        }

        int j = table.getColumnCount();
        BindingVisitor bindingvisitor = new BindingVisitor(metadata);
        QueryColumn filternode = source.getCondition();
        // The condition is copied before binding because bind wraps children in place; binding the
        // source's own condition would change it for later builds.
        if (filternode != null)
            filternode = bindingvisitor.bind(filternode.copy());
        // For a source that is not a full scan, an OrderNode over the first target key's field is
        // ORed into the condition.
        if (!source.isFullScan()) {
            FieldExpression fieldexpression = new FieldExpression(metadata.getFirstTargetKey());
            filternode = QueryColumn.combineOr(filternode, new OrderNode(fieldexpression));
        }
        boolean used[] = source.getUsedColumns();
        for (int k = 0; k < j; k++) {
            ColumnMetadata columnmetadata = table.getColumn(k);
            if (used[k])
                addColumn(columnmetadata);
        }

        // With no used columns, the table's first column is added so the node always has at least
        // one column.
        if (getColumnCount() == 0)
            addColumn(table.getColumn(0));
        // Each child builds against this node, and its condition is copied, bound with this node's
        // metadata and ORed in; null child conditions are skipped. The result is null when there
        // is no source condition, the source is a full scan, and no child returns a condition.
        for (int l = 0; l < getReferenceCount(); l++) {
            QueryColumn qc = getChildNode(l).build(this);
            if (qc != null)
                filternode = QueryColumn.combineOr(filternode, bindingvisitor.bind(qc.copy()));
        }

        return filternode;
    }

    /**
     * Indices below getColumnCount are this node's own columns and get an ArrayFetch over that
     * field, backed by the collection. Larger ones subtract this node's count and then each
     * child's countAllColumns in turn, and the child's result is bound again with this node's
     * metadata. Example: 3 own columns and children with 4 and 2 columns; index 8 gives 5, which
     * skips the first child to leave 1, so the second child locates 1. An index past every child
     * returns null.
     */
    ArrayFetch locate(ValueCollection valuecollection, int i)
            throws SqlException
    {
        ArrayFetch arrayfetch = null;
        BindingVisitor bindingvisitor = new BindingVisitor(metadata);
        if (i >= getColumnCount()) {
            // Column lies in one of the referenced nodes: walk them with the remaining offset
            int j = i - getColumnCount();
            for (int k = 0; k < getReferenceCount(); k++) {
                TableNode tablenode = getChildNode(k);
                int l = tablenode.countAllColumns();
                if (j < l)
                    return (ArrayFetch) bindingvisitor.bind(tablenode.locate(valuecollection, j));
                j -= l;
            }
            return arrayfetch;
        }
        ColumnMetadata columnmetadata = getColumn(i);
        arrayfetch = (ArrayFetch) bindingvisitor.bind
                (new ArrayFetch(new FieldExpression(columnmetadata), valuecollection));
        return arrayfetch;
    }

    public void store(Session session, Reference2 reference,
                      Object values[])
    {
        // A full-width row is started from the reference's values. The given values are then
        // placed by the names of table.getColumns(), so values must be indexed like that array.
        Object row[] = new Object[table.getColumnCount()];
        fillRowValues(row, reference);
        ColumnMetadata columns[] = table.getColumns();
        for (int i = 0; i < values.length; i++) {
            int j = table.getColumnNumber(columns[i].getName());
            row[j] = values[i];
        }

        source.store(session, row, true);
        // Each child's key values are read from the row just built: the child's positions index
        // this node's columns, and each column's name is mapped to its table column number.
        // Example: child positions {2} takes getColumn(2), looks up its table number by name, and
        // copies that row cell. Children with a null reference are skipped.
        for (int k = 0; k < getReferenceCount(); k++) {
            Reference2 childReference = reference.getReference(k);
            if (childReference != null) {
                TableNode tablenode = getChildNode(k);
                int childPositions[] = tablenode.positions;
                Object keyValues[] = new Object[childPositions.length];
                for (int l = 0; l < childPositions.length; l++) {
                    ColumnMetadata columnmetadata = getColumn(childPositions[l]);
                    int columnNumber = table.getColumnNumber(columnmetadata.getName());
                    keyValues[l] = row[columnNumber];
                }

                tablenode.store(session, childReference, keyValues);
            }
        }

    }

    /**
     * Resets this source, then recurses only into children whose reference is non-null, following
     * the same references store uses.
     */
    public void reset(Reference2 reference)
    {
        source.reset();
        for (int i = 0; i < getReferenceCount(); i++) {
            Reference2 childReference = reference.getReference(i);
            if (childReference != null) {
                getChildNode(i).reset(childReference);
            }
        }

    }

    @Override
    protected Object clone()
            throws CloneNotSupportedException
    {
        // Returns copyNode's copy, which shares metadata and the positions array with this node.
        return copyNode();
    }
}
