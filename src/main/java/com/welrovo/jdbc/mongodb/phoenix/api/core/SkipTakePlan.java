/*
 * Paging plan for a skip-and-take read that passes session, reader, result set, cursor, direction
 * and skip to Pair and keeps only take itself. It reports take as the count, zero total rows and
 * the inherited index as the row limit. It refuses last-index queries because the plan does not
 * use pages.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPagedReader;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractResultSet;
import com.welrovo.jdbc.mongodb.phoenix.api.Pair;

public class SkipTakePlan extends Pair
{
    private final int take;

    public SkipTakePlan(
            AbstractPhoenixSession session,
            AbstractPagedReader reader,
            AbstractResultSet resultSet,
            PagingCursor cursor, int take, int skip, boolean direction)
    {
        // skip goes to the parent last, after direction, which is a different order from this
        // constructor's parameters.
        super(session, reader, resultSet, cursor, direction, skip);
        this.take = take;
    }

    @Override
    public int getCount()
    {
        return take;
    }

    @Override
    public int getTotalRows()
    {
        return 0;
    }

    @Override
    public int getRowLimit()
    {
        return index;
    }

    @Override
    public int getLastIndex()
    {
        throw new UnsupportedOperationException("Pages not used in SkipTake plan");
    }
}
