/*
 * Query builder that picks the expression visitor from the inherited requestMethod and reports
 * that POST-body paging is valid.
 */
package com.welrovo.jdbc.googleanalytics4.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.Query;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryBuilderBase;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.PxRESTQueryExpressionVisitor;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.GetQueryExpressionVisitor;
import com.welrovo.jdbc.googleanalytics4.pxrest.adapter.QueryContext;

public class GoogleAnalytics4QueryBuilder extends QueryBuilderBase {
    public GoogleAnalytics4QueryBuilder(Query query, QueryContext context) {
        super(query, context);
    }

    @Override
    protected PxRESTQueryExpressionVisitor getPxRESTQueryExpressionVisitor(QueryContext context) {
        PxRESTQueryExpressionVisitor visitor = null;
        // GET requests use the shared GetQueryExpressionVisitor and POST requests use
        // GoogleAnalytics4QueryExpressionVisitorForPost. Switching on a null requestMethod throws
        // NullPointerException.
        switch (requestMethod) {
            case GET:
                visitor = new GetQueryExpressionVisitor(context);
                return visitor;
            case POST:
                visitor = new GoogleAnalytics4QueryExpressionVisitorForPost(context);
                return visitor;
        }

        // Other request methods have no visitor
        return visitor;
    }

    @Override
    public boolean validPostBodyPaging() {
        // Always true, whatever the query.
        return true;
    }
}
