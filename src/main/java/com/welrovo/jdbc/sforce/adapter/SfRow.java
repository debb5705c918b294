/*
 * Holds the current row of a reader as a list of values built from a returned SObjectStruct: one
 * per field, then one per parent reference, then one per child relationship. The QueryDescriptor
 * constructor derives fields, references and child relationship names from the descriptor, and
 * only a QueryNode contributes children. The other constructor takes the fields as given, with no
 * references or children. initializeRow fills the list and also points each SfReference at its
 * parent record, so parents and row stay in step. A null row clears all of them.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.query.QueryDescriptor;
import com.welrovo.jdbc.sforce.phoenix.api.query.QueryNode;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.RelationshipLink;
import com.welrovo.jdbc.sforce.soap.structs.SObjectStruct;
import com.welrovo.jdbc.sforce.soap.structs.SoapResultSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The current row of a reader: the values of its fields (converted by the fields' accessors from
 * the text the service answered), then its parent rows (references), then the result sets of its
 * child rows.
 */
abstract class SfRow {
    protected final SfSession session;
    protected final SfMetaObject metaObject;
    protected final SfMetaField[] fields;
    protected final SfReference[] references;
    /**
     * Null means there is no current row; getData then returns null for any index.
     */
    protected List<Object> values;
    /**
     * Set by subclasses such as SfInClauseReader when they open or close.
     */
    protected boolean isClosed;
    /**
     * referenceNames[i] is the key under which the parent record of references[i] appears in a
     * returned row.
     */
    private final String[] referenceNames;
    private final String[] childNames;
    private final SfAccessorContext accessorContext;

    SfRow(SfSession session, SfMetaObject metaObject, SfMetaField[] fields) {
        this.session = session;
        this.metaObject = metaObject;
        this.fields = fields;
        this.references = new SfReference[0];
        this.referenceNames = new String[0];
        this.childNames = new String[0];
        this.accessorContext = new SfAccessorContext(session);
    }

    SfRow(SfSession session, QueryDescriptor node) {
        this.session = session;
        this.metaObject = (SfMetaObject) node.getTableMeta().getMetaObject();
        this.fields = new SfMetaField[node.getColumnCount()];
        for (int i = 0; i < fields.length; i++) {
            ColumnMeta c = node.getColumn(i);
            fields[i] = (SfMetaField) c.getField();
        }
        this.references = new SfReference[node.getReferenceCount()];
        this.referenceNames = new String[references.length];
        for (int i = 0; i < references.length; i++) {
            references[i] = new SfReference(session, node.getReference(i));
            SfMetaParentRelationship r = (SfMetaParentRelationship) node.getReference(i).getMetaReference().getRelationship();
            // The parent's key in a row is the relationship's getSforceName.
            referenceNames[i] = r.getSforceName();
        }
        if (node instanceof QueryNode) {
            QueryNode q = (QueryNode) node;
            this.childNames = new String[q.getChildCount()];
            for (int i = 0; i < childNames.length; i++) {
                RelationshipLink link = q.getChild(i).getLink();
                // A child node without a link gets a null name. initializeRow then stores an empty
                // result set for it.
                childNames[i] = link == null ? null : link.getRelationship().getName();
            }
        } else {
            this.childNames = new String[0];
        }
        this.accessorContext = new SfAccessorContext(session);
    }

    public int getFieldCount() {
        return fields.length;
    }

    int getReferenceCount() {
        return references.length;
    }

    SfMetaField getMetaField(int i) {
        return fields[i];
    }

    public Object getData(int i) {
        // Indices run over fields first, then parents, then children. Example: with 2 fields, 1
        // reference and 1 child, index 2 holds the parent SObjectStruct and index 3 the child
        // SoapResultSet.
        return values == null ? null : values.get(i);
    }

    protected void initializeRow(SObjectStruct row) {
        if (row == null) {
            values = null;
            for (SfReference r : references) {
                r.initializeRow(null);
            }
            return;
        }
        // The capacity equals the exact number of values added below.
        values = new ArrayList<>(fields.length + references.length + childNames.length);
        for (SfMetaField f : fields) {
            Object raw = row.getValue(f.getName());
            // Raw values are converted with toJavaFromBulk, as text from the service. A null value
            // stays null without calling the accessor.
            values.add(raw == null ? null : f.getAccessor().toJavaFromBulk(raw, f, accessorContext));
        }
        for (int i = 0; i < references.length; i++) {
            Object parent = row.getValue(referenceNames[i]);
            // A parent value that is not an SObjectStruct counts as no parent: the reference is
            // cleared and null is stored.
            SObjectStruct p = parent instanceof SObjectStruct ? (SObjectStruct) parent : null;
            references[i].initializeRow(p);
            values.add(p);
        }
        for (String child : childNames) {
            Object rs = child == null ? null : row.getValue(child);
            // A missing child value becomes an empty SoapResultSet, so child positions always hold
            // a result set and never null.
            values.add(rs instanceof SoapResultSet ? rs : new SoapResultSet());
        }
    }

    /**
     * Writes names only, in the same order that describeRow writes values.
     */
    void describeRowHeader(StringBuilder buffer) {
        for (SfMetaField f : fields) {
            buffer.append(' ').append(f.getName());
        }
        for (SfReference r : references) {
            r.describeReferenceHeader(buffer);
        }
    }

    void describeRow(StringBuilder buffer) {
        for (int i = 0; i < fields.length; i++) {
            buffer.append(' ').append(fields[i].getName()).append('=').append(getData(i));
        }
        for (SfReference r : references) {
            r.describeReference(buffer);
        }
    }
}
