/*
 * Base for childless query nodes; unlike ChildQuery it reports isCompound as true.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

public abstract class LeafQuery extends QueryColumn
{
    static String footprint = "$Revision$";

    protected LeafQuery(int kind)
    {
        super(kind);
    }

    @Override
    public boolean isCompound()
    {
        return true;
    }
}
