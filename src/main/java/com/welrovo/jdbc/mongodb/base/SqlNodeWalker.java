package com.welrovo.jdbc.mongodb.base;

/** Base of the classes that read the parts of an escape node; renders parts with formatter. */
public class SqlNodeWalker extends EscapeContext {

    protected SqlNodeFormatter formatter;

    public SqlNodeWalker(SqlNode node, BaseExceptions exceptions) {
        super(node, exceptions);
        // builder comes from EscapeContext, and subclasses render parts through formatter.
        formatter = builder;
    }
}
