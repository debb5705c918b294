package com.welrovo.jdbc.db2.drda;

import com.welrovo.jdbc.db2.DB2ImplResultSet;

import java.sql.SQLException;

/**
 * Makes the objects that read a statement's results: the cursor (DrdaResultSet) of the query a
 * request opened, and the result set (DB2ImplResultSet) over it. Objects given back are dropped.
 */
public class DrdaObjectPool
{
    private final DrdaConnection session;

    public DrdaObjectPool(DrdaConnection session)
    {
        this.session = session;
    }

    /** The cursor over the query the request opened. */
    public <T> T acquire(Class<T> type, DrdaRequest request)
    {
        // DrdaResultSet is the only type made here. Any other type throws
        // IllegalArgumentException.
        if (type == DrdaResultSet.class)
            return type.cast(new DrdaResultSet(request));
        throw new IllegalArgumentException("No " + type.getName() + " over a DRDA request");
    }

    /** The result set (or cursor) over the request's results. */
    public <T> T create(Class<T> type, DrdaRequest request) throws SQLException
    {
        // Any type other than DB2ImplResultSet goes through acquire, so an unknown type throws
        // there.
        if (type == DB2ImplResultSet.class)
            return type.cast(new DB2ImplResultSet(request, session));
        return acquire(type, request);
    }

    /** Nothing is kept for reuse. */
    public void release(Object released)
    {
    }
}
