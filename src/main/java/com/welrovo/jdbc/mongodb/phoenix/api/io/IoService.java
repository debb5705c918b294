package com.welrovo.jdbc.mongodb.phoenix.api.io;

import com.welrovo.jdbc.mongodb.phoenix.api.Adapter;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableDescriptor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.sql.Session;

/**
 * The adapters of a SQL session, as the session addresses them: by position, by schema name or
 * by the table they serve.
 */
public interface IoService extends Adapter {

    AbstractSqlExecutor getTableByName(String name);

    AbstractSqlExecutor getTableFor(TableMeta table);

    default int size() {
        return getTableCount();
    }

    default AbstractSqlExecutor get(int index) {
        return getTable(index);
    }

    default AbstractSqlExecutor getEntry(int index) {
        return getTable(index);
    }

    default AbstractSqlExecutor getByName(String name) {
        return getTableByName(name);
    }

    default AbstractSqlExecutor getForTable(TableDescriptor table) {
        return getTableFor((TableMeta) table);
    }

    /** Binds the adapters to the session, which then receives their warnings. */
    default void bind(Session session) {
        setOwnerSession(session);
    }

    default void setStmtCallLimit(int limit) {
        setLimit(limit);
    }

    default void setStmtCallLimitAlt(int maxDepth) {
        setMaxDepth(maxDepth);
    }
}
