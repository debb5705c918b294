package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.util.Map;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.Paging;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;

/** Writes the conditions and values of a query into a request. */
public abstract class PxRESTQueryExpressionVisitor {
    protected final QueryContext session;

    protected PxRESTQueryExpressionVisitor(QueryContext session) {
        this.session = session;
    }

    /**
     * Called once for each condition of the query, all before build.
     */
    public abstract void visit(QueryExpression queryExpression);

    /** Writes the request's values (and the page, where the table pages) into the request. */
    public abstract void build(RestRequest request, Map<String, QueryParam> queryOptions, QueryBuilderBase queryBuilder, Paging paging);
}
