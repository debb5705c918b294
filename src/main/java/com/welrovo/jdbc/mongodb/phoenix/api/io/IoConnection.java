package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMap;

/**
 * One adapter connection of a SQL session; see AbstractSqlExecutor.
 */
public interface IoConnection {

    /**
     * Ends this adapter connection. Failures are reported as ConversionException.
     */
    void close() throws ConversionException;

    MetaMap getMetaMap();

    SchemaToolFactory getFactory();
}
