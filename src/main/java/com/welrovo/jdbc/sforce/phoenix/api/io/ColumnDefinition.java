package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ReferencedTable;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserInput;

/** A column of a CREATE TABLE or ALTER TABLE ADD statement, as the part parses it. */
public abstract class ColumnDefinition {
    /**
     * Null until setName; it is kept apart from the columnName that parseAnsi is given.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Parses the column's definition; the input is on the column name. */
    public abstract void parseAnsi(ConnectionContext context, ReferencedTable table, String columnName, ParserInput input)
            throws SfException;

    public abstract boolean isPrimaryKey();

    public abstract void setPrimaryKeyConstraint() throws SfException;

    public abstract void setReferencingConstraint(ReferencedTable referencing) throws SfException;

    public abstract void setUniqueConstraint() throws SfException;

    public abstract ReferencedTable getReferencing();

    /** Completes the column once the whole statement is parsed. */
    public void finishParse(ConnectionContext context) throws SfException {
    }
}
