/*
 * Sends a GET request's values as URL query parameters. build keeps only those query options whose
 * field on the table is of kind "parameter", then adds the page's offset and count under the names
 * from the table's paging info. visit ignores every expression, so conditions reach the request
 * only through the options that QueryBuilderBase.getQueryOptions has already merged.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.util.Map;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.Paging;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PagingInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.query.QueryExpression;

/**
 * For GET requests: the values of the table's parameter fields, and the page where the table
 * pages, become query parameters.
 */
public class GetQueryExpressionVisitor extends PxRESTQueryExpressionVisitor {
    public GetQueryExpressionVisitor(QueryContext session) {
        super(session);
    }

    @Override
    public void visit(QueryExpression queryExpression) {
        // conditions reach the request through the query options only
    }

    @Override
    public void build(RestRequest request, Map<String, QueryParam> queryOptions, QueryBuilderBase queryBuilder, Paging paging) {
        for (QueryParam param : queryOptions.values()) {
            FieldMeta field = queryBuilder.getMetaObject().getField(param.getName());
            // Options with no matching field, or whose field is a dimension or metric, are dropped
            // here, although they have already filled the path's placeholders.
            if (field != null && "parameter".equals(field.getKind()))
                request.addQueryParameter(field.getName(), param.getValue());
        }
        PagingInfo info = queryBuilder.getMetaObject().getPagingInfo();
        // Paging is written only where the table has paging info and a page is passed. Each name
        // is optional: a table with only a limit name gets the count and no offset.
        if (info != null && paging != null) {
            if (info.getOffsetName() != null)
                request.addQueryParameter(info.getOffsetName(), String.valueOf(paging.offset()));
            if (info.getLimitName() != null)
                request.addQueryParameter(info.getLimitName(), String.valueOf(paging.count()));
        }
    }
}
