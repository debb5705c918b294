package com.welrovo.jdbc.db2.util;

/**
 * The life of a result set that a statement or request can hand out again: bound to a new source,
 * dropped from its owner, and told when the transaction ends.
 */
public interface ResultSetLifecycle
{
    void registerWith(ResultSetEvent source);

    void rebind(ResultSetEvent source);

    void onAbort(ResultSetEvent source);

    void onEnd(ResultSetEvent source);

    boolean isClosedCursor();

    /**
     * true for a commit, false for a rollback.
     */
    void onTransact(boolean commit);
}
