package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.AbstractTableMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.parser.StatementParser;

/** Abstract definition of a column */
public abstract class ColumnDefinition {
    static String footprint = "$Revision$";

    /**
     * Stays null until setName is called.
     */
    private String name;

    /** Get the column's name */
    public String getName() {
        return name;
    }

    /** Set the column's name */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Marks this column as part of the primary key, as isPrimaryKey reports.
     */
    public abstract void setPrimaryKeyConstraint() throws ConversionException;

    public abstract void setUniqueConstraint() throws ConversionException;

    public abstract void setReferencingConstraint(AbstractTableMetadata table)
            throws ConversionException;

    /** Return the table referencing this column's value */
    public abstract AbstractTableMetadata getReferencing();

    /** Get whether the column is flagged as part of primary key */
    public abstract boolean isPrimaryKey();

    /**
     * Parse this column from a statement
     * 
     * @param session the session
     * @param table the table
     * @param adapterName the adapter name
     * @param parser the parser
     * @throws ConversionException
     */
    public abstract void parseAnsi(AbstractPhoenixSession session,
            AbstractTableMetadata table, String adapterName, StatementParser parser)
            throws ConversionException;

    /**
     * Subclasses complete the column once parsing is done; it may fail with ConversionException.
     */
    public abstract void finishParse(AbstractPhoenixSession session)
            throws ConversionException;
}
