package com.welrovo.jdbc.ddcloud.base;

/**
 * A procedure call read from a {call name(parameters)} escape: the name and the parameter text.
 */
public class ProcedureCall
{
    private final String name;
    private final String parameters;
    /**
     * In the {? = call ...} form the leading ? is the return value and counts as JDBC parameter 1.
     */
    private final boolean returnsValue;

    public ProcedureCall(String name, String parameters, boolean returnsValue)
    {
        this.name = name;
        this.parameters = parameters;
        this.returnsValue = returnsValue;
    }

    public String getName()
    {
        return name;
    }

    /** The text between the parentheses, as written; empty when there are none. */
    public String getParameters()
    {
        return parameters;
    }

    /** True for the {? = call ...} form. */
    public boolean returnsValue()
    {
        return returnsValue;
    }
}
