/*
 * A node that wraps one child expression and adds a parameter's ordinal, name, data type and
 * ascending flag. The child is passed to the ChildQuery base at construction and read back through
 * getChild.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.query;

import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

public class ParameterExpression extends ChildQuery {

    static String footprint = "$Revision$";
    /**
     * These fields are package-private, so other classes in this package can read or change them
     * without the getters.
     */
    int ordinal;
    String name;
    Collator dataType;
    boolean ascending;

    public ParameterExpression(int ordinal, boolean ascending, QueryColumn query, String name, Collator dataType) {
        super(PARAMETER_TYPE, query);
        this.ordinal = ordinal;
        this.ascending = ascending;
        this.name = name;
        this.dataType = dataType;
    }

    @Override
    public boolean isCompound() {
        return false;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public String getName() {
        return this.name;
    }

    public Collator getDataType() {
        return this.dataType;
    }

    public boolean isAscending() {
        return this.ascending;
    }

    @Override
    public void accept(QueryVisitor visitor) throws SqlException {
        visitor.visit(this);
    }

    @Override
    public QueryColumn copy() {
        // A deep copy of the child expression, while the name string and the Collator object are
        // shared with the original.
        return new ParameterExpression(this.ordinal, this.ascending, getChild().copy(), this.name, this.dataType);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
