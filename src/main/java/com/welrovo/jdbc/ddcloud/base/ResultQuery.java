package com.welrovo.jdbc.ddcloud.base;

/**
 * A request for a catalog result that a connection may keep between calls (the data types).
 */
public class ResultQuery
{
    public static final int TYPE_INFO = 1;

    private int queryType;

    public ResultQuery(int queryType)
    {
        this.queryType = queryType;
    }

    public int getQueryType()
    {
        return queryType;
    }

    public void resetQuery()
    {
        // 0 matches no query type (TYPE_INFO is 1), so the request no longer names one.
        queryType = 0;
    }
}
