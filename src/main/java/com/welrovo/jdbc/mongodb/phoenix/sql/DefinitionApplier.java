package com.welrovo.jdbc.mongodb.phoenix.sql;

import com.welrovo.jdbc.mongodb.phoenix.sql.result.QueryResult;

/**
 * Applies a definition collected while a schema definition ran to its table, by running its SQL.
 */
final class DefinitionApplier {

    private DefinitionApplier() {
    }

    static void apply(Session session, TableMeta table, FactoryContext definition, Object options) {
        // The definition's SQL runs directly in the session; an error result is thrown as its
        // exception, stopping the caller.
        QueryResult result = session.executeDirect(definition.getSql());
        if (result.isError()) {
            throw result.getException();
        }
    }
}
