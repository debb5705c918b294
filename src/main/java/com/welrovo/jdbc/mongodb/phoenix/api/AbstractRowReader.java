package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;

/**
 * Base of an adapter's row reader: a FactoryContext over one query.
 */
public abstract class AbstractRowReader extends FactoryContext {

    protected AbstractRowReader(Query query, AbstractPhoenixSession session, AbstractResultSet resultSet) {
        super(query, session, resultSet);
    }
}
