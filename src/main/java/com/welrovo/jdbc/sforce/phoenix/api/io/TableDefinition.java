package com.welrovo.jdbc.sforce.phoenix.api.io;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserState;

import java.util.ArrayList;
import java.util.List;

/** A table of a CREATE TABLE statement: its name and column definitions. */
public abstract class TableDefinition {
    private String name;
    /**
     * Kept in the order added; getColumn indexes follow that order.
     */
    private final List<ColumnDefinition> columns = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name of the table at the service. */
    public String getNativeName() {
        // The same as name unless a subclass overrides it.
        return name;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ColumnDefinition getColumn(int i) {
        // An index out of range throws IndexOutOfBoundsException from List.get.
        return columns.get(i);
    }

    public void addColumn(ColumnDefinition column) {
        columns.add(column);
    }

    /** Parses a native (service-specific) table definition. */
    public abstract void parseNative(ConnectionContext conn, ParserState parser) throws SfException;

    public abstract MetaSchema getMetaNative();
}
