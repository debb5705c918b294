package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

/**
 * Name and schema of a mapped table.
 */
public interface TableInfo extends TableDescriptor {

    /**
     * Name of the table; together with getCatalog it identifies the mapping.
     */
    String getName();

    MetaSchema getCatalog();
}
