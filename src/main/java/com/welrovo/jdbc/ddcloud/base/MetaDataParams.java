package com.welrovo.jdbc.ddcloud.base;

/**
 * The arguments of a catalog function, numbered from 1 in the order its query type reads them.
 */
public class MetaDataParams
{
    private Object[] parameters;

    public MetaDataParams(Object... parameters)
    {
        this.parameters = parameters;
    }

    public Object getParameter(int index)
    {
        // An index outside 1..count gives null, the same as an argument that was passed as null.
        return index >= 1 && index <= parameters.length ? parameters[index - 1] : null;
    }

    /** Drops the arguments once the query has been built from them. */
    public void resetParameters()
    {
        parameters = new Object[0];
    }
}
