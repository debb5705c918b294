/*
 * A tree node of a query plan: the columns read from one table, ReferenceNode entries for parent
 * rows, and child QueryNodes for related child rows. The lists grow through add calls and are read
 * by index, or for columns also as the live list. The link is null on a node until setLink is
 * called, and ReferenceNode sets it in its constructor.
 */
package com.welrovo.jdbc.sforce.phoenix.api.query;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.RelationshipLink;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a query: the columns read from a table, the parent rows followed (references) and
 * the child rows read with it (children), reached through link.
 */
public class QueryNode implements QueryDescriptor {
    protected final TableMeta table;
    protected final List<ColumnMeta> columns = new ArrayList<>();
    protected final List<ReferenceNode> references = new ArrayList<>();
    protected final List<QueryNode> children = new ArrayList<>();
    /**
     * Protected so ReferenceNode can assign it in its constructor; hasLink only tests it for null.
     */
    protected RelationshipLink link;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean headerLogSuppressed;

    public QueryNode(TableMeta table) {
        this.table = table;
    }

    @Override
    public TableMeta getTableMeta() {
        return table;
    }

    public void addColumn(ColumnMeta c) {
        columns.add(c);
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public ColumnMeta getColumn(int i) {
        return columns.get(i);
    }

    /**
     * Returns the internal list, not a copy, so additions made through it show in getColumnCount
     * and getColumn.
     */
    public List<ColumnMeta> getColumns() {
        return columns;
    }

    public void addReference(ReferenceNode r) {
        references.add(r);
    }

    @Override
    public int getReferenceCount() {
        return references.size();
    }

    @Override
    public ReferenceNode getReference(int i) {
        return references.get(i);
    }

    public void addChild(QueryNode child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public QueryNode getChild(int i) {
        return children.get(i);
    }

    public boolean hasLink() {
        return link != null;
    }

    public RelationshipLink getLink() {
        return link;
    }

    public void setLink(RelationshipLink link) {
        this.link = link;
    }

    public boolean isHeaderLogSuppressed() {
        return headerLogSuppressed;
    }

    public void setHeaderLogSuppressed(boolean b) {
        headerLogSuppressed = b;
    }
}
