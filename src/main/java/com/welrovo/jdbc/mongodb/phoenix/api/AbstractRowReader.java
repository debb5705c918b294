package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.io.ExecutionContext;
import com.welrovo.jdbc.mongodb.phoenix.api.query.Query;

/**
 * Base of an adapter's row reader: a FactoryContext over one query.
 */
public abstract class AbstractRowReader extends FactoryContext {

    /** The execution context of the session the rows are read for. */
    protected final ExecutionContext context;
    /** Whether this reader reads the rows nested in a value of an outer row. */
    protected boolean isNested;
    /** Whether the current row holds column values. */
    protected boolean hasColumnValues;

    protected AbstractRowReader(Query query, AbstractPhoenixSession session, AbstractResultSet resultSet) {
        super(query, session, resultSet);
        // Read once from the session. The field is final, so the reader keeps this context for its
        // whole life.
        this.context = session.getOwnerContext();
    }
}
