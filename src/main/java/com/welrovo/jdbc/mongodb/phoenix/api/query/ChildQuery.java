/*
 * Base for query nodes that hold exactly one child; leaf count and column metadata are delegated
 * to that child, and such nodes report themselves as not compound. wrapWithMetadata replaces the
 * child with a MetadataNode around it, so later getChild calls return the wrapper.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;

public abstract class ChildQuery extends QueryColumn
{
    static String footprint = "$Revision$";
    /**
     * Not final because wrapWithMetadata reassigns it to the wrapping node.
     */
    private QueryColumn child;

    public ChildQuery(int kind, QueryColumn child)
    {
        super(kind);
        this.child = child;
    }

    @Override
    public int countLeaves()
    {
        return child.countLeaves();
    }

    @Override
    public boolean isCompound()
    {
        return false;
    }

    public QueryColumn getChild()
    {
        return child;
    }

    @Override
    public ColumnMetadata getColumn()
    {
        return child.getColumn();
    }

    void wrapWithMetadata(KeyMeta metadata)
    {
        child = new MetadataNode(child, metadata);
    }
}
