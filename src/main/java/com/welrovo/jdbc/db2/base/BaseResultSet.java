package com.welrovo.jdbc.db2.base;

import com.welrovo.jdbc.db2.util.ResultSetEvent;
import com.welrovo.jdbc.db2.util.ResultSetLifecycle;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A result set read from the server. Its lobs can be saved to and read back from a file (a
 * scrollable result set that caches its rows keeps them there), and it follows the life of the
 * request it reads.
 */
public abstract class BaseResultSet extends BaseImplResultSet implements ResultSetLifecycle
{
    public abstract BaseBlob readBlob(RandomAccessFile file) throws SQLException, IOException;

    public abstract void writeBlob(RandomAccessFile file, BaseBlob blob) throws SQLException, IOException;

    public abstract BaseClob readClob(RandomAccessFile file) throws SQLException, IOException;

    public abstract void writeClob(RandomAccessFile file, BaseClob clob) throws SQLException, IOException;

    /**
     * Every lifecycle callback below does nothing here. A subclass must override one to react to
     * the request's registration, abort, end or transaction.
     */
    @Override
    public void registerWith(ResultSetEvent source)
    {
    }

    @Override
    public void rebind(ResultSetEvent source)
    {
    }

    @Override
    public void onAbort(ResultSetEvent source)
    {
    }

    @Override
    public void onEnd(ResultSetEvent source)
    {
    }

    @Override
    public boolean isClosedCursor()
    {
        // The cursor is always reported as open.
        return false;
    }

    @Override
    public void onTransact(boolean commit)
    {
    }
}
