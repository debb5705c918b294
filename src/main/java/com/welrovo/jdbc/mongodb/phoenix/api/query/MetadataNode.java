/*
 * Wraps a child with the KeyMeta it is to be read under; BindingVisitor creates these through
 * wrapWithMetadata, and its visit method for them does nothing. The metadata is final and shared
 * by copies, while the child is deep-copied.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;

public class MetadataNode extends ChildQuery
{
    static String footprint = "$Revision$";
    private final KeyMeta metadata;

    public MetadataNode(QueryColumn child, KeyMeta metadata)
    {
        super(METADATA_TYPE, child);
        this.metadata = metadata;
    }

    @Override
    public void accept(QueryVisitor visitor)
            throws SqlException
    {
        visitor.visit(this);
    }

    public KeyMeta getMetadata()
    {
        return metadata;
    }

    @Override
    public QueryColumn copy()
    {
        return new MetadataNode(getChild().copy(), metadata);
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        return copy();
    }
}
